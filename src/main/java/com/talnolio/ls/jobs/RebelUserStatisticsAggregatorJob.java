/*
 * Recomputes each rebel_user's last_stats as the sum of non-null statistics durations from that
 * user's clients over the past 30 days. run first zeroes every nonzero last_stats, then runs a
 * MERGE inside an Ebean transaction that writes one summed value per user id. Users with no recent
 * statistics keep the zero from the reset, so the reset must run before the merge.
 */
package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.TxRunnable;
import com.avaje.ebean.annotation.Transactional;
import com.avaje.ebeaninternal.api.SpiTransaction;
import com.talnolio.ls.util.CalendarUtil;
import com.talnolio.ls.util.StopWatchUtil;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For each RebelUser make sure the column last_stats reflects the summed
 * statistics duration of the user's Rebel clients for the last 30 days.
 */
public class RebelUserStatisticsAggregatorJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(RebelUserStatisticsAggregatorJob.class);

  private static final RebelUserStatisticsAggregatorJob instance = new RebelUserStatisticsAggregatorJob();

  public static RebelUserStatisticsAggregatorJob getInstance() {
    return instance;
  }

  /**
   * Singleton; use {@link #getInstance()}.
   */
  private RebelUserStatisticsAggregatorJob() {
  }


  @Override
  @Transactional
  public void run() {
    log.info("Running RebelUserStatisticsAggregatorJob");
    final StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();

    // The MERGE only touches ids that appear in its grouped result, so this reset is what clears
    // users whose statistics have all aged out of the window.
    resetStatistics();
    updateRebelClientWithLast30DaysStatistics();

    log.info("Job completed in {} ms", StopWatchUtil.stopAndGetTime(stopwatch));
  }

  private void resetStatistics() {
    // Rows already at zero are skipped, so only rows that change are written.
    String sql = "UPDATE rebel_user SET last_stats = 0 WHERE last_stats <> 0";
    Ebean.createSqlUpdate(sql).execute();
  }

  private void updateRebelClientWithLast30DaysStatistics() {
    Ebean.execute(new TxRunnable() {
      @Override
      public void run() {
        updateStatsInTransaction();
      }
    });
  }

  private void updateStatsInTransaction() {
    disableRollbackForQueryOnlyMergeStatement();

    // Grouping by rebel_user_id sums across all of a user's clients; for example, two clients with
    // in-window durations 100 and 50 give last_stats 150. The strict > excludes rows created
    // exactly at the cutoff.
    String sql =
      "MERGE INTO rebel_user(id, last_stats) " +
      "SELECT rc.rebel_user_id, SUM(s.duration) " +
      "FROM statistics s " +
      "JOIN rebel_client rc " +
      "ON rc.id = s.rebel_id " +
      "WHERE s.duration IS NOT NULL " +
      "AND s.created_at > :minDate " +
      "GROUP BY rc.rebel_user_id ";
    int count = Ebean.createSqlUpdate(sql)
        .setParameter("minDate", CalendarUtil.getNowPlusDays(-30).getTime())
        .setAutoTableMod(false)
        .execute();

    // count is the number of rows the merge reported, one per grouped rebel_user_id.
    log.info("Job updated {} Rebel clients.", count);
  }

  /**
   * Re-applies the current transaction's batch control before the merge statement runs.
   */
  private void disableRollbackForQueryOnlyMergeStatement() {
    // The cast expects a current Ebean-internal transaction, which the Ebean.execute call in the
    // caller opens, so this must only run inside that transaction.
    SpiTransaction tx = (SpiTransaction)Ebean.currentTransaction();
    tx.setBatchControl(tx.getBatchControl());
  }
}
