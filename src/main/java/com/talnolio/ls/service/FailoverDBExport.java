package com.talnolio.ls.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.db.DB;

/**
 * The data a failover server takes over from its primary: the licenses and the access groups with
 * their tokens, as SQL that replaces the failover's own rows. The primary keeps its export until
 * those change (clearCache); the failover runs it with executeSql.
 */
public class FailoverDBExport {

  private static final Logger log = LoggerFactory.getLogger(FailoverDBExport.class);

  private static final String[] TABLES = {"access_token", "access_group", "license"};

  private static volatile String cache;

  public static String exportSql() throws SQLException {
    String sql = cache;
    if (sql == null) {
      sql = cache = export();
    }
    return sql;
  }

  public static void clearCache() {
    cache = null;
  }

  private static String export() throws SQLException {
    StringBuilder sql = new StringBuilder();
    for (String table : TABLES) {
      sql.append("DELETE FROM ").append(table).append(";\n");
    }
    // BLOCKSIZE keeps each license file inline in its INSERT line.
    try (Connection connection = DB.getConnection(); Statement statement = connection.createStatement();
         ResultSet script = statement.executeQuery("SCRIPT SIMPLE NOPASSWORDS NOSETTINGS BLOCKSIZE 1000000 TABLE "
             + String.join(", ", TABLES))) {
      while (script.next()) {
        if (script.getString(1).startsWith("INSERT INTO ")) {
          sql.append(script.getString(1)).append('\n');
        }
      }
    }
    return sql.toString();
  }

  /**
   * Runs the primary's export, one statement a line, in one transaction. The rows of the failover's
   * own leases and reservations keep pointing at the replaced tokens, so foreign keys are not
   * checked meanwhile.
   */
  public static void executeSql(String sql) throws SQLException {
    try (Connection connection = DB.getConnection(false); Statement statement = connection.createStatement()) {
      statement.execute("SET REFERENTIAL_INTEGRITY FALSE");
      try {
        for (String line : sql.split("\n")) {
          if (!line.trim().isEmpty()) {
            statement.execute(line);
          }
        }
        connection.commit();
      } catch (SQLException e) {
        connection.rollback();
        throw e;
      } finally {
        statement.execute("SET REFERENTIAL_INTEGRITY TRUE");
      }
    }
    log.info("Imported the primary server's data");
  }
}
