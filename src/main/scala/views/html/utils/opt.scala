/*
 * Evaluates a by-name block and emits it as HTML, falling back to a by-name default when the block
 * yields null or throws NullPointerException.
 */
package views.html.utils
import play.twirl.api._
import play.api.templates.PlayMagic._
import utils.enhancers.FormEnhancers._

object opt extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[Any,Any,play.twirl.api.HtmlFormat.Appendable] {

  def apply/*1.2*/(block: => Any, default: => Any = null):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {


// When default is null, block is returned even if it is null. Otherwise a non-null block is
// evaluated twice, once for the null test and once as the result, and default is evaluated twice
// when it is returned.
Seq[Any](format.raw/*1.45*/("""
"""),_display_(/*2.2*/{try{if(default==null) block else if(block==null) default else block}catch{case e:java.lang.NullPointerException => default}}))}
  }

  def render(block: Any, default: Any): play.twirl.api.HtmlFormat.Appendable = apply(block, default)

  def f:(( => Any, => Any) => play.twirl.api.HtmlFormat.Appendable) = (block, default) => apply(block, default)

  def ref: this.type = this

}
