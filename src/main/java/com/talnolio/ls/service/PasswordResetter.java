/*
 * Provides an interactive command-line tool that resets a user's password in the license server's
 * H2 database while the server is stopped. main rejects any arguments, and the constructor
 * requires a real console. resetPassword then loads the H2 driver, asks for the database path
 * (blank means the default), and opens one connection plus a shared Statement. It loops until an
 * existing email is entered, reads a non-empty password without echo, and stores its BCrypt hash.
 * End of input at any prompt ends the run quietly, and closeResources always runs in the finally
 * block.
 */
package com.talnolio.ls.service;

import com.talnolio.ls.ProguardKeep;
import com.talnolio.ls.util.MiscUtil;

import java.io.Console;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.jdbc.JdbcSQLException;
import org.mindrot.jbcrypt.BCrypt;

public class PasswordResetter implements ProguardKeep {

  /**
   * Relative to the current working directory; toFullDbUrl turns it into the JDBC URL the same way
   * as a typed path.
   */
  private static final String DEFAULT_DATABASE_PATH = "." + File.separator + "data" + File.separator + "db" +
    File.separator + "db";
  private static final String DATABASE_USER = "admin";

  /**
   * Set by setupDatabaseConnection; statement is created from it afterwards and is used only by
   * listUsers.
   */
  private Connection connection;
  private Statement statement = null;
  /**
   * Null when the JVM has no interactive console attached, which the constructor rejects.
   */
  private Console console = System.console();

  public static void main(final String[] args) {
    // Any argument prints usage and exits with status 1 without touching the database.
    if (args.length != 0) {
      echo();
      echo("Usage: reset-password.[sh|cmd]");
      echo("Without any arguments - all info will be asked interactively.");
      echo();
      System.exit(1);
    }

    PasswordResetter resetter = new PasswordResetter();
    resetter.resetPassword();
  }

  private PasswordResetter() {
    if (console == null) {
      echo("Console not found available via call to System.console(). Are you executing in real console environment?");
      System.exit(1);
    }
  }

  private void resetPassword() {
    try {
      // Loads the H2 driver so DriverManager can resolve the jdbc:h2 URL; a missing driver ends up
      // in the catch below as a printed stack trace.
      Class.forName("org.h2.Driver");

      echo();
      echo("Press <ENTER> to use default database location (this is probably what you want to do). ");
      echo("If you have overridden the default database location, please provide the full file system path to " +
        "the database file (*.h2.db).");

      String dbUrlFromConsole;
      // readLine returns null at end of input, and the early return still runs closeResources.
      if ((dbUrlFromConsole = console.readLine()) == null) {
        return;
      }
      dbUrlFromConsole = dbUrlFromConsole.trim();
      String fullDbUrl;
      // The input is trimmed, so only whitespace counts as blank and selects the default path.
      if (dbUrlFromConsole.length() > 0) {
        fullDbUrl = toFullDbUrl(dbUrlFromConsole);
      } else {
        fullDbUrl = toFullDbUrl(DEFAULT_DATABASE_PATH);
      }

      echo();
      echo("Using database URL '" + fullDbUrl + "'");
      echo();

      // The connection must exist before createStatement. If opening it throws, statement stays
      // null and closeResources skips it.
      setupDatabaseConnection(fullDbUrl);
      statement = connection.createStatement();

      String email = readEmail();
      if (email == null) {
        return;
      }
      echo();
      echo("Email found, insert new password:");

      String password = readNewPassword();
      if (password == null) {
        return;
      }

      updatePassword(email, password);

    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      closeResources();
    }
  }

  /**
   * Only H2's JdbcSQLException gets the shut-down and permissions hint before being rethrown;
   * other SQLExceptions reach resetPassword's catch without it.
   */
  private void setupDatabaseConnection(final String fullDbUrl) throws SQLException {
    try {
      connection = DriverManager.getConnection(fullDbUrl, DATABASE_USER, MiscUtil.f("7061353577307264"));
    } catch (final JdbcSQLException e) {
      echo("ERROR: exception during getting connection to database - make sure that the server is shut down and you " +
        "have sufficient permissions to write to the database file");
      echo();
      throw e;
    }
  }

