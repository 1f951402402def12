/*
 * Checks the read-only REST endpoints and the database backup through Play's router, authenticated
 * by an API key passed as the token query parameter. start brings up the application on a file
 * database in a temporary directory and stores activation data. key creates a role with one
 * permission and a user who holds it, and get routes a GET with that key and parses the JSON
 * answer. Models are stored through TestDb or directly, then read back through the endpoints.
 */
package controllers

import java.io.File
import java.nio.file.Files

import com.fasterxml.jackson.databind.JsonNode
import com.talnolio.licensing.LicenseType.LS_FLOATING
import com.talnolio.ls.commons.ActivationStore
import models._
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.test.Helpers._
import play.api.test.{FakeApplication, FakeRequest}
import play.libs.Json

import scala.collection.JavaConverters._

/**
 * The REST API through the routes, in Play's test mode with the real Global on an activated
 * server with a fresh database, with a console user's API key in the token parameter.
 */
class RestApiTest {
  @Before def start(): Unit = {
    val dir = Files.createTempDirectory("ls-rest").toString // a database file, for the backup
    // Overrides db.default.url so that H2 keeps the database under the same temporary directory as
    // the data.
    play.api.Play.start(FakeApplication(additionalConfiguration =
      Map("rebel.ls.dataDir" -> dir, "db.default.url" -> s"jdbc:h2:$dir/db/db;MVCC=TRUE")))
    // Activates the server before any request is made.
    ActivationStore.store("Ann", "Admin", "ann@example.com", "Example Ltd")
  }
  @After def stop(): Unit = play.api.Play.stop()

  /** The API key of a new console user whose role holds the permission. */
  private def key(permission: Permission): String = {
    // Role and user are both named after the permission, so each permission gets its own user. No
    // password is set; only the API key is used.
    val role = new Role(permission.name, java.util.Arrays.asList(permission))
    role.save()
    val user = new LicenseServerUser()
    user.setEmail(permission.name + "@example.com")
    user.setRole(role)
    user.generateToken()
    user.save()
    user.getToken
  }

  private def get(path: String, key: String): (Int, JsonNode) = {
    // The key goes in the token query parameter, so path must not carry a query of its own. Every
    // answer, 403 and 404 included, has to be JSON, or the parse throws.
    val result = route(FakeRequest(GET, path + "?token=" + key)).get
    (status(result), Json.parse(contentAsString(result)))
  }
  /**
   * Creates a new role and user each time it is used, so tests keep the key in a value.
   */
  private def viewer = key(Permission.VIEW_ACCESS_TOKENS)

  @Test def groupsAnswerWithTheirTokens(): Unit = {
    val g = TestDb.group("Team", LS_FLOATING, Product.JRebel)
    val k = viewer
    assertEquals(List("Team"), get("/api/groups", k)._2.asScala.map(_.path("name").asText).toList)
    assertEquals("JRebel", get(s"/api/groups/${g.id}", k)._2.path("tokens").get(0).path("product").asText)
  }

  @Test def leasesActiveAndEndedAndTheSeatsInUse(): Unit = {
    val token = TestDb.group("Team", LS_FLOATING, Product.JRebel).getTokens.get(0)
    val ended = TestDb.lease(TestDb.client("a@x.org"), token)
    // The ended lease is deleted through Lease.deleteLease, yet it is still listed among all
    // leases and reported as expired.
    Lease.deleteLease(ended)
    val active = TestDb.lease(TestDb.client("b@x.org"), token)
    val k = viewer
    assertEquals(2, get("/api/leases", k)._2.size)
    assertEquals(active.id.longValue, get("/api/leases/active", k)._2.get(0).path("id").asLong)
    assertEquals(1, get("/api/leases/active", k)._2.size)
    assertTrue(get(s"/api/leases/${ended.id}", k)._2.path("expired").asBoolean)
    // Seats in use are keyed by product and then by license type.
    assertEquals(1, get("/api/leases/status", k)._2.path("JRebel").path("floating").asInt)
  }

  @Test def rebelsWithTheirLeasesAndCounts(): Unit = {
    val token = TestDb.group("Team", LS_FLOATING, Product.JRebel).getTokens.get(0)
    val a = TestDb.client("a@x.org")
    a.setLastTokenId(token.id)
    a.save()
    TestDb.lease(a, token)
    // Stored as inactive, this client's user counts as blocked in the status counts below.
    TestDb.client("b@x.org", active = false)
    val k = viewer
    assertEquals(Set("a@x.org", "b@x.org"), get("/api/rebels", k)._2.asScala.map(_.path("email").asText).toSet)
    val rebel = get(s"/api/rebels/${a.getRebelUser.id}", k)._2
    assertEquals(("a@x.org", "Team"), (rebel.path("email").asText, rebel.path("leases").get(0).path("group").asText))
    val counts = get("/api/rebels/status", k)._2
    assertEquals((2, 1, 1), (counts.path("users").asInt, counts.path("blocked").asInt, counts.path("active").asInt))
  }

  @Test def statisticsTheClientsSubmitted(): Unit = {
    val stats = new Statistics()
    stats.setRebel(TestDb.client("a@x.org"))
    stats.setRedeploys(3L)
    stats.setDuration(146L)
    stats.save()
    val k = key(Permission.VIEW_REPORTS)
    assertEquals(3, get("/api/statistics", k)._2.get(0).path("redeploys").asInt)
    assertEquals(146, get(s"/api/statistics/${stats.id}", k)._2.path("duration").asInt)
  }

  @Test def databaseBackupIsWritten(): Unit = {
    val (code, json) = get("/api/admin/backup-database", key(Permission.MANAGE_CONFIGURATION))
    assertEquals(OK, code)
    // The answer names the written file, which is checked to be non-empty.
    assertTrue(new File(json.path("backupFilePath").asText).length > 0)
  }

  /** No key, another key, a key without the permission: 403; an unknown id: 404. */
  @Test def refusedWithoutAValidKeyAndUnknownIdsNotFound(): Unit = {
    val (k, reports) = (viewer, key(Permission.VIEW_REPORTS))
    assertEquals(FORBIDDEN, status(route(FakeRequest(GET, "/api/groups")).get))
    // A key with a character appended is unknown and is refused the same way as no key.
    assertEquals(FORBIDDEN, get("/api/groups", k + "x")._1)
    assertEquals(FORBIDDEN, get("/api/groups", reports)._1)
    assertEquals(FORBIDDEN, get("/api/admin/backup-database", k)._1)
    for (path <- Seq("groups", "leases", "rebels")) assertEquals(NOT_FOUND, get(s"/api/$path/99", k)._1)
    // Statistics need VIEW_REPORTS, so the unknown id is tried with that key.
    assertEquals(NOT_FOUND, get("/api/statistics/99", reports)._1)
  }
}
