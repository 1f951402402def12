/*
 * Drives the reporting, support and job pages through HTTP requests, using the helpers imported
 * from GuiShellTest, against an application started per test on an in-memory database with a
 * temporary home. The companion object, initialised when first touched, starts an HTTP server that
 * records the Content-Type and body posted to it. It also sets the ticket URL property to point at
 * that server. sampled() builds licenses, leases and statistics and triggers the sampling jobs
 * over HTTP; the chart and series tests then read what those jobs wrote.
 */
package controllers

import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Date

import com.avaje.ebean.Ebean
import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import com.talnolio.licensing.LicenseType
import com.talnolio.ls.commons.Version
import controllers.GuiShellTest._
import models._
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.time.DateUtils
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.test.FakeApplication
import play.api.test.Helpers._

/** The stand-in ticket service of the tests: it keeps the last body posted to it. */
object AnalyticsAndSupportTest {
  /**
   * Volatile because the server's handler thread writes it and the test thread reads it.
   */
  @volatile var ticket = ""
  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)
  server.createContext("/tickets/", new HttpHandler {
    def handle(exchange: HttpExchange): Unit = {
      // ISO-8859-1 maps every byte to one char, so a multipart body with binary parts converts
      // without decoding errors.
      ticket = exchange.getRequestHeaders.getFirst("Content-Type") + "\n" + IOUtils.toString(exchange.getRequestBody, "ISO-8859-1")
      // A length of -1 sends the response with no body.
      exchange.sendResponseHeaders(200, -1)
      exchange.close()
    }
  })
  server.start()
  // Set while the companion initialises, which the class constructor triggers, so the property
  // exists before any application starts in @Before.
  System.setProperty("rebel.ls.ticketsUrl", "http://127.0.0.1:" + server.getAddress.getPort + "/tickets/")
}

/**
 * The analytics and support screens and the job endpoints, through the routes, in Play's test
 * mode with the real Global, logged in with the reports permission; the server's home holds a log file.
 */
class AnalyticsAndSupportTest {
  // Touching the companion here also starts its server; JUnit creates one instance per test
  // method, so each test begins with no ticket.
  AnalyticsAndSupportTest.ticket = ""
  /**
   * A fresh temporary home for each test instance.
   */
  private val home = Files.createTempDirectory("ls-home").toFile
  private var user: Seq[(String, String)] = _

  @Before def start(): Unit = {
    // Outside production Play reads <home>/conf/application.conf.
    Files.createSymbolicLink(home.toPath.resolve("conf"), new java.io.File("conf").getAbsoluteFile.toPath)
    // old.log gives the support page exactly one file to list, serve and attach.
    new java.io.File(home, "logs").mkdir()
    Files.write(home.toPath.resolve("logs/old.log"), "started".getBytes)
    // MVCC is passed into the H2 URL, and rebel.ls.dataDir points the server's data at the
    // temporary home.
    play.api.Play.start(FakeApplication(path = home, additionalConfiguration =
      inMemoryDatabase("default", Map("MVCC" -> "TRUE")) + ("rebel.ls.dataDir" -> home.getPath)))
    user = loggedIn("ann@example.com", Permission.VIEW_REPORTS)
  }
  @After def stop(): Unit = play.api.Play.stop()

  /** A JRebel license and group with one lease, redeploys an hour ago, an XRebel lease; then the chart jobs' triggers. */
  private def sampled(): (AccessToken, AccessToken) = {
    TestDb.license(Product.JRebel, "floating", 10)
    // A group name containing a comma checks that the CSV header quotes it.
    val token = TestDb.group("Back, end", LicenseType.LS_FLOATING, Product.JRebel).getTokens.get(0)
    val lease = TestDb.lease(TestDb.client("a@x.y"), token)
    // A lease of the other product, which this product's charts and series must leave out.
    TestDb.lease(TestDb.client("b@x.y", Product.XRebel), TestDb.group("X", LicenseType.LS_FLOATING, Product.XRebel).getTokens.get(0))
    val stats = new Statistics()
    stats.setRebel(lease.getRebel)
    stats.setToken(token)
    stats.setRedeploys(3L)
    stats.setDuration(90L)
    stats.save()
    // Moves every statistics row one hour back, into the hour the redeploys sampler sums.
    Ebean.createSqlUpdate("UPDATE statistics SET created_at = :t").setParameter("t", DateUtils.addHours(new Date(), -1)).execute()
    // Each job runs through its endpoint as the logged-in user and must answer 200.
    for (job <- Seq("seats-sampler", "redeploys-sampler", "sample-aggregator")) assertEquals(OK, status(get("/d3v3l0pment/" + job, user)))
    (AccessToken.getTotalToken(Product.JRebel), token)
  }

  /**
   * from defaults to a day ago and to is a day ahead, both as epoch milliseconds. interval is a
   * Calendar field number: 11 is HOUR_OF_DAY, 5 is DAY_OF_MONTH and 1 is YEAR.
   */
  private def query(totalToken: AccessToken, interval: Int, from: Date = DateUtils.addDays(new Date(), -1)): String =
    s"?from=${from.getTime}&to=${DateUtils.addDays(new Date(), 1).getTime}&interval=$interval&totalTokenId=${totalToken.id}"

