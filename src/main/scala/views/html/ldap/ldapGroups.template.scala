/*
 * Renders the group mapping of one LDAP domain. apply reads the domain's groups, all roles and the
 * server's group DNs once, then builds one row per mapped group and a final add row, and every row
 * uses the same role drop-down. Any error that the LdapService holds is shown above the table, and
 * the table is rendered either way.
 */
package views.html.ldap

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import scala.collection.JavaConversions._

import com.talnolio.ls.service.LdapService
import controllers.routes
import models.{LdapDomain, Role}

/**
 * The groups of a domain whose members may log in, each with its role, and a form that adds one of
 * the groups the domain's server has (or, when the server lists none, one typed as a DN). The
 * forms post in the background (ldap.js) and the answer, this list again, replaces it.
 */
object ldapGroups extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[LdapDomain,LdapService,play.twirl.api.HtmlFormat.Appendable] {

  def apply(domain: LdapDomain, ldapService: LdapService):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

val groups = domain.getGroups
/**
 * Loaded once and reused by every roleSelect call, so each row lists the same roles in the same
 * order.
 */
val roles = Role.find.all()
/**
 * Keeps the server DNs whose exact text matches no mapped group's name. For example, with server
 * groups cn=dev,dc=x and cn=ops,dc=x and a mapped group cn=dev,dc=x, only cn=ops,dc=x stays. The
 * comparison is case-sensitive string equality.
 */
val unmapped = ldapService.getGroups.filterNot(dn => groups.exists(_.getName == dn))
/**
 * Marks as selected the option whose role name equals selected. The add row passes null, which
 * marks none as long as every role has a name, so the browser then shows the first role.
 */
def roleSelect(selected: String) = _display_(Seq[Any](format.raw("""<select name="role" class="input-medium">"""),
  _display_(for(role <- roles) yield {_display_(Seq[Any](format.raw("""<option"""),_display_(if(role.getName == selected) {format.raw(""" selected="selected"""")}),format.raw(""">"""),_display_(role.getName),format.raw("""</option>""")))}),
  format.raw("""</select>""")))

// The add row falls back to a free-text DN field whenever unmapped is empty, which also happens
// when every group the server lists is already mapped.
Seq[Any](_display_(if(ldapService.getError != null) {_display_(Seq[Any](format.raw("""<div class="alert alert-error">"""),_display_(ldapService.getError),format.raw("""</div>""")))}),format.raw("""
<table class="table table-striped">
  <thead><tr><th>Group</th><th>Role</th><th class="actions">Actions</th></tr></thead>
  <tbody>
    """),_display_(for(group <- groups) yield {_display_(Seq[Any](format.raw("""
    <tr>
      <td>"""),_display_(group.getName),format.raw("""</td>
      <td>
        <form class="form-inline" style="margin: 0" action=""""),_display_(routes.LdapController.updateGroup(group.id)),format.raw("""">
          """),_display_(roleSelect(group.getRole.getName)),format.raw("""
          <button type="submit" class="btn">Save</button>
        </form>
      </td>
      <td class="actions">
        <form style="margin: 0" action=""""),_display_(routes.LdapController.deleteGroup(group.id)),format.raw("""">
          <button type="submit" class="btn big"><i class="icon-remove red"></i></button>
        </form>
      </td>
    </tr>
    """)))}),format.raw("""
    <tr>
      <td colspan="3">
        <form class="form-inline" style="margin: 0">
          """),_display_(if(unmapped.isEmpty) {format.raw("""<input type="text" name="name" class="input-xlarge" placeholder="Group DN" required="required">""")} else {_display_(Seq[Any](format.raw("""<select name="name" class="input-xlarge">"""),_display_(for(dn <- unmapped) yield {_display_(Seq[Any](format.raw("""<option>"""),_display_(dn),format.raw("""</option>""")))}),format.raw("""</select>""")))}),format.raw("""
          """),_display_(roleSelect(null)),format.raw("""
          <button type="submit" class="btn btn-primary">Add Group</button>
        </form>
      </td>
    </tr>
  </tbody>
</table>
"""))
      }
    }
  }

  def render(domain:LdapDomain,ldapService:LdapService): play.twirl.api.HtmlFormat.Appendable = apply(domain,ldapService)

  def f:((LdapDomain,LdapService) => play.twirl.api.HtmlFormat.Appendable) = (domain,ldapService) => apply(domain,ldapService)

  def ref: this.type = this

}
