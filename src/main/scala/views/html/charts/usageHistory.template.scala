/*
 * Renders the seats-in-use chart page for one product by wrapping its content in the shared main
 * layout. The layout gets a title built from the product name and a section constant, plus the
 * script and style asset names the chart needs. Inside the layout, a script block sets LS.chart to
 * a single series type and the data and CSV URLs from the reverse routes. A heading and the common
 * chart markup follow, fed from props and the series JSON.
 */
package views.html.charts
import play.twirl.api.TemplateMagic._

import play.twirl.api._
import play.api.templates.PlayMagic._
import com.fasterxml.jackson.databind.node.ObjectNode
import com.talnolio.ls.util.ChartConfigurationProps
import views.html.layout.main
object usageHistory extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[ChartConfigurationProps,ObjectNode,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * props supplies the product name, tokens, date range, interval and total-token id, and series
   * is the chart data passed through untouched to common.
   */
  def apply/*1.2*/(props: ChartConfigurationProps, series: ObjectNode):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


// The route URLs are written inside single-quoted script strings, so they must render as plain
// paths for LS.chart to read them.
Seq[Any](format.raw/*1.62*/("""

"""),_display_(/*3.2*/main(props.product +": " + com.talnolio.ls.Constants.SECTION_ANALYTICS_SEATS_IN_USE, "lib/flot/jquery.flot", "lib/flot/jquery.flot.time", "lib/flot/jquery.flot.navigate", "lib/flot/jquery.flot.tooltip", "lib/datepicker", "lib/jintervals-0.8", "lib/date.format", "chart")/*4.140*/ {_display_(Seq[Any](format.raw/*4.142*/("""
  """),format.raw/*5.3*/("""<script type="text/javascript">
    LS.chart = """),format.raw/*6.16*/("""{"""),format.raw/*6.17*/("""
      """),format.raw/*7.7*/("""types: ['seatsInUse'],
      dataUrl: '"""),_display_(/*8.18*/controllers/*8.29*/.routes.Charts.getSeatsInUseSeries()),format.raw/*8.65*/("""',
      csvUrl: '"""),_display_(/*9.17*/controllers/*9.28*/.routes.Charts.getSeatsInUseSeriesCSV()),format.raw/*9.67*/("""'
    """),format.raw/*10.5*/("""}"""),format.raw/*10.6*/(""";
  </script>
  <h2>"""),_display_(/*12.8*/props/*12.13*/.product),format.raw/*12.20*/(""": Seats in Use</h2>
  """),format.raw/*13.23*/("""
  """),_display_(/*14.4*/common(props.tokens, series, props.from, props.to, props.interval, props.totalToken.id, props.product)),format.raw/*14.104*/("""
""")))}),format.raw/*15.2*/("""
"""))
      }
    }
  }

  // Returns exactly what apply returns for the same arguments.
  def render(props:ChartConfigurationProps,series:ObjectNode): play.twirl.api.HtmlFormat.Appendable = apply(props,series)

  // Exposes apply as a two-argument function value, so the template can be passed where a function
  // is expected.
  def f:((ChartConfigurationProps,ObjectNode) => play.twirl.api.HtmlFormat.Appendable) = (props,series) => apply(props,series)

  def ref: this.type = this

}
