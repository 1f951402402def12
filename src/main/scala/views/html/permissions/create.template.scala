/*
 * Renders the Add Role page inside layout.main for the configuration-permissions section. It
 * builds an HTML form that posts to routes.Permissions.save() and holds name and description
 * fields, one checkbox per Permission value, and Save and Cancel controls. apply builds the
 * markup, while render and f both delegate to it. The form helpers lay out their fields through
 * the implicit Bootstrap field constructor that apply declares.
 */
package views.html.permissions

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import models._
import controllers._
import com.talnolio.ls.Constants
import scala.collection.JavaConverters._
import play.core.j.PlayMagicForJava._
import play.data._
import play.mvc.Http.Context.Implicit._
import views.html._

/**
 * Implementing Template1 over Form[Role] lets callers render the page from a single bound or empty
 * form.
 */
object create extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[Role],play.twirl.api.HtmlFormat.Appendable] {

  import helper._

  /**
   * The helpers read f("name") and f("description"), so a rebound form redisplays the submitted
   * values and any validation errors beside those fields.
   */
  def apply/*3.2*/(f: Form[Role]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {
        // Renders the form helpers below with the Bootstrap field layout
        implicit def implicitField: FieldConstructor = FieldConstructor(views.html.utils.bootstrapInput.f)

// The pieces are appended in order, with raw strings written unescaped and values such as
// privilege.description escaped by HtmlFormat. Every checked box submits the same name
// "permissions" with its constant's name, so the request carries zero or more permission names,
// and unchecked boxes send nothing.
Seq[Any](format.raw/*3.16*/("""

"""),format.raw("""
"""),format.raw/*5.1*/("""

"""),_display_(/*7.2*/layout.main(Constants.SECTION_CONFIGURATION_PERMISSIONS)/*7.52*/ {_display_(Seq[Any](format.raw/*7.54*/("""
  """),format.raw/*8.3*/("""<div class="row">
    <div class="boxed span7">
      <div class="boxed-header">
        <h3>Add Role</h3>
      </div>
      """),_display_(/*13.8*/form(action = routes.Permissions.save(), 'class -> "flat")/*13.67*/ {_display_(Seq[Any](format.raw/*13.69*/("""
        """),format.raw/*14.9*/("""<div class="row">
          <div class="span5">
            """),_display_(/*16.14*/inputText(f("name"), 'placeholder -> "Role name", 'required -> "required", 'class -> "span5")),format.raw/*16.107*/("""
            """),_display_(/*17.14*/textarea(f("description"), 'placeholder -> "Role description", 'class -> "span5")),format.raw/*17.95*/("""
          """),format.raw/*18.11*/("""</div>
        </div>
        <div class="row">
          <div class="boxed with-table span5">
            <div class="boxed-header">
              <h3>Permissions</h3>
            </div>
            <table class="table table-striped">
              <thead><tr><th></th><th></th></tr></thead>
              """),_display_(/*27.16*/for(privilege <- Permission.values()) yield /*27.53*/ {_display_(Seq[Any](format.raw/*27.55*/("""
                """),format.raw/*28.17*/("""<tr>
                  <td>"""),_display_(/*29.24*/privilege/*29.34*/.description),format.raw/*29.46*/("""</td>
                  <td style="width: 50px; text-align: center;">
                    <input type="checkbox" name="permissions" value=""""),_display_(/*31.71*/privilege/*31.81*/.name),format.raw/*31.86*/("""" />
                  </td>
                </tr>
              """)))}),format.raw/*34.16*/("""
            """),format.raw/*35.13*/("""</table>
          </div>
        </div>
        <div class="row">
          <div class="span5">
            <button type="submit" class="btn btn-primary">Save</button>
            <a class="btn" href=""""),_display_(/*41.35*/routes/*41.41*/.Permissions.index()),format.raw/*41.61*/("""">Cancel</a>
          </div>
        </div>
      """)))}),format.raw/*44.8*/("""
    """),format.raw/*45.5*/("""</div>
  </div>
""")))}))
      }
    }
  }

  // Produces the same output as apply, so both entry points stay interchangeable.
  def render(f:Form[Role]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // Inside the lambda the parameter f shadows this method, so f(form) calls apply(form).
  def f:((Form[Role]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  // Returns this object itself, typed as its singleton type.
  def ref: this.type = this

}
