/*
 * Renders the login page as HTML from a login form, inside the clear layout titled "Login", with a
 * form that posts to routes.Application.authenticate. The page shows the form's errors, a domain
 * select only when LdapController.showLdap is true, email and password inputs, and a remember-me
 * checkbox. apply builds the markup, and render and f both delegate to it.
 */
package views.html

import play.core.j.PlayMagicForJava._
import play.twirl.api.TemplateMagic._

import scala.collection.JavaConversions._

import controllers.{Application, LdapController, routes}

import models.LdapDomain

import play.data.Form;

import views.html.helper._
import views.html.layout.clear
import views.html.utils.{bootstrapInput, formErrors}
/**
 * Template1 fixes the single argument to a Form of Application.Login and the output to HTML.
 */
object login extends _root_.play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,_root_.play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with _root_.play.twirl.api.Template1[Form[Application.Login],play.twirl.api.HtmlFormat.Appendable] {

  /*main page for login*/
  def apply/*3.23*/(f: Form[Application.Login]):play.twirl.api.HtmlFormat.Appendable = {
    // _display_ joins the raw strings and escaped values below into one HTML value.
    _display_ {
      {




      // The select and input helpers pick up this implicit, so each field gets its markup from
      // bootstrapInput.f.
      implicit def /*9.13*/implicitField/*9.26*/ = {{ FieldConstructor(bootstrapInput.f) }};
// The domain options map each LdapDomain id string to its name, so ids with the same string
// collapse into one entry. The password input always writes value="", so a submitted password is
// never echoed back. The checkbox is checked only when field.value counts as true under
// TemplateMagic's Option conversion.
Seq[Any](format.raw/*1.40*/("""

"""),format.raw("""
"""),format.raw/*7.2*/("""

"""),_display_(/*9.29*/clear("Login")/*9.43*/ {_display_(Seq[Any](format.raw/*9.45*/("""
  """),_display_(/*10.4*/form(routes.Application.authenticate, 'class -> "boxed")/*10.61*/ {_display_(Seq[Any](format.raw/*10.63*/("""
    """),format.raw/*11.5*/("""<div class="boxed-header">
      <h3>Login</h3>
    </div>

    """),_display_(/*15.6*/formErrors(f)),format.raw/*15.19*/("""

    """),_display_(/*17.6*/if(LdapController.showLdap)/*17.33*/ {_display_(Seq[Any](format.raw/*17.35*/("""
      """),_display_(/*18.8*/select(f("domain.id"), options(asScalaBuffer(LdapDomain.find.all()).map(domain => domain.id.toString -> domain.getName()).toMap), '_default -> "Default")),format.raw/*18.167*/("""
    """)))}),format.raw/*19.7*/("""

    """),_display_(/*21.6*/input(f("email"))/*21.23*/ { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*21.57*/(""" 
      """),format.raw/*22.7*/("""<input type="text" id=""""),_display_(/*22.31*/id),format.raw/*22.33*/("""" name=""""),_display_(/*22.43*/name),format.raw/*22.47*/("""" value=""""),_display_(/*22.57*/value),format.raw/*22.62*/("""" placeholder="E-mail/Username" class="input-block-level">
    """)))}),format.raw/*23.6*/("""
    """),_display_(/*24.6*/input(f("password"))/*24.26*/ { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*24.60*/("""
      """),format.raw/*25.7*/("""<input type="password" id=""""),_display_(/*25.35*/id),format.raw/*25.37*/("""" name=""""),_display_(/*25.47*/name),format.raw/*25.51*/("""" value="" placeholder="Password" class="input-block-level">
    """)))}),format.raw/*26.6*/("""

    """),format.raw/*28.5*/("""<div class="control-group" style="margin-top: -10px">
      <div class="controls">
        <label for="remember" id="remember-me" class="checkbox">
          """),_display_(/*31.12*/defining(f("remember"))/*31.35*/ { field =>_display_(Seq[Any](format.raw/*31.46*/("""
            """),format.raw/*32.13*/("""<input id="remember" name=""""),_display_(/*32.41*/field/*32.46*/.name),format.raw/*32.51*/("""" type="checkbox" """),_display_(/*32.70*/if(field.value)/*32.85*/ {_display_(Seq[Any](format.raw/*32.87*/("""checked""")))}),format.raw/*32.95*/(""" """),format.raw/*32.96*/("""> Remember me
          """)))}),format.raw/*33.12*/("""
        """),format.raw/*34.9*/("""</label>
      </div>
    </div>
  
    <button type="submit" class="btn btn-primary">Login</button>
  """)))}),format.raw/*39.4*/("""
""")))}))
      }
    }
  }

  // render is the Template1 entry point and returns exactly what apply returns.
  def render(f:Form[Application.Login]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // Returns apply as a function value; the lambda's parameter f hides this method's name.
  def f:((Form[Application.Login]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  def ref: this.type = this

}
