package views.html.events

import com.talnolio.ls.util.DateUtil
import controllers.routes
import models.Event

import scala.collection.JavaConversions._

object eventRow extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[Event,Event,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * One row of the history: the date and time (only the time when the previous row, which may be
   * null, is of the same day), what happened with the event's data and who did it, and a link to
   * the page of what it concerns.
   */
  def apply(event: Event, previous: Event):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {

      val sameDay = previous != null && DateUtil.equalByDay(event.getCreatedAt, previous.getCreatedAt)
      val name = event.getType.name
      val page = if (name.startsWith("LICENSE_")) Some(routes.Licenses.index() -> "Licenses")
        else if (name.startsWith("ACCESS_TOKEN_")) Some(routes.RebelUsers.groups() -> "Groups")
        else if (name.startsWith("REBEL_USER_")) Some(routes.RebelUsers.users("") -> "Users")
        else None

Seq[Any](format.raw("""
<tr>
  <td>"""),_display_(if(sameDay) DateUtil.toString(event.getCreatedAt, "HH:mm") else DateUtil.toUiDateTimeFormat(event.getCreatedAt)),format.raw("""</td>
  <td><strong>"""),_display_(name.toLowerCase.replace('_', ' ').capitalize),format.raw("""</strong>"""),_display_(for((key, value) <- event.getData.toSeq) yield {_display_(Seq[Any](format.raw(""", """),_display_(key),format.raw(""": """),_display_(value)))}),_display_(Option(event.getUserEmail).map(" by " + _)),format.raw("""</td>
  <td class="actions">"""),_display_(for((call, label) <- page) yield {_display_(Seq[Any](format.raw("""<a href=""""),_display_(call),format.raw("""">"""),_display_(label),format.raw("""</a>""")))}),format.raw("""</td>
</tr>"""))
    }
  }

  def render(event: Event, previous: Event): play.twirl.api.HtmlFormat.Appendable = apply(event, previous)

  def f:((Event, Event) => play.twirl.api.HtmlFormat.Appendable) = (event, previous) => apply(event, previous)

  def ref: this.type = this

}
