package com.talnolio.ls.jobs;

import com.talnolio.ls.dto.reporting.IdentifyAndStatsProperties;
import com.talnolio.ls.dto.reporting.IdentifyEvent;

/**
 * Sends the identify message with the usage statistics in it, under the identify message's rules.
 */
public class IdentifyAndStatsEventMessengerJob implements Runnable {

  private static final IdentifyAndStatsEventMessengerJob instance = new IdentifyAndStatsEventMessengerJob();

  public static IdentifyAndStatsEventMessengerJob getInstance() {
    return instance;
  }

  private IdentifyAndStatsEventMessengerJob() {
  }

  @Override
  public void run() {
    IdentifyEventMessengerJob.getInstance().send(new IdentifyEvent(new IdentifyAndStatsProperties()));
  }
}
