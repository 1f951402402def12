package controllers;

import com.talnolio.ls.security.SecurityHandler;

import models.LicenseServerUser;

import play.mvc.Controller;

/**
 * Base of the console's controllers. Access is checked per action by @Restrict, not here.
 */
public abstract class BaseController extends Controller {

  /**
   * The logged-in console user, or null when the session names none (as in a plugin's API call).
   */
  public static LicenseServerUser getCurrentUser() {
    String email = SecurityHandler.getEmail(session());
    return email == null ? null : LicenseServerUser.findByEmail(email);
  }
}
