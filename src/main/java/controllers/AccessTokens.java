/*
 * Handles admin requests for access groups and their per-product tokens: creating, deleting,
 * renaming, changing limits and subnet mask, regenerating the group's auth token and emailing
 * tokens. Each handler that changes a group looks it up by id and redirects with a flash error
 * when it is missing. It then saves the group and clears the FailoverDBExport cache. Binding
 * errors come back as a re-rendered page from save and as JSON from the ajax handlers. For the
 * ajax handlers, fixErrorMessageForMaxUsers first turns integer overflow on a limit into the
 * min/max constraint message.
 */
package controllers;

import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.service.FailoverDBExport;
import com.talnolio.ls.util.SeatReservationUtil;
import com.talnolio.ls.util.ValidatorUtil;
import com.talnolio.ls.util.email.MailServiceFactory;
import com.talnolio.ls.util.email.MailServiceNotConfiguredException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.AccessGroup;
import models.AccessToken;
import models.AccessTokenUrl;
import models.EventType;
import models.Lease;
import models.License;
import models.Permission;
import models.Setting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.DynamicForm;
import play.data.Form;
import play.data.validation.Constraints;
import play.data.validation.ValidationError;
import play.libs.Json;
import play.mvc.Result;

import repositories.EventRepository;

import views.html.rebel_users.groups;
import views.html.tokens.subnetMaskPopup;

@Restrict(Permission.MANAGE_ACCESS_TOKENS)
public class AccessTokens extends BaseController {
  private static final Logger log = LoggerFactory.getLogger(AccessTokens.class);

  /**
   * Creates a new access group.
   *
   * @return redirect or bad request with errors.
   */
  public static Result save() {
    Form<AccessGroup> groupForm = Form.form(AccessGroup.class).bindFromRequest();
    // Runs before hasErrors so an unknown license type code is reported together with the binding
    // errors.
    validateLicenseType(groupForm);
    if (groupForm.hasErrors()) {
      return badRequest(groups.render(
              groupForm,
              AccessGroup.allActive(),
              License.isFloatingLicenseUploaded(),
              License.isManagedLicenseUploaded(),
              License.getProductsWithUploadedLicenses()
      ));
    }

    AccessGroup accessGroup = groupForm.get();
    // The group gets its auth token before the first save; regenerate later replaces it.
    accessGroup.generateAuthToken();
    // Walks backwards so removing an entry does not shift the entries still to be checked; tokens
    // whose product is unset are dropped before saving.
    for (int i = accessGroup.getTokens().size() - 1; i >= 0; i--) {
      AccessToken token = accessGroup.getTokens().get(i);
      if (token.getProduct() == null) {
        accessGroup.getTokens().remove(token);
      }
    }
    accessGroup.save();

    EventRepository.add(EventType.ACCESS_TOKEN_CREATION, getCurrentUser(), accessGroup);
    log.info("{} was created.", accessGroup.toString());

    // Cleared after the save so the export reflects the new group.
    FailoverDBExport.clearCache();

    return redirect(routes.RebelUsers.groups());
  }

  private static void validateLicenseType(Form<AccessGroup> groupForm) {
    String licenseType = groupForm.field("licenseType").value();
    // The form value is parsed as a numeric code, which must be one of LicenseType's codes;
    // otherwise a field error is added.
    if (!LicenseType.getCodes().contains(Integer.valueOf(licenseType))) {
      ValidatorUtil.error(groupForm, "licenseType", "Unknown license type");
    }
  }

  public static Result delete(Long id) {
    AccessGroup accessGroup = AccessGroup.findById(id);
    if (accessGroup == null) {
      flash("error", "Group not found.");
      return redirect(routes.RebelUsers.groups());
    }

    // Reservations tied to the group are deactivated before the group row is deleted.
    SeatReservationUtil.deactivateReservationsOfGroup(accessGroup);
    accessGroup.delete();
    EventRepository.add(EventType.ACCESS_TOKEN_REMOVAL, getCurrentUser(), accessGroup);
    log.info("{} was deleted.", accessGroup.toString());
    flash("success", "Group deleted.");

    FailoverDBExport.clearCache();

    return redirect(routes.RebelUsers.groups());
  }

  public static Result deleteOldToken(Long id) {
    AccessTokenUrl accessTokenUrl = AccessTokenUrl.find.byId(id);
    if (accessTokenUrl == null) {
      flash("error", "Old Access Token not found.");
      return redirect(routes.RebelUsers.groups());
    }
    // Deletes only the archived token record created by regenerate; the group itself is untouched.
    flash("success", "Deactivated Group deleted.");
    accessTokenUrl.delete();
    return redirect(routes.RebelUsers.groups());
  }

