package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.util.StopWatchUtil;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Purges the leases that have ended (the lease expirator and the clients end them every minute);
 * nothing reads an ended lease.
 */
public class DataPurgerJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(DataPurgerJob.class);

  private static final DataPurgerJob instance = new DataPurgerJob();

  public static DataPurgerJob getInstance() {
    return instance;
  }

  private DataPurgerJob() {
  }

  @Override
  public void run() {
    log.info("Running DataPurgerJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    int leases = Ebean.createSqlUpdate("DELETE FROM lease WHERE expired = true").execute();
    log.info("DataPurgerJob deleted {} ended leases in {} ms", leases, StopWatchUtil.stopAndGetTime(stopwatch));
  }
}
