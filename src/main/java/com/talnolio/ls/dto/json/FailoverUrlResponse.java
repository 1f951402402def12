package com.talnolio.ls.dto.json;

/**
 * The failover server's URL, for clients to switch to when the primary server is down.
 */
public class FailoverUrlResponse {
  public String failoverUrl;

  public FailoverUrlResponse(String failoverUrl) {
    this.failoverUrl = failoverUrl;
  }
}
