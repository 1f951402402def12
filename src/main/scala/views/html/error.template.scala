/*
 * Renders the failure page from a request and a Throwable: apply puts the request and the
 * throwable's getMessage into layout.simple, so the page shows that message and no stack trace.
 * render and f forward to apply unchanged.
 */
package views.html

import play.twirl.api._

import play.mvc.Http

object error extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[Http.RequestHeader,Throwable,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The page of a request that failed (status 500), inside the simple layout: the request and the
   * error's message, both HTML-escaped.
   */
  def apply/*1.2*/(request: Http.RequestHeader, t: Throwable):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

Seq(format.raw/*1.45*/("""

"""),_display_(/*3.2*/views/*3.7*/.html.layout.simple("Something went wrong")/*3.44*/ {_display_(Seq(format.raw/*3.46*/("""

"""),format.raw/*5.1*/("""<p class="main-description">The License Server could not handle this request.</p>
<p>Request: """),_display_(/*6.14*/request),format.raw/*6.21*/("""</p>
<p>Error: """),_display_(/*7.12*/t/*7.13*/.getMessage),format.raw/*7.24*/("""</p>

""")))}),format.raw/*9.2*/("""
"""))}
    }
  }

  // The two-argument form that the Template2 interface calls; it returns exactly what apply
  // returns.
  def render(request:Http.RequestHeader,t:Throwable): play.twirl.api.HtmlFormat.Appendable = apply(request,t)

  def f:((Http.RequestHeader,Throwable) => play.twirl.api.HtmlFormat.Appendable) = (request,t) => apply(request,t)

  def ref: this.type = this

}