  /**
   * A failing lookup, such as a missing user table, is reported and turned into null so
   * resetPassword stops.
   */
  private String readEmail() {
    try {
      return readEmailFromConsole();
    } catch (final SQLException e) {
      echo("Problem reading database - make sure you've started up the License Server at least once");
      return null;
    }
  }

  /**
   * Loops until an existing email is entered or input ends. "list" must match exactly, and email
   * lines are not trimmed, so a trailing space makes a lookup miss.
   */
  private String readEmailFromConsole() throws SQLException {
    while (true) {
      echo();
      echo("Insert user email address or \"list\" for a list of users");
      String line = console.readLine();
      if (line == null) {
        return null;
      }
      if ("list".equals(line)) {
        listUsers();
      } else {
        boolean emailAddressExists = checkEmailExists(line);
        if (emailAddressExists) {
          return line;
        }
        echo();
        echo("No user with email '" + line + "' found from database!");
        echo();
      }
    }
  }

  private String readNewPassword() {
    while (true) {
      // readPassword reads without echo and returns null at end of input; an empty entry repeats
      // the prompt instead of being accepted.
      char[] input = console.readPassword();
      if (input == null) {
        return null;
      } else if (input.length == 0) {
        echo("Password cannot be empty, insert new password:");
      } else {
        return new String(input);
      }
    }
  }

  private void listUsers() throws SQLException {
    String query = "SELECT email FROM license_server_user";
    ResultSet rs = statement.executeQuery(query);
    echo();
    echo("List of user emails in the system:");
    while (rs.next()) {
      echo(rs.getString(1));
    }
  }

  /**
   * True when at least one row matches the email.
   */
  private boolean checkEmailExists(final String email) throws SQLException {
    String query = "SELECT * FROM license_server_user WHERE email = ?";
    PreparedStatement ps = connection.prepareStatement(query);
    ps.setString(1, email);
    ResultSet rs = ps.executeQuery();
    boolean exists = rs.next();
    ps.close();
    return exists;
  }

  private void updatePassword(final String email, final String password) throws SQLException {
    echo("Going to reset password ..");
    // gensalt makes a fresh random salt on each call, so the same password gives a different
    // stored hash each time.
    String cryptedPassword = BCrypt.hashpw(password, BCrypt.gensalt());
    String resetPasswordQuery = "UPDATE license_server_user SET password = ? WHERE email = ?";
    PreparedStatement ps = connection.prepareStatement(resetPasswordQuery);
    ps.setString(1, cryptedPassword);
    ps.setString(2, email);
    // Exactly one row is expected. Zero or several rows are only reported, since the update has
    // already run.
    int rowsUpdated = ps.executeUpdate();

    if (rowsUpdated == 1) {
      echo();
      echo("Password was successfully updated!");
    } else {
      echo("Seems like there was something wrong.. number of rows updated = " + rowsUpdated);
    }
  }

  /**
   * Errors are printed, not thrown, so a failing statement close still lets the connection close.
   */
  private void closeResources() {
    if (connection != null) {
      if (statement != null) {
        try {
          statement.close();
        } catch (final SQLException e) {
          e.printStackTrace();
        }
      }
      try {
        connection.close();
      } catch (final SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Strips the six-character ".h2.db" suffix, so "/srv/ls/db.h2.db" becomes
   * "jdbc:h2:/srv/ls/db;MVCC=TRUE", and appends H2's MVCC option to every URL.
   */
  private static String toFullDbUrl(String dbFileSystemPath) {
    if (dbFileSystemPath.endsWith(".h2.db")) {
      dbFileSystemPath = dbFileSystemPath.substring(0, dbFileSystemPath.length() - 6);
    }
    return "jdbc:h2:" + dbFileSystemPath + ";MVCC=TRUE";
  }

  private static void echo() {
    System.out.println();
  }

  private static void echo(final Object o) {
    System.out.println(o);
  }

}
