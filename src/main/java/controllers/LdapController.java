package controllers;

import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.service.LdapService;
import com.talnolio.ls.util.ValidatorUtil;

import models.LdapDomain;
import models.LdapGroup;
import models.LicenseServerUser;
import models.Permission;
import models.Role;

import org.apache.commons.lang3.StringUtils;

import play.data.DynamicForm;
import play.data.Form;
import play.mvc.Result;

import views.html.ldap.edit;
import views.html.ldap.index;
import views.html.ldap.ldapGroups;

/**
 * The LDAP domains whose users may log in, and the groups of each that give a role. The group
 * actions answer the domain's new group list, which the page puts in place of the old one.
 */
@Restrict(Permission.MANAGE_CONFIGURATION)
public class LdapController extends BaseController {

  /**
   * Whether the LDAP screens and the login's domain choice are offered: always.
   */
  public static boolean showLdap() {
    return true;
  }

  public static Result index() {
    return ok(index.render(LdapDomain.find.orderBy("name").findList()));
  }

  public static Result newDomain() {
    return ok(edit.render(Form.form(LdapDomain.class)));
  }

  public static Result edit(Long id) {
    LdapDomain domain = LdapDomain.find.byId(id);
    if (domain == null) {
      flash("error", "LDAP domain not found.");
      return redirect(routes.LdapController.index());
    }
    return ok(edit.render(Form.form(LdapDomain.class).fill(domain)));
  }

  /** Saves a new domain, or the one whose id the form holds. */
  public static Result saveDomain() {
    Form<LdapDomain> form = Form.form(LdapDomain.class).bindFromRequest();
    for (String field : new String[] {"name", "host"}) {
      if (ValidatorUtil.isFieldEmpty(form, field)) {
        ValidatorUtil.error(form, field, "This field is required");
      }
    }
    if (form.hasErrors()) {
      return badRequest(edit.render(form));
    }
    LdapDomain domain = form.get();
    if (domain.getId() == null) {
      domain.save();
    } else {
      domain.update();
    }
    flash("success", "LDAP domain " + domain.getName() + " saved.");
    return redirect(routes.LdapController.index());
  }

  /** Deletes the domain with its groups and its users. */
  public static Result delete(Long id) {
    LdapDomain domain = LdapDomain.find.byId(id);
    if (domain == null) {
      flash("error", "LDAP domain not found.");
    } else {
      for (LicenseServerUser user : LicenseServerUser.withDomain(domain)) {
        user.delete();
      }
      for (LdapGroup group : domain.getGroups()) {
        group.delete();
      }
      domain.delete();
      flash("success", "LDAP domain " + domain.getName() + " deleted.");
    }
    return redirect(routes.LdapController.index());
  }

  /** Searches the groups of the domain on the form, saved or not; the answer's text tells how it went. */
  public static Result testConnection() {
    Form<LdapDomain> form = Form.form(LdapDomain.class).bindFromRequest();
    if (form.hasErrors()) {
      return badRequest("Please check the settings.");
    }
    LdapService service = LdapService.createForDomain(form.get());
    int groups = service.getGroups().size();
    if (service.getError() != null) {
      return badRequest(service.getError());
    }
    return ok("Connection successful: " + groups + " group(s) found.");
  }

  /** Maps a group of a domain to a role: fields domainId, name (the group's DN) and role (its name). */
  public static Result saveGroup() {
    DynamicForm data = Form.form().bindFromRequest();
    String domainId = data.get("domainId");
    LdapDomain domain = StringUtils.isNumeric(domainId) ? LdapDomain.find.byId(Long.valueOf(domainId)) : null;
    Role role = Role.findByName(data.get("role"));
    if (domain == null || role == null || StringUtils.isBlank(data.get("name"))) {
      return badRequest("Please choose a group and a role.");
    }
    LdapGroup group = new LdapGroup();
    group.setDomain(domain);
    group.setName(data.get("name").trim());
    group.setRole(role);
    group.save();
    return groups(domain);
  }

  public static Result updateGroup(Long id) {
    LdapGroup group = LdapGroup.find.byId(id);
    Role role = Role.findByName(Form.form().bindFromRequest().get("role"));
    if (group == null || role == null) {
      return badRequest("Please choose a group and a role.");
    }
    group.setRole(role);
    group.save();
    return groups(group.getDomain());
  }

  public static Result deleteGroup(Long id) {
    LdapGroup group = LdapGroup.find.byId(id);
    if (group == null) {
      return badRequest("LDAP group not found.");
    }
    group.delete();
    return groups(group.getDomain());
  }

  private static Result groups(LdapDomain domain) {
    return ok(ldapGroups.render(domain, LdapService.createForDomain(domain)));
  }
}
