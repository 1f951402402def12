package com.talnolio.ls.dto.reporting;

import models.RebelClient;

/**
 * Sent when a user who already has a client gets a lease on one more client, the first time that
 * client is confirmed.
 */
public class NewRebelClientConfirmedEvent extends AbstractTrackEvent {

  private final String email;
  private final String username;
  private final String installationGuid;
  private final String product;

  public NewRebelClientConfirmedEvent(String email, RebelClient rebelClient) {
    this.email = email;
    this.username = rebelClient.getUsername();
    this.installationGuid = rebelClient.getInstallationGuid();
    this.product = String.valueOf(rebelClient.getProduct());
  }

  @Override
  public String getName() {
    return "New Rebel Client Confirmed";
  }

  @Override
  protected void fillValues() {
    super.fillValues();

    addValue("Email", email);
    addValue("Username", username);
    addValue("Installation GUID", installationGuid);
    addValue("Product", product);
  }
}
