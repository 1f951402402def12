package controllers;

/**
 * The LDAP domains whose users may log in. Only what the menus and the login page ask for so far.
 */
public class LdapController extends BaseController {

  /**
   * Whether the LDAP screens and the login's domain choice are offered: always.
   */
  public static boolean showLdap() {
    return true;
  }
}
