/*
 * Renders the roles page inside the main layout from a list of roles. It draws a table of editable
 * role rows, then a grid with one row per Permission constant and one column per role. An inline
 * script turns the grid's boxes and the role forms into background posts, so changing a box or
 * saving a role never leaves the page. Deleting goes through confirmLink with POST, and Add Role
 * is a plain link to create.
 */
package views.html.permissions

import play.twirl.api._
import play.twirl.api.TemplateMagic._

import models._
import controllers.routes
import com.talnolio.ls.Constants
import scala.collection.JavaConversions._
import views.html._
import views.html.utils.confirmLink

/**
 * The roles: each one's name and description, saved in the background (Permissions.ajaxUpdate),
 * and a table of the permissions each role gives, whose boxes change the role at once
 * (Permissions.updatePermission). The Administrator role's boxes cannot be changed.
 */
object index extends BaseScalaTemplate[play.twirl.api.HtmlFormat.Appendable,Format[play.twirl.api.HtmlFormat.Appendable]](play.twirl.api.HtmlFormat) with play.twirl.api.Template1[java.util.List[Role],play.twirl.api.HtmlFormat.Appendable] {

  /**
   * Both tables, and the grid's header, walk roles in the same list order, so each role's column
   * of boxes lines up under its own header cell.
   */
  def apply(roles: java.util.List[Role]):play.twirl.api.HtmlFormat.Appendable = {
    _display_ {

// The script sits above the tables, so its handlers are bound in $(function () {...}), after the
// document loads. A box change posts the role id, the permission name and the new checked state;
// on failure the box flips back and the server's text is shown. A role form's submit returns false
// to stop the normal submit, posts the fields, and reloads on success so the grid headers show the
// new name. On failure the JSON body's values, flattened by $.map, are joined into the row's help
// text: {"name":["Required"]} shows Required, and a non-JSON body shows the status text.
Seq[Any](_display_(layout.main(Constants.SECTION_CONFIGURATION_PERMISSIONS) {_display_(Seq[Any](format.raw("""
  <script>
    LS.routes.updatePermission = """"),_display_(routes.Permissions.updatePermission()),format.raw("""";
    $(function () {
      $('input.permission').change(function () {
        var $box = $(this);
        $.post(LS.routes.updatePermission, { id: $box.data('role'), permission: $box.val(), enabled: $box.prop('checked') })
          .fail(function (xhr) {
            $box.prop('checked', !$box.prop('checked'));
            window.alert(xhr.responseText);
          });
      });
      $('form.role').submit(function () {
        var $form = $(this);
        $.post($form.attr('action'), $form.serialize())
          .done(function () { window.location.reload(); })
          .fail(function (xhr) {
            var errors;
            try { errors = $.map($.parseJSON(xhr.responseText), function (m) { return m; }); } catch (e) { errors = [xhr.statusText]; }
            $form.find('.help-inline').text(errors.join(' '));
          });
        return false;
      });
    });
  </script>
  <div class="row">
    <div class="boxed span9 with-table">
      <div class="boxed-header">
        <h3>Roles</h3>
      </div>
      <table class="table table-striped">
        <thead><tr><th>Name and description</th><th class="actions">Actions</th></tr></thead>
        <tbody>
          """),_display_(for(role <- roles) yield {_display_(Seq[Any](format.raw("""
          <tr>
            <td>
              <form class="role form-inline" style="margin: 0" action=""""),_display_(routes.Permissions.ajaxUpdate(role.id)),format.raw("""">
                <input type="text" name="name" value=""""),_display_(role.getName),format.raw("""" class="input-medium" required="required">
                <input type="text" name="description" value=""""),_display_(role.getDescription),format.raw("""" class="input-xlarge" placeholder="Description">
                <button type="submit" class="btn">Save</button>
                <span class="help-inline red"></span>
              </form>
            </td>
            <td class="actions">"""),_display_(confirmLink(routes.Permissions.delete(role.id).toString, "Are you sure you want to delete this role?", 'POST) {format.raw("""class="btn big"""")} {format.raw("""<i class="icon-remove red"></i>""")}),format.raw("""</td>
          </tr>
          """)))}),format.raw("""
        </tbody>
        <tbody>
          <tr><td colspan="10"><a href=""""),_display_(routes.Permissions.create()),format.raw("""" class="btn btn-primary">Add Role</a></td></tr>
        </tbody>
      </table>
    </div>
  </div>
  <div class="row">
    <div class="boxed span9 with-table">
      <div class="boxed-header">
        <h3>Permissions</h3>
      </div>
      <table class="table table-striped">
        <thead>
          <tr><th></th>"""),_display_(for(role <- roles) yield {_display_(Seq[Any](format.raw("""<th style="text-align: center;">"""),_display_(role.getName),format.raw("""</th>""")))}),format.raw("""</tr>
        </thead>
        <tbody>
          """),_display_(for(permission <- Permission.values()) yield {_display_(Seq[Any](format.raw("""
          <tr>
            <td>"""),_display_(permission.description),format.raw("""</td>"""),_display_(for(role <- roles) yield {_display_(Seq[Any](format.raw("""
            <td style="text-align: center;"><input type="checkbox" class="permission" data-role=""""),_display_(role.id),format.raw("""" value=""""),_display_(permission.name),format.raw("""" """),_display_(if(role.getPermissions.contains(permission)) {format.raw("""checked="checked" """)}),_display_(if(role.getName == controllers.Permissions.ADMINISTRATOR) {format.raw("""disabled="disabled" """)}),format.raw("""/></td>""")))}),format.raw("""
          </tr>
          """)))}),format.raw("""
        </tbody>
      </table>
    </div>
  </div>
""")))}))
    }
  }

  // Gives the same output as apply; this is the entry that the Template1 interface calls.
  def render(roles:java.util.List[Role]): play.twirl.api.HtmlFormat.Appendable = apply(roles)

  def f:((java.util.List[Role]) => play.twirl.api.HtmlFormat.Appendable) = (roles) => apply(roles)

  def ref: this.type = this

}
