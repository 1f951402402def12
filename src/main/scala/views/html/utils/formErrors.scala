/*
 * Renders a Play form's global errors as HTML: when the form has any, each error message becomes
 * its own alert div, and otherwise only surrounding whitespace is emitted. render and f both just
 * delegate to apply.
 */
package views.html.utils
import play.twirl.api._
import play.api.templates.PlayMagic._
import play.data.Form
import scala.collection.JavaConversions._
import utils.enhancers.FormEnhancers._

object formErrors extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[_],play.twirl.api.HtmlFormat.Appendable] {

  def apply/*1.2*/(form:Form[_]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {


// The output is one sequence of raw text chunks and nested displays; the for-yield builds one div
// per global error, and _display_ flattens them into the page in the form's error order.
Seq[Any](format.raw/*1.23*/("""

"""),_display_(/*4.2*/if(form.hasGlobalErrors)/*4.26*/ {_display_(Seq[Any](format.raw/*4.28*/("""
    """),_display_(/*5.6*/for(error <- form.globalErrors) yield /*5.37*/ {_display_(Seq[Any](format.raw/*5.39*/("""
        """),format.raw/*6.9*/("""<div class="alert alert-error">
            """),_display_(/*7.14*/Html(error.message)),format.raw/*7.26*/("""
        """),format.raw/*8.9*/("""</div>
    """)))}),format.raw/*9.6*/("""
""")))}),format.raw/*10.2*/("""
"""))}
  }

  def render(form:Form[_]): play.twirl.api.HtmlFormat.Appendable = apply(form)

  def f:((Form[_]) => play.twirl.api.HtmlFormat.Appendable) = (form) => apply(form)

  def ref: this.type = this

}
