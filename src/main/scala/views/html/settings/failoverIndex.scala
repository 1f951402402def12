/*
 * Renders the failover settings form inside the main layout, but only while FailoverManager
 * reports failover as enabled; otherwise the output is empty and not even the layout appears. The
 * form posts to failoverSave, shows the form's errors, then text fields for url and token. It also
 * has a test-connection button that carries its endpoint in data-url, plus a cancel link back to
 * failoverIndex. Field markup for the inputs comes from the implicit FieldConstructor declared at
 * the top of apply's body.
 */
package views.html.settings

import _root_.com.talnolio.ls.Constants
import _root_.com.talnolio.ls.service.FailoverManager
import controllers._
import models.Setting.FailoverSettings
import play.core.j.PlayMagicForJava._
import play.data.Form
import views.html.helper.FieldConstructor
import views.html.helper.form
import views.html.helper.inputText
import views.html.layout.main
import views.html.utils.bootstrapInput
import views.html.utils.formErrors

object failoverIndex extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[play.data.Form[FailoverSettings],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Inside apply the parameter f shadows the member method f declared below, so f("url") and
   * f("token") look up fields of the bound form, not the function value.
   */
  def apply/*2.2*/(f: Form[FailoverSettings]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {
// field constructor picked up by the inputText helpers below
implicit def implicitField: FieldConstructor = { FieldConstructor(bootstrapInput.f) }

// The implicit FieldConstructor above is in scope for this whole body, so each inputText call
// wraps its field with bootstrapInput. The test-connection button has type button, so clicking it
// does not submit the form; only the Save button posts to failoverSave.
Seq[Any](format.raw/*2.37*/("""

"""),format.raw/*4.1*/("""
"""),format.raw/*5.1*/("""

"""),_display_(/*7.2*/if(FailoverManager.isFailoverEnabled())/*7.41*/ {_display_(Seq[Any](format.raw/*7.43*/("""
  """),_display_(/*8.4*/main(Constants.SECTION_CONFIGURATION_FAILOVER, "failover")/*8.62*/ {_display_(Seq[Any](format.raw/*8.64*/("""
    """),format.raw/*9.5*/("""<div class="row">
      <div class="boxed span5">
        <div class="boxed-header">
          <h3>Failover Settings</h3>
        </div>
        """),_display_(/*14.10*/form(routes.SettingsController.failoverSave(), 'class -> "toggleable")/*14.81*/ {_display_(Seq[Any](format.raw/*14.83*/("""
          """),_display_(/*15.12*/formErrors(f)),format.raw/*15.25*/("""

          """),_display_(/*17.12*/inputText(f("url"),  'placeholder -> "Primary URL", 'class -> "span4")),format.raw/*17.82*/("""
          """),_display_(/*18.12*/inputText(f("token"),  'placeholder -> "API Key of Primary", 'class -> "span4")),format.raw/*18.91*/("""

          """),format.raw/*20.11*/("""<div class="control-group ">
            <div class="controls">
              <button type="button" id="testConnection" class="btn" data-url=""""),_display_(/*22.79*/routes/*22.85*/.SettingsController.failoverTestConnection()),format.raw/*22.129*/("""">Test connection</button>
            </div>
          </div>

          <button type="submit" class="btn btn-primary">Save</button>
          <a href=""""),_display_(/*27.21*/routes/*27.27*/.SettingsController.failoverIndex()),format.raw/*27.62*/("""" class="btn">Cancel</a>
        """)))}),format.raw/*28.10*/("""
      """),format.raw/*29.7*/("""</div>
    </div>
  """)))}),format.raw/*31.4*/("""
""")))}))
      }
    }
  }

  // render and f both forward to apply, so the failover check and the form markup are the same
  // whichever entry point a caller uses.
  def render(f:Form[FailoverSettings]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  def f:((Form[FailoverSettings]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  def ref: this.type = this

}
