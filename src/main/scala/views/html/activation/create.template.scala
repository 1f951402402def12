/*
 * Renders an "Add administrator" page: the form's errors, then email, password and
 * confirm-password inputs, inside the `clear` layout, in a form that posts to
 * `routes.Activation.saveAdmin`. `apply` does the rendering, and `render` and `f` both delegate to
 * it. The submitted form always carries a hidden role of Administrator.
 */
package views.html.activation

import play.twirl.api.BaseScalaTemplate
import play.twirl.api.Format
import play.twirl.api.TemplateMagic._
import play.core.j.PlayMagicForJava._
import play.data._

import controllers.routes
import views.html.layout.clear
import views.html.utils.formErrors

import scala.collection.JavaConversions._
import scala.collection.JavaConverters._

object create extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[controllers.LicenseServerUsers.UserForm],play.twirl.api.HtmlFormat.Appendable] {

  import views.html.helper._

/**
 * Builds the page by joining fixed markup from `format.raw`, which is not escaped, with values
 * passed through `_display_`, which are HTML-escaped. The pieces appear in the page in the order
 * they are listed.
 */
def apply/*1.2*/(f: Form[controllers.LicenseServerUsers.UserForm]):play.twirl.api.HtmlFormat.Appendable = {
    // Renders every input through the bootstrap field layout
    implicit def implicitField: FieldConstructor = FieldConstructor(views.html.utils.bootstrapInput.f)
    _display_ {
      {
Seq[Any](format.raw/*1.36*/("""

"""),format.raw("""
"""),format.raw/*5.1*/("""

"""),_display_(/*9.2*/clear("Add administrator")/*9.28*/ {_display_(Seq[Any](format.raw/*9.30*/("""
  """),_display_(/*11.4*/form(routes.Activation.saveAdmin, 'class -> "boxed")/*11.56*/ {_display_(Seq[Any](format.raw/*11.58*/("""
    """),format.raw/*12.5*/("""<div class="boxed-header">
      <h3>Add Administrator</h3>
    </div>

    """),_display_(/*16.6*/formErrors(f)),format.raw/*16.19*/("""
    
    """),_display_(/*18.6*/input(f("email")) { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*18.74*/("""
      """),format.raw/*19.7*/("""<input type="text" id=""""),_display_(/*19.31*/id),format.raw/*19.33*/("""" name=""""),_display_(/*19.43*/name),format.raw/*19.47*/("""" value=""""),_display_(/*19.58*/value),format.raw/*19.63*/("""" placeholder="E-mail">
    """)))}),format.raw/*20.6*/("""
    """),_display_(/*21.6*/input(f("password")) { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*21.76*/("""
      """),format.raw/*22.7*/("""<input type="password" id=""""),_display_(/*22.36*/id),format.raw/*22.38*/("""" name=""""),_display_(/*22.48*/name),format.raw/*22.52*/("""" value="" placeholder="Password">
    """)))}),format.raw/*23.6*/("""
  
    """),_display_(/*25.6*/input(f("confirmPassword")) { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*25.81*/("""
      """),format.raw/*26.7*/("""<input type="password" id=""""),_display_(/*26.36*/id),format.raw/*26.38*/("""" name=""""),_display_(/*26.48*/name),format.raw/*26.52*/("""" value="" placeholder="Verify password">
    """)))}),format.raw/*27.6*/("""
    
    """),format.raw/*29.5*/("""<input type="hidden" name="role" value="Administrator" />
    <button type="submit" class="btn btn-primary">Save</button>
  """)))}),format.raw/*31.4*/("""
""")))}))
      }
    }
  }

  def render(f:Form[controllers.LicenseServerUsers.UserForm]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // Exposes the template as a function value for callers that need one.
  def f:((Form[controllers.LicenseServerUsers.UserForm]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  def ref: this.type = this

}
