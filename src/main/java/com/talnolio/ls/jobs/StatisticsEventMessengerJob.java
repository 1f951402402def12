/*
 * Sends the usage statistics as a track event through the inherited sendMessage, from one shared
 * instance.
 */
package com.talnolio.ls.jobs;

import com.talnolio.ls.dto.reporting.IdentifyAndStatsProperties;
import com.talnolio.ls.dto.reporting.StatisticsEvent;

/**
 * Sends the usage statistics as a track message.
 */
public class StatisticsEventMessengerJob extends EventMessengerJob {

  private static final StatisticsEventMessengerJob instance = new StatisticsEventMessengerJob();

  public static StatisticsEventMessengerJob getInstance() {
    return instance;
  }

  private StatisticsEventMessengerJob() {
  }

  @Override
  public String call() {
    // A new event and properties object is built on each call rather than reused.
    return sendMessage(new StatisticsEvent(new IdentifyAndStatsProperties()));
  }
}
