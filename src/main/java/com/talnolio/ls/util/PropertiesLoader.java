package com.talnolio.ls.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Copies the settings of license-server.properties (in the working directory, or the file that
 * the system property rebel.ls.properties names) into the system properties, so that Play, Status
 * and Shutdown read them: http.port, http.address, application.context, rebel.ls.dataDir and any
 * other configuration key. A property already given on the command line (-D) wins.
 */
public class PropertiesLoader {

  public static void load() {
    File file = new File(System.getProperty("rebel.ls.properties", "license-server.properties"));
    if (!file.isFile()) {
      return;
    }
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    } catch (IOException e) {
      System.err.println("Could not read " + file.getAbsolutePath() + ": " + e.getMessage());
      return;
    }
    for (String name : properties.stringPropertyNames()) {
      if (System.getProperty(name) == null) {
        System.setProperty(name, properties.getProperty(name).trim());
      }
    }
  }
}
