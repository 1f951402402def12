/*
 * Renders the mail server settings page as HTML from a form bound to Setting.SmtpSettings, wrapped
 * in the shared main layout under the mail service configuration section. Two radio buttons choose
 * between the vendor-hosted mail service and a custom SMTP server. An inline script shows only the
 * panel that matches the choice, and Setting.isUseZTMailService decides which one is visible when
 * the page loads. The SMTP panel posts to SettingsController.smtpSave, and each of its fields is
 * drawn through the implicit field constructor declared inside apply. render and f both call
 * apply, so they return the same markup as apply.
 */
package views.html.settings
import play.twirl.api._
import play.twirl.api.TemplateMagic._
import play.core.j.PlayMagicForJava._
import play.mvc.Http.Context.Implicit._
import play.data._
import scala.collection.JavaConversions._
import scala.collection.JavaConverters._
import models._
import controllers.routes
import views.html._
import views.html.layout.main
import views.html.utils.{bootstrapInput, formErrors}

/**
 * A template with one parameter: it takes the SmtpSettings form and returns appendable HTML.
 * Values passed to _display_ are escaped as HTML, while format.raw inserts literal markup
 * unchanged.
 */
object smtpIndex extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[Setting.SmtpSettings],play.twirl.api.HtmlFormat.Appendable] {

