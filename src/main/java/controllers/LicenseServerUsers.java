/*
 * Two groups of actions share the same forms. Those needing MANAGE_USERS work on any console user
 * looked up by id, and those needing only a logged-in subject always act on getCurrentUser().
 * Creating and editing pass the bound UserForm through checked, which adds the taken-e-mail and
 * unknown-role errors, while UserForm.validate adds a password mismatch. A form with errors is
 * rendered again with a 400; otherwise the user is saved and the browser is redirected with a
 * flash message. The profile page renders two forms at once, so each failing profile action
 * rebuilds the other form from the stored user.
 */
package controllers;

import be.objectify.deadbolt.java.actions.SubjectPresent;

import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.util.ValidatorUtil;

import models.LicenseServerUser;
import models.Permission;
import models.Role;

import org.apache.commons.lang3.StringUtils;

import play.data.Form;
import play.data.validation.Constraints;
import play.mvc.Result;

import views.html.ls_users.create;
import views.html.ls_users.edit;
import views.html.ls_users.index;
import views.html.ls_users.settings;
import views.html.ls_users.tokenContent;

/**
 * The console's users (those of LDAP domains are listed on the LDAP page), and each user's own
 * profile: password, expiring-license e-mails and API key.
 */
public class LicenseServerUsers extends BaseController {

  @Restrict(Permission.MANAGE_USERS)
  public static Result index() {
    // Only the users stored as LicenseServerUser rows are listed, sorted by e-mail.
    return ok(index.render(LicenseServerUser.find.orderBy("email").findList()));
  }

  @Restrict(Permission.MANAGE_USERS)
  public static Result create() {
    return ok(create.render(Form.form(UserForm.class)));
  }

  @Restrict(Permission.MANAGE_USERS)
  public static Result save() {
    // With no existing user passed, any stored user with the submitted e-mail makes the name
    // taken.
    Form<UserForm> form = checked(Form.form(UserForm.class).bindFromRequest(), null);
    // The password is required only here; update accepts an empty one and keeps the stored
    // password.
    if (ValidatorUtil.isFieldEmpty(form, "password")) {
      ValidatorUtil.error(form, "password", "This field is required");
    }
    if (form.hasErrors()) {
      return badRequest(create.render(form));
    }
    LicenseServerUser user = form.get().toUser();
    // The key is generated before the first save, so a new user is stored with an API key from the
    // start.
    user.generateToken();
    user.save();
    flash("success", "User " + user.getEmail() + " added.");
    return redirect(routes.LicenseServerUsers.index());
  }

  @Restrict(Permission.MANAGE_USERS)
  public static Result edit(Long id) {
    LicenseServerUser user = LicenseServerUser.find.byId(id);
    if (user == null) {
      return notFoundUser();
    }
    return ok(edit.render(Form.form(UserForm.class).fill(UserForm.of(user)), user));
  }

  /**
   * Changes the e-mail and the role; the password only when a new one is given.
   */
  @Restrict(Permission.MANAGE_USERS)
  public static Result update(Long id) {
    LicenseServerUser user = LicenseServerUser.find.byId(id);
    if (user == null) {
      return notFoundUser();
    }
    Form<UserForm> form = checked(Form.form(UserForm.class).bindFromRequest(), user);
    // Errors here come from checked and from UserForm.validate, for example password "a" with
    // confirmation "b".
    if (form.hasErrors()) {
      return badRequest(edit.render(form, user));
    }
    UserForm data = form.get();
    user.setEmail(data.getEmail());
    // checked has already refused a role name that findByName does not know, so a role is found
    // for the same submitted name.
    user.setRole(Role.findByName(data.getRole()));
    // Both an empty and a missing password field leave the stored password as it is.
    if (StringUtils.isNotEmpty(data.getPassword())) {
      user.setPassword(data.getPassword());
    }
    user.save();
    flash("success", "User " + user.getEmail() + " saved.");
    return redirect(routes.LicenseServerUsers.index());
  }

  @Restrict(Permission.MANAGE_USERS)
  public static Result delete(Long id) {
    LicenseServerUser user = LicenseServerUser.find.byId(id);
    if (user == null) {
      return notFoundUser();
    }
    // Users are compared by e-mail; deleting one's own account only sets an error flash and
    // deletes nothing.
    if (user.getEmail().equals(getCurrentUser().getEmail())) {
      flash("error", "You cannot delete yourself.");
    } else {
      user.delete();
      flash("success", "User " + user.getEmail() + " deleted.");
    }
    return redirect(routes.LicenseServerUsers.index());
  }

  /** My profile. */
  @SubjectPresent
  public static Result settings() {
    LicenseServerUser user = getCurrentUser();
    return ok(settings.render(Form.form(UserForm.class).fill(UserForm.of(user)), notificationForm(user), user));
  }

  @SubjectPresent
  public static Result changePassword() {
    LicenseServerUser user = getCurrentUser();
    // checked is not applied here, so only the required-password rule and validate's match of the
    // two fields decide the outcome.
    Form<UserForm> form = Form.form(UserForm.class).bindFromRequest();
    if (ValidatorUtil.isFieldEmpty(form, "password")) {
      ValidatorUtil.error(form, "password", "This field is required");
    }
    if (form.hasErrors()) {
      // The notification form is rebuilt from the stored user, so the second form on the page
      // keeps its saved values.
      return badRequest(settings.render(form, notificationForm(user), user));
    }
    user.setPassword(form.get().getPassword());
    user.save();
    flash("success", "Password changed.");
    return redirect(routes.LicenseServerUsers.settings());
  }

