package controllers;

import com.talnolio.ls.security.SecurityHandler;
import com.talnolio.ls.service.LdapService;
import com.talnolio.ls.util.MiscUtil;
import com.talnolio.ls.util.NetworkUtil;

import models.LdapDomain;
import models.LicenseServerUser;

import play.data.Form;
import play.data.validation.Constraints;
import play.mvc.Result;

import views.html.login;

/**
 * Login and logout of the console, and the shutdown that com.talnolio.ls.Shutdown asks for.
 */
public class Application extends BaseController {

  /** The "remember me" cookie, which SecurityHandler reads, lasts 30 days. */
  private static final int REMEMBER_SECONDS = 30 * 24 * 60 * 60;

  /**
   * The login form; a remembered user goes on to the dashboard.
   */
  public static Result login() {
    if (new SecurityHandler().getSubject(ctx()) != null) {
      return redirect(routes.Dashboard.index());
    }
    return ok(login.render(Form.form(Login.class)));
  }

  public static Result authenticate() {
    Form<Login> form = Form.form(Login.class).bindFromRequest();
    if (form.hasErrors()) {
      return badRequest(login.render(form));
    }
    Login data = form.get();
    SecurityHandler.putEmail(session(), data.getEmail());
    if (data.getRemember()) {
      response().setCookie("remember", SecurityHandler.Cookie.makeCookie(data.getEmail()), REMEMBER_SECONDS);
    }
    return redirect(routes.Dashboard.index());
  }

  public static Result logout() {
    session().clear();
    response().discardCookie("remember");
    return redirect(routes.Application.login());
  }

  /**
   * Stops the server, asked from this machine only. The process exits once the answer is out; the
   * server's shutdown hook stops the application.
   */
  public static Result shutdown() {
    if (!NetworkUtil.isLocalhost(request().remoteAddress())) {
      return forbidden();
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        MiscUtil.sleep(500);
        System.exit(0);
      }
    }, "shutdown").start();
    return ok("License Server is shutting down.");
  }

  public static class Login {

    /** The LDAP domain chosen on the form; none (or an empty id) for a user of this server. */
    private LdapDomain domain;
    @Constraints.Required
    private String email;
    @Constraints.Required
    private String password;
    private boolean remember;

    /**
     * A user of this server logs in with the password stored here, a user of an LDAP domain with
     * the password that the domain's server takes; the e-mail then becomes the one the console
     * knows the LDAP user by.
     */
    public String validate() {
      if (domain != null && domain.getId() != null) {
        LdapDomain ldapDomain = LdapDomain.find.byId(domain.getId());
        LicenseServerUser user = ldapDomain == null ? null : LdapService.createForDomain(ldapDomain).login(email, password);
        if (user == null) {
          return "Invalid e-mail or password.";
        }
        email = user.getEmail();
        return null;
      }
      LicenseServerUser user = LicenseServerUser.findByEmail(email);
      if (user == null || user.getDomain() != null || !user.checkPassword(password)) {
        return "Invalid e-mail or password.";
      }
      return null;
    }

    public LdapDomain getDomain() {
      return domain;
    }

    public void setDomain(LdapDomain domain) {
      this.domain = domain;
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

    public boolean getRemember() {
      return remember;
    }

    public void setRemember(boolean remember) {
      this.remember = remember;
    }
  }
}