  public static Result ajaxUpdateSettings(Long id) {
    AccessGroup accessGroup = AccessGroup.findById(id);
    if (accessGroup == null) {
      flash("error", "Group not found.");
      return redirect(routes.RebelUsers.groups());
    }

    Form<AccessGroup> groupForm = Form.form(AccessGroup.class).bindFromRequest();
    log.debug("ajaxUpdateSettings: " + groupForm);

    // Binding errors, such as a limit that does not fit an int, are returned as JSON after the
    // limit message is rewritten.
    if (groupForm.hasErrors()) {
      fixErrorMessageForMaxUsers(groupForm);
      return badRequest(groupForm.errorsAsJson());
    }

    AccessGroup updateAccessGroup = groupForm.get();
    accessGroup.setSubnetMask(updateAccessGroup.getSubnetMask());
    // Only the active flag and the limit are copied, onto the stored tokens matched by id.
    for (AccessToken updateAccessToken : updateAccessGroup.getTokens()) {
      AccessToken accessToken = accessGroup.getToken(updateAccessToken.id);
      accessToken.setActive(updateAccessToken.isActive());
      accessToken.setMaxUsers(updateAccessToken.getMaxUsers());
      // A null limit means no cap and skips the check. Example: a limit of 5 with 7 active users
      // (managed users or leases, depending on license kind) is rejected under key maxUsers-<id>.
      // The method returns before save, so no token change is persisted.
      if (accessToken.getMaxUsers() != null) {
        Integer activeUsersCount = accessGroup.isUsingManagedLicense()
            ? AccessToken.findActiveManagedUsersCount(accessToken.id)
            : Lease.getActiveLeasesCountForToken(accessToken.id);
        if (accessToken.getMaxUsers() < activeUsersCount) {
          groupForm.reject("maxUsers-" + accessToken.id, "Limit can't be less than currently active users");
          return badRequest(groupForm.errorsAsJson());
        }
      }
    }
    accessGroup.save();

    FailoverDBExport.clearCache();

    return ok(Json.toJson(accessGroup));
  }

  public static Result ajaxUpdateName(Long id) {
    AccessGroup accessGroup = AccessGroup.findById(id);
    if (accessGroup == null) {
      flash("error", "Group not found.");
      return redirect(routes.RebelUsers.groups());
    }

    Form<AccessGroup> groupForm = Form.form(AccessGroup.class).bindFromRequest();
    log.debug("ajaxUpdateName: " + groupForm);

    if (groupForm.hasErrors()) {
      fixErrorMessageForMaxUsers(groupForm);
      return badRequest(groupForm.errorsAsJson());
    }

    AccessGroup updateGroup = groupForm.get();
    accessGroup.setName(updateGroup.getName());
    accessGroup.save();
    FailoverDBExport.clearCache();
    // Set after the save so the response JSON shows the chart name without it being stored.
    accessGroup.setName(updateGroup.getNameForCharts());

    return ok(Json.toJson(accessGroup));
  }

  /**
   * Picks the last error key ending in .maxUsers, such as tokens[0].maxUsers, falling back to
   * plain maxUsers. It acts only if that field carries an integer parse error.
   */
  private static void fixErrorMessageForMaxUsers(final Form<AccessGroup> groupForm) {
    // The popup posts the limits as tokens[i].maxUsers.
    String maxUsersFieldName = "maxUsers";
    for (String key : groupForm.errors().keySet()) {
      maxUsersFieldName = key.endsWith(".maxUsers") ? key : maxUsersFieldName;
    }
    ValidationError maxUsersError = groupForm.error(maxUsersFieldName);
    if (maxUsersError == null) {
      return;
    }

    List<String> messages = maxUsersError.messages();
    for (String message : messages) {
      if ("error.invalid.java.lang.Integer".equals(message)) {
        try {
          String maxUsersFormValue = groupForm.data().get(maxUsersFieldName);
          // A value that is not numeric, or does not fit a long either, throws here; the exception
          // is logged and the original error stays.
          long maxValue = Long.parseLong(maxUsersFormValue);
          fixErrorMessageForMaxUsersIfTooBigInteger(groupForm, maxUsersFieldName, maxValue);
        } catch (final Exception e) {
          log.warn(e.getMessage(), e);
        }
        // Only the first integer parse message is handled.
        break;
      }
    }
  }

