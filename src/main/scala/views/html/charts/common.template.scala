/*
 * Renders the shared body of a chart tab. It starts with an inline script that hands the series
 * JSON and the date range to the page's LS.chart object. It then lays out the date-range label,
 * interval selector, per-token legend, chart container and CSV button. The caller's page must
 * already define LS.chart, with its types array, because the script writes into that object rather
 * than creating it. The render and f members delegate to apply, so each entry point yields the
 * same markup.
 */
package views.html.charts

import com.talnolio.ls.util.DateUtil
import java.text.SimpleDateFormat
import java.util.Locale
import com.fasterxml.jackson.databind.node.ObjectNode
import java.util.Date
import java.lang.Long
import models.Product
import models.AccessToken
import scala.collection.JavaConversions._

/**
 * Template7 fixes the seven argument types in order, and the parameter lists of apply, render and
 * f must match them exactly. This includes totalTokenId, which is java.lang.Long because the
 * import shadows Scala's Long.
 */
object common extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template7[java.util.List[AccessToken],ObjectNode,Date,Date,Int,Long,Product,play.twirl.api.HtmlFormat.Appendable] {

  /**
 * reusable code for charts tab.
 *
 * @param tokens activity tokens belonging to the selected product.
 * @param series time series.
 * @param from start date for the time series.
 * @param to end date for the time series.
 * @param interval granularity of the time ticks.
      */
  def apply/*11.2*/(tokens: java.util.List[AccessToken], series: ObjectNode, from: Date, to: Date, interval: Int, totalTokenId: Long, product: Product):play.twirl.api.HtmlFormat.Appendable = {
    // The fragments are joined into one HTML value. Strings and numbers passed through _display_
    // are HTML-escaped, but series is wrapped in Html so its JSON text lands in the script
    // unescaped. from.getTime is written as epoch milliseconds, for example 86400000 for a Date
    // one day past the epoch.
    _display_ {


// seriesData is reset to an empty object on every render, then the series is stored under the
// first entry of LS.chart.types; a page with types ['timeSaved'] gets seriesData.timeSaved. The
// label formats both ends with Locale.US, so month names stay English whatever the server locale.
// The Day option is preselected whatever interval was passed, and the for over the Java token list
// relies on the JavaConversions import.
Seq[Any](format.raw/*18.2*/("""

"""),format.raw/*20.1*/("""
"""),format.raw("""<script type="text/javascript">
  LS.chart.seriesData = """),format.raw/*22.25*/("""{"""),format.raw/*22.26*/("""}"""),format.raw/*22.27*/(""";
  // fill tha javascipt object with charts data  
  LS.chart.seriesData[LS.chart.types[0]] = """),_display_(/*24.45*/play.twirl.api.Html(series.toString)),format.raw/*24.61*/(""";
  LS.chart.seriesConf = """),format.raw/*25.25*/("""{"""),format.raw/*25.26*/("""
    """),format.raw/*26.5*/("""from: """),_display_(/*26.11*/from.getTime),format.raw/*26.25*/(""",
    fromTXT: """"),_display_(/*27.16*/DateUtil.toString(from)),format.raw/*27.40*/("""",
    to: """),_display_(/*28.9*/to.getTime),format.raw/*28.21*/(""",
    toTXT: """"),_display_(/*29.14*/DateUtil.toString(to)),format.raw/*29.36*/("""",
    interval: """),_display_(/*30.16*/interval),format.raw/*30.26*/(""",
    totalTokenId: """),_display_(/*31.19*/totalTokenId),format.raw/*31.32*/("""
  """),format.raw/*32.3*/("""}"""),format.raw/*32.4*/(""";
</script>
<div class="boxed">
  <div class="pull-right">
    <div id="date-range">
      <div id="date-range-field">
        <span>"""),_display_(/*38.16*/new SimpleDateFormat("d MMMMM, yyyy", Locale.US).format(from) + " - " + new SimpleDateFormat("d MMMMM, yyyy", Locale.US).format(to)),format.raw/*38.146*/("""</span>
      </div>
      <div id="datepicker-calendar" style="display: none;"></div>
    </div>
    <select id="interval" style="margin: 10px 0">
      <option value="11">Hour</option>
      <option value="5" selected>Day</option>
      <option value="2">Month</option>
      <option value="1">Year</option>
    </select>
    <ul id="legend">
      """),_display_(/*49.8*/for(token <- tokens) yield /*49.28*/ {_display_(Seq[Any](format.raw/*49.30*/("""
        """),format.raw/*50.9*/("""<li id="token-"""),_display_(/*50.24*/token.id),format.raw/*50.34*/("""" data-id=""""),_display_(/*50.46*/token.id),format.raw/*50.56*/("""" title=""""),_display_(/*50.66*/token/*50.72*/.getName()),format.raw/*50.82*/("""">
          <div class="legend-color" style="background: lightgrey"></div>
          """),_display_(/*52.12*/token/*52.18*/.getNameForCharts()),format.raw/*52.37*/("""
        """),format.raw/*53.9*/("""</li>
      """)))}),format.raw/*54.8*/("""
    """),format.raw/*55.5*/("""</ul>
  </div>
  <div id="boxWithData">
    <div id="chart" style="height: 300px;"></div>
  </div>
  <span class="underChartRow">
    <i class="bottom-arrow icon-share-alt"></i>
    <button class="act act-primary" id="downloadCsv">Download as CSV</button>
  </span>
</div>"""))
    }
  }

  // Returns the same markup as apply with the arguments unchanged, serving as the entry point
  // reached through the Template7 interface.
  def render(tokens:java.util.List[AccessToken],series:ObjectNode,from:Date,to:Date,interval:Int,totalTokenId:Long,product:Product): play.twirl.api.HtmlFormat.Appendable = apply(tokens,series,from,to,interval,totalTokenId,product)

  // Exposes apply as a function value, so the template can be passed wherever a seven-argument
  // function is expected.
  def f:((java.util.List[AccessToken],ObjectNode,Date,Date,Int,Long,Product) => play.twirl.api.HtmlFormat.Appendable) = (tokens,series,from,to,interval,totalTokenId,product) => apply(tokens,series,from,to,interval,totalTokenId,product)

  def ref: this.type = this

}
