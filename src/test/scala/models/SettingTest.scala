/*
 * Follows the activation from an empty store, to a stored activation, and then to a valid one once
 * a console user with its email is saved.
 */
package models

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
    // Resetting before loading makes the name come back from what was stored.
    ActivationStore.reset()
    assertEquals("Ann Lee", ActivationStore.loadAndValidate().getFullName)
    assertTrue(ActivationStore.isActivated)
    assertFalse(ActivationStore.isValid)
    val admin = new LicenseServerUser()
    admin.setEmail("ann@x")
    admin.save()
    assertTrue(ActivationStore.isValid)
    // Leaves the store reset for later tests.
    ActivationStore.reset()
  }
}
