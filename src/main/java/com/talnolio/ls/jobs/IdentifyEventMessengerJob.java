/*
 * Single shared job that sends an identify event built fresh on each call, timing and logging the
 * send. getInstance creates the one instance on first use under the class lock. A server with a
 * primary URL set sends nothing and returns an empty string. Otherwise it returns whatever
 * sendMessage returns.
 */
package com.talnolio.ls.jobs;

import com.talnolio.ls.dto.reporting.IdentifyEvent;
import com.talnolio.ls.util.StopWatchUtil;

import models.Setting;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentifyEventMessengerJob extends EventMessengerJob {

  private static final Logger log = LoggerFactory.getLogger(IdentifyEventMessengerJob.class);

  private static IdentifyEventMessengerJob instance;

  private IdentifyEventMessengerJob() {
  }

  public static synchronized IdentifyEventMessengerJob getInstance() {
    if(instance == null) {
      instance = new IdentifyEventMessengerJob();
    }
    return instance;
  }

  @Override
  public String call() {
    // A new event on each call means current settings and licenses are read, since a message keeps
    // its property map once filled.
    return send(new IdentifyEvent());
  }

  public String send(IdentifyEvent event) {
    // only the primary server reports
    if(Setting.getPrimaryUrl() != null) {
      return "";
    }
    log.info("Running {}", IdentifyEventMessengerJob.class.getSimpleName());
    final StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    // The logged time covers only building the JSON and starting the request, because sendMessage
    // does not wait for the response.
    String result = sendMessage(event);
    log.info("{} completed in {} ms", IdentifyEventMessengerJob.class.getSimpleName(), StopWatchUtil.stopAndGetTime(stopwatch));
    return result;
  }
}
