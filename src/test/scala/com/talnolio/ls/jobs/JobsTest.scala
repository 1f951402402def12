/*
 * Runs each scheduled job once against data prepared per test, then checks the rows, settings or
 * mails the job should leave. Rows are created through TestDb and then moved in time with raw SQL,
 * because the jobs select by timestamps such as valid_until, updated_at and created_at. Jobs that
 * talk over HTTP are pointed at a local HttpServer on a free port. A fresh application is started
 * in @Before and stopped in @After, so no test sees another's data.
 */
package com.talnolio.ls.jobs

import java.io.File
import java.net.InetSocketAddress
import java.util.{Calendar, Date}

import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import com.talnolio.ls.commons.Version
import com.talnolio.ls.dto.reporting.{IdentifyAndStatsProperties, IdentifyEvent, StatisticsEvent}
import com.talnolio.ls.service.{FailoverDBExport, FailoverManager}
import com.talnolio.ls.util.email.{MailServiceFactory, TestMailService}

import com.avaje.ebean.Ebean
import com.talnolio.licensing.LicenseType
import models._
import org.apache.commons.lang3.time.DateUtils
import org.junit.Assert._
import org.junit.{After, Before, Test}

import scala.collection.JavaConverters._

/** The scheduled jobs, each run as Global runs it, on data made for it. */
class JobsTest {
  private var app: play.api.test.FakeApplication = _

  @Before def start(): Unit = app = TestDb.start()
  @After def stop(): Unit = TestDb.stop(app)

  /**
   * Runs a raw SQL update with parameters bound by name, e.g. :id. It sets timestamps and flags
   * directly.
   */
  private def update(sql: String, params: (String, Any)*): Unit = {
    val update = Ebean.createSqlUpdate(sql)
    params.foreach { case (name, value) => update.setParameter(name, value) }
    update.execute()
  }

  /**
   * The date the given hours before now; hoursAgo(2) at 14:00 is 12:00.
   */
  private def hoursAgo(hours: Int): Date = DateUtils.addHours(new Date(), -hours)

  @Test def leaseExpiratorEndsAnIdleLeaseAndKeepsAnUpdatedOrOfflineOne(): Unit = {
    val token = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel).getTokens.get(0)
    val idle = TestDb.lease(TestDb.client("idle@x.y"), token)
    val updated = TestDb.lease(TestDb.client("updated@x.y"), token)
    val offline = TestDb.lease(TestDb.client("offline@x.y"), token)
    // idle: validity ended two hours ago and it has not been updated since, so the expirator must
    // end it.
    update("UPDATE lease SET valid_until = :t, updated_at = :t WHERE id = :id", "t" -> hoursAgo(2), "id" -> idle.id)
    // updated: validity ended too, but it was touched just now, so it must survive.
    update("UPDATE lease SET valid_until = :t, updated_at = :now WHERE id = :id", "t" -> hoursAgo(2), "now" -> new Date(), "id" -> updated.id)
    // offline: not updated for five hours, yet valid for three more days, so it must be kept.
    update("UPDATE lease SET offline = true, valid_until = :t, updated_at = :u WHERE id = :id",
      "t" -> DateUtils.addDays(new Date(), 3), "u" -> hoursAgo(5), "id" -> offline.id)

    LeaseExpiratorJob.getInstance().run()

