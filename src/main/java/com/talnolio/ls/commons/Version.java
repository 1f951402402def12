package com.talnolio.ls.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The version of this build (the pom version, written into version.properties by the build), and
 * the latest released version as last seen by the LatestVersionCheckerJob.
 */
public class Version {
  private static final Logger log = LoggerFactory.getLogger(Version.class);

  private static final String VERSION = readVersion();

  /** Set by the LatestVersionCheckerJob; null until a check has succeeded. */
  public static volatile String latestVersion;

  public static String getVersion() {
    return VERSION;
  }

  public static boolean isLatestVersion() {
    String latest = latestVersion;
    return latest == null || latest.equals(VERSION);
  }

  private static String readVersion() {
    Properties props = new Properties();
    try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
      if (in != null) {
        props.load(in);
      }
    } catch (IOException e) {
      log.warn("Unable to read version.properties", e);
    }
    return props.getProperty("version", "unknown");
  }
}
