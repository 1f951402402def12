package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.util.CalendarUtil;
import com.talnolio.ls.util.StopWatchUtil;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes the clients' redeploy statistics older than 30 days: the user statistics aggregator reads
 * the last 30 days and the redeploys sampler the last hour, so older rows are read by nothing.
 */
public class DatabaseCleanupJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(DatabaseCleanupJob.class);

  private static final DatabaseCleanupJob instance = new DatabaseCleanupJob();

  public static DatabaseCleanupJob getInstance() {
    return instance;
  }

  private DatabaseCleanupJob() {
  }

  @Override
  public void run() {
    log.info("Running DatabaseCleanupJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    int statistics = Ebean.createSqlUpdate("DELETE FROM statistics WHERE created_at < :minDate")
        .setParameter("minDate", CalendarUtil.getNowPlusDays(-30).getTime())
        .execute();
    log.info("DatabaseCleanupJob deleted {} statistics rows in {} ms", statistics, StopWatchUtil.stopAndGetTime(stopwatch));
  }
}
