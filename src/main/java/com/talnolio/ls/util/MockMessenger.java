package com.talnolio.ls.util;

import com.talnolio.ls.dto.reporting.IdentifyEvent;
import com.talnolio.ls.dto.reporting.ReportMessage;
import com.talnolio.ls.jobs.EventMessengerJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes the usage-reporting messages outside production: keeps them, in the order sent, instead
 * of posting them, and logs them at debug level.
 */
public class MockMessenger {

  private static final Logger log = LoggerFactory.getLogger(MockMessenger.class);

  private static final MockMessenger instance = new MockMessenger();

  private final List<ReportMessage> messages = new CopyOnWriteArrayList<>();

  public static MockMessenger getInstance() {
    return instance;
  }

  public void sendIdentifyMessage() {
    sendEventMessage(new IdentifyEvent());
  }

  public void sendEventMessage(ReportMessage message) {
    messages.add(message);
    if (log.isDebugEnabled()) {
      log.debug("Not sent: {}", EventMessengerJob.marshal(message));
    }
  }

  public List<ReportMessage> getMessages() {
    return messages;
  }
}
