/*
 * Renders one HTML script tag per JavaScript name passed in, each pointing at the asset route
 * under javascripts/. In production each name gets a .min suffix before .js, except names
 * containing "flot" or "colorhelper", which always load the plain file. Callers pass names as
 * varargs to apply, or as an array through render or f.
 */
package views.html.layout

import controllers._
import play.Play

object includeJavaScripts extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Array[String],play.twirl.api.HtmlFormat.Appendable] {

  def apply(jsFiles: String*):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

// suffix of the minified script variant, used only in production
def minified = {{
  // Re-evaluated on every use, so "app" gives javascripts/app.min.js in production and
  // javascripts/app.js otherwise.
  if(Play.isProd) ".min" else ""
}}

Seq[Any](format.raw("""

"""),format.raw("""
    
"""),_display_(jsFiles.map { jsFile =>_display_(Seq[Any](format.raw("""
    """),_display_(if(List("flot","colorhelper").exists(jsFile.contains) ) {_display_(Seq[Any](format.raw("""
      """),format.raw("""<script src=""""),_display_(routes.Assets.at("javascripts/" + jsFile+ ".js")),format.raw("""" type="text/javascript"></script>
    """)))}else{_display_(Seq[Any](format.raw("""
      """),format.raw("""<script src=""""),_display_(routes.Assets.at("javascripts/" + jsFile + minified + ".js")),format.raw("""" type="text/javascript"></script>
    """)))}),format.raw("""
""")))}),format.raw("""
"""))}
    }
    
  }

  // The array is spread into the varargs apply; an empty array renders no script tags.
  def render(jsFiles:Array[String]): play.twirl.api.HtmlFormat.Appendable = apply(jsFiles:_*)

  // Offers the same rendering as a function value, spreading the array into apply just as render
  // does.
  def f:((Array[String]) => play.twirl.api.HtmlFormat.Appendable) = (jsFiles) => apply(jsFiles:_*)

  def ref: this.type = this

}
