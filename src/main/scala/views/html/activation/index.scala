/*
 * Renders the online product activation page. It builds a form inside `layout.clear` that posts to
 * `routes.Activation.activateOnline`. The form shows the form-level errors of `f`, then text
 * inputs bound to `firstName`, `lastName`, `email` and `company`, and a terms checkbox linking to
 * the license agreement asset. It ends with a submit button and a link to the offline activation
 * page. The `inputText` and `input` helpers take their wrapping markup from the implicit field
 * constructor declared inside `apply`, and `render` and `f` just call `apply`.
 */
package views.html.activation

import views.html._
import views.html.helper._
import controllers.routes
import play.core.j.PlayMagicForJava._
import utils.bootstrapInput
import play.data.Form
import controllers.Activation.OnlineForm

object index extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[OnlineForm],play.twirl.api.HtmlFormat.Appendable] {

  def apply/*1.2*/(f: Form[OnlineForm]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

/**
 * The helpers below take an implicit `FieldConstructor`, so declaring one here makes every field
 * use `bootstrapInput.f`'s markup instead of the helper default; the `f` here is
 * `bootstrapInput`'s member, not this object's `f`.
 */
implicit def implicitField = helper.FieldConstructor(bootstrapInput.f);

// In the terms checkbox, `value` is an `Option`: `Some` of anything prints `checked` and `None`
// prints nothing. So a resubmitted form whose `terms` was `"true"` comes back with the box ticked,
// while a blank form leaves it clear.
Seq[Any](format.raw/*1.24*/("""
"""),format.raw("""
"""),format.raw/*8.2*/("""

"""),_display_(/*10.2*/layout/*10.8*/.clear("Product Activation")/*10.36*/ {_display_(Seq[Any](format.raw/*10.38*/("""
  """),_display_(/*11.4*/helper/*11.10*/.form(routes.Activation.activateOnline, 'class -> "boxed")/*11.69*/ {_display_(Seq[Any](format.raw/*11.71*/("""
    """),format.raw/*13.5*/("""<div class="boxed-header">
      <h3>Product Activation</h3>
    </div>
      """),_display_(/*16.8*/utils/*16.14*/.formErrors(f)),format.raw/*16.28*/("""
      """),_display_(/*17.8*/inputText(f("firstName"), 'placeholder -> "First name")),format.raw/*17.62*/("""
      """),_display_(/*18.8*/inputText(f("lastName"), 'placeholder -> "Last name")),format.raw/*18.61*/("""
      """),_display_(/*19.8*/inputText(f("email"), 'placeholder -> "Email")),format.raw/*19.54*/("""
      """),_display_(/*20.8*/inputText(f("company"), 'placeholder -> "Company")),format.raw/*20.58*/("""
      """),_display_(/*21.8*/input(f("terms")) { (id, name, value, htmlArgs) =>_display_(Seq[Any](format.raw/*21.57*/("""
        """),format.raw/*22.9*/("""<label class="checkbox">
          <input id=""""),_display_(/*23.23*/id),format.raw/*23.25*/("""" name=""""),_display_(/*23.34*/name),format.raw/*23.38*/("""" type="checkbox" value="true" """),_display_(/*23.71*/value/*23.76*/ match/*23.82*/ {/*24.12*/case Some(something) =>/*24.35*/ {_display_(Seq[Any](format.raw/*24.37*/("""checked""")))}/*24.45*/case _ =>/*25.17*/ {}}),format.raw/*25.19*/("""/>
          I accept the <a href=""""),_display_(/*26.34*/routes/*26.40*/.Assets.at("license-agreement.txt")),format.raw/*26.75*/("""">License Agreement</a>.
        </label>
      """)))}),format.raw/*28.8*/("""
      """),format.raw/*29.7*/("""<button type="submit" class="btn btn-primary">Activate</button>
      <a href=""""),_display_(/*30.17*/routes/*30.23*/.Activation.offline),format.raw/*30.41*/("""" class="btn btn-inverse">Offline activation</a>
  """)))}),format.raw/*31.4*/("""
""")))}))
      }
    }
  }

  // Entry point required by `Template1`; it gives exactly what `apply` gives.
  def render(f:Form[OnlineForm]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // Exposes the template as a function value; the lambda parameter shadows this method's name.
  def f:((Form[OnlineForm]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  def ref: this.type = this

}
