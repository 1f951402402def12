package views.html.layout

import play.twirl.api.Html

object clear extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[String,Html,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The bare page that the other layouts fill: title, the stylesheet (it imports the libraries'),
   * and the common scripts (jQuery, Bootstrap and main, which defines LS and LS.routes before the
   * body's inline scripts run). Used as it is by the pages shown before login (login, activation).
   */
  def apply(title: String)(content: Html):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
Seq[Any](format.raw("""<!DOCTYPE html>
<html>
<head>
  <meta charset="utf-8">
  <title>"""),_display_(title),format.raw(""" | License Server</title>
  """),_display_(includeStyleSheet("stylesheets/main.css")),format.raw("""
  """),_display_(includeJavaScripts("lib/jquery", "lib/bootstrap", "main")),format.raw("""
</head>
<body>
"""),_display_(content),format.raw("""
</body>
</html>
"""))}
  }

  def render(title:String,content:Html): play.twirl.api.HtmlFormat.Appendable = apply(title)(content)

  def f:((String) => (Html) => play.twirl.api.HtmlFormat.Appendable) = (title) => (content) => apply(title)(content)

  def ref: this.type = this

}
