package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.util.DateUtil;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rolls the samplers' hourly rows of chart_sample up into the rows the charts read at a coarser
 * interval: hours into days, days into months, months into years (time_interval holds the Calendar
 * field). A period keeps the peak of seats in use and the sum of redeploys and redeploy time. Each
 * run recounts the periods that the last two hours' samples fall into, so it must run after both
 * samplers.
 */
public class SampleAggregatorJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(SampleAggregatorJob.class);

  private static final int[] INTERVALS = {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};

  private static final SampleAggregatorJob instance = new SampleAggregatorJob();

  public static SampleAggregatorJob getInstance() {
    return instance;
  }

  private SampleAggregatorJob() {
  }

  @Override
  public void run() {
    log.info("Running SampleAggregatorJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    MergeTransaction.run(new Runnable() {
      @Override
      public void run() {
        aggregate();
      }
    });
    log.info("SampleAggregatorJob completed in {} ms", StopWatchUtil.stopAndGetTime(stopwatch));
  }

  private void aggregate() {
    Date recent = DateUtils.addHours(new Date(), -2);
    for (int i = 1; i < INTERVALS.length; i++) {
      String format = DateUtil.getDateFormatByInterval(INTERVALS[i]);
      Ebean.createSqlUpdate("MERGE INTO chart_sample (token_id, time_interval, period_start, seats_in_use, redeploys, duration)"
          + " KEY (token_id, time_interval, period_start)"
          + " SELECT token_id, :interval, period, MAX(seats_in_use), SUM(redeploys), SUM(duration) FROM ("
          + "   SELECT token_id, PARSEDATETIME(FORMATDATETIME(period_start, :format), :format) AS period,"
          + "     seats_in_use, redeploys, duration FROM chart_sample"
          + "   WHERE time_interval = :from AND period_start >= :since)"
          + " GROUP BY token_id, period")
          .setParameter("interval", INTERVALS[i])
          .setParameter("from", INTERVALS[i - 1])
          .setParameter("format", format)
          .setParameter("since", DateUtils.truncate(recent, INTERVALS[i]))
          .execute();
    }
  }
}
