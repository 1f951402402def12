package com.talnolio.ls;

import models.Setting;

/**
 * Feature flags. Those that the console's miscellaneous settings show are read from there
 * (Setting.MiscSettingsDto); the others are system properties (which license-server.properties
 * can set) with plain defaults.
 */
public class Configuration {

    public static boolean isOfflineTokensForbidden() {
        return Setting.MiscSettingsDto.load().getForbidOfflineTokens();
    }

    public static boolean isUsageReportingAllowed() {
        return Setting.MiscSettingsDto.load().getAllowUsageReporting();
    }

    public static boolean isOverrideAverageRedeployTime() {
        return Setting.MiscSettingsDto.load().getOverrideAverageRedeployTime();
    }

    /**
     * In seconds.
     */
    public static int getAverageRedeployTime() {
        return Setting.MiscSettingsDto.load().getAverageRedeployTime();
    }

    /**
     * Set (to "true") by the version 3 data migration once it has run to the end.
     */
    public static boolean isVersion3MigrationsComplete() {
        return Boolean.parseBoolean(Setting.get("version3MigrationsComplete"));
    }

    public static boolean isBackupEnabled() {
        return Boolean.parseBoolean(System.getProperty("rebel.ls.backupEnabled", "true"));
    }

    public static boolean isDisableChartsJobs() {
        return Boolean.parseBoolean(System.getProperty("rebel.ls.disableChartsJobs", "false"));
    }

    public static boolean isLogHttpRequests() {
        return Boolean.parseBoolean(System.getProperty("rebel.ls.logHttpRequests", "false"));
    }
}
