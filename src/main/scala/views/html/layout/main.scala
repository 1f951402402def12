package views.html.layout

import play.mvc.Http.Context.Implicit._
import play.twirl.api.Html

object main extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template3[String,Array[String],Html,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The page of a logged-in user: navigation bar, the flash messages that the last action set
   * ("success", "error"), the side menu of the section if it has one, the content and the footer. The page's own
   * scripts (jsFiles) come after the content, so they find what its inline scripts put into LS.
   */
  def apply(section: String, jsFiles: String*)(content: Html):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

// Sections without a side menu (dashboard, licenses, ...) give the content the whole width.
val menu = submenu(section)

def flashMessage(key: String, alertClass: String) = {
  _display_(if(flash.containsKey(key)) {_display_(Seq[Any](format.raw("""
    <div class="alert """),_display_(alertClass),format.raw("""">"""),_display_(flash.get(key)),format.raw("""</div>""")))})
}

Seq[Any](_display_(clear(section) {_display_(Seq[Any](format.raw("""
"""),_display_(header(section)),format.raw("""
<div class="container" id="content">
  """),_display_(flashMessage("success", "alert-success")),_display_(flashMessage("error", "alert-error")),format.raw("""
  <div class="row">
    """),_display_(if(menu.body.trim.isEmpty) {format.raw("""<div class="span12">""")} else {_display_(Seq[Any](format.raw("""<div class="span3">"""),_display_(menu),format.raw("""</div>
    <div class="span9">""")))}),format.raw("""
"""),_display_(content),format.raw("""
    </div>
  </div>
</div>
"""),_display_(footer()),format.raw("""
"""),_display_(includeJavaScripts(jsFiles: _*)),format.raw("""
""")))}))}
    }
  }

  def render(section:String,jsFiles:Array[String],content:Html): play.twirl.api.HtmlFormat.Appendable = apply(section,jsFiles:_*)(content)

  def f:((String,Array[String]) => (Html) => play.twirl.api.HtmlFormat.Appendable) = (section,jsFiles) => (content) => apply(section,jsFiles:_*)(content)

  def ref: this.type = this

}
