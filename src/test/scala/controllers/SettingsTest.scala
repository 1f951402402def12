package controllers

import java.io.File
import java.net.{HttpURLConnection, ServerSocket, URL}
import java.nio.file.Files

import com.icegreen.greenmail.util.{GreenMail, ServerSetup}
import com.talnolio.licensing.LicenseType
import com.talnolio.ls.Configuration
import com.talnolio.ls.service.{FailoverDBExport, FailoverManager}
import controllers.GuiShellTest.post
import models._
import org.apache.commons.io.IOUtils
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.mvc.{AnyContentAsEmpty, Result}
import play.api.test.Helpers._
import play.api.test.{FakeApplication, FakeHeaders, FakeRequest, TestServer}

import scala.collection.JavaConverters._
import scala.concurrent.Future

/**
 * The settings screens and the failover API, on a test-mode server with a file database (the
 * backup needs one) that also listens on HTTP, since a failover server calls its primary there.
 */
class SettingsTest {
  /**
   * Binding port 0 lets the operating system pick a free port. The socket is closed again so that
   * the server or GreenMail can bind the port afterwards.
   */
  private def freePort() = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  /**
   * The same port serves the TestServer, the lease helper's connection and the primary URL in the
   * failover test.
   */
  private val port = freePort()
  /**
   * Holds both the data directory and the H2 database files, and the backup test looks for its
   * file under a backups folder here.
   */
  private val dir = Files.createTempDirectory("ls-settings").toFile
  private val server = TestServer(port, FakeApplication(additionalConfiguration = Map("rebel.ls.dataDir" -> dir.toString,
    "db.default.url" -> s"jdbc:h2:$dir/db/db;MVCC=TRUE", "db.default.user" -> "admin", "db.default.password" -> "p")))
  /**
   * Filled in start, after the server is up, and passed as session pairs to every request made as
   * the admin.
   */
  private var admin: Seq[(String, String)] = _

  @Before def start(): Unit = {
    server.start()
    admin = GuiShellTest.loggedIn("ann@example.com", Permission.values: _*)
  }
  @After def stop(): Unit = { server.stop(); FailoverDBExport.clearCache() } // the export cache outlives the application

  /**
   * route returns None when no route matches, and the get then throws. The from address can also
   * be a comma list, which the IP restriction test uses.
   */
  private def get(path: String, from: String = "127.0.0.1"): Future[Result] =
    route(FakeRequest(GET, path, FakeHeaders(), AnyContentAsEmpty, remoteAddress = from).withSession(admin: _*)).get
  /**
   * The API key is the user's token; an unknown email makes findByEmail return null and the call
   * throw.
   */
  private def key(email: String) = LicenseServerUser.findByEmail(email).getToken

  /**
   * A GreenMail SMTP server on its own free port is the reachable target for the connection test;
   * port 1 is the unreachable one.
   */
  @Test def mailServiceIsTestedSavedChosenAndReset(): Unit = {
    val smtpPort = freePort()
    val smtp = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"))
    smtp.start()
    try {
      val at = Seq("host" -> "127.0.0.1", "port" -> smtpPort.toString, "user" -> "", "password" -> "")
      assertEquals(OK, status(post(admin, "/settings/smtp/test", at: _*)))
      assertEquals(BAD_REQUEST, status(post(admin, "/settings/smtp/test", "host" -> "127.0.0.1", "port" -> "1")))
      assertTrue(contentAsString(post(admin, "/settings/smtp", "port" -> "25")).contains("Host is required."))
      assertEquals(SEE_OTHER, status(post(admin, "/settings/smtp", at :+ ("from" -> "ls@x.y") :+ ("tls" -> "on"): _*)))
    } finally smtp.stop()
    // Read after GreenMail has stopped, so only the stored values are checked here.
    val saved = Setting.SmtpSettings.load()
    // The empty user field is stored as null, not as an empty string.
    assertEquals(("127.0.0.1", smtpPort, "ls@x.y", true, null), (saved.getHost, saved.getPort.intValue, saved.getFrom, saved.getTls, saved.getUser))
    assertTrue(contentAsString(get("/settings/smtp")).contains("value=\"ls@x.y\""))
    // Only status is called, to wait for the request to finish; its result is not checked.
    status(get("/settings/smtp/usezt"))
    assertTrue(Setting.isUseZTMailService)
    status(get("/settings/smtp-reset"))
    assertFalse(Setting.isSmtpConfigured)
  }

