package com.talnolio.ls.jobs;

import com.talnolio.ls.commons.Version;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.ws.WS;
import play.libs.ws.WSResponse;

/**
 * Asks the vendor's update server for the latest released version (plain text, given this
 * server's version), so the console can tell when a newer one is out (Version.isLatestVersion). The
 * URL is the system property rebel.ls.latestVersionUrl.
 */
public class LatestVersionCheckerJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(LatestVersionCheckerJob.class);

  private static final String URL = System.getProperty("rebel.ls.latestVersionUrl", "http://update.vendor.example/license-server/latest-version");

  @Override
  public void run() {
    WSResponse response = WS.url(URL).setQueryParameter("version", Version.getVersion()).get().get(TimeUnit.SECONDS.toMillis(30));
    if (response.getStatus() == 200 && !response.getBody().trim().isEmpty()) {
      Version.latestVersion = response.getBody().trim();
      log.info("Latest version: {}, this version: {}", Version.latestVersion, Version.getVersion());
    } else {
      log.warn("Latest version check failed: {} {}", response.getStatus(), response.getStatusText());
    }
  }
}
