/*
 * Track event sent for an uploaded license. It records the license UID, expiry date as a string,
 * seat count, type and product, plus the company from activation data and the version from the
 * base class.
 */
package com.talnolio.ls.dto.reporting;

import com.talnolio.ls.commons.ActivationData;
import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.util.DateUtil;

import models.License;

public class LicenseUploadedEvent extends AbstractTrackEvent {

  private final License license;

  public LicenseUploadedEvent(License license) {
    this.license = license;
  }

  @Override
  public String getName() {
    return "License Uploaded";
  }

  @Override
  protected void fillValues() {
    super.fillValues();

    // Loaded once per message, because getProperties caches the map after the first fillValues.
    ActivationData activationData = ActivationStore.loadAndValidate();

    addValue("License UID", license.getUid());
    addValue("License Expiry Date", DateUtil.toString(license.getValidUntil()));
    addValue("Company", activationData.getCompany());
    addValue("Number of Seats", license.getSeats());
    // getLicenseType() and getProduct() are dereferenced directly, so the license must have both
    // set.
    addValue("License Type", license.getLicenseType().getName());
    addValue("Product", license.getProduct().toString());
  }
}
