/*
 * Records mail calls in memory instead of sending them. Each send method packs its arguments into
 * a map and passes it to getResult with a subject. getResult waits the configured delay, then
 * either returns "fail" and records nothing, or stores the subject and map, bumps the counter and
 * returns "SUCCESS". The getters expose the count, the last subject and the last properties.
 */
package com.talnolio.ls.util.email;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class TestMailService implements IMailService {

  private final boolean isFail;
  private final long delayMs;
  private final AtomicInteger receivedEmailSize = new AtomicInteger(0);
  private final AtomicReference<String> lastReceivedEmailSubject = new AtomicReference<>(null);
  /**
   * Replaced whole on each successful send and never mutated, so a reader sees the complete map of
   * one call.
   */
  private volatile Map<String, Object> lastReceivedEmailProperties = new HashMap<>();

  public TestMailService(boolean isFail) {
    this(isFail, 0);
  }

  /**
   * A delay of 0 or less means getResult returns without sleeping.
   */
  public TestMailService(boolean isFail, long delayMs) {
    this.isFail = isFail;
    this.delayMs = delayMs;
  }

  @Override
  public String sendAccessToken(final String userEmails, final String token, final String adminEmail) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("userEmails", userEmails);
    properties.put("token", token);
    properties.put("adminEmail", adminEmail);

    return getResult("sendAccessToken", properties);
  }

  @Override
  public String sendExpirationNotification(final String product, final String userEmail, final String licensee, final String validUntil, final String adminEmail) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("product", product);
    properties.put("userEmail", userEmail);
    properties.put("licensee", licensee);
    properties.put("validUntil", validUntil);
    properties.put("adminEmail", adminEmail);

    return getResult("sendExpirationNotification", properties);
  }

  @Override
  public String sendAllSeatsExhaustedNotification(final String product, final String adminEmail) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("product", product);
    properties.put("adminEmail", adminEmail);

    return getResult("sendAllSeatsExhaustedNotification", properties);
  }

  @Override
  public String sendSeatsExhaustedSoonNotification(final String product, final String adminEmail, final int seatsLeft) {
    Map<String, Object> properties = new HashMap<>();
    properties.put("product", product);
    properties.put("adminEmail", adminEmail);
    properties.put("seatsLeft", seatsLeft);

    // The subject carries the count: with 3 seats left it becomes
    // "sendSeatsExhaustedSoonNotification=3".
    return getResult("sendSeatsExhaustedSoonNotification=" + seatsLeft, properties);
  }

  private String getResult(String subject, Map<String, Object> properties) {
    delay();
    // A failing instance records nothing, so its received count stays at 0.
    if (isFail) {
      return "fail";
    } else {
      lastReceivedEmailSubject.set(subject);
      receivedEmailSize.incrementAndGet();
      lastReceivedEmailProperties = properties;
      return "SUCCESS";
    }
  }

  private void delay() {
    if (delayMs > 0) {
      try {
        Thread.sleep(delayMs);
      } catch (InterruptedException e) {
        // An interrupt during the delay surfaces as an unchecked IllegalStateException.
        throw new IllegalStateException(e);
      }
    }
  }

  public int getReceivedEmailSize() {
    return receivedEmailSize.get();
  }

  public Map<String, Object> getLastReceivedEmailProperties() {
    return lastReceivedEmailProperties;
  }

  public String getLastReceivedEmailSubject() {
    return lastReceivedEmailSubject.get();
  }
}
