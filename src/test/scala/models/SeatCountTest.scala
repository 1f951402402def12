/*
 * Checks how seats in use are counted: floating seats by active leases per license type and
 * product, managed seats by active reservations of active users, and the unused seats left on a
 * token. Each test builds its own groups and clients on a fresh database, so counts start from
 * zero.
 */
package models

import com.talnolio.licensing.LicenseType.{LS_FLOATING, LS_MANAGED}
import org.junit.Assert._
import org.junit.{After, Before, Test}

class SeatCountTest {
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  /** Floating seats in use are the active leases of that type, counted per product. */
  @Test def floatingSeatsAreActiveLeasesByTypeAndProduct(): Unit = {
    val floating = TestDb.group("F", LS_FLOATING, Product.JRebel, Product.XRebel)
    val managed = TestDb.group("M", LS_MANAGED, Product.JRebel)
    val jrebel = floating.getToken(Product.JRebel)
    val a = TestDb.client("a@x")
    val b = TestDb.client("b@x")
    TestDb.lease(a, jrebel)
    TestDb.lease(b, jrebel)
    // This lease is created and then deleted, so it must not count, and the JRebel floating count
    // stays at a and b, which is 2.
    Lease.deleteLease(TestDb.lease(TestDb.client("gone@x"), jrebel))
    TestDb.lease(TestDb.client("c@x", Product.XRebel), floating.getToken(Product.XRebel))
    TestDb.lease(TestDb.client("d@x"), managed.getToken(Product.JRebel))

    assertEquals(2, Lease.getActiveLeasesCount(LS_FLOATING, Product.JRebel))
    assertEquals(1, Lease.getActiveLeasesCount(LS_FLOATING, Product.XRebel))
    assertEquals(1, Lease.getActiveLeasesCount(LS_MANAGED, Product.JRebel))
    // Expects 2 although the floating leases of both products total 3, so the XRebel lease of c is
    // left out.
    assertEquals(2, Lease.getActiveFloatingLeasesCount)

    jrebel.setMaxUsers(3)
    // Three seats minus the two active JRebel floating leases leaves 1.
    assertEquals(1, jrebel.countUnusedSeats())

    // A client keeps one lease: the newest active one is found, and blocking ends them all.
    val newer = TestDb.lease(a, jrebel)
    // Client a now holds two active leases, and the newer one is returned.
    assertEquals(newer.id, Lease.findUniqueActiveByRebel(a.id).id)
    assertEquals(newer.id, Lease.findUniqueActiveByRebelClientAndAccessToken(a.id, jrebel.id).id)
    Lease.deactivateForUser(a.getRebelUser)
    assertNull(Lease.findUniqueActiveByRebel(a.id))
    // Only b's lease is still active once a's are ended.
    assertEquals(1, Lease.getActiveLeasesCount(LS_FLOATING, Product.JRebel))
  }

  /** Managed seats in use are the active reservations of active users, counted per product. */
  @Test def managedSeatsAreActiveReservationsOfActiveUsers(): Unit = {
    val managed = TestDb.group("M", LS_MANAGED, Product.JRebel, Product.XRebel)
    val jrebel = managed.getToken(Product.JRebel)
    TestDb.reservation(TestDb.client("a@x"), jrebel)
    TestDb.reservation(TestDb.client("blocked@x", active = false), jrebel)
    TestDb.reservation(TestDb.client("old@x"), jrebel).deactivate()
    TestDb.reservation(TestDb.client("c@x", Product.XRebel), managed.getToken(Product.XRebel))

    // Of the four reservations, blocked@x has an inactive user and old@x was deactivated. That
    // leaves only a@x for JRebel and c@x for XRebel.
    assertEquals(1, SeatReservation.getReservedSeatCount(Product.JRebel))
    assertEquals(1, SeatReservation.getReservedSeatCount(Product.XRebel))
    jrebel.setMaxUsers(1)
    // One seat minus one reservation leaves none.
    assertEquals(0, jrebel.countUnusedSeats())
  }
}
