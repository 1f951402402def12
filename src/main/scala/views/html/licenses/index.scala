/*
 * Renders the licenses page inside the main layout titled "Licenses": a table with one row per
 * license, or a message when there are none, followed by an upload form. Each row shows
 * organization and licensee, product, seat count, type, formatted start and end dates with a
 * relative-words line, a status badge, and a delete button. Two parts are gated by permission
 * checks through allowed. The per-row delete, under REMOVE_LICENSES, posts to the Licenses delete
 * route for that license's id after a confirmation prompt. The multipart upload form, under
 * UPLOAD_LICENSES, sends a file field named license to the Licenses upload route.
 */
package views.html.licenses

import com.talnolio.ls.util.DateUtil
import controllers.routes
import models._
import views.html.helper.form
import views.html.layout.main
import views.html.utils.{allowed, confirmLink, dateInWords, opt}

import scala.collection.JavaConversions._

/**
 * Template of one argument, the license list, rendering the licenses page inside the main layout.
 */
object index extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[java.util.List[models.License],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * licenses must not be null: isEmpty is called on it directly and would throw. Rows appear in
   * the list's own order.
   */
  def apply/*1.2*/(licenses: java.util.List[License]):play.twirl.api.HtmlFormat.Appendable = {
    // The page is one Seq of fixed markup from format.raw and dynamic values passed through
    // _display_, which Twirl's HtmlFormat escapes before joining them into one Appendable. The
    // status badge is chosen in a fixed order. An active evaluation license shows "Trial License"
    // with an upgrade link, even if it is also expiring soon. An active non-evaluation license
    // shows "Expiring soon" when isExpireSoon holds, else "Valid". An inactive license shows "Not
    // yet active" when isNotYetActive holds, else "Expired". The end-date cell's text-error class
    // is tested on its own, so an expiring trial gets a red end date beside a green badge. Only
    // the end date's words line is skipped when its date is null; the start date's words line has
    // no such check.
    _display_ {

      {_display_{

        // Every license in the list is counted in the "Active" heading, whatever its status. An
        // empty list drops the with-table class and shows a message instead of the table. The for
        // loop over a java.util.List relies on the JavaConversions import.
        Seq[Any](format.raw/*1.36*/("""

"""),format.raw/*3.1*/("""
"""),_display_( /*4.2*/main("Licenses")/*4.18*/ {_display_(Seq[Any](format.raw/*4.20*/("""
  """),format.raw/*5.3*/("""<div class="row">
    <div class="span12 boxed """),_display_(/*6.31*/if(licenses.isEmpty)()/*6.53*/else/*6.58*/{_display_(Seq[Any](format.raw/*6.59*/("""with-table""")))}),format.raw/*6.69*/("""">
      <div class="boxed-header">
        <h3>"""),_display_(/*8.14*/licenses/*8.22*/.size),format.raw/*8.27*/(""" """),format.raw/*8.28*/("""Active</h3>
      </div>
      """),_display_(/*10.8*/if(licenses.isEmpty)/*10.28*/ {_display_(Seq[Any](format.raw/*10.30*/("""
        """),format.raw/*11.9*/("""No licenses uploaded.
      """)))}/*12.8*/else/*12.13*/{_display_(Seq[Any](format.raw/*12.14*/("""
        """),format.raw/*13.9*/("""<table class="table table-striped">
          <thead>
            <tr>
              <th>Licensee</th>
              <th>Product</th>
              <th>Seats</th>
              <th>Type</th>
              <th>Start date</th>
              <th>End date</th>
              <th>Status</th>
              <th class="actions middle">Action</th>
            </tr>
          </thead>
          <tbody>
            """),_display_(/*26.14*/for(license <- licenses) yield /*26.46*/ {_display_(Seq[Any](format.raw/*26.48*/("""
              """),format.raw/*27.15*/("""<tr>
                <td><strong>"""),_display_(/*28.30*/license/*28.37*/.getOrganization),format.raw/*28.53*/("""</strong><br/>
                  <span class="second-row">"""),_display_(/*29.46*/license/*29.53*/.getLicensee),format.raw/*29.65*/("""</span></td>
                <td>"""),_display_(/*30.22*/license/*30.29*/.getProduct),format.raw/*30.40*/("""</td>
                <td>"""),_display_(/*31.22*/license/*31.29*/.getSeats),format.raw/*31.38*/(""" """),format.raw/*31.39*/("""seat(s)</td>
                <td>"""),_display_(/*32.22*/license/*32.29*/.getTypeAsString),format.raw/*32.45*/("""</td>
                <td><strong>"""),_display_(/*33.30*/opt(DateUtil.toUiDateFormat(license.getEffectiveValidFrom))),format.raw/*33.89*/("""</strong><br/>
                  <span class="second-row">"""),_display_(/*34.46*/dateInWords(license/*34.65*/.getEffectiveValidFrom)),format.raw/*34.88*/("""</span></td>
                <td """),_display_(/*35.21*/if(license.isExpireSoon)/*35.45*/ {_display_(Seq[Any](format.raw/*35.47*/("""class="text-error"""")))}),format.raw/*35.66*/("""><strong>"""),_display_(/*35.76*/opt(DateUtil.toUiDateFormat(license.getEffectiveValidUntil))),format.raw/*35.136*/("""</strong><br/>
                  """),_display_(/*36.20*/if(license.getEffectiveValidUntil != null)/*36.62*/ {_display_(Seq[Any](format.raw/*36.64*/("""<span class="second-row">"""),_display_(/*36.90*/dateInWords(license/*36.109*/.getEffectiveValidUntil)),format.raw/*36.133*/("""</span>""")))}),format.raw/*36.141*/("""</td>
                <td class="middle">
                    """),_display_(/*38.22*/if(license.isActive)/*38.42*/ {_display_(Seq[Any](format.raw/*38.44*/("""
                      """),_display_(/*39.24*/if(license.isEvaluation)/*39.48*/ {_display_(Seq[Any](format.raw/*39.50*/("""
                        """),format.raw/*40.25*/("""<span class="bold green"><i class="icon-ok-sign xx-big"></i> Trial License</span><br/>
                        <a class="second-row" target="_blank" href="http://vendor.example/software/"""),_display_(/*41.105*/license/*41.112*/.getProduct),format.raw/*41.123*/("""/">upgrade now</a>
                      """)))}/*42.25*/else/*42.30*/{_display_(Seq[Any](format.raw/*42.31*/("""
                        """),_display_(/*43.26*/if(license.isExpireSoon)/*43.50*/ {_display_(Seq[Any](format.raw/*43.52*/("""
                          """),format.raw/*44.27*/("""<span class="bold yellow"><i class="icon-warning-sign xx-big"></i> Expiring soon</span>
                        """)))}/*45.27*/else/*45.32*/{_display_(Seq[Any](format.raw/*45.33*/("""
                          """),format.raw/*46.27*/("""<span class="bold green"><i class="icon-ok-sign xx-big"></i> Valid</span>
                        """)))}),format.raw/*47.26*/("""
                      """)))}),format.raw/*48.24*/("""
                    """)))}/*49.22*/else/*49.27*/{_display_(Seq[Any](format.raw/*49.28*/("""
                      """),_display_(/*50.24*/if(license.isNotYetActive)/*50.50*/ {_display_(Seq[Any](format.raw/*50.52*/("""
                        """),format.raw/*51.25*/("""<span class="bold text-error red"><i class="icon-exclamation-sign xx-big"></i> Not yet active</span>
                      """)))}/*52.25*/else/*52.30*/{_display_(Seq[Any](format.raw/*52.31*/("""
                        """),format.raw/*53.25*/("""<span class="bold text-error red"><i class="icon-exclamation-sign xx-big"></i> Expired</span>
                      """)))}),format.raw/*54.24*/("""
                    """)))}),format.raw/*55.22*/("""

              """),format.raw/*57.15*/("""</td>

              <td class="actions">
                  """),_display_(/*60.20*/allowed(Permission.REMOVE_LICENSES)/*60.55*/ {_display_(Seq[Any](format.raw/*60.57*/("""
                    """),_display_(confirmLink(routes.Licenses.delete(license.id).toString, "Are you sure you want to delete this license?", 'POST) {_display_(Seq[Any](format.raw("""
                    """),format.raw("""class="btn big" rel="tooltip"
                    data-original-title="Delete uploaded license"
                    data-placement="bottom" """)))} {_display_(Seq[Any](format.raw("""<i class="icon-remove red"></i>""")))}),format.raw("""
                  """)))}),format.raw/*61.57*/("""
                """),format.raw/*62.17*/("""</td>
              </tr>
            """)))}),format.raw/*64.14*/("""
          """),format.raw/*65.11*/("""</tbody>
        </table>
      """)))}),format.raw/*67.8*/("""
    """),format.raw/*68.5*/("""</div>
  </div>
  """),_display_(/*70.4*/allowed(Permission.UPLOAD_LICENSES)/*70.39*/ {_display_(Seq[Any](format.raw/*70.41*/("""
    """),format.raw/*71.5*/("""<div class="row">
      <div class="span12 boxed">
        <div class="boxed-header">
          <h3>Add New License</h3>
        </div>
        """),_display_(/*76.10*/form(routes.Licenses.upload, 'enctype -> "multipart/form-data")/*76.73*/ {_display_(Seq[Any](format.raw/*76.75*/("""
          """),format.raw/*77.11*/("""<div class="fileupload fileupload-new" data-provides="fileupload">
            <div class="input-append">
              <div class="uneditable-input span3"><i class="icon-file fileupload-exists"></i> <span class="fileupload-preview"></span></div>
              <span class="btn btn-file">
                <span class="fileupload-new"><i class="icon-paper-clip"></i> Select file</span>
                <span class="fileupload-exists"><i class="icon-paper-clip"></i> Change</span>
              <input type="file" id="license" name="license" />
              </span>
              <a href="#" class="btn fileupload-exists" data-dismiss="fileupload"><i class="icon-undo"></i> Cancel</a>
              <button type="submit" class="btn btn-primary"><i class="icon-upload-alt"></i> Upload</button>
              <a class="btn btn-primary" style="float: right; margin-left: 10px" target="_blank" href="http://vendor.example/software/xrebel/buy">Buy XRebel licenses</a>
              <a class="btn btn-primary" style="float: right; " target="_blank" href="http://vendor.example/software/jrebel/buy">Buy JRebel licenses</a>
            </div>
          </div>
        """)))}),format.raw/*87.10*/("""
      """),format.raw/*88.7*/("""</div>
    </div>
  """)))}),format.raw/*90.4*/("""
""")))}),format.raw("""
"""))
      }
      }
    }
  }

  /**
   * render and f both delegate to apply, so all three give identical output for the same list.
   */
  def render(licenses:java.util.List[License]): play.twirl.api.HtmlFormat.Appendable = apply(licenses)

  /**
   * f exposes the template as a plain function from a license list to HTML, so it can be passed
   * where a function value is expected rather than the template object itself. Because f is a def,
   * each access builds a new closure, but every closure calls apply with its argument unchanged.
   * For example, index.f(list) and index(list) produce the same markup, including the "No licenses
   * uploaded." message when list is empty. The closure keeps no state of its own, so it can be
   * kept and called any number of times.
   */
  def f:((java.util.List[License]) => play.twirl.api.HtmlFormat.Appendable) = (licenses) => apply(licenses)

  /**
   * Returns this same singleton object.
   */
  def ref: this.type = this

}
