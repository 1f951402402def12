/*
 * Formats and parses java.util.Date values with fixed patterns in the US locale and the JVM's
 * default time zone. It also compares dates by calendar day, truncates to the minute, and computes
 * the minutes until the next Sunday 3 AM. Every call builds a new SimpleDateFormat, so no
 * formatter object is shared between calls or threads.
 */
package com.talnolio.ls.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class DateUtil {

  private static final String YEAR_FORMAT = "yyyy";
  private static final String MONTH_FORMAT = "yyyy-MM";
  private static final String DATE_FORMAT = "yyyy-MM-dd";
  private static final String HOUR_FORMAT = "yyyy-MM-dd HH";
  private static final String DATE_FORMAT_UI = "MMMMM d, yyyy";
  private static final String DATE_TIME_FORMAT_UI = "MMMMM d, yyyy HH:mm";
  static final String EXACT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
  public static final String EXACT_TIME_FORMAT_FILE_SYSTEM_FRIENDLY = "yyyy-MM-dd_HH-mm-ss";
  public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSSSSS";

  public static String toUiDateTimeFormat(final Date d) {
    return toString(d, DATE_TIME_FORMAT_UI);
  }

  public static String toUiDateFormat(final Date d) {
    return toString(d, DATE_FORMAT_UI);
  }

  public static String toString(final Date d) {
    return toString(d, DATE_FORMAT);
  }

  /**
   * Maps a Calendar field constant to the pattern that ends at that field; any other field, such
   * as Calendar.WEEK_OF_YEAR, gives null.
   */
  public static String getDateFormatByInterval(final int interval) {
    if (interval == Calendar.HOUR_OF_DAY) {
      return HOUR_FORMAT;
    }
    if (interval == Calendar.DAY_OF_MONTH) {
      return DATE_FORMAT;
    }
    if (interval == Calendar.MONTH) {
      return MONTH_FORMAT;
    }
    if (interval == Calendar.YEAR) {
      return YEAR_FORMAT;
    }
    return null;
  }

  /**
   * A null date gives null instead of an exception.
   */
  public static String toString(final Date d, final String format) {
    if (d != null) {
      return dateFormat(format).format(d);
    }
    return null;
  }

  public static Date fromString(final String input) {
    return fromString(input, EXACT_TIME_FORMAT);
  }

  /**
   * A parse failure is rethrown unchecked. Lenient parsing rolls out-of-range fields over, so
   * month 13 becomes January of the next year.
   */
  public static Date fromString(final String input, final String format) {
    try {
      return dateFormat(format).parse(input);
    } catch (final ParseException e) {
      throw new RuntimeException(e);
    }
  }

  private static SimpleDateFormat dateFormat(final String format) {
    SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
    f.setLenient(true);
    return f;
  }

  /**
   * Appending " GMT" and matching it with the "z" pattern makes the input count as GMT rather than
   * local time.
   */
  public static Date fromStringGMT(final String dateString) {
    return fromString(dateString + " GMT", EXACT_TIME_FORMAT + " z");
  }

  /**
   * Compares by the yyyy-MM-dd text in the default time zone; two nulls count as equal, and one
   * null does not.
   */
  public static boolean equalByDay(final Date d1, final Date d2) {
    return StringUtils.equals(
      toString(d1, DATE_FORMAT),
      toString(d2, DATE_FORMAT)
    );
  }

  /**
   * Clears seconds and milliseconds; DateUtils.truncate rejects a null date with
   * IllegalArgumentException.
   */
  public static Date truncateDateToFullMinute(final Date input) {
    return DateUtils.truncate(input, Calendar.MINUTE);
  }

  /**
   * Joda numbers Monday 1 to Sunday 7, so daysUntilSunday is 0 on Sunday. On Friday at 14:20 this
   * gives 2·1440 + (3−14)·60 − 20 = 2200 minutes. Exactly Sunday 03:00 gives 0, which is pushed a
   * full week ahead.
   */
  public static int minutesUntilNextSunday3Am() {
    DateTime now = DateTime.now();
    int daysUntilSunday = DateTimeConstants.DAYS_PER_WEEK - now.getDayOfWeek();
    int hoursUntil3Am = 3 - now.getHourOfDay();
    int minutesOverFullHour = now.getMinuteOfHour();
    int minutes = daysUntilSunday * DateTimeConstants.HOURS_PER_DAY * DateTimeConstants.MINUTES_PER_HOUR +
      hoursUntil3Am * DateTimeConstants.MINUTES_PER_HOUR -
      minutesOverFullHour;
    // On a Sunday after 3 AM the next one is a week away.
    return minutes > 0 ? minutes : minutes + DateTimeConstants.MINUTES_PER_WEEK;
  }

}