  import helper._

/*
    @(f: Form[Setting.SmtpSettings])
*/
def apply/*2.2*/(f: Form[Setting.SmtpSettings]):play.twirl.api.HtmlFormat.Appendable = {
    // _display_ joins the nested Seq of raw fragments and sub-templates into one HtmlFormat value
    // in list order, so the page text follows the order of the fragments exactly.
    _display_ {
        {
import com.talnolio.ls.Constants;

/**
 * Because this is implicit, inputText, inputPassword and input pick up the bootstrapInput wrapper
 * without it being passed to each call. Without it in scope, those helper calls would not find a
 * FieldConstructor and would not compile.
 */
implicit def implicitField: FieldConstructor = FieldConstructor(bootstrapInput.f)

// Both panels get style="display:none" from the same flag, negated for one of them. So when the
// flag is true, the vendor panel shows and the SMTP panel is hidden, and the reverse when it is
// false. If f("user") has a null value, the password input is editable. Otherwise it renders
// disabled behind an "Edit password" checkbox, and a disabled input is not sent with the form. The
// TLS and SSL boxes are checked only when the field value is exactly the string "true". The port
// field uses the generic input helper to emit type="number". Cancel only restores the values
// loaded into the form, while Reset is a link to smtpReset.
Seq[Any](format.raw/*1.36*/("""
"""),format.raw("""
"""),format.raw/*5.4*/("""

"""),_display_(/*6.2*/main(Constants.SECTION_CONFIGURATION_MAIL_SERVICE, "mail_service")/*6.69*/ {_display_(Seq[Any](format.raw/*6.71*/("""
  """),format.raw/*7.3*/("""<div class="row">
    <div class="boxed span10">
      <div class="boxed-header">
        <h3>Mail Server Settings</h3>
      </div>
        <p>Please choose how License Server will send out emails.</p>
		<span class="buttonset" id="mailServiceToUse">
			<label><input type="radio" id="radio-mail-zt" name="mailServiceToUse" value="zt" onclick="Toggle('div-mail-zt');" """),_display_(/*13.115*/if(Setting.isUseZTMailService())/*13.147*/ {_display_(Seq[Any](format.raw/*13.149*/("""checked""")))}),format.raw/*13.157*/(""" """),format.raw/*13.158*/("""> <strong> Use mail service at vendor.example</strong></label>
			<label><input type="radio" id="radio-mail-smtp" name="mailServiceToUse" value="smtp" onclick="Toggle('div-mail-smtp');" """),_display_(/*14.127*/if(!Setting.isUseZTMailService())/*14.160*/ {_display_(Seq[Any](format.raw/*14.162*/("""checked""")))}),format.raw/*14.170*/(""" """),format.raw/*14.171*/("""> <strong>Configure SMTP server</strong></label>
		</span>
		<script type="text/javascript">
			function Toggle(theDiv) """),format.raw/*17.28*/("""{"""),format.raw/*17.29*/("""
				"""),format.raw/*18.5*/("""document.getElementById("div-mail-zt").style.display = "none";
				document.getElementById("div-mail-smtp").style.display = "none";
				document.getElementById(theDiv).style.display = "block";
			"""),format.raw/*21.4*/("""}"""),format.raw/*21.5*/("""
		"""),format.raw/*22.3*/("""</script>
		<div id="div-mail-zt" """),_display_(/*23.25*/if(!Setting.isUseZTMailService())/*23.57*/{_display_(Seq[Any](format.raw/*23.58*/("""style="display:none"""")))}),format.raw/*23.79*/(""">
      <p>Make sure the License Server is able to establish a connection to vendor.example when using its provided email service.</p>
      <p>
      <div class="control-group">
          <div class="controls">
            <button id="testConnectionZt" type="button" class="btn" data-url=""""),_display_(/*28.79*/routes/*28.85*/.SettingsController.ztTestConnection()),format.raw/*28.122*/("""">Test Connection</button>
          </div>
        </div>
      <a href=""""),_display_(/*31.17*/routes/*31.23*/.SettingsController.ztServiceSelected()),format.raw/*31.62*/("""" class="btn btn-primary">Save</a>
      <a href=""""),_display_(/*32.17*/routes/*32.23*/.SettingsController.smtpIndex()),format.raw/*32.54*/("""" class="btn">Cancel</a>
      </p>
      </div>
      <div id="div-mail-smtp" """),_display_(/*35.31*/if(Setting.isUseZTMailService())/*35.64*/{_display_(Seq[Any](format.raw/*35.65*/("""style="display:none"""")))}),format.raw/*35.86*/(""" """),format.raw/*35.87*/(""">
      <p>
      """),_display_(/*37.8*/form(routes.SettingsController.smtpSave)/*37.48*/ {_display_(Seq[Any](format.raw/*37.50*/("""

        """),_display_(/*39.10*/formErrors(f)),format.raw/*39.23*/("""

        """),_display_(/*41.10*/inputText(f("host"), 'placeholder -> "Host")),format.raw/*41.54*/("""
        """),_display_(/*42.10*/inputText(f("user"), 'placeholder -> "Username", 'autocomplete -> "off")),format.raw/*42.81*/("""

        """),_display_(/*44.10*/defining(f("user")) { field =>_display_(Seq[Any](format.raw/*44.41*/("""
          """),_display_(/*45.12*/if(field.value() == null)/*45.38*/ {_display_(Seq[Any](format.raw/*45.40*/("""
            """),_display_(/*46.14*/inputPassword(f("password"), 'placeholder -> "Password", 'autocomplete -> "off", 'id -> "password")),format.raw/*46.112*/("""
          """)))}/*47.13*/else/*47.17*/{_display_(Seq[Any](format.raw/*47.18*/("""
            """),format.raw/*48.13*/("""<label class="checkbox">
              <input name="edit-password" type="checkbox" id="edit-password">Edit password
            </label>
            """),_display_(/*51.14*/inputPassword(f("password"), 'placeholder -> "Password", 'autocomplete -> "off", 'id -> "password", 'disabled -> "disabled")),format.raw/*51.133*/("""
          """)))}),format.raw/*52.12*/("""
        """)))}),format.raw/*53.10*/("""

        """),format.raw/*55.9*/("""<p>Define sender email (optional):</p>
        """),_display_(/*56.10*/inputText(f("from"), 'placeholder -> "name@domain.com")),format.raw/*56.65*/("""

        """),_display_(/*58.10*/defining(f("tls")) { field =>_display_(Seq[Any](format.raw/*58.39*/("""
          """),format.raw/*59.11*/("""<label class="checkbox pull-left" style="margin:7px;">
            <input name=""""),_display_(/*60.26*/field/*60.31*/.name),format.raw/*60.36*/("""" type="checkbox" """),_display_(/*60.56*/if(field.value() == "true")/*60.83*/ {_display_(Seq[Any](format.raw/*60.85*/("""checked""")))}),format.raw/*60.93*/(""">TLS
          </label>
        """)))}),format.raw/*62.10*/("""
        """),_display_(/*63.10*/defining(f("ssl")) { field =>_display_(Seq[Any](format.raw/*63.39*/("""
          """),format.raw/*64.11*/("""<label class="checkbox pull-left" style="margin:7px;">
            <input name=""""),_display_(/*65.26*/field/*65.31*/.name),format.raw/*65.36*/("""" type="checkbox" """),_display_(/*65.56*/if(field.value() == "true")/*65.83*/ {_display_(Seq[Any](format.raw/*65.85*/("""checked""")))}),format.raw/*65.93*/(""">SSL
          </label>
        """)))}),format.raw/*67.10*/("""
        """),_display_(/*68.10*/input(f("port")) { (id, name, value, args) =>_display_(Seq[Any](format.raw/*68.56*/("""
          """),format.raw/*69.11*/("""<input type="number" id=""""),_display_(/*69.37*/id),format.raw/*69.39*/("""" name=""""),_display_(/*69.48*/name),format.raw/*69.52*/("""" value=""""),_display_(/*69.63*/value),format.raw/*69.68*/("""" placeholder="Port" class="span1">
        """)))}),format.raw/*70.10*/("""

        """),format.raw/*72.9*/("""<div class="control-group">
          <div class="controls">
            <button id="testConnection" type="button" class="btn" data-url=""""),_display_(/*74.79*/routes/*74.85*/.SettingsController.smtpTestConnection()),format.raw/*74.125*/("""">Test Connection</button>
          </div>
        </div>

        <button type="submit" class="btn btn-primary">Save</button>
        <a href=""""),_display_(/*79.19*/routes/*79.25*/.SettingsController.smtpReset()),format.raw/*79.56*/("""" class="btn">Reset</a>
        <button type="reset" class="btn">Cancel</button>
      """)))}),format.raw/*81.8*/("""
      """),format.raw/*82.7*/("""</p>
      </div>
    </div>
  </div>
""")))}))
      }
    }
  }

  // Gives the same result as apply, for callers that render through a render method with the form
  // as its argument.
  def render(f:Form[Setting.SmtpSettings]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // Exposes apply as a function value from form to HTML, so the template can be passed where a
  // function is expected. Inside the lambda, its parameter f hides this method's own name.
  def f:((Form[Setting.SmtpSettings]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  // Returns the singleton template object itself, typed as this.type, so callers can hold a
  // reference to the template without rendering it.
  def ref: this.type = this

}
