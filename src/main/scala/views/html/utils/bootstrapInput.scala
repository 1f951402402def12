package views.html.utils

import views.html.helper.FieldElements

object bootstrapInput extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[FieldElements,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Field constructor of the forms: a Bootstrap 2 control group, marked "error" with the field's
   * errors beside the input when it has any. The label is shown only when the call gives '_label;
   * the other fields carry a placeholder instead.
   */
  def apply(elements: FieldElements):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
Seq[Any](format.raw("""<div class="control-group"""),_display_(if(elements.hasErrors) {format.raw(""" error""")}),format.raw("""" id=""""),_display_(elements.id + "_field"),format.raw("""">
  """),_display_(if(elements.args.contains('_label)) {_display_(Seq[Any](format.raw("""<label class="control-label" for=""""),_display_(elements.id),format.raw("""">"""),_display_(elements.label(elements.lang)),format.raw("""</label>""")))}),format.raw("""
  <div class="controls">
    """),_display_(elements.input),format.raw("""
    """),_display_(if(elements.hasErrors) {_display_(Seq[Any](format.raw("""<span class="help-inline">"""),_display_(elements.errors(elements.lang).mkString(", ")),format.raw("""</span>""")))}),format.raw("""
  </div>
</div>
"""))}
  }

  def render(elements:FieldElements): play.twirl.api.HtmlFormat.Appendable = apply(elements)

  def f:((FieldElements) => play.twirl.api.HtmlFormat.Appendable) = (elements) => apply(elements)

  def ref: this.type = this

}
