package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.util.CalendarUtil;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.Calendar;
import java.util.Date;

import models.AccessToken;
import models.Product;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Samples the redeploys of the last full hour (the Time Saved chart): the redeploys and redeploy
 * time that clients submitted in that hour (table statistics), summed per token into its hourly
 * row in chart_sample, and per product into the product's total token's row. A second run in the
 * same hour recounts that hour.
 */
public class RedeploysSamplerJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(RedeploysSamplerJob.class);

  private static final RedeploysSamplerJob instance = new RedeploysSamplerJob();

  public static RedeploysSamplerJob getInstance() {
    return instance;
  }

  private RedeploysSamplerJob() {
  }

  @Override
  public void run() {
    log.info("Running RedeploysSamplerJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    MergeTransaction.run(new Runnable() {
      @Override
      public void run() {
        sample();
      }
    });
    log.info("RedeploysSamplerJob completed in {} ms", StopWatchUtil.stopAndGetTime(stopwatch));
  }

  private void sample() {
    Date hourEnd = CalendarUtil.truncateToHours(Calendar.getInstance()).getTime();
    Date hour = DateUtils.addHours(hourEnd, -1);
    String sums = " SUM(s.redeploys), SUM(s.duration) FROM statistics s JOIN access_token t ON t.id = s.token_id"
        + " WHERE s.created_at >= :hour AND s.created_at < :hourEnd";
    Ebean.createSqlUpdate("MERGE INTO chart_sample (token_id, time_interval, period_start, redeploys, duration)"
        + " KEY (token_id, time_interval, period_start) SELECT s.token_id, :interval, :hour," + sums + " GROUP BY s.token_id")
        .setParameter("interval", Calendar.HOUR_OF_DAY)
        .setParameter("hour", hour)
        .setParameter("hourEnd", hourEnd)
        .execute();
    for (Product product : Product.values()) {
      Ebean.createSqlUpdate("MERGE INTO chart_sample (token_id, time_interval, period_start, redeploys, duration)"
          + " KEY (token_id, time_interval, period_start) SELECT :totalTokenId, :interval, :hour," + sums
          + " AND t.product = :product")
          .setParameter("totalTokenId", AccessToken.getTotalToken(product).id)
          .setParameter("interval", Calendar.HOUR_OF_DAY)
          .setParameter("hour", hour)
          .setParameter("hourEnd", hourEnd)
          .setParameter("product", product)
          .execute();
    }
  }
}
