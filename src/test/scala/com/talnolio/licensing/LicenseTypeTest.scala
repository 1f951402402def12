package com.talnolio.licensing

import org.junit.Assert._
import org.junit.Test

class LicenseTypeTest {

  @Test def licenseTypeNamesMapToTheSeatKindTheSeatQueriesCount(): Unit = {
    for (name <- Seq("evaluation", "managed")) assertEquals(name, LicenseType.LS_MANAGED, LicenseType.fromName(name))
    for (name <- Seq("floating", "enterprise", null)) assertEquals(name, LicenseType.LS_FLOATING, LicenseType.fromName(name))
    // License.getTotalSeatsCount sums one query per value: a third value would count floating seats twice.
    assertEquals(2, LicenseType.values().length)
  }

  @Test def codesRoundTripAndUnknownCodesGiveNull(): Unit = {
    for (t <- LicenseType.values()) assertSame(t, LicenseType.fromCode(t.getCode))
    assertTrue(LicenseType.getCodes.containsAll(java.util.Arrays.asList(LicenseType.LS_FLOATING.getCode, LicenseType.LS_MANAGED.getCode)))
    // 0 is "no group" in the user list (COALESCE(ag.license_type, 0)) and must not throw.
    assertNull(LicenseType.fromCode(0))
    assertNull(LicenseType.fromCode(null))
  }
}
