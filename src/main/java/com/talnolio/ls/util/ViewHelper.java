package com.talnolio.ls.util;

import com.talnolio.ls.Constants;

import java.util.Arrays;
import java.util.List;

/**
 * Which menu a page's section belongs to, for the navigation bar and the side menu.
 */
public class ViewHelper implements Constants {

  private static final List<String> CONFIGURATION_SECTIONS = Arrays.asList(SECTION_CONFIGURATION_USERS,
      SECTION_CONFIGURATION_PERMISSIONS, SECTION_CONFIGURATION_LDAP, SECTION_CONFIGURATION_MAIL_SERVICE,
      SECTION_CONFIGURATION_FAILOVER, SECTION_CONFIGURATION_IP_RESTRICTIONS, SECTION_CONFIGURATION_MISC_SETTINGS,
      SECTION_CONFIGURATION_DATABASE_BACKUP);

  /** The configuration pages, My Profile among them (it is in their side menu). */
  public static boolean isConfigurationMenuSection(String section) {
    return isConfigurationMenuOtherThanUserProfileSection(section) || SECTION_CONFIGURATION_USER_PROFILE.equals(section);
  }

  public static boolean isConfigurationMenuOtherThanUserProfileSection(String section) {
    return CONFIGURATION_SECTIONS.contains(section);
  }

  /** The chart pages are "<product>: <chart>". */
  public static boolean isAnalyticsMenuSection(String section) {
    return section != null && (section.endsWith(": " + SECTION_ANALYTICS_SEATS_IN_USE)
        || section.endsWith(": " + SECTION_ANALYTICS_TIME_SAVED)
        || section.equals(SECTION_ANALYTICS_ROI) || section.equals(SECTION_ANALYTICS_EVENTS_HISTORY));
  }

  public static boolean isUsersAndGroupsMenuSection(String section) {
    return SECTION_UAG_GROUPS.equals(section) || SECTION_UAG_USERS.equals(section);
  }
}
