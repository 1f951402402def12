/*
 * Renders the not-found page: apply puts a short notice and the request into layout.simple. render
 * and f only forward to apply, so a caller gets the same page whichever entry it uses.
 */
package views.html

import play.twirl.api._

import play.mvc.Http

object actionNotFound extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Http.RequestHeader,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The page of a path that nothing answers (status 404), inside the simple layout; the request is
   * HTML-escaped.
   */
  def apply/*1.2*/(request: Http.RequestHeader):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

Seq(format.raw/*1.31*/("""

"""),_display_(/*3.2*/views/*3.7*/.html.layout.simple("Page not found")/*3.38*/ {_display_(Seq(format.raw/*3.40*/("""

"""),format.raw/*5.1*/("""<p class="main-description">There is no page at this address.</p>
<p>Request: """),_display_(/*6.14*/request),format.raw/*6.21*/("""</p>

""")))}),format.raw/*8.2*/("""
"""))}
    }
  }

  // Gives exactly what apply gives; this is the one-argument form that the Template1 interface
  // calls.
  def render(request:Http.RequestHeader): play.twirl.api.HtmlFormat.Appendable = apply(request)

  def f:((Http.RequestHeader) => play.twirl.api.HtmlFormat.Appendable) = (request) => apply(request)

  def ref: this.type = this

}
