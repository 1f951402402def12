package views.html.rebel_users

import com.talnolio.licensing.LicenseType
import com.talnolio.ls.Constants
import com.talnolio.ls.commons.ActivationStore
import com.talnolio.ls.util.DateUtil
import controllers.routes
import models.{AccessGroup, AccessTokenUrl, Permission, Product}
import play.data.Form
import scala.collection.JavaConversions._
import views.html.layout.main
import play.twirl.api.Html
import views.html.utils.{confirmLink, formErrors}

object groups extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template5[Form[AccessGroup],java.util.List[AccessGroup],Boolean,Boolean,java.util.Map[Product,java.util.Set[LicenseType]],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * The groups page: the form that creates a group (posting name, licenseType and
   * tokens[i].product to AccessTokens.save) and one row per active group, with its access URL,
   * its tokens, the archived URLs and the group actions. Only license types and products with an
   * uploaded license are offered.
   */
  def apply(
      groupForm: Form[AccessGroup],
      groups: java.util.List[AccessGroup],
      floatingLicenseUploaded: Boolean,
      managedLicenseUploaded: Boolean,
      products: java.util.Map[Product, java.util.Set[LicenseType]]): play.twirl.api.HtmlFormat.Appendable = {
    _display_ {

    def licenseTypeOption(licenseType: LicenseType) = {
      _display_ {
        Seq[Any](format.raw("""<option value=""""),_display_(licenseType.getCode.toString),format.raw("""""""),_display_(if(licenseType.getCode.toString == groupForm("licenseType").value){_display_(Seq[Any](format.raw(""" selected""")))}),format.raw(""">"""),_display_(licenseType.getName),format.raw("""</option>"""))
      }
    }

    val adminEmail = ActivationStore.loadAndValidate().getEmail

    Seq[Any](format.raw("""
"""),_display_(main(Constants.SECTION_UAG_GROUPS, "rebel-users") {_display_(Seq[Any](format.raw("""
  <h2>Groups</h2>
  """),_display_(formErrors(groupForm)),format.raw("""
  """),_display_(if(!floatingLicenseUploaded && !managedLicenseUploaded){_display_(Seq[Any](format.raw("""
  <div class="alert">Upload a license before you create a group.</div>
  """)))}else{_display_(Seq[Any](format.raw("""
  <form class="well form-inline" method="POST" action=""""),_display_(routes.AccessTokens.save()),format.raw("""">
    <input type="text" name="name" placeholder="Group name" value=""""),_display_(groupForm("name").value),format.raw("""" required/>
    <select name="licenseType">
      """),_display_(if(floatingLicenseUploaded){_display_(licenseTypeOption(LicenseType.LS_FLOATING))}),format.raw("""
      """),_display_(if(managedLicenseUploaded){_display_(licenseTypeOption(LicenseType.LS_MANAGED))}),format.raw("""
    </select>
    """),_display_(for((product, i) <- products.keySet.toSeq.sortBy(_.ordinal).zipWithIndex) yield {_display_(Seq[Any](format.raw("""
    <label class="checkbox"><input type="checkbox" name="tokens["""),_display_(i.toString),format.raw("""].product" value=""""),_display_(product.name),format.raw("""" checked/> """),_display_(product.name),format.raw("""</label>
    """)))}),format.raw("""
    <button class="btn btn-primary" type="submit">Create group</button>
  </form>
  """)))}),format.raw("""
  <table class="table table-striped">
    <thead><tr><th>Name</th><th>License type</th><th>Access URL</th><th>Products</th><th>Actions</th></tr></thead>
    <tbody>
    """),_display_(if(groups.isEmpty){_display_(Seq[Any](format.raw("""
    <tr><td colspan="5">No groups yet.</td></tr>
    """)))}),format.raw("""
    """),_display_(for(group <- groups) yield {_display_(Seq[Any](format.raw("""
    <tr>
      <td>
        <form class="ajax form-inline" method="POST" action=""""),_display_(routes.AccessTokens.ajaxUpdateName(group.id)),format.raw("""">
          <input type="text" name="name" class="input-medium" value=""""),_display_(group.getName),format.raw(""""/>
          <button class="btn btn-mini" type="submit">Rename</button>
          <span name="name-error" class="help-inline alert-error hide"></span>
        </form>
      </td>
      <td>"""),_display_(Option(LicenseType.fromCode(group.getLicenseType)).map(_.getName)),format.raw("""</td>
      <td>
        <code>"""),_display_(group.getAccessUrl),format.raw("""</code><br/>
        <a class="sendToken" href="#" data-token=""""),_display_(group.getAccessUrl),format.raw("""" data-admin-email=""""),_display_(adminEmail),format.raw("""">Send by e-mail</a>
        """),_display_(for(old <- AccessTokenUrl.findByGroup(group)) yield {_display_(Seq[Any](format.raw("""
        <div class="muted">Old token <code>"""),_display_(old.getAuthToken),format.raw("""</code>, deactivated """),_display_(DateUtil.toUiDateTimeFormat(old.getExpiredAt)),_display_(Option(old.getReason).filter(_.nonEmpty).map(r => ": " + r)),format.raw("""
          """),_display_(confirmLink(href = routes.AccessTokens.deleteOldToken(old.id).url, message = "Delete the old token? Clients that still use it will be refused.", method = 'POST)(Html("""class="btn btn-mini""""))(Html("Delete"))),format.raw("""
        </div>
        """)))}),format.raw("""
      </td>
      <td>"""),_display_(group.getTokens.filter(_.isActive).map(_.getProduct).mkString(", ")),format.raw("""</td>
      <td>
        <a class="ipRestrictions btn btn-mini" href=""""),_display_(routes.AccessTokens.ajaxIpRestrictionsPopup(group.id)),format.raw("""">Settings</a>
        <form class="form-inline" method="POST" action=""""),_display_(routes.AccessTokens.regenerate(group.id)),format.raw("""">
          <input type="text" name="reason" class="input-small" placeholder="Reason"/>
          <button class="btn btn-mini" type="submit">Regenerate URL</button>
        </form>
        """),_display_(confirmLink(href = routes.AccessTokens.delete(group.id).url, message = "Delete the group " + group.getName + "? Its users lose their seats.", method = 'POST)(Html("""class="btn btn-mini btn-danger""""))(Html("Delete"))),format.raw("""
      </td>
    </tr>
    """)))}),format.raw("""
    </tbody>
  </table>
  """),_display_(views.html.tokens.emailTemplate()),format.raw("""
""")))}),format.raw("""
"""))
    }
  }

  def render(groupForm: Form[AccessGroup], groups: java.util.List[AccessGroup], floatingLicenseUploaded: Boolean, managedLicenseUploaded: Boolean, products: java.util.Map[Product, java.util.Set[LicenseType]]): play.twirl.api.HtmlFormat.Appendable = apply(groupForm, groups, floatingLicenseUploaded, managedLicenseUploaded, products)

  def f:((Form[AccessGroup], java.util.List[AccessGroup], Boolean, Boolean, java.util.Map[Product, java.util.Set[LicenseType]]) => play.twirl.api.HtmlFormat.Appendable) = (groupForm, groups, floatingLicenseUploaded, managedLicenseUploaded, products) => apply(groupForm, groups, floatingLicenseUploaded, managedLicenseUploaded, products)

  def ref: this.type = this

}
