package com.talnolio.ls.enums;

/**
 * Result of a failover server's connection test to its primary server.
 */
public enum PrimaryConnectionTestResult {
  OK, UNAUTHORIZED, FAILED
}
