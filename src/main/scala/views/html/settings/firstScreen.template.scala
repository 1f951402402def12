/*
 * Renders the failover settings page, taking no arguments and reading all of its state from static
 * FailoverManager calls at render time. Nothing is output unless failover is enabled. Otherwise
 * the main layout wraps one box, whose content is chosen by two checks: first whether this
 * instance has a failover, and failing that whether a primary address is set. Each branch offers
 * links to SettingsController actions that add, edit or remove the configuration. apply builds the
 * HTML, and render and f only forward to it.
 */
package views.html.settings

import com.talnolio.ls.Constants
import com.talnolio.ls.service.FailoverManager
import controllers.routes
import play.twirl.api.BaseScalaTemplate
import play.twirl.api.Format
import views.html.layout.main

object firstScreen extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template0[play.twirl.api.HtmlFormat.Appendable] {

  /**
   * FailoverManager is queried anew on every render, so the links show its state at that moment.
   * getFailoverAddress and getPrimaryAddress are each called twice, once for the href and once for
   * the link text.
   */
  def apply():play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


// The outer isFailoverEnabled check has no else branch, so when it is false the result holds only
// surrounding whitespace and the main layout is never rendered.
Seq[Any](format.raw/*1.1*/("""

"""),format.raw/*4.1*/("""
"""),_display_(if(FailoverManager.isFailoverEnabled())/*5.29*/ {_display_(Seq[Any](format.raw/*5.31*/("""
  """),_display_(main(Constants.SECTION_CONFIGURATION_FAILOVER, "failover")/*6.81*/ {_display_(Seq[Any](format.raw/*6.83*/("""
    """),format.raw/*7.5*/("""<div class="row">
      <div class="boxed span5">
        <div class="boxed-header">
          <h3>Failover Settings</h3>
        </div>
        """),_display_(if(FailoverManager.doIHaveFailover())/*12.34*/ {_display_(Seq[Any](format.raw/*12.36*/("""
          """),format.raw/*13.11*/("""Instance has a failover at <a href=""""),_display_(FailoverManager.getFailoverAddress()),format.raw/*13.97*/("""">"""),_display_(FailoverManager.getFailoverAddress()),format.raw/*13.151*/("""</a><br/>
          <a href=""""),_display_(routes.SettingsController.deleteMyFailover()),format.raw/*14.65*/("""" class="act act-danger">Remove failover configuration</a>
        """)))}/*15.11*/else/*15.16*/{_display_(Seq[Any](format.raw/*15.17*/("""
          """),_display_(if(FailoverManager.getPrimaryAddress() == null)/*16.37*/{_display_(Seq[Any](format.raw/*16.38*/("""
            """),format.raw/*17.13*/("""<p>License Server server can be configured as a failover to another <strong>primary</strong>  server.
              If the primary server goes down, JRebel automatically falls back to the failover server,
              so that developers won’t be affected.</p>
            Failover not currently configured.<br/>
            <a href=""""),_display_(routes.SettingsController.failoverEdit()),format.raw/*21.100*/("""" class="act act-primary">Configure this instance as a failover.</a>
          """)))}/*22.13*/else/*22.18*/{_display_(Seq[Any](format.raw/*22.19*/("""
            """),format.raw/*23.13*/("""Instance configured as a failover for <a href=""""),_display_(FailoverManager.getPrimaryAddress()),format.raw/*23.83*/("""">"""),_display_(FailoverManager.getPrimaryAddress()),format.raw/*23.137*/("""</a>.
            <br/>
            <br/>
            <a href=""""),_display_(routes.SettingsController.failoverEdit()),format.raw/*26.23*/("""" class="act act-primary">Edit Configuration</a> <a href=""""),_display_(routes.SettingsController.failoverConfigDelete()),format.raw/*26.108*/("""" class="act act-danger">Remove</a>
          """)))}),format.raw/*27.12*/("""
        """)))}),format.raw/*28.10*/("""
      """),format.raw/*29.7*/("""</div>
    </div>
  """)))}),format.raw/*31.4*/("""
""")))}))}
    }
  }

  def render(): play.twirl.api.HtmlFormat.Appendable = apply()

  // Returns a zero-argument function that calls apply again each time it runs.
  def f:(() => play.twirl.api.HtmlFormat.Appendable) = () => apply()

  def ref: this.type = this

}
