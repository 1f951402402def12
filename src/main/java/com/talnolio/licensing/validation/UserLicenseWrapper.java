/*
 * Wraps a UserLicense whose license bytes hold a Java-serialized map, decoding that map once in
 * the constructor so callers can read entries by key. The static loaders read a serialized
 * UserLicense from a file or byte array through one shared stream path, and toBytes writes it back
 * in the same form. selfVerify checks the license bytes against the stored signature with
 * SHA1withRSA, separately from map decoding.
 */
package com.talnolio.licensing.validation;

import com.talnolio.licensing.LicenseFileException;
import com.talnolio.licensing.UserLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLicenseWrapper {
	private static final Logger log = LoggerFactory.getLogger(UserLicenseWrapper.class);

	private final UserLicense license;
	private final Map<String, Object> dataMap;

	public UserLicenseWrapper(UserLicense license) {
		this.license = license;
		// Decoded eagerly, so bytes that are not a serialized object fail here with
		// IllegalStateException rather than on later lookups.
		dataMap = readMap(license);
	}

	@SuppressWarnings("rawtypes")
	private static Map<String, Object> readMap(UserLicense license) {
		byte[] data = license.getLicense();
		// Null or empty bytes give an immutable empty map, so getData returns null for every key.
		if (data == null || data.length == 0)
			return Collections.emptyMap();

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(in);
			Object m = ois.readObject();
			// The cast only checks that the object is a Map; key and value types are unchecked
			// until getData's result is assigned.
			return (Map) m;
		} catch (Exception e) {
			throw new IllegalStateException("License bytes not available", e);
		}
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	@SuppressWarnings("unchecked")
	public <T> T getData(String key) {
		// T comes from the caller's assignment, so a wrong type throws ClassCastException there,
		// and a missing key yields null.
		return (T) dataMap.get(key);
	}

	/**
	 * Checks the license bytes against their signature with the given public key.
	 */
	boolean selfVerify(PublicKey pubKey) {
		try {
			BouncyCastleProvider bcp = new BouncyCastleProvider();
			Signature sig = Signature.getInstance("SHA1withRSA", bcp);
			sig.initVerify(pubKey);

			// These are the same bytes readMap decodes, so the signature covers exactly the data
			// map.
			sig.update(license.getLicense());

			// A mismatched signature returns false, while key or algorithm problems throw.
			return sig.verify(license.getSignature());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Verification error", e);
		}
	}

	public byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(license);
			oos.close();
		} catch (IOException e) {
			// The bytes written before the failure are still returned.
			log.debug("Unable to return serialized UserLicense, what?");
		}
		return baos.toByteArray();
	}

	public static UserLicenseWrapper loadInstance(File srcLicenseFile) throws LicenseFileException {
		try {
			// A missing file throws FileNotFoundException, which is reported as
			// LicenseFileException.
			return loadInstance(new FileInputStream(srcLicenseFile));
		} catch (IOException e) {
			throw new LicenseFileException("Problem accessing license file", e);
		}
	}

	public static UserLicenseWrapper loadInstance(byte[] licenseBytes) throws LicenseFileException {
		return loadInstance(new ByteArrayInputStream(licenseBytes));
	}

	private static UserLicenseWrapper loadInstance(InputStream in) throws LicenseFileException {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(in);
			// Any failure here, including a non-UserLicense object or the constructor's
			// map-decoding error, becomes LicenseFileException.
			UserLicense license = (UserLicense) ois.readObject();
			return new UserLicenseWrapper(license);
		} catch (Exception e) {
			throw new LicenseFileException("Problem accessing license file", e);
		} finally {
			IOUtils.closeQuietly(ois);
		}
	}
	
}
