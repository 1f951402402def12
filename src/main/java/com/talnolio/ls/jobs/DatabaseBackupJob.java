/*
 * Writes a backup of the live database into a zip file under backups in the configured data
 * directory, named after the current time, by running the database's BACKUP TO statement over a
 * Play connection. run logs the file or the failure; backup throws, so a caller gets the path or
 * the error.
 */
package com.talnolio.ls.jobs;

import com.talnolio.ls.util.DateUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Play;
import play.db.DB;

/**
 * Backs the database up, while it runs, into a zip file under backups/ in the data directory.
 */
public class DatabaseBackupJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(DatabaseBackupJob.class);

  private static final DatabaseBackupJob instance = new DatabaseBackupJob();

  public static DatabaseBackupJob getInstance() {
    return instance;
  }

  private DatabaseBackupJob() {
  }

  @Override
  public void run() {
    try {
      log.info("Database backed up to {}", backup());
    } catch (SQLException e) {
      log.error("Database backup failed", e);
    }
  }

  /**
   * @return the backup file
   */
  public File backup() throws SQLException {
    File dir = new File(Play.application().configuration().getString("rebel.ls.dataDir"), "backups");
    // Each run names its file from the current time, so runs at different formatted times write
    // different files.
    File file = new File(dir, "db-" + DateUtil.toString(new Date(), DateUtil.EXACT_TIME_FORMAT_FILE_SYSTEM_FRIENDLY) + ".zip");
    dir.mkdirs();
    // Try-with-resources closes the statement and connection even when execute throws.
    try (Connection connection = DB.getConnection(); PreparedStatement backup = connection.prepareStatement("BACKUP TO ?")) {
      backup.setString(1, file.getAbsolutePath());
      backup.execute();
    }
    return file;
  }
}
