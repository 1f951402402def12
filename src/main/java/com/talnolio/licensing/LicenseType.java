package com.talnolio.licensing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * How the seats of a license are handed out: floating seats are leased to any client, managed
 * seats are reserved for one user. Access groups and leases store the code; licenses store the
 * type name ('floating', 'enterprise', 'managed', 'evaluation' or none).
 */
public enum LicenseType {
  LS_FLOATING(2, "floating"),
  LS_MANAGED(3, "managed");

  private final Integer code;
  private final String name;

  private LicenseType(Integer code, String name) {
    this.code = code;
    this.name = name;
  }

  public Integer getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  /**
   * @return the type with this code, or null for an unknown code (0 stands for "no group")
   */
  public static LicenseType fromCode(Integer code) {
    for (LicenseType type : values()) {
      if (type.code.equals(code)) {
        return type;
      }
    }
    return null;
  }

  /**
   * Maps the type name of a license: evaluation and managed licenses give managed seats; floating,
   * enterprise and a missing type give floating seats.
   */
  public static LicenseType fromName(String name) {
    if ("managed".equals(name) || "evaluation".equals(name)) {
      return LS_MANAGED;
    }
    return LS_FLOATING;
  }

  public static Collection<Integer> getCodes() {
    List<Integer> codes = new ArrayList<Integer>();
    for (LicenseType type : values()) {
      codes.add(type.code);
    }
    return codes;
  }
}
