/*
 * Checks license loading and validation against files built inside the test. A map of license
 * fields is Java-serialized and signed with a freshly generated RSA key, then wrapped with its
 * signature in a serialized UserLicense. That key is not the vendor's, so signature checks must
 * fail. The type and date rules read only the fields and still apply.
 */
package com.talnolio.licensing

import java.io.{ByteArrayOutputStream, ObjectOutputStream}
import java.security.{KeyPairGenerator, Signature}
import java.util.{Date, HashMap => JHashMap}

import com.talnolio.licensing.validation.{LicenseValidator, UserLicenseWrapper}
import org.junit.Assert._
import org.junit.Test

class LicenseValidatorTest {

  /**
   * Java-serializes any object; closing the stream flushes it before the bytes are taken.
   */
  private def serialize(o: AnyRef): Array[Byte] = {
    val bytes = new ByteArrayOutputStream()
    val out = new ObjectOutputStream(bytes)
    out.writeObject(o)
    out.close()
    bytes.toByteArray
  }

  /** A license file as stored: signed with a key of our own, never the vendor's. */
  private def licenseFile(data: (String, AnyRef)*): Array[Byte] = {
    val map = new JHashMap[String, AnyRef]()
    data.foreach { case (k, v) => map.put(k, v) }
    val licenseBytes = serialize(map)
    val keys = KeyPairGenerator.getInstance("RSA")
    // A fresh 1024-bit pair for each file, whose private half is used once and discarded.
    keys.initialize(1024)
    val sig = Signature.getInstance("SHA1withRSA")
    sig.initSign(keys.generateKeyPair().getPrivate)
    sig.update(licenseBytes)
    serialize(new UserLicense(licenseBytes, sig.sign()))
  }

  @Test def licenseFilesAndClientRequestsWithoutTheVendorsSignatureAreRefused(): Unit = {
    val wrapper = UserLicenseWrapper.loadInstance(licenseFile("uid" -> "u1", "Type" -> "floating"))
    try {
      // The refusal must come as LicenseFileException, not as a false result.
      LicenseValidator.create(wrapper).validateSignature()
      fail("a license file not signed by the vendor was accepted")
    } catch {
      case _: LicenseFileException => // refused, as LicenseInvalidatorJob and the upload expect
    }
    // The client-request check takes a signed string and signature bytes, and must answer false
    // rather than throw on a short or null signature.
    assertFalse(JRebelToLicenseServer2PublicKey.validateSignature("guid;123", Array[Byte](1, 2, 3)))
    assertFalse(JRebelToLicenseServer2PublicKey.validateSignature("guid;123", null))
  }

  @Test def unreadableLicenseFileIsALicenseFileException(): Unit = {
    try {
      // Bytes that do not deserialize must also surface as LicenseFileException.
      UserLicenseWrapper.loadInstance("not a license".getBytes("UTF-8"))
      fail("garbage loaded as a license")
    } catch {
      case _: LicenseFileException =>
    }
  }

  @Test def typeAndDatesDecideManagedEvaluationAndPerpetual(): Unit = {
    def load(data: (String, AnyRef)*) = UserLicenseWrapper.loadInstance(licenseFile(data: _*))
    val evaluation = load("Type" -> "evaluation", "validDays" -> Integer.valueOf(30))
    assertTrue(LicenseValidator.isEvaluation(evaluation) && LicenseValidator.isManaged(evaluation))
    assertFalse(LicenseValidator.isPerpetual(evaluation))
    val managed = load("Type" -> "managed")
    assertTrue(LicenseValidator.isManaged(managed) && !LicenseValidator.isEvaluation(managed))
    assertTrue(LicenseValidator.isPerpetual(managed))
    // A floating license with a limitedUntil date, here set to now, is neither managed nor
    // perpetual yet is still allowed.
    val floatingUntil = load("Type" -> "floating", "limitedUntil" -> new Date())
    assertFalse(LicenseValidator.isManaged(floatingUntil) || LicenseValidator.isPerpetual(floatingUntil))
    assertTrue(LicenseValidator.create(floatingUntil).isAllowed)
    // An unknown type is refused and carries an error message to show.
    val other = LicenseValidator.create(load("Type" -> "personal"))
    assertFalse(other.isAllowed)
    assertNotNull(other.getInvalidityErrorMessage)
  }
}
