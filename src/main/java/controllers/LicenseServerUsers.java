package controllers;

import models.LicenseServerUser;
import models.Role;

import org.apache.commons.lang3.StringUtils;

import play.data.validation.Constraints;

/**
 * The console's users. So far only the form of a new user, which the first admin's activation
 * step fills.
 */
public class LicenseServerUsers extends BaseController {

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
      if (!StringUtils.equals(StringUtils.defaultString(password), StringUtils.defaultString(confirmPassword))) {
        return "Passwords do not match.";
      }
      return null;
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
}
