package controllers;

import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.util.ValidatorUtil;

import java.util.ArrayList;
import java.util.List;

import models.LdapGroup;
import models.LicenseServerUser;
import models.Permission;
import models.Role;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

import play.data.DynamicForm;
import play.data.Form;
import play.mvc.Result;

import views.html.permissions.create;
import views.html.permissions.index;

/**
 * Roles and the permissions each gives. The Administrator role, which DefaultData gives every
 * permission again at each start, keeps its name, its permissions and its place.
 */
@Restrict(Permission.MANAGE_ROLES)
public class Permissions extends BaseController {

  public static final String ADMINISTRATOR = "Administrator";

  public static Result index() {
    return ok(index.render(Role.find.orderBy("id").findList()));
  }

  public static Result create() {
    return ok(create.render(Form.form(Role.class)));
  }

  /** The permissions are those ticked on the form (one "permissions" value each). */
  public static Result save() {
    Form<Role> form = checked(Form.form(Role.class).bindFromRequest("name", "description"), null);
    if (form.hasErrors()) {
      return badRequest(create.render(form));
    }
    Role role = form.get();
    List<Permission> permissions = new ArrayList<>();
    String[] names = request().body().asFormUrlEncoded().get("permissions");
    for (String name : names == null ? new String[0] : names) {
      if (EnumUtils.isValidEnum(Permission.class, name)) {
        permissions.add(Permission.valueOf(name));
      }
    }
    role.setPermissions(permissions);
    role.save();
    flash("success", "Role " + role.getName() + " added.");
    return redirect(routes.Permissions.index());
  }

  public static Result delete(Long id) {
    Role role = Role.find.byId(id);
    if (role == null) {
      flash("error", "Role not found.");
    } else if (ADMINISTRATOR.equals(role.getName())) {
      flash("error", "The Administrator role cannot be deleted.");
    } else if (LicenseServerUser.find.where().eq("role.id", id).findRowCount() > 0
        || LdapGroup.find.where().eq("role.id", id).findRowCount() > 0) {
      flash("error", "Role " + role.getName() + " is given to users or LDAP groups.");
    } else {
      role.delete();
      flash("success", "Role " + role.getName() + " deleted.");
    }
    return redirect(routes.Permissions.index());
  }

  /** Renames a role and changes its description; a refusal answers its errors in JSON. */
  public static Result ajaxUpdate(Long id) {
    Role role = Role.find.byId(id);
    if (role == null) {
      return notFound("Role not found.");
    }
    Form<Role> form = checked(Form.form(Role.class).bindFromRequest("name", "description"), role);
    if (form.hasErrors()) {
      return badRequest(form.errorsAsJson());
    }
    role.setName(form.get().getName());
    role.setDescription(form.get().getDescription());
    role.save();
    return ok();
  }

  /** Gives a role a permission or takes it away: fields id (the role's), permission and enabled. */
  public static Result updatePermission() {
    DynamicForm data = Form.form().bindFromRequest();
    String id = data.get("id");
    Role role = StringUtils.isNumeric(id) ? Role.find.byId(Long.valueOf(id)) : null;
    Permission permission = EnumUtils.getEnum(Permission.class, data.get("permission"));
    if (role == null || permission == null) {
      return badRequest("Unknown role or permission.");
    }
    if (ADMINISTRATOR.equals(role.getName())) {
      return badRequest("The Administrator role has every permission.");
    }
    List<Permission> permissions = role.getPermissions();
    permissions.remove(permission);
    if (Boolean.parseBoolean(data.get("enabled"))) {
      permissions.add(permission);
    }
    role.setPermissions(permissions);
    role.save();
    return ok();
  }

  /** Adds the errors of a missing or taken name, and of a new name for the Administrator role. */
  private static Form<Role> checked(Form<Role> form, Role role) {
    String name = form.field("name").value();
    Role other = Role.findByName(name);
    if (StringUtils.isBlank(name)) {
      ValidatorUtil.error(form, "name", "This field is required");
    } else if (other != null && (role == null || !other.getId().equals(role.getId()))) {
      ValidatorUtil.error(form, "name", "Role already exists.");
    } else if (role != null && ADMINISTRATOR.equals(role.getName()) && !ADMINISTRATOR.equals(name)) {
      ValidatorUtil.error(form, "name", "The Administrator role cannot be renamed.");
    }
    return form;
  }
}
