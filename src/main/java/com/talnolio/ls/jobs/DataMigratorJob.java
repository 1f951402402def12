package com.talnolio.ls.jobs;

/**
 * Runs the data migrations once, before the server touches any data at start. The same migrations
 * are also scheduled, for data that arrives in the older form later.
 */
public class DataMigratorJob implements Runnable {

  @Override
  public void run() {
    MigrateTo211Job.getInstance().run();
    MigrateTo3Job.getInstance().run();
  }
}
