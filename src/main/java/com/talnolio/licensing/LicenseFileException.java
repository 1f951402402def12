package com.talnolio.licensing;

/**
 * A license file that cannot be read or whose signature does not verify.
 */
public class LicenseFileException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public LicenseFileException(String message, Throwable cause) {
    super(message, cause);
  }
}
