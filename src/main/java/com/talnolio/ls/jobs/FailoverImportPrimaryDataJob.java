/*
 * Acts only on a server that FailoverManager reports as the failover, where it has
 * FailoverHttpClient import data from the primary's address; on any other server each run does
 * nothing.
 */
package com.talnolio.ls.jobs;

import com.talnolio.ls.service.FailoverHttpClient;
import com.talnolio.ls.service.FailoverManager;

/**
 * On a failover server: takes over the primary's licenses, groups and tokens.
 */
public class FailoverImportPrimaryDataJob implements Runnable {

  private static final FailoverImportPrimaryDataJob instance = new FailoverImportPrimaryDataJob();

  public static FailoverImportPrimaryDataJob getInstance() {
    return instance;
  }

  private FailoverImportPrimaryDataJob() {
  }

  @Override
  public void run() {
    if (FailoverManager.amIFailover()) {
      FailoverHttpClient.getInstance().importDataFromPrimary(FailoverManager.getPrimaryAddress());
    }
  }
}
