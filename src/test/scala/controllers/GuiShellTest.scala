package controllers

import java.nio.file.Files

import com.talnolio.ls.commons.{ActivationStore, DefaultData}
import models.{LicenseServerUser, Permission, Product, Role}
import org.junit.Assert._
import org.junit.{After, Before, Test}
import org.mindrot.jbcrypt.BCrypt
import play.api.mvc.{Cookie, Result}
import play.api.test.Helpers._
import play.api.test.{FakeApplication, FakeRequest}

import scala.collection.JavaConverters._
import scala.concurrent.Future

/** Requests of a console user, for this test and the screens' tests. */
object GuiShellTest {
  /** The application in test mode with the real Global, on a fresh database and data directory. */
  def startApp(): Unit = play.api.Play.start(FakeApplication(additionalConfiguration =
    inMemoryDatabase("default", Map("MVCC" -> "TRUE")) + ("rebel.ls.dataDir" -> Files.createTempDirectory("ls-gui").toString)))
  def get(path: String, session: Seq[(String, String)] = Nil, cookie: Option[Cookie] = None): Future[Result] =
    route(FakeRequest(GET, path).withSession(session: _*).withCookies(cookie.toSeq: _*)).get
  def post(path: String, fields: (String, String)*): Future[Result] = post(Nil, path, fields: _*)
  def post(session: Seq[(String, String)], path: String, fields: (String, String)*): Future[Result] =
    route(FakeRequest(POST, path).withSession(session: _*).withFormUrlEncodedBody(fields: _*)).get
  def refused(path: String, fields: (String, String)*): String = {
    val result = post(path, fields: _*)
    assertEquals(BAD_REQUEST, status(result))
    contentAsString(result)
  }

  /** The session of a user (of a new role with the permissions, with an API key) on an activated server. */
  def loggedIn(email: String, permissions: Permission*): Seq[(String, String)] = {
    ActivationStore.store("Ann", "Admin", "ann@example.com", "Example Ltd")
    val role = new Role(email, permissions.asJava)
    role.save()
    val user = new LicenseServerUser()
    user.setEmail(email)
    user.setPassword("secret")
    user.setRole(role)
    user.generateToken()
    user.save()
    session(post("/login", "email" -> email, "password" -> "secret")).data.toSeq
  }
}

/**
 * The pages every screen stands on, through the routes, in Play's test mode with the real Global:
 * activation, the first admin, login, logout, remember me, the dashboard and @Restrict.
 */
class GuiShellTest {
  import GuiShellTest._
  // Nothing listens there: the online activation's registration request fails.
  System.setProperty("rebel.ls.activationUrl", "http://127.0.0.1:1/license-server/registration/v2/")

  @Before def start(): Unit = startApp()
  @After def stop(): Unit = play.api.Play.stop()

  @Test def activationFormsShowTheirErrors(): Unit = {
    assertEquals(Some("/activation"), redirectLocation(get("/")))
    val person = Seq("firstName" -> "Ann", "lastName" -> "Admin", "company" -> "Example Ltd")
    assertTrue(refused("/activation").contains("This field is required"))
    assertTrue(refused("/activation", person :+ ("email" -> "ann") :+ ("terms" -> "true"): _*).contains("Valid email required"))
    assertTrue(refused("/activation", person :+ ("email" -> "ann@example.com"): _*).contains("Please accept the license agreement."))
    assertTrue(refused("/activation", person :+ ("email" -> "ann@example.com") :+ ("terms" -> "true"): _*).contains("Cannot reach"))
    assertTrue(refused("/activation/offline").contains("This field is required"))
    assertTrue(refused("/activation/offline", "code" -> "bm90IGEgbGljZW5zZQ==").contains("Invalid activation code."))
    assertFalse(ActivationStore.isActivated)
  }

  @Test def firstAdminLogsInAndOutAndIsRemembered(): Unit = {
    ActivationStore.store("Ann", "Admin", "ann@example.com", "Example Ltd")
    DefaultData.addRoles()
    assertEquals(Some("/activation/user"), redirectLocation(get("/activation")))
    val admin = Seq("email" -> "ann@example.com", "password" -> "secret", "role" -> "Administrator")
    assertTrue(refused("/activation/user", admin :+ ("confirmPassword" -> "secreT"): _*).contains("Passwords do not match."))
    val created = post("/activation/user", admin :+ ("confirmPassword" -> "secret"): _*)
    assertEquals(Some("/"), redirectLocation(created))
    assertTrue(contentAsString(get("/", session(created).data.toSeq)).contains("Registered to"))

    val out = get("/logout", session(created).data.toSeq)
    assertEquals(Some("/login"), redirectLocation(out))
    assertTrue(session(out).isEmpty)
    assertTrue(refused("/login", "email" -> "ann@example.com", "password" -> "secreT").contains("Invalid e-mail or password."))

    // Remembered: the cookie alone logs the admin in again; one not signed with this server's GUID does not.
    val remember = cookies(post("/login", "email" -> "ann@example.com", "password" -> "secret", "remember" -> "on")).get("remember")
    val back = get("/login", cookie = remember)
    assertEquals(Some("/"), redirectLocation(back))
    assertEquals(OK, status(get("/", session(back).data.toSeq)))
    val forged = Cookie("remember", "ann@example.com," + BCrypt.hashpw("ann@example.com", BCrypt.gensalt()))
    assertEquals(OK, status(get("/login", cookie = Some(forged))))
  }

  @Test def dashboardShowsTheSeatsOfEachLicensedProduct(): Unit = {
    val user = loggedIn("ann@example.com", Permission.VIEW_LICENSES)
    models.TestDb.license(Product.JRebel, "floating", 10)
    val page = contentAsString(get("/", user))
    assertTrue(page.contains("<h3>JRebel</h3>"))
    assertTrue(page.contains("<td>floating</td><td>10</td><td>10</td>"))
    assertFalse(page.contains("<h3>XRebel</h3>"))
  }

  @Test def aUserWithoutThePermissionIsRefused(): Unit = {
    val viewer = loggedIn("vic@example.com", Permission.VIEW_HISTORY)
    assertEquals(Some("/"), redirectLocation(get("/licenses", viewer)))
    assertEquals(Some("/login"), redirectLocation(get("/licenses")))
    assertEquals(OK, status(get("/licenses", loggedIn("lou@example.com", Permission.VIEW_LICENSES))))
    // The menus show what one of their permissions allows.
    val menu = contentAsString(get("/", viewer))
    assertTrue(menu.contains("Analytics"))
    assertFalse(menu.contains("> Licenses</a>"))
  }
}
