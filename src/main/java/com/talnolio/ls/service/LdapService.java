package com.talnolio.ls.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import models.LdapDomain;
import models.LdapGroup;
import models.LicenseServerUser;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LDAP server of a domain, through JNDI: its groups, and the login of its users, who bind as
 * themselves and get the role of their first group that the domain maps.
 */
public class LdapService {

  private static final Logger log = LoggerFactory.getLogger(LdapService.class);

  /** Finds a user by the name given at login when the domain names no filter of its own. */
  private static final String DEFAULT_USER_FILTER = "(|(uid={0})(mail={0})(sAMAccountName={0})(userPrincipalName={0}))";

  private static final String GROUP_FILTER = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=group))";

  private static final String MEMBER_FILTER = "(|(member={0})(uniqueMember={0}))";

  private final LdapDomain domain;

  private String error;

  private LdapService(LdapDomain domain) {
    this.domain = domain;
  }

  public static LdapService createForDomain(LdapDomain domain) {
    return new LdapService(domain);
  }

  /**
   * The DNs of the groups under the domain's base DN, searched with the domain's account; none
   * when the server cannot be searched, and getError() tells why.
   */
  public List<String> getGroups() {
    try {
      DirContext ctx = connect(domain.getBindDn(), domain.getBindPassword());
      try {
        List<String> groups = new ArrayList<>();
        for (SearchResult group : search(ctx, GROUP_FILTER, null)) {
          groups.add(group.getNameInNamespace());
        }
        return groups;
      } finally {
        ctx.close();
      }
    } catch (NamingException e) {
      error = "LDAP error: " + e.getExplanation() + (e.getRootCause() == null ? "" : " (" + e.getRootCause() + ")");
      log.info("LDAP domain {}: {}", domain.getName(), error);
      return Collections.emptyList();
    }
  }

  public String getError() {
    return error;
  }

  /**
   * The console user of the domain's user with this login name and password, made on the first
   * login and given the role of the user's first mapped group on each; null when the name or the
   * password is wrong, when the user is in no mapped group, or when the e-mail belongs to a user
   * of this server or of another domain.
   */
  public LicenseServerUser login(String login, String password) {
    // A bind without a password is an anonymous bind, which the server lets through.
    if (StringUtils.isEmpty(password)) {
      return null;
    }
    try {
      String dn;
      String email = login;
      List<SearchResult> groups;
      DirContext ctx = connect(domain.getBindDn(), domain.getBindPassword());
      try {
        List<SearchResult> entries = search(ctx, StringUtils.defaultIfBlank(domain.getUserFilter(), DEFAULT_USER_FILTER), login, "mail");
        if (entries.size() != 1) {
          return null;
        }
        dn = entries.get(0).getNameInNamespace();
        Attribute mail = entries.get(0).getAttributes().get("mail");
        if (mail != null) {
          email = (String) mail.get();
        }
        groups = search(ctx, MEMBER_FILTER, dn);
      } finally {
        ctx.close();
      }
      connect(dn, password).close();

      LdapGroup mapped = null;
      for (LdapGroup group : domain.getGroups()) {
        for (SearchResult found : groups) {
          if (mapped == null && new LdapName(group.getName()).equals(new LdapName(found.getNameInNamespace()))) {
            mapped = group;
          }
        }
      }
      LicenseServerUser user = LicenseServerUser.findByEmail(email);
      if (mapped == null || (user != null && (user.getDomain() == null || !user.getDomain().getId().equals(domain.getId())))) {
        log.info("LDAP user {} of domain {} may not log in", dn, domain.getName());
        return null;
      }
      if (user == null) {
        user = new LicenseServerUser();
        user.setEmail(email);
        user.setDomain(domain);
        user.generateToken();
      }
      user.setRole(mapped.getRole());
      user.save();
      return user;
    } catch (AuthenticationException e) {
      return null;
    } catch (NamingException e) {
      log.warn("LDAP login of {} through domain {} failed", login, domain.getName(), e);
      return null;
    }
  }

  private DirContext connect(String principal, String password) throws NamingException {
    Hashtable<String, Object> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    int port = domain.getPort() != null ? domain.getPort() : domain.getUseSsl() ? 636 : 389;
    env.put(Context.PROVIDER_URL, (domain.getUseSsl() ? "ldaps://" : "ldap://") + domain.getHost() + ":" + port);
    env.put("com.sun.jndi.ldap.connect.timeout", "10000");
    if (StringUtils.isNotEmpty(principal)) {
      env.put(Context.SECURITY_AUTHENTICATION, "simple");
      env.put(Context.SECURITY_PRINCIPAL, principal);
      env.put(Context.SECURITY_CREDENTIALS, StringUtils.defaultString(password));
    }
    return new InitialDirContext(env);
  }

  /** The entries under the base DN that match the filter, whose {0} is the (escaped) argument. */
  private List<SearchResult> search(DirContext ctx, String filter, String argument, String... attributes) throws NamingException {
    SearchControls controls = new SearchControls();
    controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    controls.setReturningAttributes(attributes);
    Object[] arguments = argument == null ? new Object[0] : new Object[] {argument};
    NamingEnumeration<SearchResult> results = ctx.search(StringUtils.defaultString(domain.getBaseDn()), filter, arguments, controls);
    return Collections.list(results);
  }
}
