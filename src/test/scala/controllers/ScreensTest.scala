/*
 * Drives the console screens through Play's router as a user who holds every permission. Each test
 * starts the application on a fresh database, stores licenses, groups, clients, leases and
 * reservations through TestDb, then posts forms the way the pages do. Results are checked in the
 * rendered HTML, the flash messages, the redirects and the stored models. types gives the order of
 * the events each action records. upload builds the multipart body of the license upload by hand.
 */
package controllers


import com.talnolio.licensing.LicenseType.{LS_FLOATING, LS_MANAGED}
import controllers.GuiShellTest._
import models._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.http.Writeable
import play.api.test.FakeRequest
import play.api.test.Helpers._
import play.libs.Json
import repositories.EventRepository

import scala.collection.JavaConverters._

/**
 * The screens of licenses, groups and access tokens, plugin users and history, through the routes
 * in test mode, with licenses stored directly.
 */
class ScreensTest {
  @Before def start(): Unit = startApp()
  @After def stop(): Unit = play.api.Play.stop()

  /**
   * Lazy, so the login runs at first use, after start has brought up the application. JUnit makes
   * a new instance for each test, so each test logs in on its own fresh database.
   */
  private lazy val admin = loggedIn("ann@example.com", Permission.values: _*)

  /** Posts a file as the upload box does, under the field name given. */
  private def upload(field: String, content: String) = {
    // A hand-written multipart body with boundary b and CRLF line ends; the field name decides
    // whether the server finds the file.
    val body = s"""--b\r\nContent-Disposition: form-data; name="$field"; filename="a.lic"\r\n\r\n$content\r\n--b--\r\n"""
    // The body is sent as raw bytes with a Writeable that sets no content type, so the multipart
    // header set above is kept.
    route(FakeRequest(POST, "/license/").withSession(admin: _*).withHeaders(CONTENT_TYPE -> "multipart/form-data; boundary=b")
      .withBody(body.getBytes))(Writeable[Array[Byte]](identity[Array[Byte]] _, None)).get
  }

  /**
   * Gives null when the flash lacks the key, so a failed assertion shows which message was
   * missing.
   */
  private def flashOf(r: scala.concurrent.Future[play.api.mvc.Result], key: String) = flash(r).get(key).orNull
  /**
   * Event types in id order, which is the order in which the actions recorded them.
   */
  private def types = Event.find.orderBy("id").findList.asScala.map(_.getType)

  @Test def licensesAreListedRefusedAndDeleted(): Unit = {
    val l = TestDb.license(Product.JRebel, "floating", 10)
    assertTrue(contentAsString(get("/licenses", admin)).contains("10 seat(s)"))
    // A file sent under the wrong field name counts as missing.
    assertEquals("License file is required.", flashOf(upload("other", "x"), "error"))
    // Content that is not a signed license is refused.
    assertEquals("License file seems to be invalid.", flashOf(upload("license", "not signed"), "error"))
    assertEquals("License does not exist.", flashOf(post(admin, "/license/99/delete"), "error"))
    assertEquals("License removed.", flashOf(post(admin, s"/license/${l.id}/delete"), "success"))
    assertEquals(0, License.find.findRowCount)
    // Only the removal is recorded; the failed uploads and the failed delete leave no event.
    assertEquals(Seq(EventType.LICENSE_REMOVAL), types)
  }

  @Test def groupIsCreatedRenamedAndSet(): Unit = {
    TestDb.license(Product.JRebel, "floating", 10)
    val page = contentAsString(get("/groups", admin))
    // The page offers floating as license type value 2 and a checked active box in the first token
    // row.
    assertTrue(page.contains("<option value=\"2\">floating</option>") && page.contains("name=\"tokens[0].active\" value=\"true\""))
    // As the page posts it: a product left unchecked leaves a token without product.
    assertEquals(Some("/groups"), redirectLocation(post(admin, "/token", "name" -> "Team", "licenseType" -> "2",
      "tokens[0].product" -> "JRebel", "tokens[0].active" -> "true", "tokens[1].active" -> "true")))
    // The unchecked product produced no token: the match accepts exactly one token and throws
    // otherwise.
    val g = AccessGroup.allActive.get(0)
    val token = g.getTokens.asScala.toList match { case List(t) => t }
    assertTrue(token.isActive)
    assertTrue(contentAsString(get("/groups", admin)).contains(g.getAuthToken))
    // With an application context set, the page puts it in front of the token URL. The property is
    // cleared in finally so that later tests see none.
    System.setProperty("application.context", "/ls")
    try assertTrue(contentAsString(get("/groups", admin)).contains(s"/ls/${g.getAuthToken}</code>"))
    finally System.clearProperty("application.context")

    assertEquals("Crew", Json.parse(contentAsString(post(admin, s"/rest/token/name/${g.id}", "name" -> "Crew"))).get("name").asText)
    assertTrue(contentAsString(get(s"/token/${g.id}/subnet", admin)).contains("name=\"tokens[0].isActive\""))
    // Posts the group's id and name and its first token's id, plus the fields given. A checkbox
    // left unchecked sends nothing.
    def settings(fields: (String, String)*) = status(post(admin, s"/rest/token/settings/${g.id}",
      Seq("id" -> g.id.toString, "name" -> "Crew", "tokens[0].id" -> token.id.toString) ++ fields: _*))
    assertEquals(OK, settings("subnetMask" -> "10.0.0.0/8", "tokens[0].isActive" -> "on", "tokens[0].maxUsers" -> "2"))
    val saved = AccessGroup.findById(g.id)
    assertEquals(("Crew", "10.0.0.0/8", 2, true), (saved.getName, saved.getSubnetMask, saved.getTokens.get(0).getMaxUsers.intValue, saved.getTokens.get(0).isActive))
    // Sending no isActive deactivates the token.
    assertEquals(OK, settings())
    assertFalse(AccessGroup.findById(g.id).getTokens.get(0).isActive)
  }

