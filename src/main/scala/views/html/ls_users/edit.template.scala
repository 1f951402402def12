/*
 * Renders the edit form of one server user inside the main layout. An implicit field constructor
 * sends every helper input through bootstrapInput, and the form posts to update with the user's
 * id. The form object supplies the field values and errors, while user supplies only the id for
 * the action.
 */
package views.html.ls_users

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import play.core.j.PlayMagicForJava._
import models._
import controllers.routes
import play.data._
import scala.collection.JavaConversions._
import views.html._
import com.talnolio.ls.Constants._

/**
 * The form of a user of this server, posted to update: e-mail, role, and a new password only when
 * one is typed.
 */
object edit extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[Form[controllers.LicenseServerUsers.UserForm],LicenseServerUser,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The parameter f shadows the template's own f member inside apply, so f("email") reads a form
   * field.
   */
  def apply(f: Form[controllers.LicenseServerUsers.UserForm], user: LicenseServerUser):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

import helper._
import views.html.helper.FieldConstructor
implicit def implicitField : FieldConstructor = FieldConstructor(views.html.utils.bootstrapInput.f)

// Both password inputs are drawn by hand with value="" rather than the field's value. So when the
// form is shown again after an error, no typed password is put back into the page. The role
// choices are the names from Role.find.all(), and the select sends the chosen name as role.
Seq[Any](_display_(layout.main(SECTION_CONFIGURATION_USERS) {_display_(Seq[Any](format.raw("""
  <div class="row">
    <div class="boxed span5">
      <div class="boxed-header">
        <h3>Edit User</h3>
      </div>
      """),_display_(form(routes.LicenseServerUsers.update(user.id)) {_display_(Seq[Any](format.raw("""
        """),_display_(utils.formErrors(f)),format.raw("""
        """),_display_(inputText(f("email"), 'placeholder -> "Email", 'autocomplete -> "off", 'required -> "true")),format.raw("""
        """),_display_(input(f("password")) { (id, name, value, htmlArgs) => _display_(Seq[Any](format.raw("""<input type="password" id=""""),_display_(id),format.raw("""" name=""""),_display_(name),format.raw("""" value="" placeholder="New password (leave empty to keep)" autocomplete="off">""")))}),format.raw("""
        """),_display_(input(f("confirmPassword")) { (id, name, value, htmlArgs) => _display_(Seq[Any](format.raw("""<input type="password" id=""""),_display_(id),format.raw("""" name=""""),_display_(name),format.raw("""" value="" placeholder="Verify password" autocomplete="off">""")))}),format.raw("""
        """),_display_(select(f("role"), options(Role.find.all().map(_.name)), 'required -> "true")),format.raw("""
        <button type="submit" class="btn btn-primary">Save</button>
        <a href=""""),_display_(routes.LicenseServerUsers.index()),format.raw("""" class="btn">Cancel</a>
      """)))}),format.raw("""
    </div>
  </div>
""")))}))
      }
    }
  }

  // The two-argument entry of the Template2 interface; it forwards to apply.
  def render(f:Form[controllers.LicenseServerUsers.UserForm],user:LicenseServerUser): play.twirl.api.HtmlFormat.Appendable = apply(f,user)

  def f:((Form[controllers.LicenseServerUsers.UserForm],LicenseServerUser) => play.twirl.api.HtmlFormat.Appendable) = (f,user) => apply(f,user)

  def ref: this.type = this

}
