/*
 * Builds the HTML for the LDAP configuration page from a Java list of LDAP domains, and only when
 * LdapController.showLdap() returns true; otherwise the output is empty. Inside the main layout it
 * writes a script that sets LS.routes.saveGroup, then one accordion section per domain with
 * Configuration, Delete and user-count links and the ldapGroups sub-view built from
 * LdapService.createForDomain. A second, hidden loop writes a user list per domain, listing each
 * user's email. When the list is empty a message replaces both loops, and the Add LDAP Domain
 * button follows in either case.
 */
package views.html.ldap

import scala.collection.JavaConversions._

import com.talnolio.ls.Constants
import com.talnolio.ls.service.LdapService

import controllers.routes
import models.LdapDomain
import models.LicenseServerUser
import views.html.layout.main
import views.html.utils._

/**
 * Mixing in Template1 over java.util.List[LdapDomain] lets callers use this object as
 * index(domains), through render, or as a plain function via f.
 */
object index extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[java.util.List[LdapDomain],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The for loops can iterate a java.util.List because of the JavaConversions import. For each
   * domain, LicenseServerUser.countWithDomain is called once and LicenseServerUser.withDomain
   * twice, once for the heading count and once for the rows, so each domain triggers three user
   * lookups.
   */
  def apply(domains: java.util.List[LdapDomain]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {


// Pieces wrapped in format.raw go out as literal markup, while values passed to _display_ are
// written through HtmlFormat. Each domain id is reused in element ids such as collapse7 and
// domainUsersList_7 for id 7, which ties each accordion toggle and "user(s)" link to its own panel
// and user list. The else branch yields () so nothing is written when LDAP is hidden.
Seq[Any](format.raw("""

"""),format.raw("""

"""),_display_(if (controllers.LdapController.showLdap()) {_display_(Seq[Any](format.raw("""
"""),_display_(main(Constants.SECTION_CONFIGURATION_LDAP, "ldap") {_display_(Seq[Any](format.raw("""
  """),format.raw("""<script>
    LS.routes.saveGroup = """"),_display_(routes.LdapController.saveGroup()),format.raw("""";
  </script>
  <h2>LDAP</h2>
  """),_display_(if(domains.size() > 0) {_display_(Seq[Any](format.raw("""
  """),format.raw("""<div class="accordion" id="accordion2">
    """),_display_(for (domain <- domains) yield {_display_(Seq[Any](format.raw("""
      """),format.raw("""<div class="accordion-group" data-id=""""),_display_(domain.id),format.raw("""">
        <div class="accordion-heading">
          <div class="pull-right">
            <a href=""""),_display_(routes.LdapController.edit(domain.id)),format.raw("""" class="act act-primary">Configuration</a>
            """),_display_(confirmLink(routes.LdapController.delete(domain.id).toString, "Are you sure you want to delete this LDAP Domain?", 'POST) {_display_(Seq[Any](format.raw("""class="act act-primary"""")))} {_display_(Seq[Any](format.raw("""Delete""")))}),format.raw("""
            """),format.raw("""<a href="#" class="domainUsers act act-primary" data-id=""""),_display_(domain.id),format.raw("""">"""),_display_(LicenseServerUser.countWithDomain(domain)),format.raw(""" """),format.raw("""user(s)</a>
          </div>
          <a class="accordion-toggle collapsed" data-toggle="collapse" data-parent="#accordion"""),_display_(domain.id),format.raw("""" href="#collapse"""),_display_(domain.id),format.raw("""">
            <i class="icon-caret-down x-big pull-left"></i>
            <i class="icon-caret-right x-big pull-left collapsed"></i>
            <h4>"""),_display_(domain.getName),format.raw("""</h4>
          </a>
        </div>
        <div id="collapse"""),_display_(domain.id),format.raw("""" class="accordion-body collapse">
          <div class="accordion-inner">
            <div class="boxed with-table">
              <div class="boxed-header">
                <h3>Groups</h3>
              </div>
              <div class="ldapGroups" data-domain-id=""""),_display_(domain.id),format.raw("""">
                <!-- render the ldapGroups sub-view -->
                """),_display_(ldapGroups(domain, LdapService.createForDomain(domain))),format.raw("""
              """),format.raw("""</div>
            </div>
            
          </div>
        </div>
      </div>
    """)))}),format.raw("""
  """),format.raw("""</div>
  <div style="display: none;">
    """),_display_(for (domain <- domains) yield {_display_(Seq[Any](format.raw("""
      """),format.raw("""<div id="domainUsersList_"""),_display_(domain.id),format.raw("""">
        <h1>"""),_display_(LicenseServerUser.withDomain(domain).size()),format.raw(""" """),format.raw("""user(s)<button class="close">×</button></h1>
        <div class="content" style="width: 300px;">
          <div class="scrollable" >
            <table class="table table-striped">
              """),_display_(for (user <- LicenseServerUser.withDomain(domain)) yield {_display_(Seq[Any](format.raw("""
                """),format.raw("""<tr>
                  <td>"""),_display_(user.getEmail),format.raw("""</td>
                </tr>  
              """)))}),format.raw("""
            """),format.raw("""</table>
          </div>
        </div>
      </div>
    """)))}),format.raw("""
  """),format.raw("""</div>
  """)))}
    else {_display_(Seq[Any](format.raw("""
    """),format.raw("""<p>No LDAP domains have been configured.<br/>
      Add a domain to begin configuring LDAP users.</p>
  """)))}),format.raw("""
  """),format.raw("""<a href=""""),_display_(routes.LdapController.newDomain()),format.raw("""" class="btn btn-primary">Add LDAP Domain</a>
""")))}),format.raw("""
""")))} else {()}))
    }
  }

  // Delegates straight to apply, so both entry points render identical HTML.
  def render(domains:java.util.List[LdapDomain]): play.twirl.api.HtmlFormat.Appendable = apply(domains)

  // Returns apply as a function value for code that expects a template as a function.
  def f:((java.util.List[LdapDomain]) => play.twirl.api.HtmlFormat.Appendable) = (domains) => apply(domains)

  // Returns this same singleton object.
  def ref: this.type = this

}
