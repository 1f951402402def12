package views.html.layout

import play.twirl.api.Html

object simple extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[String,Html,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * A page with its title as the heading and no navigation, for requests that need no login
   * (unknown paths, errors).
   */
  def apply(title: String)(content: Html):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
Seq[Any](_display_(clear(title) {_display_(Seq[Any](format.raw("""
<div class="container simple">
  <h1>"""),_display_(title),format.raw("""</h1>
  """),_display_(content),format.raw("""
</div>
""")))}))}
  }

  def render(title:String,content:Html): play.twirl.api.HtmlFormat.Appendable = apply(title)(content)

  def f:((String) => (Html) => play.twirl.api.HtmlFormat.Appendable) = (title) => (content) => apply(title)(content)

  def ref: this.type = this

}
