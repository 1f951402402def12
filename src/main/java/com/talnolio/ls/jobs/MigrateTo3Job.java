package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.Configuration;

import models.Product;
import models.Setting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The version 3 data migration: licenses, access tokens and clients name their product. Rows from
 * before, when JRebel was the only product, get JRebel. Once none is left, the migration is marked
 * complete (Configuration.isVersion3MigrationsComplete) and later starts no longer schedule it.
 */
public class MigrateTo3Job implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(MigrateTo3Job.class);

  private static final String[] TABLES = {"license", "access_token", "rebel_client"};

  private static final MigrateTo3Job instance = new MigrateTo3Job();

  public static MigrateTo3Job getInstance() {
    return instance;
  }

  private MigrateTo3Job() {
  }

  @Override
  public void run() {
    if (Configuration.isVersion3MigrationsComplete()) {
      return;
    }
    for (String table : TABLES) {
      int migrated = Ebean.createSqlUpdate("UPDATE " + table + " SET product = :product WHERE product IS NULL")
          .setParameter("product", Product.JRebel)
          .execute();
      log.info("MigrateTo3Job set the product of {} rows of {}", migrated, table);
    }
    Setting.set("version3MigrationsComplete", "true");
  }
}
