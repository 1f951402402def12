package com.talnolio.ls.dto.json;

import com.talnolio.licensing.LicenseType;

/**
 * The license type as the client API names it.
 */
public enum JsonLicenseType {
  floating, managed, unknown;

  public static JsonLicenseType fromType(LicenseType type) {
    if (type == null) {
      return unknown;
    }
    return type == LicenseType.LS_MANAGED ? managed : floating;
  }
}
