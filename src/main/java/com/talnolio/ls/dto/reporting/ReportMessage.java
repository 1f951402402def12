/*
 * Base for messages sent to the tracking endpoint: subclasses supply an id, a name and a method,
 * and fill a property map through addValue. getProperties builds the map on its first call and
 * returns the same map afterwards, so fillValues runs at most once per instance. ReportMethod maps
 * each message kind to the path segment appended to the endpoint URL.
 */
package com.talnolio.ls.dto.reporting;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class ReportMessage {

  private Map<String, Object> values;

  public abstract String getId();

  public abstract String getName();

  public abstract ReportMethod getMethod();

  protected abstract void fillValues();

  public final Map<String, Object> getProperties() {
    if (values == null) {
      values = new HashMap<String, Object>();
      fillValues();
    }

    return values;
  }

  /**
   * Works only while fillValues runs from getProperties, because values is null before that; a
   * null value is skipped, so its key is absent.
   */
  protected void addValue(String key, Object value) {
    if (value != null) {
      values.put(key, value);
    }
  }

  /**
   * Formats in UTC with milliseconds, so the epoch gives 1970-01-01T00:00:00.000Z; each call
   * builds its own formatter.
   */
  public static String toMixpanelTimestamp(Date date) {
    TimeZone tz = TimeZone.getTimeZone("UTC");
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    df.setTimeZone(tz);
    return df.format(date);
  }

  public enum ReportMethod {
    TRACK("track"),
    IDENTIFY("identify");

    private String method;

    private ReportMethod(String method) {
      this.method = method;
    }

    public String getMethod() {
      return method;
    }
  }
}
