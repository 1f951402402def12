package views.html.utils

import play.twirl.api.Html

object confirmLink extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template5[String,String,Symbol,Html,Html,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * A link that asks first and then sends method to href (the page script does both, from
   * data-confirm and data-method). The message may hold HTML; attrs go into the tag as they are,
   * content is the link's body.
   */
  def apply(href: String, message: String, method: Symbol)(attrs: Html)(content: Html):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
Seq[Any](format.raw("""<a href=""""),_display_(href),format.raw("""" data-confirm=""""),_display_(message),format.raw("""" data-method=""""),_display_(method.name),format.raw("""" """),_display_(attrs),format.raw(""">"""),_display_(content),format.raw("""</a>"""))}
  }

  def render(href:String,message:String,method:Symbol,attrs:Html,content:Html): play.twirl.api.HtmlFormat.Appendable = apply(href,message,method)(attrs)(content)

  def f:((String,String,Symbol) => (Html) => (Html) => play.twirl.api.HtmlFormat.Appendable) = (href,message,method) => (attrs) => (content) => apply(href,message,method)(attrs)(content)

  def ref: this.type = this

}
