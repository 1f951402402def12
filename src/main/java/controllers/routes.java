/*
 * Holds one reverse router per controller in a public static constant, so that code builds a URL
 * through a call such as routes.Tickets.index() instead of writing the path by hand. Each router
 * is created once, when the class loads, and every caller shares that instance. The field names
 * are what callers write after "routes.", so renaming or removing a field breaks each of those
 * references.
 */
package controllers;

/** The reverse routers, one field a controller, in the generated style (Play 2.3). */
public class routes {
  public static final controllers.ReverseAccessTokens AccessTokens = new controllers.ReverseAccessTokens();
  public static final controllers.ReverseActivation Activation = new controllers.ReverseActivation();
  public static final controllers.ReverseApplication Application = new controllers.ReverseApplication();
  public static final controllers.ReverseAssets Assets = new controllers.ReverseAssets();
  public static final controllers.ReverseCharts Charts = new controllers.ReverseCharts();
  public static final controllers.ReverseDashboard Dashboard = new controllers.ReverseDashboard();
  public static final controllers.ReverseEvents Events = new controllers.ReverseEvents();
  public static final controllers.ReverseFailoverController FailoverController = new controllers.ReverseFailoverController();
  public static final controllers.ReverseJobs Jobs = new controllers.ReverseJobs();
  public static final controllers.ReverseLdapController LdapController = new controllers.ReverseLdapController();
  public static final controllers.ReverseLeases Leases = new controllers.ReverseLeases();
  public static final controllers.ReverseLicenseServerUsers LicenseServerUsers = new controllers.ReverseLicenseServerUsers();
  public static final controllers.ReverseLicenses Licenses = new controllers.ReverseLicenses();
  public static final controllers.ReversePermissions Permissions = new controllers.ReversePermissions();
  public static final controllers.ReverseRebelUsers RebelUsers = new controllers.ReverseRebelUsers();
  public static final controllers.ReverseReports Reports = new controllers.ReverseReports();
  public static final controllers.ReverseSettingsController SettingsController = new controllers.ReverseSettingsController();
  /**
   * Tickets.submit redirects here to its index page after a request is sent successfully.
   */
  public static final controllers.ReverseTickets Tickets = new controllers.ReverseTickets();
}
