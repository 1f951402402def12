package models

import com.talnolio.ls.Configuration
import com.talnolio.ls.commons.ActivationStore
import org.junit.Assert._
import org.junit.{After, Before, Test}

class SettingTest {
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  /** The console opens only once the activation is stored and the first admin exists. */
  @Test def activationIsValidOnceStoredAndTheAdminExists(): Unit = {
    ActivationStore.reset()
    assertNull(ActivationStore.loadAndValidate().getEmail)
    assertFalse(ActivationStore.isActivated)
    ActivationStore.store("Ann", "Lee", "ann@x", "Corp")
    ActivationStore.reset()
    assertEquals("Ann Lee", ActivationStore.loadAndValidate().getFullName)
    assertTrue(ActivationStore.isActivated)
    assertFalse(ActivationStore.isValid)
    val admin = new LicenseServerUser()
    admin.setEmail("ann@x")
    admin.save()
    assertTrue(ActivationStore.isValid)
    ActivationStore.reset()
  }

  /** The flags the jobs and the lease API read follow the saved settings forms. */
  @Test def configurationFollowsTheSavedSettings(): Unit = {
    assertEquals(146, Configuration.getAverageRedeployTime)
    assertTrue(Configuration.isUsageReportingAllowed)
    assertFalse(Configuration.isOfflineTokensForbidden)
    for (forbid <- Seq(true, false)) {
      val misc = Setting.MiscSettingsDto.load()
      misc.setForbidOfflineTokens(forbid)
      misc.setAverageRedeployTime(200)
      misc.save()
      assertEquals(forbid, Configuration.isOfflineTokensForbidden)
    }
    assertEquals(200, Configuration.getAverageRedeployTime)

    assertEquals(Setting.getLsGuid, Setting.getLsGuid)
    assertFalse(Setting.isMailServiceConfigured)
    val smtp = Setting.SmtpSettings.load()
    smtp.setHost("localhost")
    smtp.save()
    assertTrue(Setting.isMailServiceConfigured)
    Setting.setIpRestrictionSubnets(java.util.Arrays.asList("10.0.0.0/8", "192.168.1.0/24"))
    assertEquals(java.util.Arrays.asList("10.0.0.0/8", "192.168.1.0/24"), Setting.getIpRestrictionSubnets)
  }
}
