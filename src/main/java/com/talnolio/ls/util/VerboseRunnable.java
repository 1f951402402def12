package com.talnolio.ls.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a scheduled job: logs and swallows whatever it throws, since a periodic task that throws
 * is never run again by its ScheduledExecutorService.
 */
public class VerboseRunnable implements Runnable {
  private static final Logger log = LoggerFactory.getLogger(VerboseRunnable.class);

  private final Runnable runnable;

  public VerboseRunnable(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void run() {
    try {
      runnable.run();
    } catch (Throwable t) {
      log.error("Job " + runnable.getClass().getSimpleName() + " failed", t);
    }
  }
}
