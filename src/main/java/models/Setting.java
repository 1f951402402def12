/*
 * Keeps the server's configuration as name/value string rows and builds typed access on top of
 * them. get and set read and write one row, and the static accessors parse or default a single
 * setting. The three nested form classes load their fields through those accessors and save them
 * back one setting at a time. Booleans go through String.valueOf and Boolean.parseBoolean, and a
 * null value reads back the same as a missing row.
 */
package models;

import com.talnolio.ls.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.commons.lang3.StringUtils;

import play.db.ebean.Model;

/**
 * The server's settings, one row per name (table setting). The names are those of the static
 * accessors and of the properties of the nested forms; SMTP settings are prefixed "smtp.".
 */
@Entity
public class Setting extends KeyedEntity {

    /**
     * Private, so every read and write goes through get and set, which keep one row per name.
     */
    private static final Model.Finder<Long, Setting> find = new Model.Finder<>(Long.class, Setting.class);

    @Column(nullable = false, unique = true)
    private String name;

    private String value;

    /**
     * The stored value, or null.
     */
    public static String get(String name) {
        // A missing row gives null, and so does a row whose value is null.
        Setting setting = find.where().eq("name", name).findUnique();
        return setting == null ? null : setting.value();
    }

    /**
     * Locked on the class so that the look-up and the insert of a new name cannot interleave with
     * another set in this JVM, which would add a second row for the unique name column.
     */
    public static synchronized void set(String name, String value) {
        Setting setting = find.where().eq("name", name).findUnique();
        if (setting == null) {
            setting = new Setting();
        }
        // A row already found is overwritten and saved again; a new Setting gets its name here
        // before its first save.
        setting.store(name, value);
    }

    private String value() {
        return value;
    }

    private void store(String name, String value) {
        this.name = name;
        this.value = value;
        save();
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        // Only a missing or null value takes the default; any other text that is not "true" in any
        // letter case, such as "yes" or "1", reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * This server's id, made on first use.
     */
    public static synchronized String getLsGuid() {
        String guid = get("lsGuid");
        // Synchronized on the same class lock as set, which it re-enters, so two first callers
        // cannot each generate and store a different id.
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            set("lsGuid", guid);
        }
        return guid;
    }

    /**
     * On a primary server: the URL of its failover server, given to the clients. Null when none.
     */
    public static String getFailoverUrl() {
        return get("failoverUrl");
    }

    /**
     * On a failover server: the URL of its primary. Null on a primary server.
     */
    public static String getPrimaryUrl() {
        // Trimmed to null, so a primaryUrl saved blank or as spaces reads as no primary;
        // getFailoverUrl has no such trimming.
        return StringUtils.trimToNull(get("primaryUrl"));
    }

    /**
     * On a failover server: the API key of a user of the primary.
     */
    public static String getPrimaryServerToken() {
        return get("primaryServerToken");
    }

    /**
     * On a failover server: its own URL, as the primary is told it.
     */
    public static String getMyUrl() {
        return get("myUrl");
    }

    /**
     * The IP ranges (CIDR) the console may be used from; empty for no restriction.
     */
    public static List<String> getIpRestrictionSubnets() {
        List<String> subnets = new ArrayList<>();
        for (String subnet : StringUtils.split(StringUtils.defaultString(get("ipRestrictionSubnets")), ',')) {
            subnets.add(subnet.trim());
        }
        return subnets;
    }

    /**
     * An empty list joins to "", which reads back as an empty list; a null list stores null, with
     * the same result.
     */
    public static void setIpRestrictionSubnets(List<String> subnets) {
        set("ipRestrictionSubnets", StringUtils.join(subnets, ','));
    }

    public static boolean isUseZTMailService() {
        return getBoolean("useZTMailService", false);
    }

    public static boolean isSmtpConfigured() {
        // Only the host decides: rows with a user and a port but a blank host still count as
        // unconfigured.
        return StringUtils.isNotBlank(get("smtp.host"));
    }

    public static boolean isMailServiceConfigured() {
        return isUseZTMailService() || isSmtpConfigured();
    }

