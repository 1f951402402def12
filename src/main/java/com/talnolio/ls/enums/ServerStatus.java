package com.talnolio.ls.enums;

/**
 * Whether a License Server answers, as a failover server sees its primary.
 */
public enum ServerStatus {
  UP, DOWN
}
