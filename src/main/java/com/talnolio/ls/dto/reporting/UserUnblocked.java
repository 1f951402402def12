package com.talnolio.ls.dto.reporting;

/**
 * Reports that an administrator unblocked a plugin user.
 */
public class UserUnblocked extends AbstractTrackEvent {

  private final String email;

  public UserUnblocked(String email) {
    this.email = email;
  }

  @Override
  public String getName() {
    return "User Unblocked";
  }

  @Override
  protected void fillValues() {
    super.fillValues();
    addValue("Email", email);
  }
}
