package com.talnolio.ls.dto.reporting;

import com.talnolio.licensing.LicenseType;

import java.util.LinkedHashMap;
import java.util.Map;

import models.Lease;
import models.License;
import models.Product;
import models.RebelUser;
import models.SeatReservation;

/**
 * The usage statistics that the identify and statistics messages report, read when it is made:
 * the seats licensed and in use per product, and the number of users.
 */
public class IdentifyAndStatsProperties {

  private final Map<String, Object> values = new LinkedHashMap<>();

  public IdentifyAndStatsProperties() {
    for (Product product : Product.values()) {
      values.put("Seats " + product, License.getTotalSeatsCount(product));
      values.put("Seats In Use " + product, Lease.getActiveLeasesCount(LicenseType.LS_FLOATING, product)
          + SeatReservation.getReservedSeatCount(product));
    }
    values.put("Users", RebelUser.findCount());
  }

  Map<String, Object> getValues() {
    return values;
  }
}
