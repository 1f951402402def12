/*
 * Renders a paged, sortable history table of events inside the main layout. A local link helper
 * builds every sort and page URL from the current sort field and order. The Date and Time header
 * toggles the order on created_at, while the pagination links keep the current sort. Each row goes
 * to eventRow with its event and the event just before it on the page, or null for the first row.
 * An empty result shows a single placeholder row and no pagination bar.
 */
package views.html.events
import play.twirl.api.TemplateMagic._

import play.twirl.api._
import play.api.templates.PlayMagic._
import models._
import controllers._
import scala.collection.JavaConversions._
import com.avaje.ebean.Page
import com.talnolio.ls.Constants
import views.html.layout.main

/**
 * Takes the page of Event rows, the field currently sorted on and the current order, which the
 * code compares against "asc".
 */
object index extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template3[Page[Event],String,String,play.twirl.api.HtmlFormat.Appendable] {

  /**
   *
   * @param currentPage The current page of results.
   * @param currentSortBy The current field used for sorting.
   * @param currentOrder The current sort order (asc or desc).
   */
  def apply/*1.2*/(currentPage: Page[Event], currentSortBy: String, currentOrder: String):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {

  
      
      
      // A null newSortBy means keep the current field and order, which is how the pagination links
      // call it. For example, with "created_at" sorted "asc", link(0, "created_at") gives page 0
      // sorted "desc". Picking a different field starts at "asc", and any order other than "asc",
      // null included, flips to "asc".
      def /*11.2*/link/*11.6*/(newPage: Int, newSortBy: String = null) = {

        // Works on local copies because currentSortBy and currentOrder are also read later to pick
        // the header's sort icon.
        var sortBy = currentSortBy
        var order = currentOrder

        if(newSortBy != null) {
          sortBy = newSortBy
          if(currentSortBy == newSortBy) {
            if(currentOrder == "asc") {
              order = "desc"
            } else {
              order = "asc"
            }
          } else {
            order = "asc"
          }
        }

        // Generate the link
        routes.Events.index(newPage, sortBy, order)

      }


// The header link always resets to page 0. Its icon shows only while sorted by created_at:
// icon-sort-down when ascending, icon-sort-up otherwise. Previous and Next use getPageIndex minus
// or plus one, gated by hasPrev and hasNext. When disabled, they render anchors with no href.
Seq[Any](format.raw/*1.83*/("""

"""),format.raw/*9.1*/("""  
"""),format.raw/*18.1*/("""
"""),format.raw/*20.1*/("""

"""),_display_(/*22.2*/main(Constants.SECTION_ANALYTICS_EVENTS_HISTORY)/*22.50*/ {_display_(Seq[Any](format.raw/*22.52*/("""
  """),format.raw/*23.3*/("""<div class="boxed with-table">
    <div class="boxed-header">
      <h3>History</h3>
    </div>
    <table class="table table-striped">
      <thead>
        <tr>
          <th class="span2 header actions">
            <a href=" """),_display_(/*31.23*/link(0, "created_at")),format.raw/*31.44*/(""" """),format.raw/*31.45*/("""">Date and Time</a>
            """),_display_(if(currentSortBy == "created_at")/*32.38*/ {_display_(Seq[Any](format.raw/*32.40*/("""
              """),format.raw/*33.15*/("""<i class=" """),_display_(if(currentOrder == "asc")/*33.69*/{"icon-sort-down"}/*33.86*/else/*33.91*/{"icon-sort-up"}),format.raw/*33.105*/(""" """),format.raw/*33.106*/("""""></i>
            """)))}),format.raw/*34.14*/("""
          """),format.raw/*35.11*/("""</th>
          <th>Message</th>
          <th class="actions">Actions</th>
        </tr>
      </thead>
      <tbody>
      """),_display_(if(currentPage.getTotalRowCount == 0)/*41.35*/ {_display_(Seq[Any](format.raw/*41.37*/("""
        """),format.raw/*42.9*/("""<tr>
          <td colspan="3" class="well"><em>No events found. Go and do something!</em></td>
        </tr>
      """)))}/*45.8*/else/*45.12*/{_display_(Seq[Any](format.raw/*45.13*/("""
        """),_display_(/*46.10*/currentPage/*46.21*/.getList.zipWithIndex.map/*46.46*/ { case(event,i) =>_display_(Seq[Any](format.raw/*46.65*/("""
          """),_display_(if(i > 0)/*47.14*/ {_display_(Seq[Any](format.raw/*47.16*/("""
            """),_display_(eventRow(event, currentPage.getList.get(i - 1))),format.raw/*48.74*/("""
          """)))}/*49.13*/else/*49.17*/{_display_(Seq[Any](format.raw/*49.18*/("""
            """),_display_(eventRow(event, null)),format.raw/*50.48*/("""
          """)))}),format.raw/*51.12*/("""
        """)))}),format.raw/*52.10*/("""
      """)))}),format.raw/*53.8*/("""
    """),format.raw/*54.5*/("""</table>
  </div>

  """),_display_(if(currentPage.getTotalRowCount > 0)/*57.22*/ {_display_(Seq[Any](format.raw/*57.24*/("""
  """),format.raw/*58.3*/("""<div id="pagination" class="pagination">
    <ul>
      """),_display_(if(currentPage.hasPrev)/*60.24*/ {_display_(Seq[Any](format.raw/*60.26*/("""
        """),format.raw/*61.9*/("""<li class="prev">
          <a href=" """),_display_(link(currentPage.getPageIndex - 1)),format.raw/*62.45*/(""" """),format.raw/*62.46*/("""">&larr; Previous</a>
        </li>
      """)))}/*64.8*/else/*64.12*/{_display_(Seq[Any](format.raw/*64.13*/("""
        """),format.raw/*65.9*/("""<li class="prev disabled">
          <a>&larr; Previous</a>
        </li>
      """)))}),format.raw/*68.8*/("""
      """),format.raw/*69.7*/("""<li class="current">
        <a>Displaying """),_display_(currentPage.getDisplayXtoYofZ(" to "," of ")),format.raw/*70.37*/("""</a>
      </li>
      """),_display_(if(currentPage.hasNext)/*72.24*/ {_display_(Seq[Any](format.raw/*72.26*/("""
        """),format.raw/*73.9*/("""<li class="next">
          <a href=" """),_display_(link(currentPage.getPageIndex + 1)),format.raw/*74.45*/(""" """),format.raw/*74.46*/("""">Next &rarr;</a>
        </li>
      """)))}/*76.8*/else/*76.12*/{_display_(Seq[Any](format.raw/*76.13*/("""
        """),format.raw/*77.9*/("""<li class="next disabled">
          <a>Next &rarr;</a>
        </li>
      """)))}),format.raw/*80.8*/("""
    """),format.raw/*81.5*/("""</ul>
  </div>
  """)))}),format.raw/*83.4*/("""
""")))}))
    }
  }

  // Returns exactly what apply returns for the same three arguments.
  def render(currentPage:Page[Event],currentSortBy:String,currentOrder:String): play.twirl.api.HtmlFormat.Appendable = apply(currentPage,currentSortBy,currentOrder)

  // Exposes apply as a three-argument function value for callers that need the template as a
  // function.
  def f:((Page[Event],String,String) => play.twirl.api.HtmlFormat.Appendable) = (currentPage,currentSortBy,currentOrder) => apply(currentPage,currentSortBy,currentOrder)

  def ref: this.type = this

}
