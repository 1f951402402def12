package com.talnolio.ls.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import models.LicenseServerUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activation of this server, stored in activation.properties in the data directory
 * (rebel.ls.dataDir) and held in memory once read. The server is activated once the data is
 * stored, and valid once the first console user (the admin) exists as well.
 */
public class ActivationStore {

    private static final Logger log = LoggerFactory.getLogger(ActivationStore.class);

    private static final String FILE_NAME = "activation.properties";

    private static ActivationData data;

    private static boolean valid;

    private static boolean disabledForTest;

    public static synchronized void store(String firstName, String lastName, String email, String organization) throws IOException {
        Properties props = new Properties();
        props.setProperty("firstName", firstName);
        props.setProperty("lastName", lastName);
        props.setProperty("email", email);
        props.setProperty("company", organization);
        File file = getFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "License Server activation");
        }
        data = new ActivationData(firstName, lastName, email, organization);
    }

    /**
     * The stored activation, or one with every value null; never null. Data without an e-mail
     * does not count as an activation.
     */
    public static synchronized ActivationData loadAndValidate() {
        if (data == null || data.getEmail() == null) {
            data = load();
        }
        return data;
    }

    public static boolean isActivated() {
        return loadAndValidate().getEmail() != null;
    }

    public static synchronized boolean isValid() {
        if (!valid) {
            valid = isActivated() && LicenseServerUser.find.findRowCount() > 0;
        }
        return valid;
    }

    /**
     * Forgets what is held in memory, so the next call reads the store again.
     */
    public static synchronized void reset() {
        data = null;
        valid = false;
    }

    /**
     * True only when a test has switched the activation check off.
     */
    public static boolean isDisabledForTest() {
        return disabledForTest;
    }

    public static void setDisabledForTest(boolean disabled) {
        disabledForTest = disabled;
    }

    private static ActivationData load() {
        Properties props = new Properties();
        File file = getFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                log.error("Unable to read " + file.getAbsolutePath(), e);
            }
        }
        return new ActivationData(props.getProperty("firstName"), props.getProperty("lastName"),
            props.getProperty("email"), props.getProperty("company"));
    }

    private static File getFile() {
        String dataDir = System.getProperty("rebel.ls.dataDir", "data");
        if (play.api.Play.maybeApplication().isDefined()) {
            dataDir = play.Play.application().configuration().getString("rebel.ls.dataDir", dataDir);
        }
        return new File(dataDir, FILE_NAME);
    }
}
