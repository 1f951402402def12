/*
 * Builds the identify message that reports this license server's own traits, layered on what the
 * parent class fills. The added traits are the activation contact, whether failover and LDAP are
 * in use, the latest order ID, and the latest JRebel and XRebel expiry dates.
 */
package com.talnolio.ls.dto.reporting;

import com.talnolio.ls.commons.ActivationData;
import com.talnolio.ls.commons.ActivationStore;

import models.LdapDomain;
import models.License;
import models.Product;
import models.Setting;

import org.apache.commons.lang3.StringUtils;

public class IdentifyEvent extends AbstractStatsEvent {

  public IdentifyEvent() {
  }

  public IdentifyEvent(IdentifyAndStatsProperties props) {
    super(props);
  }

  @Override
  public String getId() {
    return Setting.getLsGuid();
  }

  @Override
  public String getName() {
    return "Identify Event";
  }

  /**
   * IDENTIFY makes marshal put the property map under traits and leave out the event name.
   */
  @Override
  public ReportMethod getMethod() {
    return ReportMethod.IDENTIFY;
  }

  @Override
  protected void fillValues() {
    // Parent values go in first, so any key set again below replaces the parent's value in the
    // map.
    super.fillValues();

    ActivationData activationData = ActivationStore.loadAndValidate();

    addValue("$name", activationData.getCompany());
    addValue("$email", activationData.getEmail());
    // $username takes the activation email, the same value as $email.
    addValue("$username", activationData.getEmail());
    addValue("$first_name", activationData.getFirstName());
    addValue("$last_name", activationData.getLastName());
    // Reported as a boolean that is true only when the failover URL is non-null and non-empty.
    addValue("Uses Failover", StringUtils.isNotEmpty(Setting.getFailoverUrl()));
    // Loads every LDAP domain only to test whether there is at least one.
    addValue("Uses LDAP", !LdapDomain.find.all().isEmpty());

    // If any of these return null, addValue leaves that key out instead of storing null.
    addValue("Latest OrderID", License.getLatestLicenseOrderID());
    addValue("License Expiry Date JRebel", License.getLatestLicenseExpireDate(Product.JRebel));
    addValue("License Expiry Date XRebel", License.getLatestLicenseExpireDate(Product.XRebel));

    DetectedUniquenessConstraintViolation.addSetValuesToEvent(this);
  }
}
