/*
 * Calendar helpers for times relative to now in the default time zone and locale, truncation to
 * the hour, formatting with DateUtil's exact-time pattern, and a Date conversion that lets null
 * through.
 */
package com.talnolio.ls.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

  public static Calendar getNowPlusTimeInterval(int calendarField, int amount) {
    Calendar cal = Calendar.getInstance();
    // Calendar.add rolls over into larger fields, so adding 1 day to January 31 gives February 1;
    // a negative amount moves back in time.
    cal.add(calendarField, amount);
    return cal;
  }

  public static Calendar getNowPlusDays(int days) {
    return getNowPlusTimeInterval(Calendar.DAY_OF_MONTH, days);
  }

  /**
   * @return a copy of the given time with minutes, seconds and milliseconds set to zero
   */
  public static Calendar truncateToHours(Calendar cal) {
    Calendar result = (Calendar) cal.clone();
    result.set(Calendar.MINUTE, 0);
    result.set(Calendar.SECOND, 0);
    result.set(Calendar.MILLISECOND, 0);
    return result;
  }

  public static String toStringWithTime(Calendar cal) {
    return new SimpleDateFormat(DateUtil.EXACT_TIME_FORMAT).format(cal.getTime());
  }

  public static Date toDate(Calendar cal) {
    return cal == null ? null : cal.getTime();
  }
}
