/*
 * Renders the help and support page in the main layout's help-and-support section. It shows a form
 * that posts to the ticket submit route, with the reply-to e-mail and the message prefilled from
 * the bound form. Each log file name gets one checkbox, linked to the route that serves that file.
 * Checked boxes come back as repeated files[] values, which the controller reads.
 */
package views.html.tickets

import com.talnolio.ls.Constants
import controllers.routes
import play.data.Form
import views.html.layout.main

import scala.collection.JavaConversions._

object index extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[Form[models.Ticket],java.util.List[String],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The support request: reply-to e-mail, message, and the log files to attach (files[]), each
   * linked to its content.
   */
  def apply(f: Form[models.Ticket], files: java.util.List[String]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
// The JavaConversions import lets files, a java.util.List, be mapped as a Scala collection. An
// empty list leaves the "Attach log files" label with no checkboxes under it.
Seq[Any](_display_(main(Constants.SECTION_HELP_AND_SUPPORT) {_display_(Seq[Any](format.raw("""
<h2>Help &amp; Support</h2>
<form class="boxed" method="POST" action=""""),_display_(routes.Tickets.submit()),format.raw("""">
  <label for="email">Reply-to e-mail</label>
  <input type="email" id="email" name="email" required value=""""),_display_(f("email").value),format.raw("""">
  <label for="message">Message</label>
  <textarea id="message" name="message" rows="10" class="input-block-level">"""),_display_(f("message").value),format.raw("""</textarea>
  <label>Attach log files</label>"""),_display_(files.map { name =>_display_(Seq[Any](format.raw("""
  <label class="checkbox"><input type="checkbox" name="files[]" value=""""),_display_(name),format.raw(""""> <a href=""""),_display_(routes.Tickets.serveFile(name)),format.raw("""" target="_blank">"""),_display_(name),format.raw("""</a></label>""")))}),format.raw("""
  <button class="btn btn-primary" type="submit">Send</button>
</form>
""")))}))}
  }

  // render and f are the generic template entry points, and both only delegate to apply.
  def render(f:Form[models.Ticket],files:java.util.List[String]): play.twirl.api.HtmlFormat.Appendable = apply(f,files)

  def f:((Form[models.Ticket],java.util.List[String]) => play.twirl.api.HtmlFormat.Appendable) = (f,files) => apply(f,files)

  def ref: this.type = this

}
