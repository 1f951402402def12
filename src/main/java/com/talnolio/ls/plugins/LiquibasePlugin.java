package com.talnolio.ls.plugins;

import com.talnolio.ls.ProguardKeep;
import com.talnolio.ls.plugins.liquibase.LiquibasePackage;

import java.sql.Connection;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.CompositeResourceAccessor;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.resource.ResourceAccessor;
import liquibase.servicelocator.ServiceLocator;

import play.Application;
import play.Plugin;
import play.db.DB;

/**
 * Database migration plugin, which uses <a href="http://www.liquibase.org/">Liquibase</a>
 * for <a href="http://en.wikipedia.org/wiki/Change_management_%28engineering%29">ChangeControl</a>.
 *
 * All source files are located on "migrations" classpath, see "migrations/master.xml" as a example.
 */
public final class LiquibasePlugin extends Plugin implements ProguardKeep {
  private static final String changeLog = "migrations/master.xml";

  private final Application application;

  /**
   * Main constructor, which is necessary for Play framework,
   *
   * @param application active application :).
   */
  public LiquibasePlugin(Application application) {
    this.application = application;
  }

  @Override
  public void onStart() {
    try {
      // setting singleton to use our classloader with
      // all embedded resources
      ServiceLocator.getInstance().setResourceAccessor(
        new ClassLoaderResourceAccessor(application.classloader())
      );
      // let Liquibase scan our own package for extensions
      ServiceLocator.getInstance().addPackageToScan(LiquibasePackage.class.getPackage().getName());

      DataSource dataSource = DB.getDataSource();
      Connection connection = null;
      try {
        connection = dataSource.getConnection();
        ClassLoader classloader = application.classloader();
        ResourceAccessor resourceAccessor = new ClassLoaderResourceAccessor(classloader);

        ResourceAccessor liquibaseClassLoaderAccessor = new ClassLoaderResourceAccessor();
        FileSystemResourceAccessor fsOpener = new FileSystemResourceAccessor();
        Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(
          connection));

        Liquibase liquibase = new Liquibase(changeLog, new CompositeResourceAccessor(liquibaseClassLoaderAccessor, fsOpener, resourceAccessor), database);
        liquibase.update((String) null);
      }
      finally {
        if (connection != null) {
          connection.close();
        }
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }
}
