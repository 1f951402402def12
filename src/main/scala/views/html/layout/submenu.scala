/*
 * Renders the side navigation menu for the page section named by a string, as HTML. Three
 * independent checks on the section pick which lists appear: configuration, analytics, and
 * users-and-groups. Inside each list, items are wrapped in permission checks or feature flags. An
 * item gets class="active" when the section matches that item's constant. The same apply method
 * backs render, f and ref, so callers can use the template as a method, a function value or an
 * object.
 */
package views.html.layout

import com.talnolio.ls.Constants;
import com.talnolio.ls.service.FailoverManager
import com.talnolio.ls.util.ViewHelper;

import controllers._;
import models._;

import scala.collection.JavaConversions._;

/**
 * Stateless singleton: it holds no fields, and every output is built afresh from the section
 * argument and from what the permission, license, failover and LDAP helpers return at call time.
 */
object submenu extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[String,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The section string does two jobs: it selects the menu and marks the active item. If no
   * ViewHelper predicate accepts it, the result holds only whitespace. If more than one predicate
   * accepts it, each matching list is rendered one after another, and each carries the same id
   * "side-nav".
   */
  def apply/*1.2*/(section: String):play.twirl.api.HtmlFormat.Appendable = {
    // In the configuration list, the "Configure", "Administrative Tasks" and "My Account" headers,
    // My Profile and Logout are always shown. LDAP needs both MANAGE_CONFIGURATION and
    // LdapController.showLdap. Failover needs both MANAGE_FAILOVER and
    // FailoverManager.isFailoverEnabled. Mail Service, Miscellaneous Settings and Database Backup
    // each sit in their own MANAGE_CONFIGURATION check. Users needs MANAGE_USERS, Roles &
    // Permissions needs MANAGE_ROLES, and IP Restrictions needs MANAGE_IP_RESTRICTIONS. The pieces
    // are joined in order into one Appendable. format.raw text is emitted unescaped, while
    // interpolated values such as product go through HtmlFormat escaping.
    _display_ {



// In analytics, VIEW_REPORTS covers one "Seats in Use" link per product from
// Charts.getAvailableProducts, plus a "Time Saved" link for products where supportsTimeSaved
// holds. A per-product item is active only when section equals the product's string form + ": " +
// the constant. For example, a product printing as "P" needs "P: " followed by
// SECTION_ANALYTICS_SEATS_IN_USE. The ROI link is hidden only when there is no JRebel license but
// there is an XRebel license, since the condition is hasAnyLicense(JRebel) ||
// !hasAnyLicense(XRebel). Events History needs VIEW_HISTORY. The users-and-groups list has no
// permission check, and its Users link passes an empty string to RebelUsers.users.
Seq[Any](format.raw/*1.24*/("""

"""),format.raw/*22.1*/("""
"""),format.raw/*23.1*/("""
  
"""),_display_(/*24.4*/if(ViewHelper.isConfigurationMenuSection(section))/*24.54*/ {_display_(Seq[Any](format.raw/*24.56*/("""
  """),format.raw/*25.3*/("""<ul id="side-nav">

    <li class="nav-header">Configure</li>
    
    """),_display_(/*29.6*/views/*29.11*/.html.utils.allowed(Permission.MANAGE_USERS)/*29.55*/ {_display_(Seq[Any](format.raw/*29.57*/("""
      """),format.raw/*30.7*/("""<li """),_display_(/*30.12*/if(section == Constants.SECTION_CONFIGURATION_USERS)/*30.64*/{_display_(Seq[Any](format.raw/*30.65*/("""class="active"""")))}),format.raw/*30.80*/("""><a href=""""),_display_(/*30.91*/routes/*30.97*/.LicenseServerUsers.index()),format.raw/*30.124*/("""">Users</a></li>
    """)))}),format.raw/*31.6*/("""
    """),_display_(/*32.6*/views/*32.11*/.html.utils.allowed(Permission.MANAGE_ROLES)/*32.55*/ {_display_(Seq[Any](format.raw/*32.57*/("""
      """),format.raw/*33.7*/("""<li """),_display_(/*33.12*/if(section == Constants.SECTION_CONFIGURATION_PERMISSIONS)/*33.70*/{_display_(Seq[Any](format.raw/*33.71*/("""class="active"""")))}),format.raw/*33.86*/("""><a href=""""),_display_(/*33.97*/routes/*33.103*/.Permissions.index()),format.raw/*33.122*/("""">Roles &amp; Permissions</a></li>
    """)))}),format.raw/*34.6*/("""
    """),_display_(/*35.6*/views/*35.11*/.html.utils.allowed(Permission.MANAGE_CONFIGURATION)/*35.63*/ {_display_(Seq[Any](format.raw/*35.65*/("""
      """),_display_(/*36.8*/if(LdapController.showLdap)/*36.35*/ {_display_(Seq[Any](format.raw/*36.37*/("""
      """),format.raw/*37.7*/("""<li """),_display_(/*37.12*/if(section == Constants.SECTION_CONFIGURATION_LDAP)/*37.63*/{_display_(Seq[Any](format.raw/*37.64*/("""class="active"""")))}),format.raw/*37.79*/("""><a href=""""),_display_(/*37.90*/routes/*37.96*/.LdapController.index()),format.raw/*37.118*/("""">LDAP</a></li>
      """)))}),format.raw/*38.8*/("""
      """),format.raw/*39.7*/("""<li """),_display_(/*39.12*/if(section == Constants.SECTION_CONFIGURATION_MAIL_SERVICE)/*39.71*/{_display_(Seq[Any](format.raw/*39.72*/("""class="active"""")))}),format.raw/*39.87*/("""><a href=""""),_display_(/*39.98*/routes/*39.104*/.SettingsController.smtpIndex()),format.raw/*39.135*/("""">Mail Service</a></li>
    """)))}),format.raw/*40.6*/("""
    """),_display_(/*41.6*/views/*41.11*/.html.utils.allowed(Permission.MANAGE_FAILOVER)/*41.59*/ {_display_(Seq[Any](format.raw/*41.61*/("""
      """),_display_(/*42.8*/if(FailoverManager.isFailoverEnabled)/*42.45*/ {_display_(Seq[Any](format.raw/*42.47*/("""
      """),format.raw/*43.7*/("""<li """),_display_(/*43.12*/if(section == Constants.SECTION_CONFIGURATION_FAILOVER)/*43.68*/{_display_(Seq[Any](format.raw/*43.69*/("""class="active"""")))}),format.raw/*43.84*/("""><a href=""""),_display_(/*43.95*/routes/*43.101*/.SettingsController.failoverIndex()),format.raw/*43.136*/("""">Failover</a></li>
      """)))}),format.raw/*44.8*/("""
    """)))}),format.raw/*46.6*/("""
    """),_display_(/*47.6*/views/*47.11*/.html.utils.allowed(Permission.MANAGE_IP_RESTRICTIONS)/*47.65*/ {_display_(Seq[Any](format.raw/*47.67*/("""
      """),format.raw/*48.7*/("""<li """),_display_(/*48.12*/if(section == Constants.SECTION_CONFIGURATION_IP_RESTRICTIONS)/*48.75*/{_display_(Seq[Any](format.raw/*48.76*/("""class="active"""")))}),format.raw/*48.91*/("""><a href=""""),_display_(/*48.102*/routes/*48.108*/.SettingsController.ipRestrictionsIndex()),format.raw/*48.149*/("""">IP Restrictions</a></li>
    """)))}),format.raw/*49.6*/("""
    """),_display_(/*50.6*/views/*50.11*/.html.utils.allowed(Permission.MANAGE_CONFIGURATION)/*50.63*/ {_display_(Seq[Any](format.raw/*50.65*/("""
      """),format.raw/*51.7*/("""<li """),_display_(/*51.12*/if(section == Constants.SECTION_CONFIGURATION_MISC_SETTINGS)/*51.73*/{_display_(Seq[Any](format.raw/*51.74*/("""class="active"""")))}),format.raw/*51.89*/("""><a href=""""),_display_(/*51.100*/routes/*51.106*/.SettingsController.miscSettingsIndex()),format.raw/*51.144*/("""">Miscellaneous Settings</a></li>
    """)))}),format.raw/*52.6*/("""
    """),format.raw/*53.5*/("""
    """),format.raw/*54.5*/("""<li class="nav-header">Administrative Tasks</li>
    
    """),_display_(/*56.6*/views/*56.11*/.html.utils.allowed(Permission.MANAGE_CONFIGURATION)/*56.63*/ {_display_(Seq[Any](format.raw/*56.65*/("""
      """),format.raw/*57.7*/("""<li """),_display_(/*57.12*/if(section == Constants.SECTION_CONFIGURATION_DATABASE_BACKUP)/*57.75*/{_display_(Seq[Any](format.raw/*57.76*/("""class="active"""")))}),format.raw/*57.91*/("""><a href=""""),_display_(/*57.102*/routes/*57.108*/.SettingsController.databaseBackup()),format.raw/*57.144*/("""">Database Backup</a></li>
    """)))}),format.raw/*58.6*/("""
    """),format.raw/*59.5*/("""
    """),format.raw/*60.5*/("""<li class="nav-header">My Account</li>
    
    <li """),_display_(/*62.10*/if(section == Constants.SECTION_CONFIGURATION_USER_PROFILE)/*62.70*/{_display_(Seq[Any](format.raw/*62.71*/("""class="active"""")))}),format.raw/*62.86*/("""><a href=""""),_display_(/*62.97*/routes/*62.103*/.LicenseServerUsers.settings()),format.raw/*62.133*/("""">My Profile</a></li>
    <li><a href=""""),_display_(/*63.19*/routes/*63.25*/.Application.logout()),format.raw/*63.46*/("""" title="Logout">Logout</a></li>
    
  </ul>
""")))}),format.raw/*66.2*/("""


"""),format.raw/*70.1*/("""

"""),_display_(/*73.4*/if(ViewHelper.isAnalyticsMenuSection(section))/*73.50*/ {_display_(Seq[Any](format.raw/*73.52*/("""
  """),format.raw/*74.3*/("""<ul id="side-nav">
    """),_display_(/*75.6*/views/*75.11*/.html.utils.allowed(Permission.VIEW_REPORTS)/*75.55*/ {_display_(Seq[Any](format.raw/*75.57*/("""
      """),_display_(/*76.10*/Charts/*76.16*/.getAvailableProducts.map/*76.41*/ { product =>_display_(Seq[Any](format.raw/*76.54*/("""
        """),format.raw/*77.9*/("""<li """),_display_(/*77.14*/if(section == product + ": " + Constants.SECTION_ANALYTICS_SEATS_IN_USE)/*77.85*/{_display_(Seq[Any](format.raw/*77.86*/("""class="active"""")))}),format.raw/*77.101*/("""><a href=""""),_display_(/*77.112*/routes/*77.118*/.Charts.usageHistory(product.name)),format.raw/*77.152*/("""">"""),_display_(/*77.155*/product),format.raw/*77.162*/(""": Seats in Use</a></li>
        """),_display_(/*78.10*/if(product.supportsTimeSaved)/*78.39*/ {_display_(Seq[Any](format.raw/*78.41*/("""
          """),format.raw/*79.11*/("""<li """),_display_(/*79.16*/if(section == product + ": " + Constants.SECTION_ANALYTICS_TIME_SAVED)/*79.86*/{_display_(Seq[Any](format.raw/*79.87*/("""class="active"""")))}),format.raw/*79.102*/("""><a href=""""),_display_(/*79.113*/routes/*79.119*/.Charts.timeSaved(product.name)),format.raw/*79.150*/("""">"""),_display_(/*79.153*/product),format.raw/*79.160*/(""": Time Saved</a></li>
        """)))}),format.raw/*80.10*/("""
      """)))}),format.raw/*81.23*/("""
      """),_display_(if(License.hasAnyLicense(Product.JRebel) || !License.hasAnyLicense(Product.XRebel)) {_display_(Seq[Any](format.raw("""
        """),format.raw("""<li """),_display_(if(section == Constants.SECTION_ANALYTICS_ROI){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw("""><a href=""""),_display_(routes.Reports.roiCalculator()),format.raw("""">JRebel: ROI</a></li>
      """)))}),format.raw("""
    """)))}),format.raw/*82.6*/("""
    """),_display_(/*83.6*/views/*83.11*/.html.utils.allowed(Permission.VIEW_HISTORY)/*83.55*/ {_display_(Seq[Any](format.raw/*83.57*/("""
    """),format.raw/*84.5*/("""<li """),_display_(/*84.10*/if(section == Constants.SECTION_ANALYTICS_EVENTS_HISTORY)/*84.67*/{_display_(Seq[Any](format.raw/*84.68*/("""class="active"""")))}),format.raw/*84.83*/("""><a href=""""),_display_(/*84.94*/routes/*84.100*/.Events.index()),format.raw/*84.125*/("""">Events History</a></li>
    """)))}),format.raw/*85.6*/("""
  """),format.raw/*86.3*/("""</ul>
""")))}),format.raw/*87.2*/("""

"""),format.raw/*90.1*/("""

"""),_display_(/*93.4*/if(ViewHelper.isUsersAndGroupsMenuSection(section))/*93.55*/ {_display_(Seq[Any](format.raw/*93.57*/("""
  """),format.raw/*94.3*/("""<ul id="side-nav">
     <li """),_display_(/*95.11*/if(section == Constants.SECTION_UAG_GROUPS)/*95.54*/{_display_(Seq[Any](format.raw/*95.55*/("""class="active"""")))}),format.raw/*95.70*/("""><a href=""""),_display_(/*95.81*/routes/*95.87*/.RebelUsers.groups()),format.raw/*95.107*/("""">Groups</a></li>
     <li """),_display_(/*96.11*/if(section == Constants.SECTION_UAG_USERS)/*96.53*/{_display_(Seq[Any](format.raw/*96.54*/("""class="active"""")))}),format.raw/*96.69*/("""><a href=""""),_display_(/*96.80*/routes/*96.86*/.RebelUsers.users("")),format.raw/*96.106*/("""">Users</a></li>
  </ul>
""")))}))}
  }

  // Entry point required by Template1; it delegates to apply, so the two always give the same
  // markup for the same section.
  def render(section:String): play.twirl.api.HtmlFormat.Appendable = apply(section)

  // Exposes the template as a function value of type String => Appendable. Each call goes through
  // apply, so the permission and flag checks are made again at call time.
  def f:((String) => play.twirl.api.HtmlFormat.Appendable) = (section) => apply(section)

  // Returns this same singleton typed as its own object type, so members are reached through the
  // reference without a cast.
  def ref: this.type = this

}