    /**
     * Stores the current time as epoch milliseconds in decimal text, overwriting any earlier
     * value.
     */
    public static void updateActivationTime() {
        set("activationTime", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The SMTP server form, stored under smtp.host, smtp.user and so on.
     */
    public static class SmtpSettings {
        private String host;
        private String user;
        private String password;
        private String from;
        private boolean tls;
        private boolean ssl;
        private Integer port;

        public static SmtpSettings load() {
            SmtpSettings smtp = new SmtpSettings();
            smtp.host = get("smtp.host");
            smtp.user = get("smtp.user");
            smtp.password = get("smtp.password");
            smtp.from = get("smtp.from");
            // Absent tls and ssl rows read as false.
            smtp.tls = getBoolean("smtp.tls", false);
            smtp.ssl = getBoolean("smtp.ssl", false);
            String port = get("smtp.port");
            // A stored port that is not a whole number makes Integer.valueOf throw
            // NumberFormatException, so load fails rather than skipping the field.
            smtp.port = port == null ? null : Integer.valueOf(port);
            return smtp;
        }

        /**
         * Each field goes through its own set call and so lands in its own row; a null host or
         * port is stored as null and loads back as null.
         */
        public void save() {
            set("smtp.host", host);
            set("smtp.user", user);
            set("smtp.password", password);
            set("smtp.from", from);
            set("smtp.tls", String.valueOf(tls));
            set("smtp.ssl", String.valueOf(ssl));
            set("smtp.port", port == null ? null : String.valueOf(port));
        }

        public String getHost() { return host; }
        public void setHost(String host) { this.host = host; }
        public String getUser() { return user; }
        public void setUser(String user) { this.user = user; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getFrom() { return from; }
        public void setFrom(String from) { this.from = from; }
        public boolean getTls() { return tls; }
        public void setTls(boolean tls) { this.tls = tls; }
        public boolean getSsl() { return ssl; }
        public void setSsl(boolean ssl) { this.ssl = ssl; }
        public Integer getPort() { return port; }
        public void setPort(Integer port) { this.port = port; }
    }

    /**
     * The failover form of a failover server: its primary's URL and API key (primaryUrl,
     * primaryServerToken).
     */
    public static class FailoverSettings {
        private String url;
        private String token;

        public static FailoverSettings load() {
            FailoverSettings failover = new FailoverSettings();
            // Read through getPrimaryUrl, so a blank stored URL appears in the form as null.
            failover.url = getPrimaryUrl();
            failover.token = getPrimaryServerToken();
            return failover;
        }

        /**
         * Only the token is trimmed, and a null token stays null; the URL is stored as entered and
         * trimmed only when read.
         */
        public void save() {
            set("primaryUrl", url);
            set("primaryServerToken", StringUtils.trim(token));
        }

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getToken() { return token; }
        public void setToken(String token) { this.token = token; }
    }

    /**
     * The miscellaneous settings form; com.talnolio.ls.Configuration reads each setting (with its
     * default) on its own.
     */
    public static class MiscSettingsDto {
        public static final int DEFAULT_AVERAGE_REDEPLOY_TIME = 146;

        private boolean forbidOfflineTokens;
        private boolean allowUsageReporting;
        private boolean sendEmailWhenSeatsRunningOut;
        private boolean overrideAverageRedeployTime;
        private Integer averageRedeployTime;

        /**
         * Filled from Configuration, which supplies defaults, so the form shows effective values;
         * saving it afterwards writes all five settings as explicit rows, defaults included.
         */
        public static MiscSettingsDto load() {
            MiscSettingsDto misc = new MiscSettingsDto();
            misc.forbidOfflineTokens = Configuration.isOfflineTokensForbidden();
            misc.allowUsageReporting = Configuration.isUsageReportingAllowed();
            misc.sendEmailWhenSeatsRunningOut = Configuration.isSendEmailWhenSeatsRunningOut();
            misc.overrideAverageRedeployTime = Configuration.isOverrideAverageRedeployTime();
            misc.averageRedeployTime = Configuration.getAverageRedeployTime();
            return misc;
        }

        /**
         * Booleans are stored as "true" or "false"; a null averageRedeployTime is stored as null,
         * which get reports as no value.
         */
        public void save() {
            set("forbidOfflineTokens", String.valueOf(forbidOfflineTokens));
            set("allowUsageReporting", String.valueOf(allowUsageReporting));
            set("sendEmailWhenSeatsRunningOut", String.valueOf(sendEmailWhenSeatsRunningOut));
            set("overrideAverageRedeployTime", String.valueOf(overrideAverageRedeployTime));
            set("averageRedeployTime", averageRedeployTime == null ? null : String.valueOf(averageRedeployTime));
        }

        public boolean getForbidOfflineTokens() { return forbidOfflineTokens; }
        public void setForbidOfflineTokens(boolean forbidOfflineTokens) { this.forbidOfflineTokens = forbidOfflineTokens; }
        public boolean getAllowUsageReporting() { return allowUsageReporting; }
        public void setAllowUsageReporting(boolean allowUsageReporting) { this.allowUsageReporting = allowUsageReporting; }
        public boolean getSendEmailWhenSeatsRunningOut() { return sendEmailWhenSeatsRunningOut; }
        public void setSendEmailWhenSeatsRunningOut(boolean send) { this.sendEmailWhenSeatsRunningOut = send; }
        public boolean getOverrideAverageRedeployTime() { return overrideAverageRedeployTime; }
        public void setOverrideAverageRedeployTime(boolean override) { this.overrideAverageRedeployTime = override; }
        public Integer getAverageRedeployTime() { return averageRedeployTime; }
        public void setAverageRedeployTime(Integer averageRedeployTime) { this.averageRedeployTime = averageRedeployTime; }
    }
}
