/*
 * Tests the lookups on access groups, access tokens and events against a fresh TestDb database per
 * test. The first test creates a floating group with tokens for both products and a managed group
 * with a JRebel token. It then checks the lookups by auth token and product, before and after the
 * floating group is deleted, and again after loading YAML test data. The second test checks
 * EventRepository's throttled adding and removal count, and raw SQL queries over the event table.
 */
package models

import java.util.Date

import com.talnolio.licensing.LicenseType.{LS_FLOATING, LS_MANAGED}
import org.apache.commons.lang3.time.DateUtils
import org.junit.Assert._
import org.junit.{After, Before, Test}
import repositories.EventRepository

import scala.collection.JavaConverters._

class LookupTest {
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  /** Clients find their token by the group's auth token and product, until the group is deleted. */
  @Test def tokensAndGroupsAreFoundUntilTheGroupIsDeleted(): Unit = {
    val floating = TestDb.group("F", LS_FLOATING, Product.JRebel, Product.XRebel)
    val managed = TestDb.group("M", LS_MANAGED, Product.JRebel)
    val total = AccessToken.getTotalToken(Product.JRebel)
    // A second call returns the same token, so the total token is created once and then reused.
    assertEquals(total.id, AccessToken.getTotalToken(Product.JRebel).id)

    // Groups come back in the order they were created.
    assertEquals(List("F", "M"), AccessGroup.allActive().asScala.map(_.getName))
    assertEquals(List("F"), AccessGroup.allActiveOfType(LS_FLOATING).asScala.map(_.getName))
    assertTrue(AccessGroup.hasMultipleTypes)
    assertFalse(AccessGroup.isNotFloating(floating.id))
    val xrebel = AccessToken.findByToken(floating.getAuthToken, Product.XRebel)
    assertEquals(floating.getToken(Product.XRebel).id, xrebel.id)
    assertEquals(LS_FLOATING, xrebel.getLicenseType)
    // The managed group has only a JRebel token, so an XRebel lookup finds nothing.
    assertNull(AccessToken.findByToken(managed.getAuthToken, Product.XRebel))

    // Deleting the group also takes away its tokens, whether looked up by auth token or by id.
    AccessGroup.findById(floating.id).delete()
    assertNull(AccessGroup.findById(floating.id))
    assertNull(AccessGroup.findByToken(floating.getAuthToken))
    assertNull(AccessToken.findByToken(floating.getAuthToken, Product.JRebel))
    assertNull(AccessToken.findById(xrebel.id))
    assertEquals(List("M"), AccessGroup.allActive().asScala.map(_.getName))
    assertFalse(AccessGroup.hasFloatingGroup)
    // Only M's JRebel token is left as an active managed token.
    assertEquals(1, AccessToken.getActiveAccessTokensCount(LS_MANAGED))

    // The test data (DefaultData.loadTest) holds a group with tokens for both products.
    com.talnolio.ls.commons.DatabaseUtil.loadYamlFile("test-data/access-tokens.yaml")
    val loaded = AccessToken.findByToken("test-floating", Product.XRebel)
    assertEquals(LS_FLOATING, loaded.getLicenseType)
    assertEquals(loaded.getGroup.id, AccessToken.findByToken("test-floating", Product.JRebel).getGroup.id)
  }

  /** A NO_MORE_SEATS event is added at most once within the throttling window. */
  @Test def eventsAreThrottledAndCounted(): Unit = {
    val hourAgo = DateUtils.addHours(new Date(), -1)
    // The second identical call adds nothing, because the first event is newer than an hour ago.
    EventRepository.addIfPreviousOlderThan(EventType.NO_MORE_SEATS, null, 10, hourAgo)
    EventRepository.addIfPreviousOlderThan(EventType.NO_MORE_SEATS, null, 10, hourAgo)
    assertEquals(1, Event.find.findRowCount())
    // A cutoff one minute in the future makes the existing event count as older, so a second one
    // is added.
    EventRepository.addIfPreviousOlderThan(EventType.NO_MORE_SEATS, null, 10, DateUtils.addMinutes(new Date(), 1))
    assertEquals(2, Event.find.findRowCount())
    // Both rows hold 10, so the first row is enough; the number is stored in the data map as the
    // string value.
    assertEquals("10", Event.find.where().setMaxRows(1).findList().get(0).getData.get("value"))

    val user = TestDb.client("a@x").getRebelUser
    EventRepository.add(EventType.REBEL_USER_REMOVAL, null, user)
    val old = new Event(EventType.REBEL_USER_REMOVAL, user.id, null, new java.util.HashMap[String, String]())
    old.save()
    // Backdated with raw SQL, because the old event gets its created_at when it is saved.
    com.avaje.ebean.Ebean.createSqlUpdate("UPDATE event SET created_at = :at WHERE id = :id")
      .setParameter("at", DateUtils.addDays(new Date(), -31)).setParameter("id", old.id).execute()
    // Of the two removal events, the one dated 31 days back is not counted.
    assertEquals(1, EventRepository.getRebelUserRemovedCount)
    // The license invalidator reads the reference ids of events of a type bound as a parameter.
    val refs = com.avaje.ebean.Ebean.createSqlQuery("SELECT DISTINCT(reference_id) AS referenceId FROM event WHERE type = :type")
      .setParameter("type", EventType.REBEL_USER_REMOVAL).findList().asScala.map(_.getLong("referenceId"))
    // Both removal events give the same reference id, so DISTINCT returns it once.
    assertEquals(List(user.id), refs.toList)
  }
}
