package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.util.CalendarUtil;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.Calendar;
import java.util.Date;

import models.AccessToken;
import models.Product;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Samples the seats in use: one hourly row in chart_sample per token of a group that is not
 * deleted, and one for the product's total token with their sum (the Seats in Use chart). A floating
 * token's seats are its active leases, another token's its active seat reservations. A second run
 * in the same hour overwrites that hour's sample.
 */
public class SeatsSamplerJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(SeatsSamplerJob.class);

  private static final SeatsSamplerJob instance = new SeatsSamplerJob();

  public static SeatsSamplerJob getInstance() {
    return instance;
  }

  private SeatsSamplerJob() {
  }

  @Override
  public void run() {
    log.info("Running SeatsSamplerJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    MergeTransaction.run(new Runnable() {
      @Override
      public void run() {
        sample();
      }
    });
    log.info("SeatsSamplerJob completed in {} ms", StopWatchUtil.stopAndGetTime(stopwatch));
  }

  private void sample() {
    Date hour = CalendarUtil.truncateToHours(Calendar.getInstance()).getTime();
    for (Product product : Product.values()) {
      int total = 0;
      for (AccessToken token : AccessToken.getFind().where().eq("product", product).eq("group.isTotalToken", false).findList()) {
        int seats = LicenseType.LS_FLOATING.equals(token.getLicenseType())
            ? AccessToken.findActiveFloatingUsersCount(token.id) : AccessToken.findActiveManagedUsersCount(token.id);
        store(token.id, hour, seats);
        total += seats;
      }
      store(AccessToken.getTotalToken(product).id, hour, total);
    }
  }

  private static void store(Long tokenId, Date hour, int seats) {
    Ebean.createSqlUpdate("MERGE INTO chart_sample (token_id, time_interval, period_start, seats_in_use)"
        + " KEY (token_id, time_interval, period_start) VALUES (:tokenId, :interval, :hour, :seats)")
        .setParameter("tokenId", tokenId)
        .setParameter("interval", Calendar.HOUR_OF_DAY)
        .setParameter("hour", hour)
        .setParameter("seats", seats)
        .execute();
  }
}
