/*
 * Loads properties and starts the Netty server with the command-line arguments. Any exception is
 * logged and rethrown, so startup still fails.
 */
package com.talnolio.ls;

import com.talnolio.ls.util.PropertiesLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.core.server.NettyServer;

public class Startup implements ProguardKeep {
  private static final Logger log = LoggerFactory.getLogger(Startup.class);

  public static void main(String[] args) throws Exception {
    try {
      PropertiesLoader.load();
      NettyServer.main(args);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw e;
    }
  }
}
