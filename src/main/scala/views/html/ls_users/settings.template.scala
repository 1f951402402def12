/*
 * Renders the user settings page as HTML inside the main layout, given a password form, a
 * notification form and the current user. The page has three boxes: a password form posting to
 * changePassword, an API key box filled by tokenContent, and an expiration-notification form
 * posting to saveExpirationNotification. Each form shows its own errors through formErrors.
 * Several field values come from the user record rather than from the forms. A script block
 * publishes the regenerateApiKey route as LS.routes.regenerateApiKey for client-side code.
 */
package views.html.ls_users

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import play.core.j.PlayMagicForJava._
import models._
import controllers._
import controllers.LicenseServerUsers._
import play.data.Form
import views.html._
import views.html.layout.main
import views.html.utils.formErrors

/**
 * Takes the two forms and the user and yields appendable HTML; apply, render and f all produce the
 * same output.
 */
object settings extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template3[Form[UserForm],Form[NotificationForm],LicenseServerUser,play.twirl.api.HtmlFormat.Appendable] {

  import helper._

  /**
   * Display the settings interface
   */
  def apply/*218.2*/(f1: Form[UserForm], f2: Form[NotificationForm], user:LicenseServerUser):play.twirl.api.HtmlFormat.Appendable = {
    // Values wrapped in _display_ are HTML-escaped, while format.raw text is emitted unchanged, so
    // user data such as email, role and token cannot inject markup.
    _display_ {
      {
/**
 * The inputText and input helpers below pick up this implicit, so their fields are wrapped in the
 * markup from utils.bootstrapInput.
 */
implicit def implicitField = FieldConstructor(utils.bootstrapInput.f)

// The visible email input is disabled, and browsers do not submit disabled controls, so the hidden
// email and role inputs are what actually send those values. Both password inputs write value=""
// and ignore the bound value, so a rejected submission never echoes the password back. The
// checkbox gets checked only when user.needsNotifications is true; an unchecked box sends no
// needsNotifications parameter at all. The days field shows getDaysBeforeExpirForNotif from the
// user, not from f2, so after a failed save it shows the stored number rather than the typed one.
Seq[Any](format.raw/*220.29*/("""

"""),format.raw/*1.4*/("""
"""),format.raw/*221.2*/("""

"""),_display_(/*223.2*/main(com.talnolio.ls.Constants.SECTION_CONFIGURATION_USER_PROFILE, "settings")/*223.100*/ {_display_(Seq[Any](format.raw/*223.102*/("""
  """),format.raw/*225.3*/("""<script>
    LS.routes.regenerateApiKey = """"),_display_(/*226.36*/routes/*226.42*/.LicenseServerUsers.regenerateApiKey()),format.raw/*226.80*/("""";
  </script>
  <div class="row">
    <div class="span4 boxed">
      <div class="boxed-header">
        <h3>Change Password</h3>
      </div>

      """),_display_(/*233.8*/form(routes.LicenseServerUsers.changePassword(), 'class -> "../../../public")/*233.86*/ {_display_(Seq[Any](format.raw/*233.88*/("""

        """),_display_(/*235.10*/formErrors(f1)),format.raw/*235.24*/("""

        """),format.raw/*237.9*/("""<input type="hidden" name="email" value=""""),_display_(/*237.51*/user/*237.55*/.getEmail),format.raw/*237.64*/("""" />
        <input type="hidden" name="role" value=""""),_display_(/*238.51*/user/*238.55*/.getRole),format.raw/*238.63*/("""" />

        """),_display_(/*240.10*/inputText(f1("email"), 'disabled -> "disabled")),format.raw/*240.57*/("""
        """),_display_(/*241.10*/input(f1("password")) { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*241.64*/("""
            """),format.raw/*242.13*/("""<input type="password" id=""""),_display_(/*242.41*/id),format.raw/*242.43*/("""" name=""""),_display_(/*242.52*/name),format.raw/*242.56*/("""" value="" placeholder="Password" autocomplete="off">
        """)))}),format.raw/*243.10*/("""
        """),_display_(/*244.10*/input(f1("confirmPassword")) { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*244.71*/("""
            """),format.raw/*245.13*/("""<input type="password" id=""""),_display_(/*245.41*/id),format.raw/*245.43*/("""" name=""""),_display_(/*245.52*/name),format.raw/*245.56*/("""" value="" placeholder="Verify password" autocomplete="off">
        """)))}),format.raw/*246.10*/("""

        """),format.raw/*248.9*/("""<button type="submit" class="btn btn-primary">Save</button>
      """)))}),format.raw/*249.8*/("""
    """),format.raw/*250.5*/("""</div>
    <div class="span6 boxed">
      <div class="boxed-header">
        <h3>API Key</h3>
      </div>
      <div id="tokenContent">
        """),_display_(/*256.10*/tokenContent(user)),format.raw/*256.27*/("""
      """),format.raw/*257.7*/("""</div>
    </div>
    <div class="span6 boxed">
      <div class="boxed-header">
        <h3>Expiration Notifications</h3>
      </div>
        """),_display_(/*263.10*/form(routes.LicenseServerUsers.saveExpirationNotification(), 'class -> "../../../public")/*263.99*/ {_display_(Seq[Any](format.raw/*263.101*/("""

          """),_display_(/*265.12*/formErrors(f2)),format.raw/*265.26*/("""
          """),format.raw/*266.11*/("""<input type="checkbox" name="needsNotifications" """),_display_(/*266.60*/if(user.needsNotifications)/*266.87*/ {_display_(Seq[Any](format.raw/*266.89*/("""checked="checked" """)))}),format.raw(""" """),format.raw/*266.108*/("""style="margin-bottom: 5px;" />
          Send me an email about expiring licenses

          <input type="text" id="days"  name="days" value=""""),_display_(/*269.62*/user/*269.66*/.getDaysBeforeExpirForNotif),format.raw/*269.93*/("""" class="input-mini" style="margin-bottom: 3px;"/>
          days before expiration
        <br />
        <button type="submit" id="saveKey" class="btn btn-primary">Save</button>
    """)))}),format.raw/*272.6*/("""

    """),format.raw/*274.5*/("""</div>
  </div>
""")))}),format.raw("""
"""))
      }
    }
  }

  // Same result as apply with the same arguments.
  def render(f1:Form[UserForm],f2:Form[NotificationForm],user:LicenseServerUser): play.twirl.api.HtmlFormat.Appendable = apply(f1,f2,user)

  // Exposes apply as a function value for places that expect a plain three-argument function.
  def f:((Form[UserForm],Form[NotificationForm],LicenseServerUser) => play.twirl.api.HtmlFormat.Appendable) = (f1,f2,user) => apply(f1,f2,user)

  // Returns this singleton template itself.
  def ref: this.type = this

}
