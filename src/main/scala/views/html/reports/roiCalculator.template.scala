/*
 * Renders a return-on-investment calculator page inside the main layout, which is opened with the
 * section constant and the "roi" key. A script block first sets LS globals: the price map plus
 * three fixed numbers, 0.95 for efficiency, 5 hours per day and 1200 hours per year. A form then
 * posts to Reports.save with inputs for developer count, hourly cost, currency, turnaround minutes
 * and restarts per hour, plus a hidden id. Next to the inputs, result placeholders with element
 * ids all start at 0. The two submit buttons share the name "button", so the posted value, save or
 * reset, tells the server which one was clicked.
 */
package views.html.reports

import scala.collection.JavaConversions._
import com.talnolio.ls.Constants
import controllers.routes
import play.data.Form
import play.twirl.api.TemplateMagic._
import views.html.helper
import views.html.layout.main

/**
 * Template2 fixes the parameter order: the form first, then the price map.
 */
object roiCalculator extends _root_.play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,_root_.play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with _root_.play.twirl.api.Template2[Form[models.RoiCalculator],java.util.Map[String, Double],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Each input takes its value from the matching field of f, so the page shows whatever values the
   * form was filled or bound with.
   */
  def apply/*1.2*/(f : Form[models.RoiCalculator], prices: java.util.Map[String, Double]):play.twirl.api.HtmlFormat.Appendable = {
    // The fragments are built in order into one Seq. format.raw pieces go out as written, while
    // values passed through _display_, such as each field value and the joined price string, are
    // HTML-escaped, even inside the script block. In the currency select, an option gets
    // selected="selected" only when the field value equals its code exactly. Scala's == returns
    // false for a null value, so an unset or unknown currency marks neither option, and the
    // browser then shows the first one, USD. redeploysPerHour has min="1", but every other number
    // input allows 0.
    _display_ {
      {


// The prices map becomes a JavaScript object literal by joining "currency:value" pairs. For
// example, USD -> 100.0 and EUR -> 90.0 render as {USD:100.0,EUR:90.0}, and an empty map renders
// {}. Keys are not quoted, so each currency key must be a valid JavaScript identifier. Calling map
// on a java.util.Map depends on the JavaConversions import.
Seq[Any](format.raw/*1.59*/("""

"""),format.raw/*50.2*/("""
"""),_display_(/*51.2*/main(Constants.SECTION_ANALYTICS_ROI, "roi")/*51.46*/ {_display_(Seq[Any](format.raw/*51.48*/("""
  """),format.raw/*52.3*/("""<script>
    LS.jrebelPrices = 
      """),_display_(/*54.8*/prices/*54.14*/.map{ case(currency, value) => currency +":" + value}.mkString("{", ",", "}")),format.raw/*54.91*/("""
    """),format.raw/*55.5*/(""";
    LS.developerEfficiency = 0.95;
    LS.work_hours_per_day= 5;
    LS.work_hours_per_year= 1200;
  </script>
  <div id="roiParams" class="form-horizontal span6">
    <legend>Calculate JRebel ROI</legend>
    """),_display_(/*61.6*/helper/*61.12*/.form(action = routes.Reports.save())/*61.49*/ {_display_(Seq[Any](format.raw/*61.51*/("""
      """),format.raw("""<div class="control-group">
        <label class="control-label" for="devCount">Number of developers:</label>
        <div class="controls">
          <div class="pull-right result">
            <div class="big">
              <strong id="minutesSavedPerDayPerDevel">0</strong> mins
            </div>
            <div>per developer per day</div>
          </div>
          """),_display_(defining(f("devCount")) { field =>_display_(Seq[Any](format.raw("""
            """),format.raw("""<input class="input-mini" type="number" min="0" id="devCount" name="devCount" value=""""),_display_(field.value),format.raw("""">
          """)))}),format.raw("""
        """),format.raw("""</div>
      </div>
  
      <div class="control-group ">
        <label class="control-label" for="hourlyWage">Developer hourly cost:</label>
        <div class="controls">
          <div class="pull-right result">
            <div class="big">
              <strong id="weeksSavedPerYear">0</strong> weeks
            </div>
            <div>of development time per year</div>
          </div>
          """),_display_(defining(f("hourlyWage")) { field =>_display_(Seq[Any](format.raw("""
            """),format.raw("""<input class="input-mini" type="number" step="any" min="0" id="hourlyWage" name="hourlyWage" value=""""),_display_(field.value),format.raw("""">
          """)))}),format.raw("""
          """),_display_(defining(f("currency")) { field =>_display_(Seq[Any](format.raw("""
            """),format.raw("""<select id="currencySelect" class="input-small" name="currency">
              <option value="USD" """),_display_(if(field.value == "USD") {_display_(Seq[Any](format.raw("""selected="selected"""")))}),format.raw(""">USD</option>
              <option value="EUR" """),_display_(if(field.value == "EUR") {_display_(Seq[Any](format.raw("""selected="selected"""")))}),format.raw(""">EUR</option>
            </select>
          """)))}),format.raw("""
        """),format.raw("""</div>
      </div>
      <div class="control-group ">
        <label class="control-label" for="redeployTime">Average turnaround time: 
          <a href="#" class="help" rel="popover" data-content="Turnaround Time includes the redeployment of an application, a container restart, and restarting any needed desktop apps - basically the time you spend waiting for anything to reconfigure or restart." data-original-title="Average turnaround time"><i class="icon-question-sign" ></i></a>
        </label>
        <div class="controls">
          <div class="pull-right result">
            <div class="big">
              <strong id="moneySavedPerYear">0</strong> <span id="currency"></span>
            </div>
            <div>in reduced waste</div>
          </div>
          """),_display_(defining(f("redeployTime")) { field =>_display_(Seq[Any](format.raw("""
            """),format.raw("""<input class="input-mini" type="number" step="any" min="0" id="redeployTime" name="redeployTime" value=""""),_display_(field.value),format.raw("""">
          """)))}),format.raw("""
          """),format.raw("""<span class="help-inline">minutes</span>
        </div>
      </div>
      <div class="control-group ">
        <label class="control-label" for="redeploysPerHour">Average amount of app restarts/hour:</label>
        <div class="controls">
          <div class="pull-right result green">
            <div>JRebel pays for itself in</div>
            <div class="big">
              <strong id="payoffTimeInDays">0</strong> day(s)
            </div>
          </div>
          """),_display_(defining(f("redeploysPerHour")) { field =>_display_(Seq[Any](format.raw("""
            """),format.raw("""<input class="input-mini" type="number" step="any" min="1" id="redeploysPerHour" name="redeploysPerHour" value=""""),_display_(field.value),format.raw("""">
          """)))}),format.raw("""
        """),format.raw("""</div>
      </div>
      """),_display_(defining(f("id")) { field =>_display_(Seq[Any](format.raw("""
        """),format.raw("""<input type="hidden" name="id" value=""""),_display_(field.value),format.raw(""""/>
      """)))}),format.raw("""
      """),format.raw("""<button class="btn btn-primary" name="button" value="save">Save settings</button>
      <button class="btn" name="button" value="reset">Reset</button>
    """)))}),format.raw("""
  """),format.raw("""</div>
""")))}))}
  }
  }

  // This is the Template2 entry point and forwards both arguments to apply unchanged.
  def render(f:Form[models.RoiCalculator],prices:java.util.Map[String, Double]): play.twirl.api.HtmlFormat.Appendable = apply(f,prices)

  // Inside the lambda, the parameter f shadows this method.
  def f:((Form[models.RoiCalculator],java.util.Map[String, Double]) => play.twirl.api.HtmlFormat.Appendable) = (f,prices) => apply(f,prices)

  // Returns the template object itself.
  def ref: this.type = this

}
