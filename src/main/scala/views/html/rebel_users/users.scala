/*
 * Builds the HTML users page for one UserView inside the main layout. The view picks the
 * highlighted menu entry and the description paragraph, and its showOffline and showActions flags
 * add optional table columns. Filter selects submit a GET form back to the same view's route. The
 * group select also offers negated license type codes as values, which share the groupId parameter
 * with group ids. Each row carries the data-* attributes that the headers' data-sort-attr values
 * name, and block or unblock links sit inside allowed with MANAGE_REBEL_USERS. An empty list
 * writes a tfoot message instead of a tbody, and render and f both delegate to apply.
 */
package views.html.rebel_users

import java.lang.Long
import java.util.Date

import com.talnolio.licensing.LicenseType
import controllers.RebelUsers._
import controllers.routes
import models.{AccessGroup, Permission, Product}
import org.apache.commons.lang3.time.DateUtils
import scala.collection.JavaConversions._
import scala.collection.JavaConverters._
import views.html.layout.main
import views.html.utils.{allowed, confirmLink}

/**
 * selectedGroup is java.lang.Long because of the import above, not Scala's Long. It can therefore
 * be null, and the template tests it against null when choosing the empty-table text.
 */
object users extends play.twirl.api.BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,play.twirl.api.Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template6[java.util.List[com.talnolio.ls.dto.RebelUserDto],java.util.List[AccessGroup],Long,Product,LicenseType,UserView,play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Renders the users page for one view. groups fills the group filter. selectedGroup,
   * selectedProduct and licenseType mark the current filter choices and may be null when unset.
   */
  def apply(
      rebelUsers: java.util.List[com.talnolio.ls.dto.RebelUserDto],
      groups: java.util.List[AccessGroup],
      selectedGroup: Long,
      selectedProduct: Product,
      licenseType: LicenseType,
      view: UserView): play.twirl.api.HtmlFormat.Appendable = {
    // The whole page is rendered inside the main layout under the rebel-users section.
    _display_ {

    // Product name, followed by the license type for JRebel leases
    def productDesc(lease: com.talnolio.ls.dto.RebelUserDto.LeaseInfo) = {

      // productDesc runs once for each lease in the Group column, and its output is wrapped in
      // parentheses inside a second-row span under the group name. getLicenseType is called only
      // when the product equals Product.JRebel, so leases of other products never read it. Both
      // parts pass through _display_, which HTML-escapes plain values. For example, a JRebel lease
      // whose license type name is N reads as the product, then ", N"; a lease of any other
      // product shows only the product inside the parentheses.
      _display_ {
        // For a JRebel lease this renders the product followed by ", " and the license type name.
        // For any other product the if has no else branch and adds nothing, so only the product is
        // shown.
        Seq[Any](_display_(lease.getProduct()),_display_(if(lease.getProduct() == Product.JRebel) {_display_(Seq[Any](format.raw(""", """),_display_(lease.getLicenseType().getName())))}))}
    }

    // This is a def, so every call reads the current time again. It runs once per rendered row,
    // for the tooltip on the time-saved cell.
    def thirtyDaysAgo = {com.talnolio.ls.util.DateUtil.toUiDateFormat(DateUtils.addDays(new Date(), -30))}

    // The offline and actions columns are each switched on by view.showOffline and
    // view.showActions in three places: the colgroup, the header row and every body row. All three
    // must change together, or cells shift under the wrong headings.
    Seq[Any](format.raw("""

"""),format.raw("""
"""),format.raw("""

"""),_display_(main(com.talnolio.ls.Constants.SECTION_UAG_USERS, "rebel-users") {_display_(Seq[Any](format.raw("""
  """),format.raw("""<ul class="nav users-menu ui-helper-clearfix">
    <li """),_display_(if(view == UserView.SEATS_ALL){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw(""">
      <a href=""""),_display_(routes.RebelUsers.users(UserView.SEATS_ALL.urlPart)),format.raw("""">Users with seats</a>
    </li>
    <li """),_display_(if(view == UserView.SEATS_ONLINE){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw(""">
      <a href=""""),_display_(routes.RebelUsers.users(UserView.SEATS_ONLINE.urlPart)),format.raw("""">Online users</a>
    </li>
    <li """),_display_(if(view == UserView.SEATS_OFFLINE){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw(""">
      <a href=""""),_display_(routes.RebelUsers.users(UserView.SEATS_OFFLINE.urlPart)),format.raw("""">Users with offline seat</a>
    </li>

    """),_display_(if(AccessGroup.hasFloatingGroup) {_display_(Seq[Any](format.raw("""
      """),format.raw("""<li class="move-left"><b>All users:</b></li>
      <li """),_display_(if(view == UserView.MANAGED){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw(""">
        <a class="license-type-item" href=""""),_display_(routes.RebelUsers.users(UserView.MANAGED.urlPart)),format.raw("""">managed</a>
      </li>
      <li>|</li>
      <li """),_display_(if(view == UserView.FLOATING){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw(""">
        <a class="license-type-item" href=""""),_display_(routes.RebelUsers.users(UserView.FLOATING.urlPart)),format.raw("""">floating</a>
      </li>
    """)))} else {_display_(Seq[Any](format.raw("""
      """),format.raw("""<li """),_display_(if(view == UserView.MANAGED){_display_(Seq[Any](format.raw("""class="active"""")))}),format.raw(""">
        <a class="license-type-item" href=""""),_display_(routes.RebelUsers.users(UserView.MANAGED.urlPart)),format.raw("""">All users</a>
      </li>
    """)))}),format.raw("""
  """),format.raw("""</ul>
  <br />
  <p>
    """),_display_(view match {
      // Each description pairs with one nav link above, and the match follows the same set of
      // views.
      case UserView.SEATS_ALL => "Users who currently have a seat for any product (including offline seats)."
      // Each case is a qualified name starting with an uppercase letter, so Scala treats it as a
      // stable identifier and compares view to that constant with ==, rather than binding a new
      // variable. Cases are tried from top to bottom, and the first equal one wins. The chosen
      // string goes through _display_ as plain text, so Twirl HTML-escapes it. Tags written into
      // any description would therefore print literally instead of becoming markup. The
      // SEATS_OFFLINE text, for instance, can only break lines through its raw newlines, which
      // HTML collapses.
      case UserView.SEATS_ONLINE => "Users currently connected to the License Server. These users are actively using a licensed product."
      // stripMargin drops everything up to and including each leading '|', which leaves three
      // newline-separated sentences. In HTML those newlines collapse into spaces.
      case UserView.SEATS_OFFLINE => """Users who have currently checked out an offline seat.
          |These users do not need to connect to the License Server until their offline seat expires.
          |These users cannot be blocked as long as they are using an offline seat.""".stripMargin
      // FLOATING and MANAGED list all known users, not only current seat holders, so rows may
      // belong to people who are no longer active.
      case UserView.FLOATING => "All floating JRebel license users. Includes users who might no longer be using JRebel."
      // This text is the same whether the menu labels the MANAGED link "managed" or "All users".
      // That label depends on AccessGroup.hasFloatingGroup, but this match does not. Likewise,
      // FLOATING keeps its description even when hasFloatingGroup is false and the menu shows no
      // floating link, so a page rendered with that view still gets its own text. Whether the
      // offline and actions columns appear for these two views comes only from their showOffline
      // and showActions flags, not from anything in this match.
      case UserView.MANAGED => "All managed license users. Includes users who might no longer be using a licensed product."
      // This is reached by any UserView without its own case above. Adding a view value without a
      // description here shows this text.
      case _ => "Unknown view type!!!"
    }),format.raw("""
  """),format.raw("""</p><br />
  <div class="row">
    <div class="span10 boxed with-table">
      <form method="GET" name="usersForm" action=""""),_display_(routes.RebelUsers.users(view.urlPart)),format.raw("""">
        <table class="table table-striped">
            <colgroup>
              <col class="user" width="20%" />
              <col class="group" width="20%" />
              <col class="product" width="10%" />
              <col class="timeSaved" width="10%" />
              <col class="active" width="15%" />
              """),_display_(if(view.showOffline) {_display_(Seq[Any](format.raw("""
                """),format.raw("""<col class="offline" width="15%" />
              """)))}),format.raw("""
              """),_display_(if(view.showActions) {_display_(Seq[Any](format.raw("""
                """),format.raw("""<col class="actions" width="10%" />
              """)))}),format.raw("""
            """),format.raw("""</colgroup>
            <thead>
              <tr class="two-rows">
                <th class="middle link" data-sort-attr="data-name">
                  User <br />
                  <span class="second-row">OS username</span>
                </th>
                <th class="middle no-wrap link" data-sort-attr="data-group">
                  Group
                  <select id="groupsFilter" name="groupId">
                    <option value=""> &mdash;any&mdash; </option>
                    """),_display_(if(view == UserView.SEATS_ALL && AccessGroup.hasMultipleTypes()) {_display_(Seq[Any](format.raw("""
                      """),format.raw("""<option value=""""),_display_(-LicenseType.LS_MANAGED.getCode()),format.raw("""" """),_display_(if(licenseType == LicenseType.LS_MANAGED) {_display_(Seq[Any](format.raw(""" """),format.raw("""selected="" """)))}),format.raw(""">
                        &mdash;all managed&mdash;
                      </option>
                      <option value=""""),_display_(-LicenseType.LS_FLOATING.getCode()),format.raw("""" """),_display_(if(licenseType == LicenseType.LS_FLOATING) {_display_(Seq[Any](format.raw(""" """),format.raw("""selected="" """)))}),format.raw(""">
                        &mdash;all floating&mdash;
                      </option>
                    """)))}),format.raw("""
                    """),_display_(for((group, i) <- groups.zipWithIndex) yield {_display_(Seq[Any](format.raw("""
                      """),format.raw("""<option value=""""),_display_(group.id),format.raw("""" """),_display_(if( group.id == selectedGroup){_display_(Seq[Any](format.raw(""" """),format.raw("""selected="" """)))}),format.raw(""">"""),_display_(group.getNameForCharts()),format.raw("""</option>
                    """)))}),format.raw("""
                  """),format.raw("""</select>
                </th>
                <th class="middle link" data-sort-attr="data-product">
                  Product
                  """),_display_(if( (licenseType != LicenseType.LS_FLOATING) && AccessGroup.isNotFloating(selectedGroup)){_display_(Seq[Any](format.raw("""
                    """),format.raw("""<select id="productFilter" name="product">
                      <option value=""> &mdash;any&mdash; </option>
                      """),_display_(for(product <- Product.values()) yield {_display_(Seq[Any](format.raw("""
                        """),format.raw("""<option value=""""),_display_(product.name),format.raw("""" """),_display_(if(product == selectedProduct){_display_(Seq[Any](format.raw(""" """),format.raw("""selected="" """)))}),format.raw(""">"""),_display_(product.name),format.raw("""</option>
                      """)))}),format.raw("""
                    """),format.raw("""</select>
                  """)))}),format.raw("""
                """),format.raw("""</th>
                <th class="middle link" data-sort-attr="data-time-saved" data-sort-order="desc">
                  Time Saved<br />
                  <span class="second-row">(last 30 days)</span>
                </th>
                <th class="middle link" data-sort-attr="data-time" data-sort-order="desc">
                  Last Active <br />
                  <span class="second-row">Last IP</span>
                </th>
                """),_display_(if(view.showOffline) {_display_(Seq[Any](format.raw("""
                  """),format.raw("""<th class="middle link" data-sort-attr="data-time" data-sort-order="desc">
                    Offline until
                  </th>
                """)))}),format.raw("""
                """),_display_(if(view.showActions) {_display_(Seq[Any](format.raw("""
                  """),format.raw("""<th class="actions middle">Actions</th>
                """)))}),format.raw("""
              """),format.raw("""</tr>
            </thead>
            """),_display_(if(rebelUsers.nonEmpty) {_display_(Seq[Any](format.raw("""
              """),format.raw("""<tbody>
                """),_display_(for(rebeluser <- rebelUsers.asScala) yield {_display_(Seq[Any](format.raw("""
                  """),format.raw("""<tr class="sort"
                    data-id=""""),_display_(rebeluser.getId),format.raw(""""
                    data-name=""""),_display_(if(rebeluser.getEmail() != null){_display_(rebeluser.getEmail())} else {_display_(rebeluser.getName())}),format.raw(""""
                    data-group=""""),_display_(rebeluser.getFirstLease().getGroup),format.raw(""""
                    data-product=""""),_display_(rebeluser.getFirstLease().getProduct),format.raw(""""
                    data-time-saved=""""),_display_(rebeluser.getTimeSaved),format.raw(""""
                    data-time=""""),_display_(rebeluser.getLastTimestamp),format.raw(""""
                  >
                    <td title="User">
                      <span data-role="email" title=""""),_display_(rebeluser.getEmail),format.raw("""">"""),_display_(rebeluser.getMailForCharts()),format.raw("""</span>
                      """),_display_(if(rebeluser.getName() != null) {_display_(Seq[Any](format.raw("""
                        """),format.raw("""<br />
                        <span class="second-row">"""),_display_(rebeluser.getName),format.raw("""</span>
                      """)))}),format.raw("""
                      """),_display_(if(rebeluser.getIsBlocked) {_display_(Seq[Any](format.raw("""
                        """),format.raw("""<br />
                        <span>(blocked)</span>
                      """)))}),format.raw("""
                    """),format.raw("""</td>
                    <td title="Group">
                    """),_display_(for(lease <- rebeluser.leases) yield {_display_(Seq[Any](format.raw("""
                      """),format.raw("""<span data-role="group" title=""""),_display_(lease.getGroup),format.raw("""">"""),_display_(lease.getGroupForCharts),format.raw("""</span> <br />
                      <span class="second-row">("""),_display_(productDesc(lease)),format.raw(""")</span> <br />
                    """)))}),format.raw("""
                    """),format.raw("""</td>
                    <td title="Product">
                      """),_display_(for(lease <- rebeluser.leases) yield {_display_(Seq[Any](format.raw("""
                        """),_display_(lease.getProduct),format.raw("""<br />
                      """)))}),format.raw("""
                    """),format.raw("""</td>
                    <td title="Total time saved since """),_display_(thirtyDaysAgo),format.raw("""." class="text-right">
                      """),_display_(rebeluser.getFormattedTimeSaved),format.raw("""
                    """),format.raw("""</td>
                    <td title="Last Active">
                      """),_display_(rebeluser.getLastActive),format.raw("""
                    """),format.raw("""<br/>
                      <span class="second-row">"""),_display_(rebeluser.getIp),format.raw("""</span>
                    </td>
                    """),_display_(if(view.showOffline) {_display_(Seq[Any](format.raw("""
                      """),format.raw("""<td title="Offline until">
                      """),_display_(for(lease <- rebeluser.leases) yield {_display_(Seq[Any](format.raw("""
                        """),_display_(if(lease.isOfflineForCharts) {_display_(Seq[Any](format.raw("""
                          """),format.raw("""<span data-original-title=""""),_display_(lease.getOfflineUntil),format.raw("""">"""),_display_(lease.getOfflineUntil),format.raw("""</span>
                          <span class="second-row">("""),_display_(lease.getProduct),format.raw(""")</span> <br />
                        """)))}),format.raw("""
                      """)))}),format.raw("""
                      """),format.raw("""</td>
                    """)))}),format.raw("""
                    """),_display_(if(view.showActions){_display_(Seq[Any](format.raw("""
                      """),format.raw("""<td class="actions" title="Actions">
                      """),_display_(allowed(Array(Permission.MANAGE_REBEL_USERS)) {_display_(Seq[Any](format.raw("""
                        """),_display_(if(!rebeluser.getIsBlocked && !rebeluser.hasOfflineLease && rebeluser.hasManagedLease) {_display_(Seq[Any](format.raw("""
                          """),_display_(confirmLink(
                          href = routes.RebelUsers.blockUser(rebeluser.getId(), view.urlPart).toString(),
                          message = "Are you sure you want to block this user? <br><br>" +
                              "Doing this will block the selected user from using License Server licensing and free up a seat." +
                              " <br><br>This procedure is available every 30 days per seat.",
                          method = 'POST)(_display_(Seq[Any](format.raw("""class="btn big" rel="tooltip"
                            data-original-title="Block User"
                            data-placement="bottom"""")))
                          )(_display_(Seq[Any](format.raw("""
                            """),format.raw("""<i class="icon-ban-circle red"></i>
                          """))))),format.raw("""
                        """)))} else {_display_(Seq[Any](format.raw("""
                          """),_display_(if(rebeluser.getIsBlocked) {_display_(Seq[Any](format.raw("""
                            """),_display_(confirmLink(
                              href = routes.RebelUsers.unBlockUser(rebeluser.getId(), view.urlPart).toString(),
                              message = "Are you sure you want to unblock this user?",
                              method = 'POST)(_display_(Seq[Any](format.raw("""class="btn big" rel="tooltip"
                              data-original-title="Unblock User"
                              data-placement="bottom"""")))
                              )(_display_(Seq[Any](format.raw("""
                              """),format.raw("""<i class="icon-ok-circle green"></i>
                            """))))),format.raw("""
                          """)))}),format.raw("""
                        """)))}),format.raw("""
                      """)))}),format.raw("""
                      """),format.raw("""</td>
                    """)))}),format.raw("""
                  """),format.raw("""</tr>
                """)))}),format.raw("""
              """),format.raw("""</tbody>
          """)))} else {_display_(Seq[Any](format.raw("""
            """),format.raw("""<tfoot>
              """),_display_(if(selectedGroup == null && licenseType==null && selectedProduct==null) {_display_(Seq[Any](format.raw("""
                """),format.raw("""<tr><td colspan="4">No users found.</td></tr>
              """)))} else {_display_(Seq[Any](format.raw("""
                """),format.raw("""<tr><td colspan="4">No users found matching your search.</td></tr>
              """)))}),format.raw("""
            """),format.raw("""</tfoot>
          """)))}),format.raw("""
        """),format.raw("""</table>
      </form>
    </div>
  </div>
""")))}),format.raw("""
"""))
    }
  }

  /**
   * Same as apply, with the same six arguments in the same order.
   */
  def render(rebelUsers:java.util.List[com.talnolio.ls.dto.RebelUserDto],groups:java.util.List[AccessGroup],selectedGroup:Long,selectedProduct:Product,licenseType:LicenseType,view:UserView): play.twirl.api.HtmlFormat.Appendable = apply(rebelUsers,groups,selectedGroup,selectedProduct,licenseType,view)

  /**
   * The template as a plain function value, for callers that take a function rather than the
   * object.
   */
  def f:((java.util.List[com.talnolio.ls.dto.RebelUserDto],java.util.List[AccessGroup],Long,Product,LicenseType,UserView) => play.twirl.api.HtmlFormat.Appendable) = (rebelUsers,groups,selectedGroup,selectedProduct,licenseType,view) => apply(rebelUsers,groups,selectedGroup,selectedProduct,licenseType,view)

  /**
   * Returns this same object.
   */
  def ref: this.type = this

}