  @SubjectPresent
  public static Result saveExpirationNotification() {
    LicenseServerUser user = getCurrentUser();
    Form<NotificationForm> form = Form.form(NotificationForm.class).bindFromRequest();
    // A days value that does not bind leaves an error on "days"; a global DAYS_MISSING error is
    // added so the same message shows as when validate refuses.
    if (form.error("days") != null) {
      form.reject(NotificationForm.DAYS_MISSING);
    }
    if (form.hasErrors()) {
      return badRequest(settings.render(Form.form(UserForm.class).fill(UserForm.of(user)), form, user));
    }
    NotificationForm data = form.get();
    // Turning notifications off stores null whatever number was entered; for example, off with 7
    // days saves null.
    user.setDaysBeforeExpirForNotif(data.getNeedsNotifications() ? data.getDays() : null);
    user.save();
    flash("success", "Notification settings saved.");
    return redirect(routes.LicenseServerUsers.settings());
  }

  /** A new API key; the answer is the key's box. */
  @SubjectPresent
  public static Result regenerateApiKey() {
    LicenseServerUser user = getCurrentUser();
    // The new key replaces the stored one on save, and only the key's box is rendered for the page
    // to swap in.
    user.generateToken();
    user.save();
    return ok(tokenContent.render(user));
  }

  /** Adds the errors of a taken e-mail (by another user than this one) and an unknown role. */
  private static Form<UserForm> checked(Form<UserForm> form, LicenseServerUser user) {
    // The submitted e-mail is looked up as typed; ids are compared, so a user who keeps their own
    // e-mail on update is no clash.
    LicenseServerUser other = LicenseServerUser.findByEmail(form.field("email").value());
    if (other != null && (user == null || !other.getId().equals(user.getId()))) {
      ValidatorUtil.error(form, "", "User already exists.");
    }
    // A missing or unknown role name gets the same message as an empty field.
    if (Role.findByName(form.field("role").value()) == null) {
      ValidatorUtil.error(form, "role", "This field is required");
    }
    return form;
  }

  private static Result notFoundUser() {
    flash("error", "User not found.");
    return redirect(routes.LicenseServerUsers.index());
  }

  private static Form<NotificationForm> notificationForm(LicenseServerUser user) {
    NotificationForm data = new NotificationForm();
    // The form starts from the stored choice, so the page shows the current setting and day count.
    data.setNeedsNotifications(user.needsNotifications());
    data.setDays(user.getDaysBeforeExpirForNotif());
    return Form.form(NotificationForm.class).fill(data);
  }

  public static class UserForm {

    @Constraints.Required
    @Constraints.Email
    private String email;
    private String password;
    private String confirmPassword;
    /** The name of the user's role. */
    private String role;

    /**
     * The two passwords must match; whether they are given is the caller's check.
     */
    public String validate() {
      // defaultString makes null and "" equal, so two empty fields pass (update then keeps the
      // password), while "a" against an empty field fails.
      if (!StringUtils.equals(StringUtils.defaultString(password), StringUtils.defaultString(confirmPassword))) {
        return "Passwords do not match.";
      }
      return null;
    }

    static UserForm of(LicenseServerUser user) {
      UserForm form = new UserForm();
      form.setEmail(user.getEmail());
      // A user without a role gets a null role name, which checked refuses if the form is
      // submitted as it is.
      form.setRole(user.getRole() == null ? null : user.getRole().getName());
      return form;
    }

    public LicenseServerUser toUser() {
      LicenseServerUser user = new LicenseServerUser();
      user.setEmail(email);
      user.setPassword(password);
      user.setRole(Role.findByName(role));
      return user;
    }

    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public String getPassword() {
      return password;
    }

    public void setPassword(String password) {
      this.password = password;
    }

    public String getConfirmPassword() {
      return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
      this.confirmPassword = confirmPassword;
    }

    public String getRole() {
      return role;
    }

    public void setRole(String role) {
      this.role = role;
    }
  }

  /** Whether the user wants e-mails about expiring licenses, and how many days before. */
  public static class NotificationForm {

    /**
     * This text is shared by validate and by the days binding check in saveExpirationNotification,
     * so both cases give the same wording.
     */
    static final String DAYS_MISSING = "Please enter the number of days.";

    private boolean needsNotifications;
    private Integer days;

    public String validate() {
      // Days must be at least 1 only when notifications are on: on with 0 fails, off with 0 or
      // null passes.
      return needsNotifications && (days == null || days < 1) ? DAYS_MISSING : null;
    }

    public boolean getNeedsNotifications() {
      return needsNotifications;
    }

    public void setNeedsNotifications(boolean needsNotifications) {
      this.needsNotifications = needsNotifications;
    }

    public Integer getDays() {
      return days;
    }

    public void setDays(Integer days) {
      this.days = days;
    }
  }
}
