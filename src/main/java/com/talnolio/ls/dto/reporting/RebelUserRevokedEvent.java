package com.talnolio.ls.dto.reporting;

/**
 * Reports that an administrator blocked (revoked) a plugin user.
 */
public class RebelUserRevokedEvent extends AbstractTrackEvent {

  private final String email;

  public RebelUserRevokedEvent(String email) {
    this.email = email;
  }

  @Override
  public String getName() {
    return "User Revoked";
  }

  @Override
  protected void fillValues() {
    super.fillValues();
    addValue("Email", email);
  }
}
