package views.html.utils

import java.util.Date

object dateInWords extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[Date,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * How far date is from now, in whole days, months (30 days) or years (365 days): "today",
   * "in 3 days", "2 months ago". A null date gives nothing.
   */
  def apply(date: Date):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {

def words = {
  val days = math.round((date.getTime - System.currentTimeMillis) / 86400000.0)
  val (count, unit) = math.abs(days) match {
    case d if d >= 365 => (d / 365, "year")
    case d if d >= 30 => (d / 30, "month")
    case d => (d, "day")
  }
  val amount = count + " " + unit + (if (count == 1) "" else "s")
  if (days == 0) "today" else if (days > 0) "in " + amount else amount + " ago"
}

Seq[Any](_display_(if(date != null) words))}
    }
  }

  def render(date:Date): play.twirl.api.HtmlFormat.Appendable = apply(date)

  def f:((Date) => play.twirl.api.HtmlFormat.Appendable) = (date) => apply(date)

  def ref: this.type = this

}
