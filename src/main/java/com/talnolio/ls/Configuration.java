package com.talnolio.ls;

import models.Setting;

/**
 * Feature flags. Those that the console's miscellaneous settings show (Setting.MiscSettingsDto)
 * are stored settings, each read on its own here with its default; the others are system
 * properties (which license-server.properties can set) with plain defaults.
 */
public class Configuration {

    public static boolean isOfflineTokensForbidden() {
        return Setting.getBoolean("forbidOfflineTokens", false);
    }

    public static boolean isUsageReportingAllowed() {
        return Setting.getBoolean("allowUsageReporting", true);
    }

    public static boolean isSendEmailWhenSeatsRunningOut() {
        return Setting.getBoolean("sendEmailWhenSeatsRunningOut", false);
    }

    public static boolean isOverrideAverageRedeployTime() {
        return Setting.getBoolean("overrideAverageRedeployTime", false);
    }

    /**
     * In seconds.
     */
    public static int getAverageRedeployTime() {
        String time = Setting.get("averageRedeployTime");
        return time == null ? Setting.MiscSettingsDto.DEFAULT_AVERAGE_REDEPLOY_TIME : Integer.parseInt(time);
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
