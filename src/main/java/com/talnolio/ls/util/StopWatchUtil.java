/*
 * Starts a commons-lang StopWatch and later stops it to read elapsed milliseconds; stopAndGetTime
 * needs a watch that is still running.
 */
package com.talnolio.ls.util;

import org.apache.commons.lang3.time.StopWatch;

public class StopWatchUtil {

  public static StopWatch createAndStartStopWatch() {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    return stopWatch;
  }

  /**
   * @return the elapsed time in milliseconds
   */
  public static long stopAndGetTime(StopWatch stopWatch) {
    stopWatch.stop();
    return stopWatch.getTime();
  }
}
