package com.talnolio.ls.service;

import com.talnolio.ls.enums.ServerStatus;

import models.Setting;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The failover pair as this server sees it. A failover server has its primary's URL set and checks
 * it (FailoverCheckPrimaryStatusJob); it serves clients only while the primary is down. A primary
 * has its failover's URL, which the failover reports, and watches it (FailoverStatusMonitorJob).
 */
public class FailoverManager {

  private static final Logger log = LoggerFactory.getLogger(FailoverManager.class);

  /**
   * A client request on a failover server rechecks a primary seen up at most this often.
   */
  private static final long RECHECK_MILLIS = 10000;

  private static final FailoverManager instance = new FailoverManager();

  private volatile boolean primaryDown;
  private volatile long primaryCheckedAt;
  private volatile boolean failoverUp = true;

  public static FailoverManager getInstance() {
    return instance;
  }

  /**
   * The failover feature: on unless the system property rebel.ls.failoverEnabled is false.
   */
  public static boolean isFailoverEnabled() {
    return Boolean.parseBoolean(System.getProperty("rebel.ls.failoverEnabled", "true"));
  }

  public static boolean amIFailover() {
    return getPrimaryAddress() != null;
  }

  public static boolean doIHaveFailover() {
    return StringUtils.isNotBlank(getFailoverAddress());
  }

  public static String getPrimaryAddress() {
    return Setting.getPrimaryUrl();
  }

  public static String getFailoverAddress() {
    return Setting.getFailoverUrl();
  }

  public void checkPrimaryStatus() {
    boolean down = FailoverHttpClient.getInstance().checkPrimaryStatus(getPrimaryAddress()) == ServerStatus.DOWN;
    if (down != primaryDown) {
      log.warn("The primary server {} is {}", getPrimaryAddress(), down ? "down" : "up again");
    }
    primaryDown = down;
    primaryCheckedAt = System.currentTimeMillis();
  }

  public boolean isPrimaryDownCached() {
    return primaryDown;
  }

  /**
   * A primary last seen up is checked again first, since a client asking the failover suggests that
   * the primary just went down.
   */
  public boolean isPrimaryDownWithRechecking() {
    if (!primaryDown && System.currentTimeMillis() - primaryCheckedAt > RECHECK_MILLIS) {
      checkPrimaryStatus();
    }
    return primaryDown;
  }

  public boolean isFailoverUp() {
    return failoverUp;
  }

  public void setFailoverUp(boolean up) {
    if (up != failoverUp) {
      log.warn("The failover server {} is {}", getFailoverAddress(), up ? "up again" : "down");
    }
    failoverUp = up;
  }
}