  @Test def groupActionsRefuseMistakes(): Unit = {
    TestDb.license(Product.JRebel, "managed", 5)
    // License type value 7 is refused as unknown.
    assertTrue(contentAsString(post(admin, "/token", "name" -> "Team", "licenseType" -> "7")).contains("Unknown license type"))
    assertEquals("Group not found.", flashOf(post(admin, "/token/delete/99"), "error"))
    assertEquals("Group not found.", flashOf(post(admin, "/rest/token/settings/99"), "error"))

    // A managed group's limit is checked against its users' seats, which hold no lease.
    val g = TestDb.group("Managed", LS_MANAGED, Product.JRebel)
    val token = g.getTokens.get(0)
    // Two reserved seats, so any limit below 2 is refused.
    Seq("a@example.com", "b@example.com").foreach(e => TestDb.reservation(TestDb.client(e), token))
    def settings(maxUsers: String) = Json.parse(contentAsString(post(admin, s"/rest/token/settings/${g.id}", "name" -> "Managed",
      "tokens[0].id" -> token.id.toString, "tokens[0].isActive" -> "on", "tokens[0].maxUsers" -> maxUsers)))
    // The limit error is keyed by maxUsers and the token id; the range errors are keyed by the
    // form field name.
    assertEquals("Limit can't be less than currently active users", settings("1").path(s"maxUsers-${token.id}").get(0).asText)
    // 9999999999 lies beyond the Int range, yet it gets the same range message as 1000000.
    assertEquals("Must be less or equal to 999,999", settings("9999999999").path("tokens[0].maxUsers").get(0).asText)
    assertEquals("Must be less or equal to 999,999", settings("1000000").path("tokens[0].maxUsers").get(0).asText)
    assertEquals("Must be greater or equal to 1", settings("0").path("tokens[0].maxUsers").get(0).asText)
    // None of the refused settings was saved, so the limit is still unset.
    assertNull(AccessGroup.findById(g.id).getTokens.get(0).getMaxUsers)

    // Without mail settings, sending a token reports the mail service as not configured.
    assertTrue(contentAsString(post(admin, "/token/send", "token" -> "t", "email" -> "dev@example.com")).contains("Mail Service not configured"))
  }

  @Test def tokenIsRegeneratedSentAndDeleted(): Unit = {
    val g = TestDb.group("Team", LS_FLOATING, Product.JRebel)
    val old = g.getAuthToken
    // Regenerating redirects with 303 and archives the old token together with the given reason.
    assertEquals(SEE_OTHER, status(post(admin, s"/token/regenerate/${g.id}", "reason" -> "leaked")))
    val archived = AccessTokenUrl.findByGroup(g).get(0)
    assertEquals((old, "leaked"), (archived.getAuthToken, archived.getReason))
    assertNotEquals(old, AccessGroup.findById(g.id).getAuthToken)

    Setting.set("useZTMailService", "true")
    assertEquals(OK, status(post(admin, "/token/send", "token" -> "http://ls/t", "email" -> "dev@example.com")))
    // The archived token is deleted, and this records no event, as the final list of types shows.
    assertEquals("Deactivated Group deleted.", flashOf(post(admin, s"/token/delete-old/${archived.id}"), "success"))
    assertTrue(AccessTokenUrl.findByGroup(g).isEmpty)

    // A reservation on the group's token, to check what deleting the group does to it.
    val seat = TestDb.reservation(TestDb.client("dev@example.com"), g.getTokens.get(0))
    assertEquals("Group deleted.", flashOf(post(admin, s"/token/delete/${g.id}"), "success"))
    assertTrue(AccessGroup.allActive.isEmpty)
    // The reservation is still stored but is now inactive.
    assertFalse(SeatReservation.find.byId(seat.id).getIsActive)
    assertEquals(Seq(EventType.ACCESS_TOKEN_REGENERATION, EventType.ACCESS_TOKEN_EMAIL_SENT, EventType.ACCESS_TOKEN_REMOVAL), types)
  }

