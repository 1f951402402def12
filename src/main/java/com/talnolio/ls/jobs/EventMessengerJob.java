/*
 * Serializes a report message to JSON and posts it without waiting to the tracking endpoint,
 * logging the outcome when the response arrives. run and call both lead to sendMessage with the
 * message given at construction, and subclasses can override call to supply their own message.
 * marshal builds the payload: secret, user id, the event name for track messages, the properties
 * under properties or traits depending on the method, and a UTC timestamp.
 */
package com.talnolio.ls.jobs;

import com.talnolio.ls.Configuration;
import com.talnolio.ls.Global;
import com.talnolio.ls.dto.reporting.ReportMessage;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.time.StopWatch;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Play;
import play.libs.F;
import play.libs.ws.WS;
import play.libs.ws.WSResponse;

public class EventMessengerJob implements Runnable {

  private static final String SECRET = Global.useTestStorage()? "YOUR_TEST_SEGMENT_SECRET" : "YOUR_SEGMENT_SECRET";
  /**
   * The base URL can be overridden by the rebel.ls.trackingUrl system property; the method
   * segment, track or identify, is appended to it.
   */
  private static final String URL = System.getProperty("rebel.ls.trackingUrl", "https://api.segment.io/v1/");
  private static final Logger log = LoggerFactory.getLogger(EventMessengerJob.class);
  private static final Logger perfLog = Global.getPerformanceLogger();

  private ReportMessage message;

  /**
   * Leaves message null, for subclasses that override call and pass their own message.
   */
  protected EventMessengerJob() {
  }

  public EventMessengerJob(ReportMessage message) {
    this.message = message;
  }

  @Override
  public void run() {
    call();
  }

  public String call() {
    return sendMessage(message);
  }

  public String sendMessage(final ReportMessage message) {
    // Sends only when reporting is allowed, the app runs in prod mode and a message is given.
    // Otherwise dev mode returns the JSON that would have been sent, and every other mode returns
    // an empty string.
    if (Configuration.isUsageReportingAllowed() && Play.isProd() && message != null) {
      final String jsonString = marshal(message);
      perfLog.debug("EventMessengerJob transmitting {} : {}", message.getName(), jsonString);
      final StopWatch sw = StopWatchUtil.createAndStartStopWatch();
      // The post is not awaited: the JSON is returned once the request starts, and the stopwatch
      // is stopped in the callback, so the logged time covers the whole round trip.
      F.Promise<WSResponse> result = WS.url(URL + message.getMethod().getMethod())
              .setContentType("application/json")
              .post(jsonString);

      result.map(new F.Function<WSResponse, Void>() {
              @Override
              public Void apply(WSResponse response) throws Throwable {
                // Any status other than 200, including other 2xx codes, is logged as an error.
                if(response.getStatus() != 200) {
                  log.error("EventMessengerJob transmitted {} and {} responded {}-{} in {} ms",
                          message.getName(), URL + message.getMethod().getMethod(), response.getStatus(),
                          response.getStatusText(), StopWatchUtil.stopAndGetTime(sw));
                }
                else {
                  perfLog.debug("EventMessengerJob transmitted {} in {} ms", message.getName(), StopWatchUtil.stopAndGetTime(sw));
                }
                return null;
              }
            }
      );

      return jsonString;
    }
    else {
      return Play.isDev()? marshal(message) : "";
    }
  }

  public static String marshal(ReportMessage message) {
    JSONObject obj = new JSONObject();
    obj.put("secret", SECRET);
    obj.put("userId", message.getId());

    if(message.getMethod() == ReportMessage.ReportMethod.TRACK){
      obj.put("event", message.getName());
    }
    JSONObject props = new JSONObject();
    for (String key : message.getProperties().keySet()) {
      Object value = message.getProperties().get(key);
      // Collections are copied into a JSONArray so they serialize as JSON arrays; other values are
      // put as they are.
      if(value instanceof Collection) {
        JSONArray arr = new JSONArray();
        arr.addAll((Collection)value);
        props.put(key, arr);
      }
      else {
        props.put(key, value);
      }
    }

    if(message.getMethod() == ReportMessage.ReportMethod.TRACK) {
      obj.put("properties", props);
    }
    else {
      obj.put("traits", props);
    }

    // The timestamp is the marshal time, not the time the message's properties were filled.
    obj.put("timestamp", ReportMessage.toMixpanelTimestamp(new Date()));

    return obj.toJSONString();
  }
}
