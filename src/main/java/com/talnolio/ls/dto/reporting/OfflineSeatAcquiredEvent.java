/*
 * Seat-acquired event for a lease taken offline. It reuses the lease-based properties under its
 * own event name and adds the Period value.
 */
package com.talnolio.ls.dto.reporting;

import models.Lease;

public class OfflineSeatAcquiredEvent extends SeatAcquiredEvent {

  private final int period;

  public OfflineSeatAcquiredEvent(Lease lease, int period) {
    super(lease);

    this.period = period;
  }

  @Override
  public String getName() {
    return "Offline Seat Acquired";
  }

  @Override
  protected void fillValues() {
    super.fillValues();

    // The int is boxed, so Period is always present, even when it is zero.
    addValue("Period", period);
  }
}
