/*
 * Track event for a client taking a seat, built from either a seat reservation or a lease. Both
 * constructors copy username, email, installation GUID, license type and product into fields, so
 * fillValues reads only these copies. A reservation is always recorded as managed, while a lease
 * keeps its own license type.
 */
package com.talnolio.ls.dto.reporting;

import com.talnolio.licensing.LicenseType;

import models.Lease;
import models.Product;
import models.SeatReservation;

public class SeatAcquiredEvent extends AbstractTrackEvent {

  private final String username;
  private final String email;
  private final String installationGuid;
  private final LicenseType licenseType;
  private final Product product;

  public SeatAcquiredEvent(SeatReservation seatReservation) {
    this.username = seatReservation.getRebelClient().getUsername();
    this.email = seatReservation.getRebelUser().getEmail();
    this.installationGuid = seatReservation.getRebelClient().getInstallationGuid();
    // A reservation carries no license type of its own, so it is fixed to managed here.
    this.licenseType = LicenseType.LS_MANAGED;
    this.product = seatReservation.getRebelClient().getProduct();
  }

  public SeatAcquiredEvent(Lease lease) {
    this.username = lease.getRebel().getUsername();
    this.email = lease.getRebel().getRebelUser().getEmail();
    this.installationGuid = lease.getRebel().getInstallationGuid();
    // This may be any type, and only LS_MANAGED is treated as managed below.
    this.licenseType = lease.getLicenseType();
    this.product = lease.getRebel().getProduct();
  }

  @Override
  public String getName() {
    return "Seat Acquired";
  }

  @Override
  protected void fillValues() {
    super.fillValues();

    addValue("Username", username);
    addValue("Installation GUID", installationGuid);

    // Email is sent only for managed seats; any other license type, including null, is reported as
    // floating.
    if (LicenseType.LS_MANAGED.equals(licenseType)) {
      addValue("Email", email);
      addValue("License Type", "managed");
    } else {
      addValue("License Type", "floating");
    }

    // Unlike the other values, product is dereferenced before addValue's null check, so it must be
    // non-null.
    addValue("Product", product.toString());

  }
}
