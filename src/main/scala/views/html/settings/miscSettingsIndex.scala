/*
 * Renders the miscellaneous settings page as HTML from a Play form over MiscSettingsDto, placed
 * inside the main layout for the misc-settings configuration section. The form posts to
 * SettingsController.miscSettingsSave. It shows the form's errors first, then four checkboxes and
 * a numeric average-redeploy-time input, then a Save button. Each checkbox is pre-checked only
 * when its field value is exactly the string "true". The redeploy-time input starts disabled
 * unless the DTO's override flag is set, and an inline script re-evaluates this whenever the
 * override checkbox changes.
 */
package views.html.settings

import play.twirl.api.TemplateMagic._
import play.core.j.PlayMagicForJava._

import com.talnolio.ls.Constants
import models.Setting.MiscSettingsDto
import views.html.helper
import views.html.layout.main
import views.html.utils.formErrors

/**
 * Singleton template taking exactly one argument, the settings form, and producing an
 * HtmlFormat.Appendable, so callers write miscSettingsIndex(form).
 */
object miscSettingsIndex extends _root_.play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,_root_.play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with _root_.play.twirl.api.Template1[play.data.Form[MiscSettingsDto],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Field keys passed to f(...) become the inputs' name attributes, so they must stay equal to the
   * form's binding keys or the posted values will not reach the DTO. The form must hold a DTO
   * value, because the disabled check further down reads it with get().
   */
  def apply/*1.2*/(f: play.data.Form[MiscSettingsDto]):play.twirl.api.HtmlFormat.Appendable = {
    // _display_ joins the sequence of raw markup and escaped values into one Appendable; values
    // inserted with _display_(field.value) are HTML-escaped, while format.raw text is not.
    _display_ {
/**
 * The tooltip text is reused as the title attribute on the override label, the override checkbox
 * and the number input. It is inserted raw inside title="...", so it must never contain a double
 * quote.
 */
def redeployTooltip: play.twirl.api.HtmlFormat.Appendable = {_display_(

Seq[Any](format.raw("""Enter the average time it takes to rebuild and redeploy the application manually. This value is used to calculcate the total time saved. Developers can override this value in the JRebel IDE plugin settings. When left unspecified, this value defaults to 146 seconds.""")))};
// An unchecked checkbox sends no value on submit, so an absent key is what marks a setting as off.
// The number input's id comes from field.id, which for the plain key averageRedeployTime equals
// that key, and the inline script finds the input by that literal id, so the two must match. For
// example, unticking the override box runs toggle(), which sets disabled to true, and a disabled
// input is left out of the submitted form. The script calls $, so a jQuery-compatible $ must be
// defined on the page.
Seq[Any](format.raw/*1.35*/("""

"""),format.raw("""
"""),format.raw/*4.1*/("""

"""),_display_(/*6.2*/main(Constants.SECTION_CONFIGURATION_MISC_SETTINGS, "settings")/*6.65*/ {_display_(Seq[Any](format.raw/*6.67*/("""
  """),format.raw/*7.3*/("""<div class="row">
    <div class="boxed span6">
      <div class="boxed-header">
        <h3>Miscellaneous Settings</h3>
      </div>
      
      """),_display_(/*12.8*/helper/*12.14*/.form(action = controllers.routes.SettingsController.miscSettingsSave())/*12.86*/ {_display_(Seq[Any](format.raw/*12.88*/("""

        """),_display_(/*14.10*/formErrors(f)),format.raw/*14.23*/("""
        
        """),_display_(/*16.10*/defining(f("forbidOfflineTokens"))/*16.44*/ { field => _display_(Seq[Any](format.raw/*16.54*/("""
          """),format.raw/*17.11*/("""<label class="checkbox" style="margin:7px;">
            <input name=""""),_display_(/*18.26*/field/*18.31*/.name),format.raw/*18.36*/("""" type="checkbox" """),_display_(/*18.54*/if(field.value == "true")/*18.79*/ {_display_(Seq[Any](format.raw/*18.81*/("""checked""")))}),format.raw/*18.89*/(""" """),format.raw/*18.90*/("""/>
              Forbid offline tokens for this server
          </label>
        """)))}),format.raw/*21.10*/("""

        """),_display_(/*23.10*/defining(f("allowUsageReporting"))/*23.44*/ { field => _display_(Seq[Any](format.raw/*23.54*/("""
        """),format.raw/*24.9*/("""<label class="checkbox" style="margin:7px;">
            <input name=""""),_display_(/*25.26*/field/*25.31*/.name),format.raw/*25.36*/("""" type="checkbox" """),_display_(/*25.54*/if(field.value == "true")/*25.79*/ {_display_(Seq[Any](format.raw/*25.81*/("""checked""")))}),format.raw/*25.89*/(""" """),format.raw/*25.90*/("""/>
            Report usage statistics
        </label>
        """)))}),format.raw/*28.10*/("""

        """),_display_(/*30.10*/defining(f("sendEmailWhenSeatsRunningOut"))/*30.53*/ { field => _display_(Seq[Any](format.raw/*30.63*/("""
        """),format.raw/*31.9*/("""<label class="checkbox" style="margin:7px;">
          <input name=""""),_display_(/*32.24*/field/*32.29*/.name),format.raw/*32.34*/("""" type="checkbox" """),_display_(/*32.52*/if(field.value == "true")/*32.77*/ {_display_(Seq[Any](format.raw/*32.79*/("""checked""")))}),format.raw/*32.87*/(""" """),format.raw/*32.88*/("""/>
          Notify administrator when running low on seats.
        </label>
        """)))}),format.raw/*35.10*/("""

        """),_display_(/*37.10*/defining(f("overrideAverageRedeployTime"))/*37.52*/ { field => _display_(Seq[Any](format.raw/*37.62*/("""
        """),format.raw/*38.9*/("""<label class="checkbox pull-left" style="margin:7px;" title=""""),_display_(/*38.71*/redeployTooltip),format.raw/*38.86*/("""">
          <input name=""""),_display_(/*39.24*/field/*39.29*/.name),format.raw/*39.34*/("""" type="checkbox" """),_display_(/*39.52*/if(field.value == "true")/*39.77*/ {_display_(Seq[Any](format.raw/*39.79*/("""checked""")))}),format.raw/*39.87*/(""" """),format.raw/*39.88*/("""onchange="toggle()" title=""""),_display_(/*39.116*/redeployTooltip),format.raw/*39.131*/(""""/>
          Specify the average redeploy time for your developers (in seconds)
        </label>
        """)))}),format.raw/*42.10*/("""

        """),_display_(/*44.10*/defining(f("averageRedeployTime"))/*44.44*/ { field => _display_(Seq[Any](format.raw/*44.54*/("""
          """),format.raw/*45.11*/("""<input type="number" id=""""),_display_(/*45.37*/field.id),format.raw/*45.50*/("""" name=""""),_display_(/*45.59*/field/*45.64*/.name),format.raw/*45.69*/("""" value=""""),_display_(/*45.80*/field/*45.85*/.value),format.raw/*45.91*/("""" min="1" class="span1" title=""""),_display_(/*45.124*/redeployTooltip),format.raw/*45.139*/(""""
          """),_display_(/*46.12*/if(!f.value().get().getOverrideAverageRedeployTime)/*46.63*/ {_display_(Seq[Any](format.raw("""disabled""")))}),format.raw/*48.12*/(""" """),format.raw/*48.13*/("""/>
        """)))}),format.raw("""
        """),format.raw/*49.9*/("""<script type="text/javascript">
          function toggle() """),format.raw/*50.29*/("""{"""),format.raw/*50.30*/("""
            """),format.raw/*51.13*/("""document.getElementById("averageRedeployTime").disabled = !$("[name = overrideAverageRedeployTime]").is(':checked');
          """),format.raw/*52.11*/("""}"""),format.raw/*52.12*/("""
        """),format.raw/*53.9*/("""</script>
        <br />

        <button type="submit" class="btn btn-primary">Save</button>
      """)))}),format.raw/*57.8*/("""
      
    """),format.raw/*59.5*/("""</div>
  </div>
""")))}),format.raw("""
"""))
    }
  }
  
  // render is the Template1 entry point and gives the same result as apply.
  def render(f:play.data.Form[MiscSettingsDto]): play.twirl.api.HtmlFormat.Appendable = apply(f)
  
  // Returns the template as a function from form to HTML, which lets it be passed around as a
  // value. The lambda's parameter f shadows this method's name.
  def f:(play.data.Form[MiscSettingsDto] => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)
  
  // Returns the singleton itself, typed as its own singleton type.
  def ref: this.type = this
}
