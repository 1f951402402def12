/*
 * Gives track-type report messages the server GUID as their id, the TRACK method and a Version
 * property, which subclasses extend by calling super.fillValues() first.
 */
package com.talnolio.ls.dto.reporting;

import com.talnolio.ls.commons.Version;

import models.Setting;

abstract class AbstractTrackEvent extends ReportMessage {

  @Override
  public String getId() {
    return Setting.getLsGuid();
  }

  @Override
  public ReportMethod getMethod() {
    return ReportMethod.TRACK;
  }

  @Override
  protected void fillValues() {
    addValue("Version", Version.getVersion());
  }
}
