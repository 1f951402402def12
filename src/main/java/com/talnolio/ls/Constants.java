package com.talnolio.ls;

/**
 * Names of the GUI sections. A page passes its section to the layout, which shows it as the page
 * title and marks the matching menu entry (compared with ==, so each value is distinct).
 */
public interface Constants {
  String SECTION_DASHBOARD = "Dashboard";
  String SECTION_LICENSES = "Licenses";
  String SECTION_UAG_GROUPS = "Groups";
  String SECTION_UAG_USERS = "Users";
  String SECTION_UAG_REBEL_CLIENT = "Client";
  String SECTION_ANALYTICS_SEATS_IN_USE = "Seats in Use";
  String SECTION_ANALYTICS_TIME_SAVED = "Time Saved";
  String SECTION_ANALYTICS_ROI = "ROI";
  String SECTION_ANALYTICS_EVENTS_HISTORY = "Events History";
  String SECTION_CONFIGURATION_USERS = "License Server Users";
  String SECTION_CONFIGURATION_PERMISSIONS = "Roles & Permissions";
  String SECTION_CONFIGURATION_LDAP = "LDAP";
  String SECTION_CONFIGURATION_MAIL_SERVICE = "Mail Service";
  String SECTION_CONFIGURATION_FAILOVER = "Failover";
  String SECTION_CONFIGURATION_IP_RESTRICTIONS = "IP Restrictions";
  String SECTION_CONFIGURATION_MISC_SETTINGS = "Miscellaneous Settings";
  String SECTION_CONFIGURATION_DATABASE_BACKUP = "Database Backup";
  String SECTION_CONFIGURATION_USER_PROFILE = "My Profile";
  String SECTION_HELP_AND_SUPPORT = "Help & Support";
}
