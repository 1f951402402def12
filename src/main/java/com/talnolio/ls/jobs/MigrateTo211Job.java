package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;

import java.util.Date;

import models.RebelUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The 2.1.1 data migration: every client (rebel_client) belongs to a user (rebel_user). A client
 * row without one, such as one from older data, gets a user of its own; until then the client
 * API refuses it ("The database migration is not finished").
 */
public class MigrateTo211Job implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(MigrateTo211Job.class);

  private static final MigrateTo211Job instance = new MigrateTo211Job();

  public static MigrateTo211Job getInstance() {
    return instance;
  }

  private MigrateTo211Job() {
  }

  @Override
  public void run() {
    int migrated = 0;
    for (SqlRow row : Ebean.createSqlQuery("SELECT id FROM rebel_client WHERE rebel_user_id IS NULL").findList()) {
      RebelUser user = new RebelUser();
      user.setCreatedAt(new Date());
      user.setActive(true);
      user.save();
      migrated += Ebean.createSqlUpdate("UPDATE rebel_client SET rebel_user_id = :userId WHERE id = :id AND rebel_user_id IS NULL")
          .setParameter("userId", user.getId())
          .setParameter("id", row.getLong("id"))
          .execute();
    }
    if (migrated > 0) {
      log.info("MigrateTo211Job gave {} clients a user", migrated);
    }
  }
}
