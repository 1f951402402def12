/*
 * Emits a single stylesheet link tag for a page head, taking one file path and turning it into a
 * link.
 */
package views.html.layout

import controllers._

object includeStyleSheet extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[String,play.twirl.api.HtmlFormat.Appendable] {

  def apply(cssFile: String):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

// The href comes from routes.Assets.at(cssFile), so cssFile is an asset path and the reverse route
// builds the URL.
Seq[Any](format.raw("""
  """),format.raw("""<link rel="stylesheet" media="screen" href=""""),_display_(routes.Assets.at(cssFile)),format.raw("""" />"""))}
    }
    
  }

  def render(cssFile:String): play.twirl.api.HtmlFormat.Appendable = apply(cssFile)

  def f:((String) => play.twirl.api.HtmlFormat.Appendable) = (cssFile) => apply(cssFile)

  def ref: this.type = this

}
