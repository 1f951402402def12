/*
 * Renders the page footer as HTML with no arguments, pulling three live values on every call: the
 * server clock, the string from Version.getVersion() and the details from
 * ActivationStore.loadAndValidate(). Both render and f only delegate to apply, so each render of
 * the footer triggers one activation load.
 */
package views.html.layout

import controllers._
import com.talnolio.ls.commons.{Version, ActivationStore}

object footer extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template0[play.twirl.api.HtmlFormat.Appendable] {

  def apply():play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

// The image title reads Calendar.getInstance() at render time, so every page shows when it was
// produced rather than a cached time.
Seq[Any](format.raw("""<div id="footer">
  <div class="container">
    <div class="row">
      <div class="span1"><img src=""""),_display_(routes.Assets.at("images/zero.png")),format.raw("""" title="server time: """),_display_(java.util.Calendar.getInstance().getTime()),format.raw(""""/></div>
      <div class="span3">
        <h2>About</h2>
        @ Acme Software Ltd 2009-2016 <br/>
        Example Street 1, Sampletown, 00000 Exampleland
      </div>
      <div class="span2">
        <h2>Support</h2>
        <a href="mailto:support@acme.example">support @ acme.example</a><br/>
        <a href="http://acme.example/forums/" target="_blank">Support forums</a><br/>
        <a href="http://manuals.acme.example/license-server/" target="_blank">Online manual</a>
      </div>
      <div class="span2">
        <h2>Version</h2>
        """),_display_(Version.getVersion()),format.raw("""
      """),format.raw("""</div>
      <div class="span3">
        """),_display_(play.twirl.api.TemplateMagic.defining(ActivationStore.loadAndValidate()) { activationData =>
        // Registration is judged by the email alone: null prints the unregistered text, and any
        // other value prints a mailto link with first name, last name and company, each inserted
        // through _display_ so HtmlFormat escapes it.
        _display_(Seq[Any](format.raw("""
          """),format.raw("""<h2>Licenses (<a href=""""),_display_(routes.Licenses.index()),format.raw("""">Manage</a>)</h2>
          """),_display_(if(activationData.getEmail() == null) {_display_(Seq[Any](format.raw("""
            """),format.raw("""Not registered yet
          """)))}else{_display_(Seq[Any](format.raw("""
            """),format.raw("""Registered to <a href="mailto:"""),_display_(activationData.getEmail()),format.raw("""">"""),_display_(activationData.getFirstName()),format.raw(""" """),_display_(activationData.getLastName()),format.raw("""</a> ("""),_display_(activationData.getCompany()),format.raw(""")
          """)))}),format.raw("""
        """)))}),format.raw("""
      """),format.raw("""</div>
    </div>
  </div>
</div>"""))}
    }
    
  }

  // Lets callers use this as a plain Template0; render and f just call apply.
  def render(): play.twirl.api.HtmlFormat.Appendable = apply()

  def f:(() => play.twirl.api.HtmlFormat.Appendable) = () => apply()

  def ref: this.type = this

}