    // Two of the three leases stay counted as active floating users of the token.
    assertEquals(2, AccessToken.findActiveFloatingUsersCount(token.id).intValue)
    assertNull(Lease.findUniqueActiveByRebel(idle.getRebel.id))
    assertNotNull(Lease.findUniqueActiveByRebel(updated.getRebel.id))
    assertNotNull(Lease.findUniqueActiveByRebel(offline.getRebel.id))
  }

  /** The peak seats and the redeploys of the token's rows at the interval. */
  private def chart(tokenId: Long, interval: Int): (Int, Long) = {
    // MAX gives the peak seats over the matching rows, and COALESCE turns a SUM over no rows into
    // 0.
    val row = Ebean.createSqlQuery("SELECT MAX(seats_in_use) AS seats, COALESCE(SUM(redeploys), 0) AS redeploys FROM chart_sample"
      + " WHERE token_id = :t AND time_interval = :i").setParameter("t", tokenId).setParameter("i", interval).findUnique()
    (row.getInteger("seats").intValue, row.getLong("redeploys").longValue)
  }

  /**
   * Floating seats are counted from leases and managed ones from reservations; the redeploys of the
   * last full hour are summed; a product's total token holds the sums, and every interval the
   * charts offer gets its row.
   */
  @Test def samplersAndAggregatorFillWhatTheChartsRead(): Unit = {
    val floating = TestDb.group("F", LicenseType.LS_FLOATING, Product.JRebel).getTokens.get(0)
    val managed = TestDb.group("M", LicenseType.LS_MANAGED, Product.JRebel).getTokens.get(0)
    val client = TestDb.client("a@x.y")
    TestDb.lease(client, floating)
    TestDb.reservation(TestDb.client("b@x.y"), managed)
    // Two statistics rows of 3 and 4 redeploys from the leased client on the floating token; their
    // sum 7 is what every chart row must show.
    for (redeploys <- List(3L, 4L)) {
      val stats = new Statistics()
      stats.setRebel(client)
      stats.setToken(floating)
      stats.setRedeploys(redeploys)
      stats.save()
    }
    // Created now, the rows would lie outside the last full hour; moving all of them one hour back
    // puts them inside it.
    update("UPDATE statistics SET created_at = :t", "t" -> hoursAgo(1))

    // Both samplers run before the aggregator, whose rows at the day, month and year intervals are
    // checked below.
    SeatsSamplerJob.getInstance().run()
    RedeploysSamplerJob.getInstance().run()
    SampleAggregatorJob.getInstance().run()

    val total = AccessToken.getTotalToken(Product.JRebel).id
    // The managed token's one reservation counts as one seat at the hourly interval.
    assertEquals(1, chart(managed.id, Calendar.HOUR_OF_DAY)._1)
    for (interval <- List(Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR)) {
      // Total token: 1 floating lease plus 1 managed reservation gives 2 seats, and 3 + 4 = 7
      // redeploys. The floating token alone has 1 seat and the same 7.
      assertEquals((2, 7L), chart(total, interval))
      assertEquals((1, 7L), chart(floating.id, interval))
    }
  }

  @Test def purgerDeletesEndedLeasesAndCleanupOldStatistics(): Unit = {
    val token = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel).getTokens.get(0)
    val ended = TestDb.lease(TestDb.client("ended@x.y"), token)
    // Flagged expired, this lease is the one the purger must delete.
    update("UPDATE lease SET expired = true WHERE id = :id", "id" -> ended.id)
    val active = TestDb.lease(TestDb.client("active@x.y"), token)
    for (client <- List(ended.getRebel, active.getRebel)) {
      val stats = new Statistics()
      stats.setRebel(client)
      stats.setToken(token)
      stats.save()
    }
    // Only the ended lease's client gets statistics dated 31 days back; the active client's row
    // stays at now, and one of the two jobs below must remove only the old one.
    update("UPDATE statistics SET created_at = :t WHERE rebel_id = :id", "t" -> DateUtils.addDays(new Date(), -31), "id" -> ended.getRebel.id)

    DataPurgerJob.getInstance().run()
    DatabaseCleanupJob.getInstance().run()

    val leases = Ebean.createSqlQuery("SELECT id FROM lease").findList().asScala.map(_.getLong("id"))
    // Exactly one lease, the active one, must remain.
    assertEquals(List(active.id), leases)
    val stats = Ebean.createSqlQuery("SELECT rebel_id FROM statistics").findList().asScala.map(_.getLong("rebel_id"))
    assertEquals(List(active.getRebel.id), stats)
  }

  @Test def dataMigratorGivesClientsAUserAndRowsAProduct(): Unit = {
    val client = TestDb.client("old@x.y")
    val token = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel).getTokens.get(0)
    // Blanks the columns the migrator must fill: every client's user and product, and this token's
    // product.
    update("UPDATE rebel_client SET rebel_user_id = NULL, product = NULL")
    update("UPDATE access_token SET product = NULL WHERE id = :id", "id" -> token.id)

    new DataMigratorJob().run()

    assertNotNull(RebelClient.findByGUID(client.getInstallationGuid).getRebelUser)
    assertEquals(Product.JRebel, RebelClient.findByGUID(client.getInstallationGuid).getProduct)
    assertEquals(Product.JRebel, AccessToken.findById(token.id).getProduct)
    // The migrator also records in the configuration that these migrations are complete.
    assertTrue(com.talnolio.ls.Configuration.isVersion3MigrationsComplete)
  }

  /** An HTTP server on this machine answering each path with the given text. */
  private def serve(answers: (String, () => String)*): HttpServer = {
    // Port 0 lets the system choose a free port, which callers read back through getAddress; a
    // backlog of 0 takes the system default.
    val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
    // HttpServer sends a request to the context with the longest matching path prefix, so "/"
    // answers every path that is not listed.
    for ((path, answer) <- answers) server.createContext(path, new HttpHandler {
      def handle(exchange: HttpExchange): Unit = {
        // The answer function is called per request, so what is served can change between
        // requests.
        val body = answer().getBytes("UTF-8")
        // The length is in bytes, not characters, so non-ASCII text is framed correctly.
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
        exchange.close()
      }
    })
    server.start()
    server
  }

  /** The failover server takes over the primary's groups, and both servers see the other go down. */
  @Test def failoverJobsImportThePrimarysDataAndWatchBothServers(): Unit = {
    val group = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel)
    // The export is taken while the group exists; deleting tokens and groups afterwards means the
    // group can reappear only through the import.
    val export = FailoverDBExport.exportSql()
    update("DELETE FROM access_token")
    update("DELETE FROM access_group")
    // "/" answers "up" to any other path, including the ones both status checks request.
    val primary = serve("/failover/export-database" -> (() => export), "/" -> (() => "up"))
    val url = "http://127.0.0.1:" + primary.getAddress.getPort
    Setting.set("primaryUrl", url)
    Setting.set("primaryServerToken", "key")
    // The failover URL is the same server, so the single stop below takes down both the primary
    // and the failover as the monitors see them.
    Setting.set("failoverUrl", url)

    FailoverImportPrimaryDataJob.getInstance().run()
    FailoverCheckPrimaryStatusJob.getInstance().run()
    FailoverStatusMonitorJob.getInstance().run()
    assertEquals(Product.JRebel, AccessGroup.findByToken(group.getAuthToken).getTokens.get(0).getProduct)
    assertFalse(FailoverManager.getInstance().isPrimaryDownCached)
    assertTrue(FailoverManager.getInstance().isFailoverUp)

    // Stopping with no delay makes the next checks fail to connect, so both flags flip.
    primary.stop(0)
    FailoverCheckPrimaryStatusJob.getInstance().run()
    FailoverStatusMonitorJob.getInstance().run()
    assertTrue(FailoverManager.getInstance().isPrimaryDownCached)
    assertFalse(FailoverManager.getInstance().isFailoverUp)
  }

  @Test def latestVersionCheckerReadsTheUpdateServer(): Unit = {
    val server = serve("/latest-version" -> (() => "9.9.9\n"))
    // The checker reads its URL from this system property. The served text ends in a newline, and
    // the stored version must still be exactly 9.9.9.
    System.setProperty("rebel.ls.latestVersionUrl", "http://127.0.0.1:" + server.getAddress.getPort + "/latest-version")
    // The server is stopped even if the job throws; the asserts run afterwards.
    try new LatestVersionCheckerJob().run() finally server.stop(0)
    assertEquals("9.9.9", Version.latestVersion)
    assertFalse(Version.isLatestVersion)
  }

  @Test def statusAndUsageMessagesCountTheSeatsInUse(): Unit = {
    val token = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel).getTokens.get(0)
    TestDb.lease(TestDb.client("a@x.y"), token)

    // The status text doubles as the assertion message, so a failure shows it in full. One lease
    // gives 1 floating, and no uploaded license gives 0 seats licensed.
    assertTrue(ServerStatusLoggerJob.getInstance().call(), ServerStatusLoggerJob.getInstance().call().contains("JRebel: 0 seats licensed, 1 floating"))
    val identify = EventMessengerJob.marshal(new IdentifyEvent(new IdentifyAndStatsProperties()))
    // The identify event carries its properties under traits, and the statistics event carries its
    // event name; both report the one seat in use.
    assertTrue(identify, identify.contains("\"traits\":{") && identify.contains("\"Seats In Use JRebel\":1"))
    val statistics = EventMessengerJob.marshal(new StatisticsEvent(new IdentifyAndStatsProperties()))
    assertTrue(statistics, statistics.contains("\"event\":\"Statistics\"") && statistics.contains("\"Seats In Use JRebel\":1"))
  }

  @Test def identifyMessageNamesTheLatestUploadsOrder(): Unit = {
    // ORD-200 has the later upload date, one day ago against forty, so it is the order that must
    // be named.
    for ((orderId, daysAgo) <- List("ORD-050" -> 40, "ORD-200" -> 1)) {
      val license = TestDb.license(Product.JRebel, "floating", 10)
      license.setOrderId(orderId)
      license.setUploadedAt(DateUtils.addDays(new Date(), -daysAgo))
      license.update()
    }
    val identify = EventMessengerJob.marshal(new IdentifyEvent(new IdentifyAndStatsProperties()))
    assertTrue(identify, identify.contains("\"Latest OrderID\":\"ORD-200\""))
  }

  /** A license of each product entering a console user's window is mailed once, as is one uploaded after that. */
  @Test def expiringLicenseMailsGoOutOnceForEachProduct(): Unit = {
    val user = new LicenseServerUser()
    user.setEmail("dev@x.y")
    user.setDaysBeforeExpirForNotif(30)
    user.save()
    for (product <- Product.values) TestDb.license(product, "floating", 10, until = DateUtils.addDays(new Date(), 20))
    val mails = MailServiceFactory.getService().asInstanceOf[TestMailService]
    val before = mails.getReceivedEmailSize

    // A second run must not resend: after each run the count is exactly two above the starting
    // count.
    for (_ <- 1 to 2) {
      new ExpiringLicenseMailerJob().run()
      assertEquals(before + 2, mails.getReceivedEmailSize)
    }
    // A further license expiring in 10 days is new to the job and gets its own mail.
    TestDb.license(Product.JRebel, "floating", 10, until = DateUtils.addDays(new Date(), 10))
    new ExpiringLicenseMailerJob().run()
    assertEquals(before + 3, mails.getReceivedEmailSize)
  }

  @Test def backupJobWritesTheDatabaseToAZipFile(): Unit = {
    // Replaces the shared application with one whose database is an H2 file under a temp data
    // directory, so the backup has database files there to zip.
    TestDb.stop(app)
    val dir = java.nio.file.Files.createTempDirectory("ls-backup").toFile
    app = play.api.test.FakeApplication(additionalConfiguration = Map("rebel.ls.dataDir" -> dir.toString,
      "db.default.url" -> ("jdbc:h2:" + dir + "/db/db;MVCC=TRUE"), "db.default.user" -> "admin", "db.default.password" -> "p"),
      withGlobal = Some(new play.api.GlobalSettings {}))
    play.api.Play.start(app)

    DatabaseBackupJob.getInstance().run()

    // The job writes into a backups directory under the data dir, and exactly one file must appear
    // there.
    val backups = new File(dir, "backups").listFiles()
    assertEquals(1, backups.length)
    // The zip must hold db.h2.db, the file H2 keeps for the configured db/db path.
    assertTrue(new java.util.zip.ZipFile(backups(0)).getEntry("db.h2.db") != null)
  }
}
