/*
 * Builds the top navigation bar as HTML for the page whose section name is passed in, with menu
 * items, status notices and seat counters. Calling apply runs a single block that defines the
 * usersLink helper and then emits one sequence of raw markup pieces and escaped values, which the
 * HTML format joins into one result. Menu items are marked active by comparing the section against
 * constants or ViewHelper predicates, and several are wrapped in allowed blocks keyed by
 * permissions. Render, f and ref only offer other ways to reach the same apply.
 */
package views.html.layout

import com.talnolio.licensing.{LicenseType}
import com.talnolio.ls.util.ViewHelper
import controllers.routes
import models.{SeatReservation, Lease}
import models.License
import models.Permission
import models.Product
import play.mvc.Http.Context.Implicit._
import com.talnolio.ls.service.FailoverManager
import com.talnolio.ls.commons.Version
import views.html.utils.allowed

/**
 * As a one-argument template over HtmlFormat, values passed through _display_ are HTML-escaped
 * while format.raw pieces go out unchanged. So dynamic text such as the username, version string
 * and seat counts is escaped, and tag fragments are not.
 */
object header extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[String,play.twirl.api.HtmlFormat.Appendable] {

  /*
 * Navigation bar
 */
  def apply/*3.2*/(section: String):play.twirl.api.HtmlFormat.Appendable = {
    // The block's last expression, the Seq of pieces, is what _display_ turns into the result.
    // usersLink is defined inside the block, so it exists only for one call. Each menu item emits
    // class="active" only when its section test is true; a section that matches no test leaves
    // every item inactive. The username shown in the profile item comes from request, which the
    // implicit Http context import supplies, so apply needs a current Play HTTP context while it
    // runs.
    _display_ {

      {

        // Builds the link behind each seat counter from the users route with an empty argument,
        // then appends the product name and the license type's code, negated, as query parameters.
        // The caller wraps the result in an href attribute.
        def usersLink(product: Product, licenseType: LicenseType):play.twirl.api.HtmlFormat.Appendable = {
          // The route and the values pass through _display_, while the query separators are raw
          // text. For a license type whose getCode returns 2 and a product named P, the link ends
          // in ?product=P&groupId=-2.
          _display_(Seq[Any](/*6.38*/routes/*6.44*/.RebelUsers.users(""),format.raw/*6.64*/("""?product="""),_display_(/*6.74*/product/*6.81*/.name),format.raw/*6.86*/("""&groupId="""),_display_(/*6.100*/(-licenseType.getCode))))
        }

// In the bottom row, the new-version notice shows only when Version reports the running build is
// not the latest. Failover notices show only when failover is enabled. The outer failover test is
// the OR of the two inner tests, since && binds tighter than ||, so both down messages can appear
// together. The yellow failover-mode note depends only on amIFailover. Each product's seat block
// shows if that product has any license or the other product has none. With neither licensed, both
// blocks show; with only the second licensed, only the second shows.
Seq[Any](format.raw/*1.1*/("""

"""),format.raw/*4.1*/("""

"""),format.raw/*7.1*/("""

<div class="navbar navbar-inverse navbar-static-top">
    <div class="navbar-inner">
        <div class="container">
          <a class="btn btn-navbar" data-toggle="collapse" data-target=".nav-collapse">
            <span class="icon-bar"></span>
            <span class="icon-bar"></span>
            <span class="icon-bar"></span>
          </a>
          <a class="brand" href=""""),_display_(/*20.35*/routes/*20.41*/.Dashboard.index),format.raw/*20.57*/(""""><img src='"""),_display_(/*20.69*/routes/*20.75*/.Assets.at("images/zt_logo@2x.png")),format.raw/*20.110*/("""' height="37" width="220" alt="License Server"></a>
          <div class="pull-right"></div>
          <div class="nav-collapse subnav-collapse">
            <ul class="nav top-right-section pull-right">
              """),format.raw/*24.57*/("""

              """),_display_(/*26.16*/allowed(Array(Permission.MANAGE_USERS, Permission.MANAGE_ROLES, Permission.MANAGE_CONFIGURATION))/*26.105*/ {_display_(Seq[Any](format.raw/*26.107*/("""
                """),format.raw/*27.17*/("""<li """),_display_(/*27.22*/if(ViewHelper.isConfigurationMenuOtherThanUserProfileSection(section))/*27.92*/ {_display_(Seq[Any](format.raw/*27.94*/("""class="active"""")))}),format.raw/*27.109*/("""><a href=""""),_display_(/*27.120*/routes/*27.126*/.LicenseServerUsers.index),format.raw/*27.151*/(""""><i class="icon-cogs xx-big"></i>Configuration</a></li>
              """)))}),format.raw/*28.16*/("""
              """),format.raw/*29.15*/("""<li """),_display_(/*29.20*/if(section == com.talnolio.ls.Constants.SECTION_CONFIGURATION_USER_PROFILE)/*29.101*/ {_display_(Seq[Any](format.raw/*29.103*/("""class="active"""")))}),format.raw/*29.118*/("""><a href=""""),_display_(/*29.129*/routes/*29.135*/.LicenseServerUsers.settings),format.raw/*29.163*/(""""><i class="icon-user xx-big"></i> """),_display_(/*29.199*/request/*29.206*/.username),format.raw/*29.215*/("""</a></li>
              <li class="logout"><a href=""""),_display_(/*30.44*/routes/*30.50*/.Application.logout),format.raw/*30.69*/("""" title="Logout"><i class="icon-unlock x-big"></i><i class="icon-lock x-big"></i></a></li>
            </ul>
            <ul class="nav main-menu">
              <li """),_display_(/*33.20*/if(section == com.talnolio.ls.Constants.SECTION_DASHBOARD)/*33.84*/{_display_(Seq[Any](format.raw/*33.85*/("""class="active"""")))}),format.raw/*33.100*/("""><a href=""""),_display_(/*33.111*/routes/*33.117*/.Dashboard.index),format.raw/*33.133*/(""""><i class="icon-dashboard"></i> Dashboard</a></li>

              """),_display_(/*35.16*/allowed(Array(Permission.VIEW_LICENSES))/*35.49*/ {_display_(Seq[Any](format.raw/*35.51*/("""
                """),format.raw/*36.17*/("""<li """),_display_(/*36.22*/if(section == com.talnolio.ls.Constants.SECTION_LICENSES)/*36.92*/ {_display_(Seq[Any](format.raw/*36.94*/("""class="active"""")))}),format.raw/*36.109*/("""><a href=""""),_display_(/*36.120*/routes/*36.126*/.Licenses.index),format.raw/*36.141*/(""""><i class="icon-briefcase"></i> Licenses</a></li>
              """)))}),format.raw/*37.16*/("""
              """),_display_(/*38.16*/allowed(Array(Permission.MANAGE_ACCESS_TOKENS))/*38.56*/ {_display_(Seq[Any](format.raw/*38.58*/("""
                """),format.raw/*39.17*/("""<li """),_display_(/*39.22*/if(ViewHelper.isUsersAndGroupsMenuSection(section) || section == com.talnolio.ls.Constants.SECTION_UAG_REBEL_CLIENT)/*39.145*/ {_display_(Seq[Any](format.raw/*39.147*/("""class="active"""")))}),format.raw/*39.162*/("""><a href=""""),_display_(/*39.173*/routes/*39.179*/.RebelUsers.groups),format.raw/*39.197*/(""""><i class="icon-key"></i> Users & Groups</a></li>
              """)))}),format.raw/*40.16*/("""

              """),_display_(/*42.16*/allowed(Array(Permission.VIEW_HISTORY, Permission.VIEW_REPORTS))/*42.73*/ {_display_(Seq[Any](format.raw/*42.75*/("""
                """),format.raw/*43.17*/("""<li """),_display_(/*43.22*/if(ViewHelper.isAnalyticsMenuSection(section))/*43.68*/ {_display_(Seq[Any](format.raw/*43.70*/("""class="active"""")))}),format.raw/*43.85*/("""><a href=""""),_display_(/*43.96*/routes/*43.102*/.Charts.usageHistory(null)),format.raw/*43.125*/(""""><i class="icon-bar-chart"></i> Analytics & Reporting</a></li>
              """)))}),format.raw/*47.16*/("""

              """),format.raw/*49.15*/("""<li """),_display_(/*49.20*/if(section == com.talnolio.ls.Constants.SECTION_HELP_AND_SUPPORT)/*49.90*/ {_display_(Seq[Any](format.raw/*49.92*/("""class="active"""")))}),format.raw/*49.107*/("""><a href=""""),_display_(/*49.118*/routes/*49.124*/.Tickets.index),format.raw/*49.138*/(""""><i class="icon-phone"></i> Help &amp; Support</a></li>
            </ul>
          </div>
          <div class="header-bottom-row">
            <div class="pull-left">
              """),_display_(/*54.16*/if(!Version.isLatestVersion)/*54.44*/ {_display_(Seq[Any](format.raw/*54.46*/("""
              """),format.raw/*55.15*/("""<span class="green big-status"><a href="http://downloads.vendor.example/license-server/license-server-"""),_display_(/*55.116*/Version/*55.123*/.latestVersion),format.raw/*55.137*/(""".zip" target="_blank">New version """),_display_(/*55.172*/Version/*55.179*/.latestVersion),format.raw/*55.193*/("""</a> is available!</span>&nbsp;
              """)))}),format.raw/*56.16*/("""
              """),_display_(/*57.16*/if(FailoverManager.isFailoverEnabled)/*57.54*/ {_display_(Seq[Any](format.raw("""
                """),_display_(/*57.57*/if(FailoverManager.amIFailover() &&	FailoverManager.getInstance().isPrimaryDownCached() || FailoverManager.doIHaveFailover() && !FailoverManager.getInstance().isFailoverUp())/*57.229*/ {_display_(Seq[Any](format.raw/*57.231*/("""

                  """),_display_(/*59.18*/if(FailoverManager.amIFailover() &&	FailoverManager.getInstance().isPrimaryDownCached())/*59.69*/ {_display_(Seq[Any](format.raw/*59.71*/("""
                    """),format.raw/*60.19*/("""<span class="red big-status"><a class="red" href=""""),_display_(/*60.70*/FailoverManager/*60.85*/.getPrimaryAddress),format.raw/*60.103*/("""">Primary server</a> is down.</span>&nbsp;
                  """)))}),format.raw/*61.18*/("""
                  """),_display_(/*62.18*/if(FailoverManager.doIHaveFailover() && !FailoverManager.getInstance().isFailoverUp())/*62.104*/ {_display_(Seq[Any](format.raw/*62.106*/("""
                    """),format.raw/*63.19*/("""<span class="red big-status"><a class="red" href=""""),_display_(/*63.70*/FailoverManager/*63.85*/.getFailoverAddress),format.raw/*63.104*/("""">Failover server</a> is down.</span>&nbsp;
                  """)))}),format.raw/*64.18*/("""

                """)))}),format.raw/*66.16*/("""
                """),_display_(/*67.16*/if(FailoverManager.amIFailover())/*67.49*/ {_display_(Seq[Any](format.raw/*67.51*/("""
                  """),format.raw/*68.17*/("""<span class="yellow">This server is configured as a failover server now. All local configuration is overwritten with settings from the primary server.</span>
                """)))}),format.raw/*69.16*/("""
              """)))}),format.raw/*70.14*/("""
            """),format.raw/*71.13*/("""</div>
            <div class="pull-right">
              """),_display_(/*73.16*/if(License.hasAnyLicense(Product.JRebel) || !License.hasAnyLicense(Product.XRebel))/*73.99*/ {_display_(Seq[Any](format.raw/*73.101*/("""
                """),format.raw/*74.17*/("""&nbsp; JRebel managed seats: <a href=""""),_display_(/*74.55*/usersLink(Product.JRebel, LicenseType.LS_MANAGED)),format.raw/*74.104*/("""">"""),_display_(/*74.107*/SeatReservation/*74.122*/.getReservedSeatCount(Product.JRebel)),format.raw/*74.159*/("""/"""),_display_(/*74.162*/License/*74.169*/.getTotalManagedSeatsCount(Product.JRebel)),format.raw/*74.211*/("""</a>
                &nbsp; JRebel floating seats: <a href=""""),_display_(/*75.56*/usersLink(Product.JRebel, LicenseType.LS_FLOATING)),format.raw/*75.106*/("""">"""),_display_(/*75.109*/Lease/*75.114*/.getActiveFloatingLeasesCount),format.raw/*75.143*/("""/"""),_display_(/*75.146*/License/*75.153*/.getTotalFloatingSeatsCount(Product.JRebel)),format.raw/*75.196*/("""</a>
              """)))}),format.raw/*76.16*/("""
              """),_display_(/*77.16*/if(License.hasAnyLicense(Product.XRebel) || !License.hasAnyLicense(Product.JRebel))/*77.99*/ {_display_(Seq[Any](format.raw/*77.101*/("""
                """),format.raw/*78.17*/("""&nbsp; XRebel seats: <a href=""""),_display_(/*78.47*/usersLink(Product.XRebel, LicenseType.LS_MANAGED)),format.raw/*78.96*/("""">"""),_display_(/*78.99*/SeatReservation/*78.114*/.getReservedSeatCount(Product.XRebel)),format.raw/*78.151*/("""/"""),_display_(/*78.154*/License/*78.161*/.getTotalManagedSeatsCount(Product.XRebel)),format.raw/*78.203*/("""</a>
              """)))}),format.raw/*79.16*/("""
            """),format.raw/*80.13*/("""</div>
          </div>
        </div>
    </div>
</div>
"""))}
    }
    
  }

  // Gives the same result as apply for the same section, so callers can use either name.
  def render(section:String): play.twirl.api.HtmlFormat.Appendable = apply(section)

  // Returns apply as a function value, so the template can be passed where a String-to-HTML
  // function is expected.
  def f:((String) => play.twirl.api.HtmlFormat.Appendable) = (section) => apply(section)

  // Returns this same singleton, typed as its own singleton type, so callers can refer to the
  // template object itself.
  def ref: this.type = this

}
