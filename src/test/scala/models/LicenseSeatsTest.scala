/*
 * Checks how the License model counts seats and decides when a license is in force. Each test gets
 * its own database from TestDb.start and closes it with TestDb.stop. The license helper stores a
 * license for a product with a type, a seat count, start and end dates and, optionally, the
 * evaluation flag.
 */
package models

import java.util.Date

import com.talnolio.licensing.LicenseType.{LS_FLOATING, LS_MANAGED}
import org.apache.commons.lang3.time.DateUtils
import org.junit.Assert._
import org.junit.{After, Before, Test}

import TestDb.license

class LicenseSeatsTest {
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  private def days(n: Int) = DateUtils.addDays(new Date(), n)

  /** Seats come from the licenses in force, by type (evaluation counts as managed) and product. */
  @Test def seatsAreCountedByTypeAndProduct(): Unit = {
    license(Product.JRebel, "floating", 10, days(-1), days(365))
    license(Product.JRebel, "enterprise", 5, days(-1), null)
    license(Product.JRebel, null, 2, days(-1), null)
    license(Product.JRebel, "managed", 3, days(-1), days(30))
    license(Product.JRebel, "floating", 100, days(-30), days(-1))
    license(Product.JRebel, "floating", 50, days(1), days(30))
    license(Product.XRebel, "floating", 7, days(-1), days(30))
    license(Product.JRebel, "evaluation", 4, days(1), days(14), evaluation = true)

    // 17 = 10 + 5 + 2. The enterprise license and the one with no type count as floating, while
    // the 100 seats that ended yesterday and the 50 that start tomorrow are left out.
    assertEquals(17, License.getTotalSeatsCount(LS_FLOATING, Product.JRebel))
    // 7 = 3 managed + 4 evaluation, and the evaluation counts even though it starts tomorrow.
    assertEquals(7, License.getTotalSeatsCount(LS_MANAGED, Product.JRebel))
    // 24 = 17 floating + 7 managed.
    assertEquals(24, License.getTotalSeatsCount(Product.JRebel))
    assertEquals(7, License.getTotalFloatingSeatsCount(Product.XRebel))
    assertEquals(0, License.getTotalManagedSeatsCount(Product.XRebel))

    val token = TestDb.group("F", LS_FLOATING, Product.JRebel).getToken(Product.JRebel)
    TestDb.lease(TestDb.client("a@x"), token)
    // One lease on the floating token takes one of the 17 seats.
    assertEquals(16, License.getFreeSeatsCount(LS_FLOATING, Product.JRebel))

    // Storing another license of the product drops its evaluation licenses.
    license(Product.JRebel, "managed", 1, days(-1), days(30))
    // 4 = 3 + 1, so the 4 evaluation seats are gone.
    assertEquals(4, License.getTotalSeatsCount(LS_MANAGED, Product.JRebel))
  }

  /** A license is in force one day beyond its stored dates, an evaluation exactly within them. */
  @Test def licenseDatesHaveAOneDayGraceExceptForEvaluations(): Unit = {
    val endedYesterday = license(Product.XRebel, "floating", 1, days(-30), days(-1))
    assertTrue(endedYesterday.isActive)
    assertFalse(endedYesterday.isExpired)
    val startsTomorrow = license(Product.XRebel, "floating", 1, days(1), days(30))
    assertTrue(startsTomorrow.isActive)
    // A start two days ahead is outside the one-day grace.
    assertFalse(license(Product.XRebel, "floating", 1, days(2), days(30)).isActive)
    val evaluation = license(Product.JRebel, "evaluation", 1, days(-30), days(-1), evaluation = true)
    assertTrue(evaluation.isExpired)
    assertFalse(evaluation.isActive)
    // This evaluation starts in five days and still counts as active.
    assertTrue(license(Product.JRebel, "evaluation", 1, days(5), days(30), evaluation = true).isActive)
    // A null end date means the license has no end.
    assertTrue(license(Product.JRebel, "floating", 1, days(-1), null).isActive)
    assertTrue(License.isFloatingLicenseUploaded)
    // The evaluation licenses stored above don't make this report a managed license.
    assertFalse(License.isManagedLicenseUploaded)
  }
}
