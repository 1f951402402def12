/*
 * Renders the page for adding a user, placed inside the main layout under the users configuration
 * section. The form posts to the save route and shows the form's errors, an email field, two
 * password fields, a role dropdown and Save and Cancel controls. Password inputs always emit an
 * empty value, so a form shown again after failed validation never repeats a submitted password.
 * render and f both route to apply, which builds all the output.
 */
package views.html.ls_users

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import play.api.templates.PlayMagic._
import play.core.j.PlayMagicForJava._
import models._
import controllers.routes
import play.data._
import scala.collection.JavaConversions._
import views.html._
import com.talnolio.ls.Constants._

/**
 * A singleton template of one argument; with HtmlFormat, dynamic strings passed to _display_ are
 * HTML-escaped, while format.raw fragments are emitted as written.
 */
object create extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[controllers.LicenseServerUsers.UserForm],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Concatenates the raw fragments and displayed values in sequence order, so the order of the Seq
   * is the order of the markup.
   */
  def apply/*1.2*/(f: Form[controllers.LicenseServerUsers.UserForm]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

import helper._
import views.html.helper.FieldConstructor
// Evaluated anew for every helper call
implicit def implicitField : FieldConstructor = FieldConstructor(views.html.utils.bootstrapInput.f)

// The implicit FieldConstructor makes inputText, input and select use the bootstrapInput layout;
// the password closures use only id and name, ignoring value and htmlArgs. Role options query
// every Role on each render.
Seq[Any](format.raw("""

"""),format.raw("""
"""),format.raw("""

"""),_display_(/*6.2*/layout/*6.8*/.main(SECTION_CONFIGURATION_USERS)/*6.43*/ {_display_(Seq[Any](format.raw("""
  """),format.raw("""<div class="row">
    <div class="boxed span5">
      <div class="boxed-header">
        <h3>Add User</h3>
      </div>
      """),_display_(/*11.8*/form(routes.LicenseServerUsers.save())/*11.46*/ {_display_(Seq[Any](format.raw("""
        
        """),_display_(utils.formErrors(f)),format.raw("""
    
        """),_display_(inputText(f("email"), 'placeholder -> "Email", 'autocomplete -> "off", 'required -> "true")),format.raw("""
        """),_display_(input(f("password")) { (id, name, value, htmlArgs) => _display_(Seq[Any](format.raw("""
            """),format.raw("""<input type="password" id=""""),_display_(/*12.38*/id),format.raw("""" name=""""),_display_(/*12.43*/name),format.raw("""" value="" placeholder="Password" required="true" autocomplete="off">
        """)))}),format.raw("""
        """),_display_(input(f("confirmPassword")) { (id, name, value, htmlArgs) => _display_(Seq[Any](format.raw("""
            """),format.raw("""<input type="password" id=""""),_display_(id),format.raw("""" name=""""),_display_(name),format.raw("""" value="" placeholder="Verify password" required="true" autocomplete="off">
        """)))}),format.raw("""
        """),_display_(select(f("role"), options(Role.find.all().map(_.name)), '_default -> "-- Select Role --", 'required -> "true")),format.raw("""
        
        
        """),format.raw("""<button type="submit" class="btn btn-primary">Save</button>
        <a href=""""),_display_(routes.LicenseServerUsers.index()),format.raw("""" class="btn">Cancel</a>
      """)))}),format.raw("""
    """),format.raw("""</div>
  </div>
""")))}))
      }
    }
  }

  // Same result as apply.
  def render(f:Form[controllers.LicenseServerUsers.UserForm]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  // The lambda's parameter shadows this method's name, so apply receives the passed form.
  def f:((Form[controllers.LicenseServerUsers.UserForm]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  // Returns the template object itself.
  def ref: this.type = this

}