  // Replaces the integer parse error with the field's min/max constraint message
  private static void fixErrorMessageForMaxUsersIfTooBigInteger(final Form<AccessGroup> groupForm,
                                                                final String maxUsersFieldName,
                                                                final long maxValue) {

    long limit;
    String errorMessage;
    // Only numbers outside the int range reach here, so the sign picks the bound: -3000000000 gets
    // the Min constraint, 3000000000 the Max one.
    if (maxValue <= Integer.MIN_VALUE) {
      try {
        Constraints.Min min = AccessToken.class.getDeclaredField("maxUsers")
            .getAnnotation(Constraints.Min.class);
        limit = min.value();
        errorMessage = min.message();
      } catch (final Exception e) {
        limit = 1;
        errorMessage = "error.min";
      }
    } else {
      try {
        Constraints.Max max = AccessToken.class.getDeclaredField("maxUsers")
            .getAnnotation(Constraints.Max.class);
        limit = max.value();
        errorMessage = max.message();
      } catch (final Exception e) {
        limit = 999999;
        errorMessage = "error.max";
      }
    }

    // The old error is removed so the field carries only the bound message, with the limit as its
    // argument.
    groupForm.errors().remove(maxUsersFieldName);
    groupForm.reject(maxUsersFieldName, errorMessage, Arrays.asList(limit));
  }

  public static Result ajaxIpRestrictionsPopup(Long id) {
    AccessGroup accessGroup = AccessGroup.findById(id);
    if (accessGroup == null) {
      flash("error", "Access Token not found.");
      return redirect(routes.RebelUsers.groups());
    }

    // Sorts the tokens newest first by creation time before rendering the popup.
    Collections.sort(accessGroup.getTokens(), new Comparator<AccessToken>() {
      @Override
      public int compare(AccessToken token1, AccessToken token2) {
        return token2.getCreatedAt().compareTo(token1.getCreatedAt());
      }
    });
    return ok(subnetMaskPopup.render(accessGroup));
  }

  public static Result regenerate(Long id) {
    AccessGroup accessGroup = AccessGroup.findById(id);
    if (accessGroup == null) {
      flash("error", "Access Token not found.");
      return redirect(routes.RebelUsers.groups());
    }

    DynamicForm dynamicForm = new DynamicForm().bindFromRequest();
    Date now = new Date();
    // Archives the current token before it is replaced. The record keeps the group's old creation
    // time and auth token, expires now and stores the posted reason.
    AccessTokenUrl accessTokenUrl = new AccessTokenUrl();
    accessTokenUrl.setGroup(accessGroup);
    accessTokenUrl.setCreatedAt(accessGroup.getCreatedAt());
    accessTokenUrl.setExpiredAt(now);
    accessTokenUrl.setAuthToken(accessGroup.getAuthToken());
    accessTokenUrl.setReason(dynamicForm.get("reason"));
    accessTokenUrl.save();

    EventRepository.add(EventType.ACCESS_TOKEN_REGENERATION, getCurrentUser(), accessGroup);
    log.info("{} was regenerated.", accessGroup.toString());

    // Must come after the archive copies the old auth token; the group then counts as created at
    // the same instant the old token expired.
    accessGroup.generateAuthToken();
    accessGroup.setCreatedAt(now);
    accessGroup.save();

    FailoverDBExport.clearCache();

    return redirect(routes.RebelUsers.groups());
  }

  public static Result sendToken() {
    // Checked up front so an unconfigured service gets a link to the settings page.
    if (!Setting.isMailServiceConfigured()) {
      return badRequest("Mail Service not configured. Please head over to the <a href='" + routes.SettingsController.smtpIndex().url() + "'>configuration page</a> for setup.");
    }

    DynamicForm dynamicForm = Form.form().bindFromRequest();
    final String token = dynamicForm.get("token");
    final String emails = dynamicForm.get("email");

    String result;
    try {
      // getService can still throw when SMTP settings are incomplete; the admin email passed along
      // comes from the stored activation.
      result = MailServiceFactory.getService().sendAccessToken(emails, token, ActivationStore.loadAndValidate().getEmail());
    } catch (MailServiceNotConfiguredException e) {
     return badRequest(e.getMessage());
    }

    Map<String, String> eventData = new HashMap<String, String>() {
      {
        put("email", emails);
        put("token", token);
      }
    };

    // Any result other than SUCCESS, such as the test service's "fail", is reported as a failure,
    // and no event is recorded.
    if ("SUCCESS".equals(result)) {
      EventRepository.add(EventType.ACCESS_TOKEN_EMAIL_SENT, getCurrentUser(), eventData);
      return ok();
    } else {
      // The emails are escaped because they are placed inside an HTML message.
      return badRequest("Failed to send email(s): " + escapeHtml(emails) + ".</br></br>Please head over to the <a href='" + routes.SettingsController.smtpIndex().url() + "'>configuration page</a> for setup.");
    }
  }

  /**
   * Escapes the five HTML-significant characters, e.g. "a<b" becomes "a&lt;b". Null input returns
   * null.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    // Sized to the input; escaped characters grow the builder as needed.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
