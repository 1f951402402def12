/*
 * Provides Deadbolt authentication for the web UI, keeping the logged-in identity in the session
 * under "email". The value is a token of the form "email,bcrypt(email+guid)", validated against
 * the server guid from Setting. getSubject first copies a valid "remember" cookie into the
 * session, then resolves the e-mail to a LicenseServerUser. beforeAuthCheck and onAuthFailure turn
 * a missing identity into redirects.
 */
package com.talnolio.ls.security;

import be.objectify.deadbolt.core.models.Subject;
import be.objectify.deadbolt.java.AbstractDeadboltHandler;
import be.objectify.deadbolt.java.DynamicResourceHandler;

import com.talnolio.ls.ProguardKeep;
import com.talnolio.ls.commons.ActivationStore;

import controllers.routes;

import models.LicenseServerUser;
import models.Setting;

import org.apache.commons.lang3.StringUtils;
import org.mindrot.jbcrypt.BCrypt;

import play.libs.F;
import play.mvc.Http;
import play.mvc.Result;

public class SecurityHandler extends AbstractDeadboltHandler implements ProguardKeep {

  /**
   * A pure null result lets the authorisation check go ahead; a non-null result replaces the
   * request with the redirect.
   */
  @Override
  public F.Promise<Result> beforeAuthCheck(Http.Context context) {
    String email = getEmail(context.session());
    if (email == null) {
      return F.Promise.pure(redirect(routes.Application.login()));
    }
    return F.Promise.pure(null);
  }

  @Override
  public Subject getSubject(Http.Context context) {
    Http.Cookie remember = context.request().cookies().get("remember");
    // A valid remember cookie is copied into the session, so this and later requests see the
    // e-mail without logging in again.
    if (remember != null) {
      Cookie cookie = new Cookie(remember.value());
      if (cookie.isValid()) {
        putEmail(context.session(), cookie.getEmail());
      }
    }
    String email = getEmail(context.session());
    if (email == null) {
      return null;
    }
    context.request().setUsername(email);
    return LicenseServerUser.findByEmail(email);
  }

  @Override
  public F.Promise<Result> onAuthFailure(Http.Context context, String content) {
    // Activation is checked first, so an unactivated server sends everyone to activation before
    // login or dashboard is considered.
    if (!ActivationStore.isValid()) {
      return F.Promise.pure(redirect(routes.Activation.index()));
    } else if (getSubject(context) == null) {
      return F.Promise.pure(redirect(routes.Application.login()));
    } else {
      return F.Promise.pure(redirect(routes.Dashboard.index()));
    }
  }

  @Override
  public DynamicResourceHandler getDynamicResourceHandler(Http.Context context) {
    return null;
  }

  public static String getEmail(Http.Session session) {
    // A missing session value gives null content; split then returns null and isValid fails, so
    // the result is null.
    Cookie cookie = new Cookie(session.get("email"));
    if (!cookie.isValid()) {
      return null;
    }
    return cookie.getEmail();
  }

  public static void putEmail(Http.Session session, String email) {
    session.put("email", Cookie.makeCookie(email));
  }

  public static class Cookie {
    /**
     * Read once when the class loads; readGuid reloads it. Tokens made with an earlier guid stop
     * validating after it changes.
     */
    private static String guid = Setting.getLsGuid();
    private final String content;

    private Cookie(String content) {
      this.content = content;
    }

    public static String makeCookie(String email) {
      return email + "," + BCrypt.hashpw(email + guid, BCrypt.gensalt());
    }

    private boolean isValid() {
      // The split limit of 2 keeps everything after the first comma as the hash; checkpw re-hashes
      // email plus guid with that hash's salt.
      String[] parts = StringUtils.split(content, ",", 2);
      return (parts != null) && (parts.length == 2) && BCrypt.checkpw(parts[0] + guid, parts[1]);
    }

    private String getEmail() {
      return StringUtils.split(content, ",", 2)[0];
    }

    public synchronized static void readGuid() {
      guid = Setting.getLsGuid();
    }
  }
}
