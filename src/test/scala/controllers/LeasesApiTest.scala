/*
 * Drives the client API end to end over real HTTP. Each test starts a TestServer on a free port
 * with an in-memory database and a temporary data directory, and stores licenses and groups
 * through TestDb. It then sends form-encoded requests with call and checks the JSON statusCode,
 * the lease fields and the database counts. client builds the fields every request carries from a
 * group's auth token and a client guid, and tracked reads the usage messages MockMessenger
 * collected. start must run before any request, because it clears those messages and sets the
 * activation test flag that stop clears again.
 */
package controllers

import java.net.{HttpURLConnection, ServerSocket, URL, URLEncoder}
import java.nio.file.Files

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.TextNode
import com.talnolio.licensing.LicenseType
import com.talnolio.licensing.LicenseType.{LS_FLOATING, LS_MANAGED}
import com.talnolio.ls.commons.ActivationStore
import com.talnolio.ls.util.{MockMessenger, UserBlockingUtil}
import models._
import org.apache.commons.io.IOUtils
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.test.{FakeApplication, Helpers, TestServer}
import play.libs.Json

import scala.collection.JavaConverters._

/**
 * The client API over HTTP, on a test-mode server (where Authenticate skips the client signature),
 * with licenses and groups stored directly.
 */
class LeasesApiTest {
  /**
   * Created and started in start and stopped in stop, so each test gets its own server.
   */
  private var server: TestServer = _
  /**
   * Binds an ephemeral port only to learn a free number, then closes the socket so that the
   * TestServer and call can both use that port.
   */
  private val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }

  @Before def start(): Unit = {
    // A fresh in-memory database and temporary data directory for each test, so no licenses,
    // leases or settings carry over between tests.
    server = TestServer(port, FakeApplication(additionalConfiguration =
      Helpers.inMemoryDatabase("default", Map("MVCC" -> "TRUE")) +
        ("rebel.ls.dataDir" -> Files.createTempDirectory("ls-test").toString)))
    server.start()
    // The flag stays on for the whole test; stop turns it off before stopping the server, so it
    // does not reach other test classes.
    ActivationStore.setDisabledForTest(true)
    // MockMessenger is a single shared instance, so messages from earlier tests are dropped here
    // and tracked sees only this test's messages.
    MockMessenger.getInstance.getMessages.clear()
  }

  @After def stop(): Unit = { ActivationStore.setDisabledForTest(false); server.stop() }

  /**
   * Names the group after the license type's string, e.g. LS_FLOATING, and passes the products on
   * to TestDb.group.
   */
  private def group(licenseType: LicenseType, products: Product*): AccessGroup =
    models.TestDb.group(licenseType.toString, licenseType, products: _*)

  /** A client request as the plugin sends it: form fields in the body (or the query of GET and DELETE). */
  private def call(method: String, path: String, fields: (String, String)*): (Int, JsonNode) = {
    // Values are URL-encoded and keys are not; two fields with the same key are both sent, not
    // merged.
    val form = fields.map { case (k, v) => k + "=" + URLEncoder.encode(v, "UTF-8") }.mkString("&")
    val hasBody = method == "POST"
    // Only POST carries a body; for GET and DELETE the same form string becomes the query, so a
    // call without fields ends in a bare question mark.
    val c = new URL(s"http://localhost:$port$path" + (if (hasBody) "" else "?" + form)).openConnection().asInstanceOf[HttpURLConnection]
    c.setRequestMethod(method)
    if (hasBody) {
      c.setDoOutput(true)
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
      c.getOutputStream.write(form.getBytes("UTF-8"))
    }
    // getResponseCode sends the request. Answers of 400 and above are read from the error stream,
    // because HttpURLConnection throws from getInputStream for them. A body that is not JSON, such
    // as an HTML page, is wrapped in a TextNode so tests can still read it with asText.
    val status = c.getResponseCode
    val body = IOUtils.toString(if (status < 400) c.getInputStream else c.getErrorStream, "UTF-8")
    (status, try Json.parse(body) catch { case e: RuntimeException => new TextNode(body) })
  }

  /**
   * Every client request carries the group's auth token, the client guid and the current time;
   * extra fields are appended after these defaults.
   */
  private def client(g: AccessGroup, guid: String, more: (String, String)*): Seq[(String, String)] =
    Seq("token" -> g.getAuthToken, "guid" -> guid, "clientTime" -> System.currentTimeMillis.toString,
      "username" -> "dev", "rebelVersion" -> "7.0") ++ more

  /**
   * path gives an empty string when statusCode is missing, so a non-JSON or field-less answer
   * fails the comparison instead of throwing.
   */
  private def status(r: (Int, JsonNode)) = r._2.path("statusCode").asText

  /** The usage-tracking messages sent so far (test mode keeps them in MockMessenger). */
  private def tracked = MockMessenger.getInstance.getMessages.asScala.map(m => m.getName -> m.getProperties.asScala.toMap)

  /**
   * Client a's single floating seat is followed through validate-connection, license-status,
   * create, list, renew and offline renew, then delete, and renew and delete again once the lease
   * is gone.
   */
  @Test def floatingSeatIsTakenRenewedAndFreed(): Unit = {
    TestDb.license(Product.JRebel, "floating", 1)
    val g = group(LS_FLOATING, Product.JRebel)
    assertTrue(call("POST", "/jrebel/validate-connection", client(g, "a"): _*)._2.path("canGetLease").asBoolean)
    // license-status must send canGetLease as an explicit JSON null; a missing field would be a
    // MissingNode and fail isNull.
    assertTrue(call("POST", "/jrebel/license-status", client(g, "a"): _*)._2.path("canGetLease").isNull)
    val created = call("POST", "/jrebel/leases", client(g, "a", "randomness" -> "r4nd"): _*)._2
    assertEquals("SUCCESS", created.path("statusCode").asText)
    assertEquals("r4nd", created.path("clientRandomness").asText)
    assertEquals("floating", created.path("licenseType").asText)
    assertFalse(created.path("offline").asBoolean)
    // Exactly one tracking message, and it names the client guid.
    assertEquals(Seq("Seat Acquired" -> Some("a")), tracked.map { case (n, p) => n -> p.get("Installation GUID") })
    val id = created.path("id").asLong
    assertEquals(id, call("GET", "/jrebel/leases", client(g, "a"): _*)._2.get(0).path("id").asLong)
    assertEquals("SUCCESS", status(call("POST", s"/jrebel/leases/$id", client(g, "a"): _*)))
    // Asking again re-uses the client's lease.
    assertEquals(id, call("POST", "/jrebel/leases", client(g, "a"): _*)._2.path("id").asLong)
    // Renewing with offline=true turns the held lease into an offline one.
    assertTrue(call("POST", s"/jrebel/leases/$id", client(g, "a", "offline" -> "true"): _*)._2.path("offline").asBoolean)
    assertEquals("SUCCESS", status(call("DELETE", s"/jrebel/leases/$id", client(g, "a"): _*)))
    // After DELETE the lease id can no longer be renewed, and a second DELETE finds nothing (404).
    assertEquals("LEASE_EXPIRED", status(call("POST", s"/jrebel/leases/$id", client(g, "a"): _*)))
    assertEquals(404, call("DELETE", s"/jrebel/leases/$id", client(g, "a"): _*)._1)
    assertEquals(0, Lease.getActiveLeasesCount(LS_FLOATING, Product.JRebel))
  }

  /** A client request that fails gets Play's own error answer, not the console's error page. */
  @Test def failedClientRequestGetsPlaysErrorAnswer(): Unit = {
    TestDb.license(Product.JRebel, "floating", 1)
    // The default clientTime is removed and replaced by an unparseable value, and the server
    // answers 500.
    val (code, body) = call("POST", "/jrebel/leases", client(group(LS_FLOATING, Product.JRebel), "a").filter(_._1 != "clientTime") :+ ("clientTime" -> "x"): _*)
    assertEquals(500, code)
    // The body is the failure message, so the wrong page shows up in the test report.
    assertFalse(body.asText, body.asText.contains("The License Server could not handle this request."))
  }

  /** Floating and managed seats are counted apart, and per product. */
  @Test def seatsRunOutPerTypeAndProduct(): Unit = {
    // One floating and one managed seat for the first product, and none for the second.
    TestDb.license(Product.JRebel, "floating", 1)
    TestDb.license(Product.JRebel, "managed", 1)
    val f = group(LS_FLOATING, Product.JRebel, Product.XRebel)
    val m = group(LS_MANAGED, Product.JRebel)
    assertEquals("SUCCESS", status(call("POST", "/jrebel/leases", client(f, "a"): _*)))
    // Client a already holds the only floating seat, so b is refused and validate-connection says
    // it cannot get a lease.
    assertEquals("SEATS_EXHAUSTED", status(call("POST", "/jrebel/leases", client(f, "b"): _*)))
    assertFalse(call("POST", "/jrebel/validate-connection", client(f, "b"): _*)._2.path("canGetLease").asBoolean)
    // Managed seats form a separate pool, so c still gets one; managed clients send definedUserId.
    assertEquals("SUCCESS", status(call("POST", "/jrebel/leases", client(m, "c", "definedUserId" -> "c@x.org"): _*)))
    assertEquals("SEATS_EXHAUSTED", status(call("POST", "/jrebel/leases", client(m, "d", "definedUserId" -> "d@x.org"): _*)))
    // The group grants the second product, but no license for it is stored, so there is no seat to
    // take.
    assertEquals("SEATS_EXHAUSTED", status(call("POST", "/jrebel/leases", client(f, "e", "product" -> "XRebel"): _*)))
  }

  @Test def tokenMaxUsersRunOut(): Unit = {
    TestDb.license(Product.JRebel, "floating", 5)
    val g = group(LS_FLOATING, Product.JRebel)
    // The token is reloaded before it is changed. Its limit of 1 applies even though the license
    // has 5 seats.
    val token = AccessToken.findById(g.getToken(Product.JRebel).id)
    token.setMaxUsers(1)
    token.save()
    assertEquals("SUCCESS", status(call("POST", "/jrebel/leases", client(g, "a"): _*)))
    assertEquals("SEATS_EXHAUSTED", status(call("POST", "/jrebel/leases", client(g, "b"): _*)))
  }

  @Test def offlineLeaseForTheDaysAskedUnlessForbidden(): Unit = {
    TestDb.license(Product.JRebel, "floating", 2)
    val g = group(LS_FLOATING, Product.JRebel)
    val lease = call("POST", "/jrebel/leases", client(g, "a", "offline" -> "true", "offlineDays" -> "3"): _*)._2
    assertEquals("SUCCESS", lease.path("statusCode").asText)
    assertTrue(lease.path("offline").asBoolean)
    // Turns milliseconds into days by dividing by 3,600,000 per hour and by 24. The 0.01
    // tolerance, about 14 minutes, absorbs the request time.
    val days = (lease.path("validUntil").asLong - System.currentTimeMillis) / 3600000.0 / 24
    assertEquals(3.0, days, 0.01)
    // Period is the number of days asked for.
    assertEquals(Seq("Offline Seat Acquired" -> Some(3)), tracked.map { case (n, p) => n -> p.get("Period") })
    Setting.set("forbidOfflineTokens", "true")
    // With the setting on, an offline request is refused and creates no lease, so only a's lease
    // is counted.
    assertEquals("OFFLINE_LEASE_FORBIDDEN", status(call("POST", "/jrebel/leases", client(g, "b", "offline" -> "true"): _*)))
    assertEquals(1, Lease.getActiveLeasesCount(LS_FLOATING, Product.JRebel))
  }

  @Test def managedUserReservesASeatAndIsRefusedWhileBlocked(): Unit = {
    TestDb.license(Product.JRebel, "managed", 2)
    val m = group(LS_MANAGED, Product.JRebel)
    // A managed request without definedUserId is refused.
    assertEquals("EMAIL_REQUIRED", status(call("POST", "/jrebel/leases", client(m, "a"): _*)))
    val a = client(m, "a", "definedUserId" -> "a@x.org")
    val lease = call("POST", "/jrebel/leases", a: _*)._2
    assertEquals("managed", lease.path("licenseType").asText)
    // Reserving a seat and asking again both reuse the same lease, leaving one lease and one
    // reservation.
    assertEquals("SUCCESS", status(call("POST", "/jrebel/leases-reserve-seat", a: _*)))
    assertEquals(lease.path("id").asLong, call("POST", "/jrebel/leases", a: _*)._2.path("id").asLong)
    assertEquals(1, Lease.getActiveLeasesCount(LS_MANAGED, Product.JRebel))
    assertEquals(1, SeatReservation.getReservedSeatCount(Product.JRebel))
    assertEquals(Seq("Seat Acquired" -> Some("a@x.org")), tracked.map { case (n, p) => n -> p.get("Email") })
    // Blocking the user ends both their reservation and their lease, and later requests are
    // refused.
    UserBlockingUtil.block(RebelUser.findByEmail("a@x.org", false))
    assertEquals("REBEL_USER_BLOCKED", status(call("POST", "/jrebel/leases", a: _*)))
    assertEquals(0, SeatReservation.getReservedSeatCount(Product.JRebel))
    assertEquals(0, Lease.getActiveLeasesCount(LS_MANAGED, Product.JRebel))
  }

  @Test def statisticsAreStoredForALease(): Unit = {
    TestDb.license(Product.JRebel, "floating", 1)
    val g = group(LS_FLOATING, Product.JRebel)
    // Statistics from a client that holds no lease are refused with 409.
    assertEquals(409, call("POST", "/jrebel/statistics", client(g, "a", "redeploys" -> "3", "duration" -> "2000"): _*)._1)
    call("POST", "/jrebel/leases", client(g, "a"): _*)
    assertEquals("SUCCESS", status(call("POST", "/jrebel/statistics", client(g, "a", "redeploys" -> "3", "duration" -> "2000"): _*)))
    // Non-numeric redeploys gives 400; only the one accepted submission is stored, as the row
    // count checks.
    assertEquals(400, call("POST", "/jrebel/statistics", client(g, "a", "redeploys" -> "x", "duration" -> "1"): _*)._1)
    // Read back with plain SQL through Ebean, not through a model class.
    val stats = com.avaje.ebean.Ebean.createSqlQuery("SELECT redeploys, duration FROM statistics").findList()
    assertEquals(1, stats.size)
    assertEquals((3L, 2000L), (stats.get(0).getLong("redeploys"), stats.get(0).getLong("duration")))
  }

  @Test def failoverUrlIsAnsweredWhenSet(): Unit = {
    val g = group(LS_FLOATING, Product.JRebel)
    // No license is needed. Without the failoverUrl setting the endpoint answers with a status
    // code; with it, it answers the configured address.
    assertEquals("FAILOVER_NOT_CONFIGURED", status(call("GET", "/jrebel/failover", client(g, "a"): _*)))
    Setting.set("failoverUrl", "http://backup.example:8080")
    assertEquals("http://backup.example:8080", call("GET", "/jrebel/failover", client(g, "a"): _*)._2.path("failoverUrl").asText)
  }

  /** A reactivated client frees its old seat, unless the old client holds it offline. */
  @Test def reactivationKeepsAnOfflineSeat(): Unit = {
    TestDb.license(Product.JRebel, "floating", 2)
    val g = group(LS_FLOATING, Product.JRebel)
    val other = new RebelUser() // user and client ids differ from here on
    other.save()
    // old holds its seat offline and old2 online, so both seats of the license are taken.
    call("POST", "/jrebel/leases", client(g, "old", "definedUserId" -> "old@x.org", "offline" -> "true"): _*)
    call("POST", "/jrebel/leases", client(g, "old2", "definedUserId" -> "old2@x.org"): _*)
    assertEquals(2, Lease.getActiveLeasesCount(LS_FLOATING, Product.JRebel))
    for (old <- Seq("old", "old2"))
      // Client new reactivates in place of each old guid in turn.
      assertEquals("SUCCESS", status(call("POST", "/agent/on-reactivate", client(g, "new", "product" -> "JRebel", "oldGuid" -> old): _*)))
    // old keeps its offline lease, old2's lease is freed and new takes none, which leaves one
    // active lease.
    assertEquals(1, Lease.findAllActiveByRebel(RebelClient.findByGUID("old").id).size)
    assertEquals(1, Lease.getActiveLeasesCount(LS_FLOATING, Product.JRebel))
  }

  @Test def deprecatedClientEndpointsAnswer(): Unit = {
    // Neither endpoint needs a token. The state endpoint answers a fixed status for any guid, and
    // activate-id answers a non-JSON page that call wraps as text.
    assertEquals("REBEL_CLIENT_CONFIRMED", status(call("GET", "/api/rebel-client/state/any-guid")))
    val page = call("POST", "/rebel-client/activate-id/any-guid")
    assertEquals(200, page._1)
    assertTrue(page._2.asText.contains("The activation mechanism is deprecated"))
  }
}
