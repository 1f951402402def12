/*
 * Renders a hidden block holding a form that posts a token and one or more recipient addresses to
 * the token-sending action, along with a fixed message body. Two settings flags decide the output:
 * one hides the message text, and the other chooses between a Send button and a link to the SMTP
 * settings page.
 */
package views.html.tokens

import _root_.controllers.routes
import _root_.models.Setting._

object emailTemplate extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat)
                    with play.twirl.api.Template0[play.twirl.api.HtmlFormat.Appendable] {

    def apply(): play.twirl.api.HtmlFormat.Appendable = {
        import views.html.helper._
        _display_ {
/**
 * Puts bareInput.f in implicit scope as the field constructor for helper inputs built inside
 * apply.
 */
implicit def implicitField = FieldConstructor(views.html.utils.bareInput.f)

Seq[Any](format.raw("""

"""),format.raw("""
"""),format.raw("""

"""),format.raw("""<div id="sendTokenContent" style="display:none;">
"""),_display_(form(routes.AccessTokens.sendToken, 'class -> "flat", 'style -> "width: 400px;") {_display_(Seq[Any](format.raw("""
  """),format.raw("""<div class="alert alert-error hide"></div>
  <input type="hidden" name="token" value="[[token2]]"/>
  <input type="email" name="email" placeholder="Enter recipient(s) email address..." class="span4" required multiple/>
  <textarea name="content" class="span4" rows="6" required readonly="readonly" """),_display_(if(isUseZTMailService){_display_(Seq[Any](format.raw("""style="display:none"""")))}),format.raw(""">Hi!

Your activation Group URL is: [[token]].

Please activate your product using this token. Do not share this token with other users.

This email has been delivered from a send-only address. Please do not reply to this message. If you have any questions, please contact your License Server administrator at [[adminEmail]].

With regards,
Your Acme Software License Server.
  </textarea>
  """),_display_(if(isMailServiceConfigured) {_display_(Seq[Any](format.raw("""
    """),format.raw("""<button class="btn btn-primary" type="submit"><img src=""""),_display_(routes.Assets.at("images/preloader-white.gif")),format.raw("""" class="preloader" /> Send</button>
  """)))}else{_display_(Seq[Any](format.raw("""
    """),format.raw("""<span class="red">Mail Service not configured. Please head over to the 
    <a href='"""),_display_(routes.SettingsController.smtpIndex()),format.raw("""'>configuration page</a> for setup.</span> 
  """)))})))}),format.raw("""
"""),format.raw("""</div>"""))
        }
    }
    
    // render and f both just call apply, so every entry point yields the same markup.
    def render(): play.twirl.api.HtmlFormat.Appendable = apply()
    
    def f:(() => play.twirl.api.HtmlFormat.Appendable) = () => apply()
    
    def ref: this.type = this

}
