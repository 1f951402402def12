/*
 * Renders, inside the main layout, a form for adding or editing one IP range allowed to reach the
 * admin console. apply takes the range to show in the editable field and the previous range, which
 * is carried unchanged in a hidden field. Submitting POSTs both to
 * SettingsController.ipRestrictionsUpdate, and Cancel links back to ipRestrictionsIndex. render
 * and f forward to apply.
 */
package views.html.settings

import com.talnolio.ls.Constants
import controllers.routes
import play.twirl.api.BaseScalaTemplate
import play.twirl.api.Format
import views.html.layout.main

object ipRestrictionsEdit extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template2[String,String,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * newIpRange fills the required subnetMask text field and oldIpRange the hidden oldSubnetMask
   * field, so the update action receives the edited range together with the one it replaces. Both
   * strings go through _display_ with HtmlFormat and are HTML-escaped inside the value attributes.
   */
  def apply/*1.2*/(newIpRange: String, oldIpRange: String):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {
      {


Seq[Any](format.raw/*1.46*/("""

"""),format.raw/*4.1*/("""
"""),_display_(main(Constants.SECTION_CONFIGURATION_IP_RESTRICTIONS, "settings")/*5.84*/ {_display_(Seq[Any](format.raw/*5.86*/("""
  """),format.raw/*6.3*/("""<div class="row">
    <div class="boxed span5">
      <div class="boxed-header">
        <h3>Add/edit allowed IP ranges</h3>
      </div>
      
      <form method="POST" class="form-inline" action=""""),_display_(routes.SettingsController.ipRestrictionsUpdate()),format.raw/*11.81*/("""">
        <div class="control-group">
          
          Allow admin console access to IPs within this range:
          <br/>
          
          <input type="hidden" name="oldSubnetMask" value=""""),_display_(oldIpRange),format.raw/*16.62*/("""" />
          <input type="text" name="subnetMask" class="input-medium"
            required="true" value=""""),_display_(newIpRange),format.raw/*18.37*/("""">
          
          <span class="help-inline"> Ex. 192.168.1.1/18</span>
          
          <div class="alert alert-error hide"  style="margin-top:10px"></div>
          
        </div>
        
        <button type="submit" class="btn btn-primary">Save</button>
        <a href=""""),_display_(routes.SettingsController.ipRestrictionsIndex()),format.raw/*27.19*/("""" class="btn">Cancel</a>
        
      </form>
    </div>
  </div>
""")))}))
      }
    }
  }

  def render(newIpRange:String,oldIpRange:String): play.twirl.api.HtmlFormat.Appendable = apply(newIpRange,oldIpRange)

  def f:((String,String) => play.twirl.api.HtmlFormat.Appendable) = (newIpRange,oldIpRange) => apply(newIpRange,oldIpRange)

  def ref: this.type = this

}
