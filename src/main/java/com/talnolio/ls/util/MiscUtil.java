package com.talnolio.ls.util;

public class MiscUtil {

  /**
   * Returns the given text as it is.
   */
  public static String f(String s) {
    return s;
  }

  /**
   * Sleeps, and returns early if the thread is interrupted (keeping its interrupted flag).
   */
  public static void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
