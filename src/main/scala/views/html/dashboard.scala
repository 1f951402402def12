/*
 * Builds the dashboard from a map of each product to the license types it has licenses of. An
 * empty map gives only the upload notice. Any other map gives one box for each product in it, and
 * each row of a box asks License for the seat counts of one type.
 */
package views.html

import com.talnolio.licensing.LicenseType
import com.talnolio.ls.Constants
import controllers.routes
import models.{License, Permission, Product}
import views.html.layout.main
import views.html.utils.allowed

import scala.collection.JavaConversions._

object dashboard extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[java.util.Map[Product,java.util.Set[LicenseType]],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * For each product with an uploaded license, its seats by license type: licensed (from active
   * licenses) and still free. Without any license, a pointer to the licenses page.
   */
  def apply(products: java.util.Map[Product,java.util.Set[LicenseType]]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
// Boxes follow the order in which Product declares its constants, not the map's order, and
// products missing from the map are skipped. Rows follow LicenseType's declaration order. The
// upload link in the notice appears only when allowed(Permission.UPLOAD_LICENSES) renders its
// body; otherwise the notice stays plain text. Each row makes two calls into License.
Seq[Any](_display_(main(Constants.SECTION_DASHBOARD) {_display_(Seq[Any](format.raw("""
<h2>Dashboard</h2>
"""),_display_(if(products.isEmpty) {_display_(Seq[Any](format.raw("""
<div class="alert">No licenses have been uploaded yet. """),_display_(allowed(Permission.UPLOAD_LICENSES) {_display_(Seq[Any](format.raw("""<a href=""""),_display_(routes.Licenses.index()),format.raw("""">Upload a license</a>""")))}),format.raw("""</div>
""")))}),_display_(Product.values().filter(products.containsKey).map { product =>_display_(Seq[Any](format.raw("""
<div class="boxed with-table">
  <div class="boxed-header"><h3>"""),_display_(product),format.raw("""</h3></div>
  <table class="table">
    <thead><tr><th>License type</th><th>Seats</th><th>Free seats</th></tr></thead>
    <tbody>"""),_display_(products.get(product).toSeq.sortBy(_.ordinal).map { licenseType =>_display_(Seq[Any](format.raw("""
      <tr><td>"""),_display_(licenseType.getName),format.raw("""</td><td>"""),_display_(License.getTotalSeatsCount(licenseType, product)),format.raw("""</td><td>"""),_display_(License.getFreeSeatsCount(licenseType, product)),format.raw("""</td></tr>""")))}),format.raw("""
    </tbody>
  </table>
</div>
""")))})))}))}
  }

  def render(products:java.util.Map[Product,java.util.Set[LicenseType]]): play.twirl.api.HtmlFormat.Appendable = apply(products)

  def f:((java.util.Map[Product,java.util.Set[LicenseType]]) => play.twirl.api.HtmlFormat.Appendable) = (products) => apply(products)

  def ref: this.type = this

}
