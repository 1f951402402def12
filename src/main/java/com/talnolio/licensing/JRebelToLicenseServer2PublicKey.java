package com.talnolio.licensing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the signature that an IDE client puts on its requests with the vendor's client-signing
 * public key. That key is not part of this source, so no key is held and every signature is
 * refused.
 */
public class JRebelToLicenseServer2PublicKey {
  private static final Logger log = LoggerFactory.getLogger(JRebelToLicenseServer2PublicKey.class);

  private static final PublicKey PUBLIC_KEY = null;

  public static boolean validateSignature(String signedText, byte[] signature) {
    if (PUBLIC_KEY == null || signature == null) {
      return false;
    }
    try {
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(PUBLIC_KEY);
      sig.update(signedText.getBytes(StandardCharsets.UTF_8));
      return sig.verify(signature);
    } catch (GeneralSecurityException e) {
      log.info("Client signature could not be verified", e);
      return false;
    }
  }
}
