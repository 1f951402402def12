package com.talnolio.licensing;

import java.io.Serializable;

/**
 * A license file as it is stored: the Java-serialised map of license data and the signature over
 * those bytes.
 */
public class UserLicense implements Serializable {
  private static final long serialVersionUID = 1L;

  private final byte[] license;
  private final byte[] signature;

  public UserLicense(byte[] license, byte[] signature) {
    this.license = license;
    this.signature = signature;
  }

  public byte[] getLicense() {
    return license;
  }

  public byte[] getSignature() {
    return signature;
  }
}
