package com.talnolio.ls.jobs;

import com.talnolio.ls.service.FailoverManager;
import com.talnolio.ls.service.LiberalHttpClient;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On a primary server with a failover: checks that the failover answers (any HTTP response counts),
 * so the console can warn when it is down.
 */
public class FailoverStatusMonitorJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(FailoverStatusMonitorJob.class);

  private static final FailoverStatusMonitorJob instance = new FailoverStatusMonitorJob();

  public static FailoverStatusMonitorJob getInstance() {
    return instance;
  }

  private final HttpClient httpClient = LiberalHttpClient.createClient();

  private FailoverStatusMonitorJob() {
  }

  @Override
  public void run() {
    if (!FailoverManager.doIHaveFailover()) {
      return;
    }
    boolean up;
    try {
      EntityUtils.consume(httpClient.execute(new HttpGet(FailoverManager.getFailoverAddress())).getEntity());
      up = true;
    } catch (Exception e) {
      log.debug("The failover server did not answer: {}", e.toString());
      up = false;
    }
    FailoverManager.getInstance().setFailoverUp(up);
  }
}
