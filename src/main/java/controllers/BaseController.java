package controllers;

import be.objectify.deadbolt.java.utils.RequestUtils;

import com.talnolio.ls.security.SecurityHandler;

import models.LicenseServerUser;

import play.mvc.Controller;

/**
 * Base of the console's controllers. Access is checked per action by @Restrict, not here.
 */
public abstract class BaseController extends Controller {

  /**
   * The logged-in console user, or null when the session names none (as in a plugin's API call).
   * Deadbolt resolves it once a request (deadbolt.java.cache-user) for its checks and the views.
   */
  public static LicenseServerUser getCurrentUser() {
    return (LicenseServerUser) RequestUtils.getSubject(new SecurityHandler(), ctx());
  }
}