  /** Outside the ranges only the client and REST APIs answer; localhost always gets in. */
  @Test def ipRestrictionsShutTheConsoleToOtherAddresses(): Unit = {
    for ((old, subnet) <- Seq("" -> "10.1.0.0/16", "" -> "192.168.0.0/24", "192.168.0.0/24" -> "172.16.0.1"))
      assertEquals(SEE_OTHER, status(post(admin, "/settings/ip-restrictions-update", "oldSubnetMask" -> old, "subnetMask" -> subnet)))
    // A blank subnet of one space is refused.
    val empty = post(admin, "/settings/ip-restrictions-update", "oldSubnetMask" -> "", "subnetMask" -> " ")
    // the message shows on the answer alone, not again on the next page
    assertEquals((BAD_REQUEST, true, None), (status(empty), contentAsString(empty).contains("Please enter an IP address"), flash(empty).get("error")))
    assertEquals(List("10.1.0.0/16", "172.16.0.1"), Setting.getIpRestrictionSubnets.asScala)
    assertTrue(contentAsString(get("/settings/ip-restrictions")).contains("172.16.0.1"))

    assertEquals(FORBIDDEN, status(get("/settings/smtp", "203.0.113.5")))
    assertEquals(FORBIDDEN, status(get("/login", "10.2.0.1, 10.1.0.9")))
    assertEquals(OK, status(get("/settings/smtp", "10.1.200.3")))
    // A single address with no mask matches exactly that address.
    assertEquals(OK, status(get("/settings/smtp", "172.16.0.1")))
    assertEquals(OK, status(get("/jrebel/leases", "203.0.113.5")))
    // A valid client call: Authenticate, which runs before the gate, would answer any other.
    val g = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel)
    assertEquals(OK, status(route(FakeRequest(POST, "/agent/on-reactivate", FakeHeaders(), AnyContentAsEmpty, remoteAddress = "203.0.113.5")
      .withFormUrlEncodedBody("token" -> g.getAuthToken, "guid" -> "a", "product" -> "JRebel", "oldGuid" -> "b")).get))
    assertEquals(OK, status(get("/settings/smtp")))

