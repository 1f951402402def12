package com.talnolio.ls.jobs;

import com.talnolio.ls.service.FailoverManager;

/**
 * On a failover server: checks whether the primary is up (FailoverManager keeps the answer).
 */
public class FailoverCheckPrimaryStatusJob implements Runnable {

  private static final FailoverCheckPrimaryStatusJob instance = new FailoverCheckPrimaryStatusJob();

  public static FailoverCheckPrimaryStatusJob getInstance() {
    return instance;
  }

  private FailoverCheckPrimaryStatusJob() {
  }

  @Override
  public void run() {
    if (FailoverManager.amIFailover()) {
      FailoverManager.getInstance().checkPrimaryStatus();
    }
  }
}
