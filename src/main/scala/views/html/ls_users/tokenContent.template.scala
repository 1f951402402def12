/*
 * Renders the API key fragment that settings places inside its tokenContent box: a text input
 * holding the user's token and an Invalidate button with id invalidateKey. The button has no
 * handler in this markup.
 */
package views.html.ls_users

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import models._

object tokenContent extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[LicenseServerUser,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Display the token content interface
   */
  def apply/*230.2*/(user:LicenseServerUser):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


// The token passes through _display_, so it is HTML-escaped inside the value attribute.
Seq[Any](format.raw/*232.19*/("""
"""),format.raw("""
"""),format.raw/*235.5*/("""<input type="text" name="apiKey" value=""""),_display_(/*235.46*/user/*235.50*/.getToken),format.raw/*235.59*/("""" class="input-xlarge" style="margin-bottom: 0">

<button type="button" id="invalidateKey" class="btn btn-primary">Invalidate</button>
"""))
      }
    }
  }

  // Same result as apply for the same user.
  def render(user:LicenseServerUser): play.twirl.api.HtmlFormat.Appendable = apply(user)

  // Exposes apply as a one-argument function value.
  def f:((LicenseServerUser) => play.twirl.api.HtmlFormat.Appendable) = (user) => apply(user)

  // Returns this singleton template itself.
  def ref: this.type = this

}
