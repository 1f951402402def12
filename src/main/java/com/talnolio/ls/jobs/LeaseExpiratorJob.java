package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.Date;

import models.Lease;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ends the leases that ran out: those past their validUntil that their client has not updated for
 * Lease.ONLINE_VALIDITY_MINUTES. A client that keeps updating its lease keeps it, and an offline
 * lease lasts until its validUntil. An ended lease frees its seat.
 */
public class LeaseExpiratorJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(LeaseExpiratorJob.class);

  private static final LeaseExpiratorJob instance = new LeaseExpiratorJob();

  public static LeaseExpiratorJob getInstance() {
    return instance;
  }

  private LeaseExpiratorJob() {
  }

  @Override
  public void run() {
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    Date now = new Date();
    int expired = Ebean.createSqlUpdate("UPDATE lease SET expired = true"
        + " WHERE expired = false AND valid_until < :now AND (updated_at IS NULL OR updated_at < :idleSince)")
        .setParameter("now", now)
        .setParameter("idleSince", DateUtils.addMinutes(now, -Lease.ONLINE_VALIDITY_MINUTES))
        .execute();
    log.debug("LeaseExpiratorJob ended {} leases in {} ms", expired, StopWatchUtil.stopAndGetTime(stopwatch));
  }
}