    // With both entries deleted there are no ranges left, so the outside address is let in again.
    status(post(admin, "/settings/ip-restrictions-delete?subnet=10.1.0.0/16"))
    status(post(admin, "/settings/ip-restrictions-delete?subnet=172.16.0.1"))
    assertEquals(OK, status(get("/settings/smtp", "203.0.113.5")))
  }

  @Test def miscSettingsTakeEffect(): Unit = {
    // The defaults before any save, including the stored redeploy time of 146.
    assertEquals((false, true, 146), (Configuration.isOfflineTokensForbidden, Configuration.isUsageReportingAllowed, Configuration.getAverageRedeployTime))
    // The post leaves usage reporting out, and the assertions below expect reporting to be off
    // afterwards.
    assertEquals(SEE_OTHER, status(post(admin, "/settings/misc-settings", "forbidOfflineTokens" -> "on",
      "overrideAverageRedeployTime" -> "on", "averageRedeployTime" -> "60")))
    assertTrue(Configuration.isOfflineTokensForbidden)
    assertFalse(Configuration.isUsageReportingAllowed)
    assertEquals(60, Configuration.getAverageRedeployTime)
    // A value that is no number shows the saved ones again.
    val refused = post(admin, "/settings/misc-settings", "averageRedeployTime" -> "soon")
    assertEquals(BAD_REQUEST, status(refused))
    // The refused form is filled with the stored 60, not with the rejected text.
    assertTrue(contentAsString(refused).contains("value=\"60\""))
  }

  @Test def backupIsWrittenAndNamed(): Unit = {
    val page = contentAsString(get("/settings/backup-database"))
    // listFiles gives null if the backups folder was never made, and the index then throws. Taking
    // element 0 assumes the backup wrote a single file.
    val file = new File(dir, "backups").listFiles()(0)
    assertTrue(page, page.contains("backed up to location " + file.getAbsolutePath))
  }

  /** The primary answers the API key of a user allowed to configure failover, and no other. */
  @Test def failoverApiTakesTheKeyOfAFailoverAdminOnly(): Unit = {
    // Vic is only created here; his session is not used. His key is refused because he holds
    // MANAGE_CONFIGURATION alone.
    GuiShellTest.loggedIn("vic@example.com", Permission.MANAGE_CONFIGURATION)
    val g = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel)
    // The three keys are a wrong one, Vic's and an empty one.
    for (token <- Seq("wrong", key("vic@example.com"), ""))
      assertEquals(FORBIDDEN, status(get("/failover/export-database?token=" + token)))
    // A status check with a bad key must not record a failover URL.
    assertEquals(FORBIDDEN, status(get("/failover/answer-primary-status-check?failoverUrl=http://f&token=wrong")))
    assertNull(Setting.getFailoverUrl)

    val ann = key("ann@example.com")
    assertEquals(OK, status(get("/failover/test-connection?token=" + ann)))
    // A def rather than a val, so each use fetches a fresh export and sees the changes made since
    // the last one.
    def export = contentAsString(get("/failover/export-database?token=" + ann))
    assertTrue(export.contains("INSERT INTO PUBLIC.ACCESS_GROUP"))
    // Each change of a group reaches the next export.
    status(post(admin, s"/token/regenerate/${g.id}"))
    assertTrue(export.contains(AccessGroup.findById(g.id).getAuthToken))
    status(post(admin, s"/rest/token/name/${g.id}", "name" -> "Renamed"))
    assertTrue(export.contains("'Renamed'"))
    assertEquals(OK, status(post(admin, s"/rest/token/settings/${g.id}", "name" -> "Renamed", "subnetMask" -> "10.9.0.0/16",
      "tokens[0].id" -> g.getToken(Product.JRebel).id.toString)))
    assertTrue(export.contains("'10.9.0.0/16'"))
    assertEquals(OK, status(get("/failover/answer-primary-status-check?failoverUrl=http://f:9000&token=" + ann)))
    assertTrue(contentAsString(get("/settings/failover")).contains("Instance has a failover at <a href=\"http://f:9000\">"))
    status(get("/settings/failover/delete-config"))
    assertNull(Setting.getFailoverUrl)
  }

  /**
   * A form POST over real HTTP to this server's port; setDoOutput makes the connection send the
   * body. Only the statusCode field of the JSON reply is returned.
   */
  private def lease(group: AccessGroup): String = {
    val c = new URL(s"http://127.0.0.1:$port/jrebel/leases").openConnection().asInstanceOf[HttpURLConnection]
    c.setDoOutput(true)
    c.getOutputStream.write(s"token=${group.getAuthToken}&guid=g&clientTime=${System.currentTimeMillis}&username=dev&rebelVersion=7.0".getBytes)
    play.libs.Json.parse(IOUtils.toString(c.getInputStream, "UTF-8")).path("statusCode").asText
  }

  /** This server pairs up as the failover of itself: it serves clients only while its primary is down. */
  @Test def failoverServesClientsOnlyWhileThePrimaryIsDown(): Unit = {
    // A license with 5 floating JRebel seats, so the lease can succeed once the failover is
    // allowed to serve.
    TestDb.license(Product.JRebel, "floating", 5)
    val group = TestDb.group("G", LicenseType.LS_FLOATING, Product.JRebel)
    val primary = s"http://localhost:$port"
    // The connection test with a wrong key reports the refusal in the page text.
    assertTrue(contentAsString(post(admin, "/settings/failover/test", "url" -> primary, "token" -> "wrong")).contains("refused the API key"))
    // An unreachable primary is refused, and nothing is stored.
    assertEquals(BAD_REQUEST, status(post(admin, "/settings/failover", "url" -> "http://127.0.0.1:1", "token" -> key("ann@example.com"))))
    assertNull(Setting.getPrimaryUrl)
    // A key pasted with spaces around it is stored as it was tested.
    assertEquals(SEE_OTHER, status(post(admin, "/settings/failover", "url" -> primary, "token" -> (" " + key("ann@example.com") + " "))))
    assertEquals(primary, FailoverManager.getPrimaryAddress)
    // The import and the status check that the save started run on the jobs' thread: wait for them.
    val done = new java.util.concurrent.CountDownLatch(1)
    com.talnolio.ls.Global.scheduleOnce(new Runnable { def run(): Unit = done.countDown() }, 0, java.util.concurrent.TimeUnit.SECONDS)
    done.await(30, java.util.concurrent.TimeUnit.SECONDS)

    // The primary is this same running server, so the check finds it up, and leases are refused
    // with FAILOVER_NOT_ALLOWED.
    FailoverManager.getInstance().checkPrimaryStatus()
    assertEquals("FAILOVER_NOT_ALLOWED", lease(group))
    // Port 1 has no listener, so the next check finds the primary down and the failover hands out
    // leases.
    Setting.set("primaryUrl", "http://127.0.0.1:1")
    FailoverManager.getInstance().checkPrimaryStatus()
    assertEquals("SUCCESS", lease(group))

    // Removing the primary undoes the pairing, so the server is no longer a failover.
    status(get("/settings/primary/delete-failover"))
    assertFalse(FailoverManager.amIFailover)
  }
}
