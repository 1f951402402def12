package com.talnolio.ls.commons;

/**
 * States of a RebelClient (an IDE installation): NEW when it first shows up, CONFIRMED once it
 * has been given a lease.
 */
public class RebelClientState {
  public static final Integer NEW = 0;
  public static final Integer CONFIRMED = 1;
}
