/*
 * Each action loads or binds a settings object kept through models.Setting and either saves it and
 * redirects with a flash message or renders the page again with a 400. The mail actions switch
 * between SMTP and the vendor service through the useZTMailService setting, calling
 * MailServiceFactory.resetService after each change. The IP restrictions are a list of strings
 * that is read, changed and written back whole. Failover is handled from both sides. On a failover
 * server, saving first checks that the primary accepts the API key, then stores the settings and
 * this server's URL and schedules the data import and status-check jobs at once. On a primary,
 * deleteMyFailover clears the failoverUrl that FailoverController records.
 */
package controllers;

import com.talnolio.ls.Global;
import com.talnolio.ls.dto.DatabaseBackupResultDto;
import com.talnolio.ls.enums.PrimaryConnectionTestResult;
import com.talnolio.ls.jobs.DatabaseBackupJob;
import com.talnolio.ls.jobs.FailoverCheckPrimaryStatusJob;
import com.talnolio.ls.jobs.FailoverImportPrimaryDataJob;
import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.service.FailoverHttpClient;
import com.talnolio.ls.util.NetworkUtil;
import com.talnolio.ls.util.VerboseRunnable;
import com.talnolio.ls.util.email.MailServiceFactory;
import com.talnolio.ls.util.email.SMTPMailServiceImpl;
import com.talnolio.ls.util.email.ZTMailServiceImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;

import models.Permission;
import models.Setting;
import models.Setting.FailoverSettings;
import models.Setting.MiscSettingsDto;
import models.Setting.SmtpSettings;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.DynamicForm;
import play.data.Form;
import play.mvc.Result;

import views.html.settings.databaseBackup;
import views.html.settings.failoverIndex;
import views.html.settings.firstScreen;
import views.html.settings.ipRestrictionsEdit;
import views.html.settings.ipRestrictionsIndex;
import views.html.settings.miscSettingsIndex;
import views.html.settings.smtpIndex;

/**
 * The configuration pages: mail service, IP restrictions, miscellaneous settings, database backup
 * and failover.
 */
public class SettingsController extends BaseController {

  /**
   * Logs the failures of the SMTP connection test and of the database backup.
   */
  private static final Logger log = LoggerFactory.getLogger(SettingsController.class);

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result smtpIndex() {
    return ok(smtpIndex.render(Form.form(SmtpSettings.class).fill(SmtpSettings.load())));
  }

