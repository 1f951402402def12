/*
 * Renders the users configuration page as HTML inside the shared main layout, marked with the
 * users section constant. The page is a table with one row per listed user whose domain is null,
 * followed by an Add User button. Both render and f pass straight through to apply, so all the
 * page output comes from apply.
 */
package views.html.ls_users
import play.twirl.api._
import play.twirl.api.TemplateMagic._
import play.mvc.Http
import controllers.routes
import models._
import com.talnolio.ls.Constants._
import views.html.layout.main
import views.html.utils.confirmLink
import scala.collection.JavaConversions._
     object index extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[java.util.List[LicenseServerUser],play.twirl.api.HtmlFormat.Appendable] {

    // Uses the template's own HTML format, so raw markup is emitted as written and values passed
    // to _display_ go through that format. An empty list still yields the table header and the Add
    // User button.
    def apply/*4.2*/(users: java.util.List[LicenseServerUser]):play.twirl.api.HtmlFormat.Appendable = {
        _display_ {

// A user with a non-null domain gets no row at all. A listed user whose email equals the current
// request's username gets only an Edit link. Every other listed user also gets a delete link that
// asks for confirmation and sends a POST.
Seq[Any](format.raw("""

"""),format.raw("""
"""),_display_(/*6.2*/main(SECTION_CONFIGURATION_USERS)/*6.35*/ {_display_(Seq[Any](format.raw("""
  """),format.raw("""<div class="row">
    <div class="boxed span10 with-table">
      <div class="boxed-header">
        <h3>Users</h3>
      </div>
      <table class="table table-striped">
        <thead>
            <tr>
                <th>Email</th>
                <th>Role</th>
                <th class="actions">Actions</th>
            </tr>
        </thead>
        <tbody>
          """),_display_(for(user <- users) yield {_display_(Seq[Any](format.raw("""
            """),_display_(/*28.12*/if(user.getDomain == null) {_display_(Seq[Any](format.raw("""
              """),format.raw("""<tr>
                <td>"""),_display_(/*30.22*/user/*30.26*/.getEmail),format.raw("""</td>
                <td>"""),_display_(/*31.22*/user/*31.26*/.getRole.getName),format.raw("""</td>
                <td class="actions">
                  <a href=""""),_display_(/*33.28*/routes/*33.34*/.LicenseServerUsers.edit(user.id)),format.raw("""" class="btn green bold">Edit</a>
                  """),_display_(if(Http.Context.Implicit.request.username() == user.getEmail()) () else/*34.21*/ {_display_(Seq[Any](format.raw("""
                    """),_display_(/*35.22*/confirmLink(routes.LicenseServerUsers.delete(user.id).toString(), "Are you sure you want to delete this user?", 'POST) {_display_(Seq[Any](format.raw("""class="btn big"""")))} {_display_(Seq[Any](format.raw("""<i class="icon-remove red"></i>""")))}),format.raw("""
                  """)))}),format.raw("""
                """),format.raw("""</td>
              </tr>
            """)))}),format.raw("""
          """)))}),format.raw("""
        """),format.raw("""</tbody>
        <tbody>
          <tr>
            <td colspan="10">
              <a href=""""),_display_(/*44.25*/routes/*44.31*/.LicenseServerUsers.create()),format.raw("""" class="btn btn-primary">Add User</a>
            </td>
          </tr>
        </tbody>
      </table>
    </div>
  </div>
""")))}))}
  }

  // Same result as apply, under the name callers of the Template1 interface use.
  def render(users:java.util.List[LicenseServerUser]): play.twirl.api.HtmlFormat.Appendable = apply(users)

  // Returns apply as a function value, for callers that take the template as a function.
  def f:((java.util.List[LicenseServerUser]) => play.twirl.api.HtmlFormat.Appendable) = (users) => apply(users)

  def ref: this.type = this

}
