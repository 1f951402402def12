/*
 * Renders the LDAP domain form inside the main layout. apply declares an implicit field
 * constructor, so every helper input below draws its label and errors through bootstrapInput. It
 * then lays the fields out in a form aimed at saveDomain. render and f only forward to apply.
 */
package views.html.ldap

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import play.core.j.PlayMagicForJava._
import models.LdapDomain
import controllers.routes
import play.data.Form
import views.html._
import com.talnolio.ls.Constants

/**
 * The settings of a new or saved LDAP domain (its id goes back hidden), posted to saveDomain. Test
 * Connection posts the same fields to testConnection and shows the answer beside the button.
 */
object edit extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Form[LdapDomain],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Inside apply the parameter f shadows the template's own f member, so f("host") reads a field
   * of the form and not the function.
   */
  def apply(f: Form[LdapDomain]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

import helper._
/**
 * inputText, checkbox and input pick up this FieldConstructor implicitly, so changing it restyles
 * every field on the page at once.
 */
implicit def implicitField : FieldConstructor = FieldConstructor(views.html.utils.bootstrapInput.f)

// The second argument names a script that main includes after the content. The password field is
// drawn by hand so that its type is password, and its value attribute is filled from the form. The
// Test Connection button has type button, so it never submits the form by itself. Its target URL
// travels in data-url for the click handler.
Seq[Any](_display_(layout.main(Constants.SECTION_CONFIGURATION_LDAP, "ldap") {_display_(Seq[Any](format.raw("""
  <div class="row">
    <div class="boxed span7">
      <div class="boxed-header">
        <h3>LDAP Domain</h3>
      </div>
      """),_display_(form(routes.LdapController.saveDomain(), 'class -> "form-horizontal") {_display_(Seq[Any](format.raw("""
        """),_display_(utils.formErrors(f)),format.raw("""
        <input type="hidden" name="id" value=""""),_display_(f("id").value),format.raw("""">
        """),_display_(inputText(f("name"), '_label -> "Name", 'required -> "true")),format.raw("""
        """),_display_(inputText(f("host"), '_label -> "Host", 'required -> "true")),format.raw("""
        """),_display_(inputText(f("port"), '_label -> "Port", 'placeholder -> "389 (LDAPS: 636)", 'class -> "input-small")),format.raw("""
        """),_display_(checkbox(f("useSsl"), '_label -> "LDAPS")),format.raw("""
        """),_display_(inputText(f("baseDn"), '_label -> "Base DN", 'placeholder -> "dc=example,dc=com", 'class -> "input-xlarge")),format.raw("""
        """),_display_(inputText(f("bindDn"), '_label -> "Bind DN", 'placeholder -> "none: anonymous", 'class -> "input-xlarge")),format.raw("""
        """),_display_(input(f("bindPassword"), '_label -> "Bind password") { (id, name, value, htmlArgs) => _display_(Seq[Any](format.raw("""<input type="password" id=""""),_display_(id),format.raw("""" name=""""),_display_(name),format.raw("""" value=""""),_display_(value),format.raw("""" autocomplete="off">""")))}),format.raw("""
        """),_display_(inputText(f("userFilter"), '_label -> "User filter", 'placeholder -> "(uid={0}), {0}: the login name", 'class -> "input-xlarge")),format.raw("""
        <div class="form-actions">
          <button type="submit" class="btn btn-primary">Save</button>
          <button type="button" class="btn" data-url=""""),_display_(routes.LdapController.testConnection()),format.raw("""" onclick="LS.testConnection(this)">Test Connection</button>
          <a href=""""),_display_(routes.LdapController.index()),format.raw("""" class="btn">Cancel</a>
        </div>
      """)))}),format.raw("""
    </div>
  </div>
""")))}))
      }
    }
  }

  def render(f:Form[LdapDomain]): play.twirl.api.HtmlFormat.Appendable = apply(f)

  def f:((Form[LdapDomain]) => play.twirl.api.HtmlFormat.Appendable) = (f) => apply(f)

  def ref: this.type = this

}
