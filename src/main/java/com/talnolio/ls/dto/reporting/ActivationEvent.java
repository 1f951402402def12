package com.talnolio.ls.dto.reporting;

import com.talnolio.ls.commons.ActivationData;
import com.talnolio.ls.commons.ActivationStore;

/**
 * Sent once the server has been activated, with whom it is registered to.
 */
public class ActivationEvent extends AbstractTrackEvent {

  @Override
  public String getName() {
    return "License Server Activated";
  }

  @Override
  protected void fillValues() {
    super.fillValues();
    ActivationData activationData = ActivationStore.loadAndValidate();
    addValue("Company", activationData.getCompany());
    addValue("Email", activationData.getEmail());
  }
}
