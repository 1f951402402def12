package com.talnolio.ls.util

import org.joda.time.{DateTime, DateTimeUtils}
import org.junit.Assert._
import org.junit.Test

class DateUtilTest {

  /** The weekly backup starts at the coming Sunday 3 AM, a week ahead once this Sunday's has passed. */
  @Test def minutesUntilNextSunday3AmNeverLookBack(): Unit = {
    try {
      DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 2, 2, 0).getMillis) // a Sunday
      assertEquals(60, DateUtil.minutesUntilNextSunday3Am())
      DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 2, 10, 0).getMillis)
      assertEquals(7 * 24 * 60 - 7 * 60, DateUtil.minutesUntilNextSunday3Am())
    } finally DateTimeUtils.setCurrentMillisSystem()
  }
}
