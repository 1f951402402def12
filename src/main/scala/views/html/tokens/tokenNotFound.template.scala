/*
 * Renders a fallback page inside the simple layout with a fixed heading. The page explains that
 * this URL activates a client, points to the configuration documentation and shows the incoming
 * request.
 */
package views.html.tokens

import play.twirl.api._

import play.mvc.Http

object tokenNotFound extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Http.RequestHeader,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The request header is printed through _display_, so its string form is HTML-escaped before it
   * is placed in the page.
   */
  def apply/*1.2*/(request: Http.RequestHeader):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

Seq(format.raw/*1.47*/("""

"""),_display_(/*4.2*/views/*4.7*/.html.layout.simple("Use this URL to activate your product.")/*4.68*/ {_display_(Seq(format.raw/*4.70*/("""

"""),format.raw/*6.1*/("""<p class="main-description">This URL is used to activate your JRebel or XRebel client.</p>
<p>For more information, please refer to <b><a href="http://docs.example/license-server/configuration/client-configuration.html" target="_blank">http://docs.example/license-server/configuration/client-configuration.html</a></b></p>

<p>Request: """),_display_(/*9.12*/request),format.raw/*9.19*/("""</p>

""")))}),format.raw/*11.2*/("""
"""))}
    }
  }

  // Delegates to apply; f below wraps apply as a function, and ref returns this object.
  def render(request:Http.RequestHeader): play.twirl.api.HtmlFormat.Appendable = apply(request)

  def f:((Http.RequestHeader) => play.twirl.api.HtmlFormat.Appendable) = (request) => apply(request)

  def ref: this.type = this

}
