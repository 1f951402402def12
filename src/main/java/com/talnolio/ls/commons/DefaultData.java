/*
 * Seeds default records: the administrator role in every environment, access-token fixtures in the
 * test environment, and, on request, a default access group with per-product tokens for a license.
 * Each method checks existing rows before inserting, so repeated startup runs do not duplicate the
 * role or the test tokens.
 */
package com.talnolio.ls.commons;

import com.talnolio.licensing.LicenseType;

import controllers.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.AccessGroup;
import models.AccessToken;
import models.License;
import models.Permission;
import models.Role;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultData {

  private static final Logger log = LoggerFactory.getLogger(DefaultData.class);

  public static void loadProduction() {
    log.info("Adding default data for production environment");
    addRoles();
  }


  public static void loadTest() {
    log.info("Adding default data for test environment");
    addRoles();
    // Token fixtures are loaded only into an empty table, so a restart does not load them twice.
    if (AccessToken.getFind().findRowCount() <= 0) {
      DatabaseUtil.loadYamlFile("test-data/access-tokens.yaml");
    }
  }

  public static void addRoles() {
    // On an empty table the administrator role is created; otherwise the existing ADMINISTRATOR
    // role has its permissions reset to every Permission value, so values added to Permission
    // reach it.
    if (Role.find.findRowCount() == 0) {
        new Role(Permissions.ADMINISTRATOR, Arrays.asList(Permission.values())).save();
    } else {
      Role role = Role.findByName(Permissions.ADMINISTRATOR);
      role.setPermissions(Arrays.asList(Permission.values()));
      role.save();
    }
  }

  /**
   * Creates a default group for the license's LicenseType when there are no active groups of that type,
   * then adds an active access token for the license's product to every such group that lacks one.
   */
  public static void addDefaultGroup(License license) {
    LicenseType licenseType = license.getLicenseType();
    List<AccessGroup> groups = AccessGroup.allActiveOfType(licenseType);
    if (groups.size() == 0) {
      AccessGroup defaultGroup = new AccessGroup();
      defaultGroup.setName("Default - " + licenseType.getName());
      defaultGroup.setLicenseType(licenseType.getCode());
      defaultGroup.generateAuthToken();
      defaultGroup.save();
      // A fresh list holding the new group lets the token loop below give it a token for the
      // license's product.
      groups = new ArrayList<>();
      groups.add(defaultGroup);
    }
    for (AccessGroup group : groups) {
      if (group.getToken(license.getProduct()) == null) {
        AccessToken token = new AccessToken();
        token.setGroup(group);
        token.setProduct(license.getProduct());
        token.setActive(true);
        token.save();
      }
    }
  }
}
