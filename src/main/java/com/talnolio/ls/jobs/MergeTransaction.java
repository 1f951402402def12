package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.TxRunnable;
import com.avaje.ebeaninternal.api.SpiTransaction;

/**
 * Runs statements that write with MERGE in one transaction. Ebean cannot tell that a MERGE
 * writes and would roll its transaction back as query-only; re-applying the batch control marks
 * the transaction as writing, as RebelUserStatisticsAggregatorJob does.
 */
final class MergeTransaction {

  private MergeTransaction() {
  }

  static void run(final Runnable statements) {
    Ebean.execute(new TxRunnable() {
      @Override
      public void run() {
        SpiTransaction tx = (SpiTransaction) Ebean.currentTransaction();
        tx.setBatchControl(tx.getBatchControl());
        statements.run();
      }
    });
  }
}