  /**
   * Saving the SMTP form chooses SMTP. A password left out (its field stays disabled unless "Edit
   * password" is ticked) keeps the saved one.
   */
  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result smtpSave() {
    // smtpForm holds the host check and the password handling shared with the connection test.
    Form<SmtpSettings> form = smtpForm();
    if (form.hasErrors()) {
      return badRequest(smtpIndex.render(form));
    }
    form.get().save();
    Setting.set("useZTMailService", "false");
    MailServiceFactory.resetService();
    flash("success", "Mail server settings saved.");
    return redirect(routes.SettingsController.smtpIndex());
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result smtpTestConnection() {
    Form<SmtpSettings> form = smtpForm();
    if (form.hasErrors()) {
      return badRequest("Please enter the host and, if not the default, a port number.");
    }
    try {
      // The bound settings are tested without being saved, so values can be tried before they
      // replace the stored ones.
      SMTPMailServiceImpl.testConnection(form.get());
      return ok("Connection successful.");
    } catch (MessagingException e) {
      log.info("SMTP connection test failed", e);
      return badRequest("Connection failed: " + e.getMessage());
    }
  }

  private static Form<SmtpSettings> smtpForm() {
    Form<SmtpSettings> form = Form.form(SmtpSettings.class).bindFromRequest();
    if (StringUtils.isBlank(form.field("host").value())) {
      form.reject("host", "Host is required.");
    }
    // form.get() is reached only when no errors were added, such as a blank host or a port that
    // did not bind.
    if (!form.hasErrors()) {
      SmtpSettings smtp = form.get();
      // A blank user clears both the user and the password, even if a password was typed.
      if (StringUtils.isBlank(smtp.getUser())) {
        // No user: JavaMail would try to log in with empty names.
        smtp.setUser(null);
        smtp.setPassword(null);
      } else if (form.field("password").value() == null) {
        // The change is made on the object form.get() holds, the same one that smtpSave saves and
        // smtpTestConnection tests.
        smtp.setPassword(SmtpSettings.load().getPassword());
      }
    }
    return form;
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result smtpReset() {
    // Saving a new, empty SmtpSettings overwrites the stored SMTP values; the useZTMailService
    // flag is left as it is.
    new SmtpSettings().save();
    MailServiceFactory.resetService();
    flash("success", "Mail server settings removed.");
    return redirect(routes.SettingsController.smtpIndex());
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result ztServiceSelected() {
    Setting.set("useZTMailService", "true");
    MailServiceFactory.resetService();
    flash("success", "License Server now sends its mails through the vendor's mail service.");
    return redirect(routes.SettingsController.smtpIndex());
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result ztTestConnection() {
    // Only reachability is checked; the mail service choice does not change.
    return ZTMailServiceImpl.isReachable() ? ok("Connection successful.") : badRequest("Cannot reach the mail service.");
  }

  @Restrict(Permission.MANAGE_IP_RESTRICTIONS)
  public static Result ipRestrictionsIndex() {
    return ok(ipRestrictionsIndex.render(Setting.getIpRestrictionSubnets()));
  }

  @Restrict(Permission.MANAGE_IP_RESTRICTIONS)
  public static Result ipRestrictionsAdd() {
    // Two empty strings mean there is no old range, so ipRestrictionsUpdate adds the entered one.
    return ok(ipRestrictionsEdit.render("", ""));
  }

  @Restrict(Permission.MANAGE_IP_RESTRICTIONS)
  public static Result ipRestrictionsEdit(String newIpRange, String oldIpRange) {
    return ok(ipRestrictionsEdit.render(newIpRange, oldIpRange));
  }

  /**
   * Replaces the range oldSubnetMask with subnetMask, or adds subnetMask when there is no old one.
   */
  @Restrict(Permission.MANAGE_IP_RESTRICTIONS)
  public static Result ipRestrictionsUpdate() {
    DynamicForm form = Form.form().bindFromRequest();
    String oldSubnet = StringUtils.trimToEmpty(form.get("oldSubnetMask"));
    String subnet = StringUtils.trimToEmpty(form.get("subnetMask"));
    // The error flash is set only for this render and removed afterwards, so it does not show
    // again on the next request.
    if (subnet.isEmpty()) {
      flash("error", "Please enter an IP address or a range.");
      Result page = badRequest(ipRestrictionsEdit.render(subnet, oldSubnet));
      flash().remove("error");
      return page;
    }
    List<String> subnets = Setting.getIpRestrictionSubnets();
    // When adding, the old value is empty and nothing is removed; the contains check keeps each
    // range once, so editing A into an existing B leaves a single B.
    subnets.remove(oldSubnet);
    if (!subnets.contains(subnet)) {
      subnets.add(subnet);
    }
    // The whole changed list is written back in place of the stored one.
    Setting.setIpRestrictionSubnets(subnets);
    return redirect(routes.SettingsController.ipRestrictionsIndex());
  }

  @Restrict(Permission.MANAGE_IP_RESTRICTIONS)
  public static Result ipRestrictionsDelete(String subnet) {
    List<String> subnets = Setting.getIpRestrictionSubnets();
    // Removing a range not in the list leaves it unchanged, though it is still written back.
    subnets.remove(subnet);
    Setting.setIpRestrictionSubnets(subnets);
    return redirect(routes.SettingsController.ipRestrictionsIndex());
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result miscSettingsIndex() {
    return ok(miscSettingsIndex.render(Form.form(MiscSettingsDto.class).fill(MiscSettingsDto.load())));
  }

  /**
   * The page needs a filled form, so one that does not bind is shown again with the saved values.
   */
  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result miscSettingsSave() {
    Form<MiscSettingsDto> form = Form.form(MiscSettingsDto.class).bindFromRequest();
    if (form.hasErrors()) {
      flash("error", "Average redeploy time must be a number of seconds.");
      // The saved values are shown rather than the failed input, with the error flash set only for
      // this render.
      Result page = badRequest(miscSettingsIndex.render(Form.form(MiscSettingsDto.class).fill(MiscSettingsDto.load())));
      flash().remove("error");
      return page;
    }
    form.get().save();
    flash("success", "Settings saved.");
    return redirect(routes.SettingsController.miscSettingsIndex());
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result databaseBackup() {
    return ok(databaseBackup.render(null));
  }

  @Restrict(Permission.MANAGE_CONFIGURATION)
  public static Result doDatabaseBackup() {
    try {
      // On success the page shows the absolute path of the backup file; any exception is logged
      // and shows a failure, still with status 200.
      return ok(databaseBackup.render(new DatabaseBackupResultDto(true, DatabaseBackupJob.getInstance().backup().getAbsolutePath())));
    } catch (Exception e) {
      log.error("Database backup failed", e);
      return ok(databaseBackup.render(new DatabaseBackupResultDto(false, null)));
    }
  }

  /**
   * The first failover screen (views.html.settings.firstScreen); failoverEdit shows the form.
   */
  @Restrict(Permission.MANAGE_FAILOVER)
  public static Result failoverIndex() {
    return ok(firstScreen.render());
  }

  @Restrict(Permission.MANAGE_FAILOVER)
  public static Result failoverEdit() {
    return ok(failoverIndex.render(Form.form(FailoverSettings.class).fill(FailoverSettings.load())));
  }

  /**
   * Makes this server the failover of the primary that the form names, once the primary accepts
   * the API key. The primary learns this server's URL from its status checks, which start at once,
   * as does the import of the primary's data.
   */
  @Restrict(Permission.MANAGE_FAILOVER)
  public static Result failoverSave() {
    Form<FailoverSettings> form = Form.form(FailoverSettings.class).bindFromRequest();
    String error = testConnection(form.get());
    if (error != null) {
      // The message becomes a global form error above the failover form.
      form.reject(error);
      return badRequest(failoverIndex.render(form));
    }
    form.get().save();
    // This server's URL is stored with the failover settings; failoverConfigDelete clears both
    // again.
    Setting.set("myUrl", NetworkUtil.getMyUrl());
    // A delay of 0 starts the import and the first status check at once instead of waiting for a
    // schedule.
    Global.scheduleOnce(new VerboseRunnable(FailoverImportPrimaryDataJob.getInstance()), 0, TimeUnit.SECONDS);
    Global.scheduleOnce(new VerboseRunnable(FailoverCheckPrimaryStatusJob.getInstance()), 0, TimeUnit.SECONDS);
    return redirect(routes.SettingsController.failoverIndex());
  }

  @Restrict(Permission.MANAGE_FAILOVER)
  public static Result failoverTestConnection() {
    Form<FailoverSettings> form = Form.form(FailoverSettings.class).bindFromRequest();
    String error = testConnection(form.get());
    return error == null ? ok("Connection successful.") : badRequest(error);
  }

  /**
   * @return null when the primary accepts the API key, else what went wrong
   */
  private static String testConnection(FailoverSettings failover) {
    // Both values are checked before trimming, so a blank URL or key never reaches the HTTP
    // client.
    if (StringUtils.isBlank(failover.getUrl()) || StringUtils.isBlank(failover.getToken())) {
      return "Primary URL and API key are required.";
    }
    // Both values are trimmed, so spaces copied along with a key or URL do not fail the test.
    PrimaryConnectionTestResult result = FailoverHttpClient.getInstance().testConnectionToPrimary(failover.getUrl().trim(), failover.getToken().trim());
    if (result == PrimaryConnectionTestResult.UNAUTHORIZED) {
      return "The primary server refused the API key: it must be the key of a user allowed to configure failover there.";
    }
    // Any result other than OK or UNAUTHORIZED is reported as a connection failure.
    return result == PrimaryConnectionTestResult.OK ? null : "Cannot connect to the primary server.";
  }

  /**
   * On a primary: forgets its failover server.
   */
  @Restrict(Permission.MANAGE_FAILOVER)
  public static Result deleteMyFailover() {
    // A null value clears the URL; the primary records one again from the failover's next status
    // check.
    Setting.set("failoverUrl", null);
    return redirect(routes.SettingsController.failoverIndex());
  }

  /**
   * On a failover server: forgets its primary, so it serves its clients itself again.
   */
  @Restrict(Permission.MANAGE_FAILOVER)
  public static Result failoverConfigDelete() {
    // Saving an empty FailoverSettings overwrites the primary's URL and key, and myUrl is cleared
    // with them.
    new FailoverSettings().save();
    Setting.set("myUrl", null);
    return redirect(routes.SettingsController.failoverIndex());
  }
}