  @Test def pluginUsersAreListedFilteredBlockedAndUnblocked(): Unit = {
    TestDb.license(Product.JRebel, "floating", 10)
    val token = TestDb.group("Floaters", LS_FLOATING, Product.JRebel).getTokens.get(0)
    val dev = TestDb.client("dev@example.com")
    TestDb.lease(dev, token)
    val away = TestDb.client("away@example.com")
    TestDb.reservation(away, token)
    // away holds a reservation and a seven-day offline lease; dev holds an online lease.
    val offline = TestDb.lease(away, token)
    offline.prepareOfflineLease(7)
    offline.save()
    assertTrue(contentAsString(get("/users", admin)).contains("dev@example.com"))
    // dev holds no offline seat and no seat of the second product, so both filtered lists leave it
    // out.
    assertFalse(contentAsString(get("/users/seats-offline", admin)).contains("dev@example.com"))
    assertFalse(contentAsString(get(s"/users?groupId=${token.getGroup.id}&product=XRebel", admin)).contains("dev@example.com"))

    val userOf = (c: RebelClient) => c.getRebelUser.getId
    // A user who is offline cannot be blocked.
    assertEquals("Unable to block user - user is currently offline.", flashOf(post(admin, s"/users/block/${userOf(away)}/seats-all"), "error"))
    // Blocking redirects to the list it came from and deactivates the user.
    assertEquals(Some("/users/seats-online"), redirectLocation(post(admin, s"/users/block/${userOf(dev)}/seats-online")))
    assertFalse(RebelUser.get(userOf(dev)).isActive)
    // Without managed seats one block a month is allowed.
    assertEquals("Unable to block user - monthly revocation limit is exceeded.", flashOf(post(admin, s"/users/block/${userOf(away)}/seats-all"), "error"))
    assertEquals(SEE_OTHER, status(post(admin, s"/users/unblock/${userOf(dev)}/seats-all")))
    assertTrue(RebelUser.get(userOf(dev)).isActive)
    // Refused blocks leave no event; the block is recorded as a removal.
    assertEquals(Seq(EventType.REBEL_USER_REMOVAL, EventType.REBEL_USER_UNBLOCK), types)
  }

  @Test def allSeatsShowEachSeatOfAUserWithItsNewestClientsName(): Unit = {
    // Two clients of one user: the older one, last active an hour ago, holds a floating lease, and
    // the newer one holds a managed reservation.
    val older = TestDb.client("dev@example.com")
    older.setUsername("old-box")
    older.setLastActiveAt(new java.util.Date(System.currentTimeMillis - 3600000))
    older.save()
    TestDb.lease(older, TestDb.group("Floaters", LS_FLOATING, Product.JRebel).getTokens.get(0))
    val newer = new RebelClient()
    newer.setInstallationGuid("second")
    newer.setRebelUser(older.getRebelUser)
    newer.setProduct(Product.JRebel)
    newer.setUsername("new-box")
    newer.setLastActiveAt(new java.util.Date())
    newer.save()
    TestDb.reservation(newer, TestDb.group("Managed", LS_MANAGED, Product.JRebel).getTokens.get(0))
    val seats = contentAsString(get("/users/seats-all", admin))
    assertTrue(seats.contains("JRebel, floating") && seats.contains("JRebel, managed"))
    // Both seats are shown, under the newer client's username only.
    assertTrue(seats.contains("new-box") && !seats.contains("old-box"))
  }

  @Test def historyIsPagedAndSorted(): Unit = {
    (1 to 21).foreach(i => EventRepository.add(EventType.NO_MORE_SEATS, null, i))
    val newest = contentAsString(get("/history", admin))
    // Newest first by default, so the first page holds values 21 down to 2 but not 1.
    assertTrue(newest.contains("Displaying 1 to 20 of 21"))
    assertTrue(newest.contains("value: 21</td>"))
    assertFalse(newest.contains("value: 1</td>"))
    // p=1 is the second page, holding the oldest event; o=asc puts that event on the first page.
    assertTrue(contentAsString(get("/history?p=1", admin)).contains("value: 1</td>"))
    assertTrue(contentAsString(get("/history?o=asc", admin)).contains("value: 1</td>"))
  }
}
