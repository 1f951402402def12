/*
 * Renders the admin console IP restriction settings page as HTML inside the shared main layout,
 * from a list of allowed IP range strings. An empty list gives one row saying the console can be
 * reached from any IP. Otherwise each range gets a row with an Edit link and a delete button that
 * asks for confirmation before posting. A row with an Add IP Range link follows in both cases.
 */
package views.html.settings

import com.talnolio.ls.Constants
import controllers.routes
import collection.JavaConversions._
import views.html.layout.main
import views.html.utils.confirmLink

object ipRestrictionsIndex extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[java.util.List[String],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The Java list is walked directly by the for comprehension because of the JavaConversions
   * import, so ranges appear in list order, duplicates included, and each value is passed through
   * _display_ when it is written into the cell.
   */
  def apply(subnetMasks: java.util.List[String]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {
        

Seq(format.raw("""

"""),format.raw("""
"""),_display_(main(Constants.SECTION_CONFIGURATION_IP_RESTRICTIONS, "settings") {_display_(Seq(format.raw("""
  """),format.raw("""<div class="row">
    <div class="boxed span4 with-table">
      <div class="boxed-header">
        <h3>Admin Console IP Restriction Settings</h3>
      </div>
      <table class="table table-striped">
        <thead>
          <tr>
            <th>Allowed IP Range</th>
            <th class="actions">Actions</th>
          </tr>
        </thead>
      
        """),_display_(if(subnetMasks.isEmpty) {_display_(Seq(format.raw("""
          """),format.raw("""<tbody>
            <tr>
              <td colspan="10">
                No allowed IP ranges defined - Admin console can be accessed from any IP.
              </td>
            </tr>
          </tbody>
          
        """)))} else {_display_(Seq(format.raw("""
        
          """),format.raw("""<tbody>
            """),_display_(for(ipRange <- subnetMasks) yield {_display_(Seq(format.raw("""
               """),format.raw("""<tr>
                 <td>"""),_display_(ipRange),format.raw("""</td>
                 <td class="actions">
                   <a href=""""),_display_({routes.SettingsController.ipRestrictionsEdit(ipRange, ipRange)}),format.raw("""" class="btn green bold">Edit</a>
                     """),_display_(confirmLink(routes.SettingsController.ipRestrictionsDelete(ipRange).toString(), "Are you sure you want to delete this IP range?", 'POST) {_display_(Seq(format.raw("""class="btn big"""")))} {_display_(Seq(format.raw("""<i class="icon-remove red"></i>""")))}),format.raw("""
                 """),format.raw("""</td>
               </tr>
            """)))}),format.raw("""
          """),format.raw("""</tbody>
        """)))}),format.raw("""
        """),format.raw("""<tbody>
          <tr>
            <td colspan="10">
              <a href=""""),_display_({routes.SettingsController.ipRestrictionsAdd}),format.raw("""" class="btn btn-primary">Add IP Range</a>
            </td>
          </tr>
        </tbody>
      </table>
    </div>
  </div>
""")))}),format.raw("""
"""))
      }
    }
  }

  // Both render and f delegate to apply, so all three give the same HTML for the same list.
  def render(subnetMasks:java.util.List[String]): play.twirl.api.HtmlFormat.Appendable = apply(subnetMasks)

  def f:((java.util.List[String]) => play.twirl.api.HtmlFormat.Appendable) = (subnetMasks) => apply(subnetMasks)

  // Returns this same object, typed as its own singleton type.
  def ref: this.type = this

}
