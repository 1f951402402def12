/*
 * Renders the offline activation page, whose form posts to `routes.Activation.activateOffline`.
 * Numbered instructions link to an external registration page whose query carries
 * `Version.getVersion()`. The user pastes the key from there into a textarea bound to `code`.
 * Errors, a submit button and a Cancel link back to `routes.Activation.index` follow, and field
 * markup again comes from an implicit `bootstrapInput.f` constructor.
 */
package views.html.activation

import views.html._
import views.html.helper._
import utils.bootstrapInput
import play.core.j.PlayMagicForJava._
import com.talnolio.ls.commons.Version
import controllers.Activation.OfflineForm
import controllers.routes
import play.data.Form
import play.twirl.api.TemplateMagic

object offline extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[OfflineForm],play.twirl.api.HtmlFormat.Appendable] {

  def apply/*1.2*/(f: Form[OfflineForm]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

/**
 * Makes `textarea` wrap its field with `bootstrapInput.f`'s markup.
 */
implicit def implicitField = helper.FieldConstructor(bootstrapInput.f);

// `TemplateMagic.defining` computes the URL once and binds it to `url`, so the href and the
// visible link text always match. Options such as `'_label` are read by the textarea helper for
// its label, while `'rows`, `'class` and `'spellcheck` become HTML attributes.
Seq[Any](format.raw/*1.24*/("""
"""),format.raw("""
"""),format.raw/*8.2*/("""

"""),_display_(/*10.2*/layout/*10.8*/.clear("Offline activation")/*10.36*/ {_display_(Seq[Any](format.raw/*10.38*/("""
  """),_display_(/*11.4*/helper/*11.10*/.form(routes.Activation.activateOffline, 'class -> "boxed")/*11.70*/ {_display_(Seq[Any](format.raw/*11.72*/("""
    """),format.raw/*13.5*/("""<div class="boxed-header">
      <h3>Offline Activation</h3>
    </div>
    """),_display_(/*16.6*/TemplateMagic.defining("http://vendor.example/software/license-server/license-server-activation/?version=" + Version.getVersion()) { url =>_display_(Seq[Any](format.raw/*16.41*/("""
    """),format.raw/*17.5*/("""<p>
      1. Fill out the form at <a href=""""),_display_(/*18.41*/url),format.raw/*18.44*/("""" id="offlineReg" target="_blank">"""),_display_(/*18.79*/url),format.raw/*18.82*/("""</a> .<br />
      2. Submit the form and copy the received activation key.<br />
	  3. Paste the activation key onto the current form.
    </p>
    """)))}),format.raw/*22.6*/("""
    """),_display_(/*23.6*/utils/*23.12*/.formErrors(f)),format.raw/*23.26*/("""
    """),_display_(/*24.6*/textarea(f("code"), '_label -> "Activation code", 'rows -> "10", 'class -> "input-xlarge", 'spellcheck -> "false")),format.raw/*24.117*/("""

    """),format.raw/*26.5*/("""<div class="controls">
      <button type="submit" class="btn btn-primary">Activate</button>
      <a href=""""),_display_(/*28.17*/routes/*28.23*/.Activation.index),format.raw/*28.39*/("""" class="btn">Cancel</a>
    </div>
  """)))}),format.raw/*30.4*/("""
""")))}))
      }
    }
  }

  // `Template1` entry point; delegates to `apply`.
  def render(f:Form[OfflineForm]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // Function-valued view of the template, equal to calling `apply`.
  def f:((Form[OfflineForm]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  // Returns this singleton typed as itself.
  def ref: this.type = this

}
