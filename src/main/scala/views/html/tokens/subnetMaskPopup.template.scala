/*
 * Renders an HTML popup form for editing an access group's IP subnet restriction and each of its
 * tokens' seat settings. The apply method joins raw markup and values from the group into one
 * HtmlFormat fragment, and the form posts to the AccessTokens.ajaxUpdateSettings route for the
 * group's id. Each control starts enabled or disabled according to the group's or token's current
 * flags. Empty, hidden error boxes are named after their fields so messages can be matched to
 * them. render and f are other entry points, and both delegate to apply.
 */
package views.html.tokens

import play.twirl.api._

import models._
import scala.collection.JavaConversions._

object subnetMaskPopup extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[AccessGroup,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The hidden id and name inputs echo the group, so the posted form carries both alongside the
   * settings. Values passed through _display_ are HTML-escaped by HtmlFormat, while format.raw
   * fragments are inserted exactly as written.
   */
  def apply/*1.2*/(group: AccessGroup):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {



// The subnet text field is disabled unless hasSubnetMask is true. Each token is rendered with its
// zero-based index, so the first token yields fields named tokens[0].id, tokens[0].isActive and
// tokens[0].maxUsers, indexed names a form binder can read as a list. A token's maxUsers field is
// enabled only when both hasMaxUsersRestriction and isActive hold. Browsers leave disabled fields
// and unchecked checkboxes out of a submitted form.
Seq(format.raw/*1.27*/("""

"""),format.raw/*3.1*/("""<div>
  <h1>IP address filtering<button class="close submitOnClose">×</button></h1>
  <div class="content" style="width: 300px;">
    <form method="POST" class="form-inline" action=""""),_display_(/*5.54*/controllers/*5.65*/.routes.AccessTokens.ajaxUpdateSettings(group.id)),format.raw/*6.2*/("""" id="IPAddressFilteringForm">
      <input type="hidden" name="id" value=""""),_display_(/*7.46*/group/*7.51*/.id),format.raw/*8.2*/("""" />
      <input type="hidden" name="name" value=""""),_display_(/*9.48*/group/*9.53*/.name),format.raw/*10.2*/("""" />
      <div class="control-group">
        <label class="checkbox">
          <input type="checkbox" class="restrict-subnet" """),_display_(if(group.hasSubnetMask)/*12.59*/ {_display_(Seq(format.raw/*12.61*/("""checked="checked"""")))}),format.raw/*12.79*/(""">
          Restrict to users within this IP address range:
        </label>
        <br/>
        <input type="text" name="subnetMask" class="input-medium" value=""""),_display_(/*16.75*/group/*16.80*/.subnetMask),format.raw/*16.91*/(""""
          required="true"
          """),_display_(if(group.hasSubnetMask)/*18.34*/ {/*18.36*/ }/*18.38*/else/*18.42*/{_display_(Seq(format.raw/*18.47*/("""disabled="disabled"""")))}),format.raw/*18.67*/(""">
        <span class="help-inline"> Ex. 192.168.1.1/18</span>
        <div class="alert alert-error hide" name="subnetMask-error" style="margin-top:10px"></div>
      </div>
      """),_display_(/*22.8*/for((token, i) <- group.getTokens.zipWithIndex) yield /*22.55*/ {_display_(Seq(format.raw/*22.57*/("""
        """),format.raw/*23.9*/("""<input type="hidden" name="tokens["""),_display_(/*23.44*/i),format.raw/*23.45*/("""].id" value=""""),_display_(/*23.59*/token/*23.64*/.id),format.raw/*23.67*/("""" />
        <div class="control-group">
          <div>
            <label class="checkbox">
              <strong>
                <input type="checkbox" data-tokenid=""""),_display_(/*28.55*/token/*28.60*/.id),format.raw/*28.63*/("""" data-product=""""),_display_(/*28.80*/token/*28.85*/.product),format.raw/*28.92*/("""" class="enable-token" """),_display_(if(token.isActive)/*28.118*/ {_display_(Seq(format.raw/*28.120*/("""checked="checked"""")))}),format.raw/*28.138*/(""" """),format.raw/*28.139*/("""name="tokens["""),_display_(/*28.153*/i),format.raw/*28.154*/("""].isActive" />
                Enable """),_display_(/*29.24*/token/*29.29*/.product),format.raw/*29.36*/(""" """),format.raw/*29.37*/("""seats
              </strong>
            </label>
          </div>
          <div style="padding-left: 20px ;">
            <label class="checkbox">
              <input type="checkbox" data-tokenid=""""),_display_(/*35.52*/token/*35.57*/.id),format.raw/*35.60*/("""" """),_display_(if(token.hasMaxUsersRestriction)/*35.108*/ {_display_(Seq(format.raw/*35.110*/("""checked="checked"""")))}),format.raw/*35.128*/(""" """),format.raw/*35.129*/("""class="restrict-token"> Restrict to
            </label>
            <span class="help-inline">
              <input type="number" data-tokenid=""""),_display_(/*38.51*/token/*38.56*/.id),format.raw/*38.59*/("""" name="tokens["""),_display_(/*38.75*/i),format.raw/*38.76*/("""].maxUsers" class="input-mini" required="true"
                value=""""),_display_(/*39.24*/token/*39.29*/.maxUsers),format.raw/*39.38*/("""" min="0" max="999999" maxlength="6"
                """),_display_(if(token.hasMaxUsersRestriction && token.isActive)/*40.81*/ {/*40.83*/ }/*40.89*/else/*40.94*/{_display_(Seq(format.raw/*40.95*/("""disabled="disabled"""")))}),format.raw/*40.115*/("""> concurrent users.
            </span>
            <div class="alert alert-error hide" name="maxUsers-"""),_display_(/*42.66*/token/*42.71*/.id),format.raw/*42.74*/("""-error" style="margin-top:10px"></div>
          </div>
        </div>
      """)))}),format.raw/*45.8*/("""
      """),format.raw/*46.7*/("""<div class="actions" align="right"><button class="btn btn-primary" onclick="$(document).click();">Save</button></div>
    </form>
  </div>
</div>"""))}
    }
  }

  // Gives the same output as apply, under the render name that Twirl's Template1 requires.
  def render(group:AccessGroup): play.twirl.api.HtmlFormat.Appendable = apply(group)

  // A function value wrapping apply, for passing the template where a function is expected.
  def f:((AccessGroup) => play.twirl.api.HtmlFormat.Appendable) = (group) => apply(group)

  // Returns this object itself, typed as its singleton type.
  def ref: this.type = this

}
