/*
 * Field constructor for inputs placed inside markup the calling template already provides. It
 * emits the input as the helper built it, followed by a help-inline span only when the field has
 * errors.
 */
package views.html.utils

import views.html.helper.FieldElements

object bareInput extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[FieldElements,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Field constructor that adds no markup around the input, only its errors after it.
   */
  def apply(elements: FieldElements):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
// Errors are translated with the field's own lang and joined by comma and space, so messages a and
// b show as "a, b".
Seq[Any](_display_(elements.input),_display_(if(elements.hasErrors) {_display_(Seq[Any](format.raw("""<span class="help-inline">"""),_display_(elements.errors(elements.lang).mkString(", ")),format.raw("""</span>""")))}))}
  }

  def render(elements:FieldElements): play.twirl.api.HtmlFormat.Appendable = apply(elements)

  def f:((FieldElements) => play.twirl.api.HtmlFormat.Appendable) = (elements) => apply(elements)

  def ref: this.type = this

}
