/*
 * Starts a Play test application on a fresh in-memory database, writes one row of each mapped
 * entity, and reads them back through finders, JSON rendering, raw SQL and UserRepository. The
 * rows are written in this order because later ones reference earlier ones.
 */
package models

import java.util.{Collections, Date}

import com.avaje.ebean.Ebean
import com.talnolio.licensing.LicenseType
import org.junit.Assert._
import org.junit.{After, Before, Test}
import repositories.UserRepository

import scala.collection.JavaConverters._

class SchemaTest {
  /**
   * Set by start before each test and passed to stop after it, so each test starts from an empty
   * database.
   */
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  /**
   * LiquibasePlugin migrates a fresh database, every entity is stored and read back through its
   * mapping, and the given SQL over the tables runs, with the columns only raw SQL writes
   * defaulted.
   */
  @Test def schemaMigratesAndHoldsEveryEntity(): Unit = {
    // This makes one JRebel token only, so index 0 is that token.
    val group = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel)
    val token = group.getTokens.get(0)
    val client = TestDb.client("a@b.c")
    TestDb.lease(client, token)
    TestDb.reservation(client, token)
    val stats = new Statistics()
    stats.setRebel(client)
    stats.setToken(token)
    stats.setRedeploys(3L)
    stats.setDuration(146L)
    stats.save()
    // Holds every Permission in declaration order, which the permissions check below compares as a
    // list.
    val role = new Role("Admin", java.util.Arrays.asList(Permission.values(): _*))
    role.save()
    val domain = new LdapDomain()
    domain.setName("corp")
    domain.save()
    val user = new LicenseServerUser()
    user.setEmail("admin@b.c")
    user.setPassword("secret")
    user.setRole(role)
    user.setDomain(domain)
    user.generateToken()
    user.save()
    val url = new AccessTokenUrl()
    url.setGroup(group)
    url.setAuthToken("old")
    url.setCreatedAt(new Date())
    url.setExpiredAt(new Date())
    url.save()
    val roi = new RoiCalculator()
    roi.setCurrency("EUR")
    roi.save()
    Setting.set("x", "y")
    // This is the only event written, so the findUnique below reads its data holding the group
    // name.
    repositories.EventRepository.add(EventType.ACCESS_TOKEN_CREATION, user, group)

    val loaded = LicenseServerUser.findByEmail("admin@b.c")
    assertTrue(loaded.checkPassword("secret"))
    assertEquals(Permission.values().toList.asJava, loaded.getPermissions)
    assertEquals(1, LicenseServerUser.countWithDomain(domain))
    assertEquals("y", Setting.get("x"))
    assertEquals("G", Event.find.findUnique().getData.get("name"))
    assertNotNull(AccessToken.findById(token.id).getCreatedAt)
    // Both tables hold one row, so the cross join gives one row. Neither column is set above, so
    // both values come from defaults.
    val row = Ebean.createSqlQuery("SELECT u.last_stats, s.created_at FROM rebel_user u, statistics s").findUnique()
    assertEquals(0L, row.getLong("last_stats").longValue)
    assertNotNull(row.getTimestamp("created_at"))

    // The group and lease JSON replies end at the group's tokens instead of looping back.
    assertEquals("JRebel", play.libs.Json.toJson(AccessGroup.findById(group.id)).get("tokens").get(0).get("product").asText)
    assertEquals(1, play.libs.Json.toJson(Lease.findAllActiveByRebel(client.id)).size)

    // All filters are null, and only the RebelUser made by TestDb.client is listed, not the
    // LicenseServerUser.
    val users = new UserRepository().populateRebelUsers(null, null, null).asScala
    assertEquals(List("a@b.c"), users.map(_.getEmail))
    assertEquals(1, new UserRepository().populateAllSeats(null, Product.JRebel, null).size)
  }
}