  @Test def chartPagesShowTheSampledSeatsAndTimeSaved(): Unit = {
    val (total, token) = sampled()
    val seats = contentAsString(get("/reporting/usage-history", user))
    assertTrue(seats.contains("<h2>JRebel: Seats in Use</h2>"))
    // The page embeds the series as JSON: the total token's id maps to a single [time, 1] pair,
    // the one floating lease.
    assertTrue(seats, seats.matches("(?s).*\"" + total.id + "\":\\[\\[\\d+,1\\]\\].*"))
    assertTrue(seats.contains("id=\"token-" + token.id + "\""))
    // 90 is the statistics row's duration, shown as time saved.
    assertTrue(contentAsString(get("/reporting/time-saved/JRebel", user)).contains(",90]]"))
  }

  /** A product's tokens only, at the interval asked for, from the period that holds the range's start; CSV: a column per token. */
  @Test def seriesAndCsvOfOneProductAndInterval(): Unit = {
    val (total, token) = sampled()
    val hourly = contentAsJson(get("/reports/seats/" + query(total, 11), user))
    // The hourly series holds only the product's total token and its group token.
    assertEquals(Set(total.id.toString, token.id.toString), hourly.as[Map[String, Seq[Seq[Long]]]].keySet)
    // Yearly from now: the year that holds now also holds the sample from an hour ago.
    val yearly = contentAsJson(get("/reports/time-series/" + query(total, 1, new Date()), user))
    assertEquals(90L, (yearly \ token.id.toString)(0)(1).as[Long])
    // A range starting tomorrow holds no sampled period and gives an empty object.
    assertEquals("{}", contentAsString(get("/reports/seats/" + query(total, 11, DateUtils.addDays(new Date(), 1)), user)))
    val csv = contentAsString(get("/reports/seats-series.csv" + query(total, 5), user)).split("\r\n").toSeq
    // Daily CSV with CRLF line ends: the quoted group name in the header, then today's row with 1
    // seat for the total and 1 for the group.
    assertEquals(Seq("Date,Total,\"Back, end\"", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ",1,1"), csv)
  }

  @Test def roiCalculatorKeepsTheSavedInputsUntilReset(): Unit = {
    val inputs = Seq("devCount" -> "12", "hourlyWage" -> "40.5", "currency" -> "EUR", "redeployTime" -> "2.5", "redeploysPerHour" -> "3")
    // Saving with an empty id creates the calculator row and redirects.
    assertEquals(SEE_OTHER, status(post(user, "/reporting/roi", inputs :+ ("id" -> "") :+ ("button" -> "save"): _*)))
    val id = RoiCalculator.find.findUnique().id
    val page = contentAsString(get("/reporting/roi", user))
    assertTrue(page.contains("value=\"40.5\"") && page.contains("<option value=\"EUR\" selected=\"selected\">"))
    // Saving again under the same id with the wage emptied updates that row, and the empty wage is
    // stored as null.
    assertEquals(SEE_OTHER, status(post(user, "/reporting/roi", inputs.updated(1, "hourlyWage" -> "") :+ ("id" -> id.toString) :+ ("button" -> "save"): _*)))
    val saved = RoiCalculator.find.findUnique()
    assertEquals((id, null, 12), (saved.id, saved.getHourlyWage, saved.getDevCount.intValue))
    // A non-numeric developer count fails validation with 400.
    assertEquals(BAD_REQUEST, status(post(user, "/reporting/roi", "devCount" -> "many", "button" -> "save")))
    // Reset deletes the saved inputs, leaving no row.
    assertEquals(SEE_OTHER, status(post(user, "/reporting/roi", "button" -> "reset")))
    assertEquals(0, RoiCalculator.find.findRowCount())
  }

  @Test def supportRequestSendsTheMessageAndChosenLogs(): Unit = {
    assertTrue(contentAsString(get("/support", user)).contains("href=\"/support/file/old.log\""))
    val log = get("/support/file/old.log", user)
    // The log is served inline: its text, with no Content-Disposition header.
    assertEquals(("started", None), (contentAsString(log), header(CONTENT_DISPOSITION, log)))
    // A name reaching outside the logs directory through an encoded ../ gives 404.
    assertEquals(NOT_FOUND, status(get("/support/file/..%2Factivation.properties", user)))
    val sent = post(user, "/support", "email" -> "ann@example.com", "message" -> "Charts are empty", "files[]" -> "old.log")
    assertEquals(Some("/support"), redirectLocation(sent))
    val ticket = AnalyticsAndSupportTest.ticket
    // The ticket goes out as multipart with an attachment part, and its body names comments,
    // installation.properties and the chosen old.log.
    assertTrue(ticket, ticket.startsWith("multipart/form-data") && ticket.contains("name=\"attachment\""))
    for (entry <- Seq("comments", "installation.properties", "old.log")) assertTrue(entry, ticket.contains(entry))
  }

  @Test def jobEndpointsAnswer(): Unit = {
    assertEquals(Version.getVersion, contentAsString(get("/d3v3l0pment/version", user)))
    // No license was uploaded in this test, so the status reports 0 seats licensed.
    assertTrue(contentAsString(get("/d3v3l0pment/server-status", user)).contains("JRebel: 0 seats licensed"))
    assertEquals(OK, status(get("/d3v3l0pment/mp-identify", user)))
    assertEquals(OK, status(get("/d3v3l0pment/mp-statistics", user)))
  }
}
