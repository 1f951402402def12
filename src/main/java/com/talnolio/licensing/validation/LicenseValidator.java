package com.talnolio.licensing.validation;

import com.talnolio.licensing.LicenseFileException;

import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;

/**
 * Checks a license file: its signature against the vendor's license-signing public key, and
 * whether its type is one the License Server serves. That key is not part of this source, so no
 * key is held and every license file is refused.
 */
public class LicenseValidator {

  private static final PublicKey LICENSE_PUBLIC_KEY = null;

  /** License types served here; a license without a type counts as floating. */
  private static final List<String> ALLOWED_TYPES = Arrays.asList("evaluation", "managed", "floating", "enterprise");

  private final UserLicenseWrapper license;
  private String invalidityErrorMessage;

  private LicenseValidator(UserLicenseWrapper license) {
    this.license = license;
  }

  public static LicenseValidator create(UserLicenseWrapper license) {
    return new LicenseValidator(license);
  }

  /**
   * @throws LicenseFileException when the signature does not verify
   */
  public void validateSignature() throws LicenseFileException {
    if (LICENSE_PUBLIC_KEY == null || !license.selfVerify(LICENSE_PUBLIC_KEY)) {
      throw new LicenseFileException("License signature is not valid", null);
    }
  }

  public boolean isAllowed() {
    String type = license.getData("Type");
    if (type != null && !ALLOWED_TYPES.contains(type)) {
      invalidityErrorMessage = "This license type (" + type + ") cannot be used on the License Server.";
      return false;
    }
    return true;
  }

  public String getInvalidityErrorMessage() {
    return invalidityErrorMessage;
  }

  public static boolean isEvaluation(UserLicenseWrapper license) {
    return "evaluation".equals(license.getData("Type"));
  }

  /**
   * Evaluation licenses hand out managed seats, as managed licenses do.
   */
  public static boolean isManaged(UserLicenseWrapper license) {
    return isEvaluation(license) || "managed".equals(license.getData("Type"));
  }

  /**
   * A license without an end date: no evaluation, no validUntil and no limitedUntil.
   */
  public static boolean isPerpetual(UserLicenseWrapper license) {
    return !isEvaluation(license) && license.getData("validUntil") == null && license.getData("limitedUntil") == null;
  }
}
