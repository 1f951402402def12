/*
 * Builds the Time Saved analytics page by wrapping the shared chart body in the main layout. It
 * first defines LS.chart with the timeSaved type and the JSON and CSV endpoint URLs. It then
 * passes the configuration props and the series on to common.
 */
package views.html.charts

import controllers.routes
import com.talnolio.ls.util.ChartConfigurationProps
import com.fasterxml.jackson.databind.node.ObjectNode
import views.html.layout.main

object timeSaved extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[ChartConfigurationProps,ObjectNode,play.twirl.api.HtmlFormat.Appendable] {

  /**
 * Time Saved chart tab.
      */
  def apply/*6.2*/(props: ChartConfigurationProps, series: ObjectNode):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {


// The title is the product followed by the time-saved section constant, and the remaining strings
// name the scripts the layout loads. This script must come before common's, since common writes
// LS.chart.seriesData and reads LS.chart.types[0]; with types ['timeSaved'] the series ends up in
// LS.chart.seriesData.timeSaved. The id of props.totalToken becomes common's totalTokenId
// argument.
Seq[Any](format.raw/*9.3*/("""

"""),_display_(/*11.2*/main(props.product +": "+ com.talnolio.ls.Constants.SECTION_ANALYTICS_TIME_SAVED, "lib/flot/jquery.flot", "lib/flot/jquery.flot.time", "lib/flot/jquery.flot.navigate", "lib/flot/jquery.flot.tooltip", "lib/datepicker", "lib/jintervals-0.8", "lib/date.format", "chart")/*12.162*/ {_display_(Seq[Any](format.raw/*12.164*/("""
  """),format.raw/*13.3*/("""<script type="text/javascript">
    LS.chart = """),format.raw/*14.16*/("""{"""),format.raw/*14.17*/("""
      """),format.raw/*15.7*/("""types: ['timeSaved'],
      dataUrl: '"""),_display_(/*16.18*/routes/*16.24*/.Charts.getTimeSavedSeries()),format.raw/*16.52*/("""',
      csvUrl: '"""),_display_(/*17.17*/routes/*17.23*/.Charts.getTimeSavedSeriesCSV()),format.raw/*17.54*/("""'
    """),format.raw/*18.5*/("""}"""),format.raw/*18.6*/(""";
  </script>
  <h2>"""),_display_(/*20.8*/props/*20.14*/.product),format.raw/*20.22*/(""": Time Saved</h2>
  """),format.raw/*21.3*/("""
  """),_display_(/*22.4*/common(props.tokens, series, props.from, props.to, props.interval, props.totalToken.id, props.product)),format.raw/*22.106*/("""
""")))}))}
  }

  // Delegates to apply; with f it lets callers use the page through the Template2 interface or as
  // a two-argument function.
  def render(props:ChartConfigurationProps,series:ObjectNode): play.twirl.api.HtmlFormat.Appendable = apply(props,series)

  def f:((ChartConfigurationProps,ObjectNode) => play.twirl.api.HtmlFormat.Appendable) = (props,series) => apply(props,series)

  def ref: this.type = this

}
