package controllers

import com.talnolio.ls.commons.{ActivationStore, DefaultData}
import com.unboundid.ldap.listener.{InMemoryDirectoryServer, InMemoryDirectoryServerConfig, InMemoryListenerConfig}
import controllers.GuiShellTest.{get, startApp}
import models.{LdapDomain, LicenseServerUser, Role}
import org.junit.Assert._
import org.junit.{After, Before, Test}
import play.api.mvc.Result
import play.api.test.Helpers._
import play.api.test.FakeRequest

import scala.concurrent.Future

/**
 * The screens of the console's users, my profile, roles and LDAP domains through the routes, in
 * Play's test mode with the real Global, on an activated server whose admin is logged in; LDAP
 * users log in against an in-memory directory on this machine.
 */
class UsersRolesLdapTest {
  /**
   * The logged-in admin's session, filled in start.
   */
  private var admin: Seq[(String, String)] = _

  @Before def start(): Unit = {
    startApp()
    // Stored before any user is created or logged in.
    ActivationStore.store("Ann", "Admin", "ann@example.com", "Example Ltd")
    // Creates the default roles; the user helper then looks up Administrator among them by name.
    DefaultData.addRoles()
    user("admin@example.com", "Administrator")
    admin = login("admin@example.com", "secret")
  }
  @After def stop(): Unit = play.api.Play.stop()

  /** Answered before it returns. */
  private def post(path: String, session: Seq[(String, String)], fields: (String, String)*): Future[Result] = {
    // status blocks until the result is ready, so every database change the request made is
    // finished before the caller reads the models.
    val result = route(FakeRequest(POST, path).withSession(session: _*).withFormUrlEncodedBody(fields: _*)).get
    status(result)
    result
  }
  /**
   * Every user made here has the password secret and a role looked up by name.
   */
  private def user(email: String, role: String): Unit = {
    val u = new LicenseServerUser()
    u.setEmail(email)
    u.setPassword("secret")
    u.setRole(Role.findByName(role))
    u.save()
  }
  /** The session of a login that passed (else empty), with the domain's id when one is given. */
  private def login(email: String, password: String, domain: String = ""): Seq[(String, String)] =
    // An empty domain.id means a login against this server's own users.
    session(post("/login", Nil, "email" -> email, "password" -> password, "domain.id" -> domain)).data.toSeq
  /**
   * Each permission is sent as a repeated permissions field, and the redirect to /permissions is
   * asserted as the sign the role was saved.
   */
  private def role(name: String, permissions: String*): Unit =
    assertEquals(Some("/permissions"), redirectLocation(post("/permissions/add", admin, ("name" -> name) +: permissions.map("permissions" -> _): _*)))

  @Test def usersAreAddedChangedAndDeleted(): Unit = {
    val fields = Seq("email" -> "bob@example.com", "password" -> "pw", "confirmPassword" -> "pw", "role" -> "Administrator")
    assertEquals(Some("/settings/users"), redirectLocation(post("/settings/user", admin, fields: _*)))
    // Posting the same fields again is refused, because the email is already taken.
    assertTrue(contentAsString(post("/settings/user", admin, fields: _*)).contains("User already exists."))
    assertTrue(contentAsString(get("/settings/users", admin)).contains("bob@example.com"))

    role("Viewers", "VIEW_LICENSES")
    val bob = LicenseServerUser.findByEmail("bob@example.com")
    assertTrue(contentAsString(get("/settings/user/" + bob.id, admin)).contains("bob@example.com"))
    // The role changes to Viewers while the password fields are left empty.
    post("/settings/user/" + bob.id, admin, "email" -> "bob@example.com", "password" -> "", "confirmPassword" -> "", "role" -> "Viewers")
    assertEquals("Viewers", LicenseServerUser.findByEmail("bob@example.com").getRole.getName)
    assertFalse(login("bob@example.com", "pw").isEmpty) // an empty password keeps the old one

    post("/settings/user/" + LicenseServerUser.findByEmail("admin@example.com").id + "/delete", admin)
    post("/settings/user/" + bob.id + "/delete", admin)
    assertNull(LicenseServerUser.findByEmail("bob@example.com"))
    assertNotNull(LicenseServerUser.findByEmail("admin@example.com")) // not oneself
  }

  @Test def myProfileChangesPasswordNotificationsAndApiKey(): Unit = {
    assertTrue(contentAsString(get("/my-profile", admin)).contains("admin@example.com"))
    // The two password fields differ only in the case of one letter.
    val mismatch = post("/my-profile/password", admin, "email" -> "admin@example.com", "role" -> "Administrator", "password" -> "new", "confirmPassword" -> "neW")
    assertEquals(BAD_REQUEST, status(mismatch))
    post("/my-profile/password", admin, "email" -> "admin@example.com", "role" -> "Administrator", "password" -> "new", "confirmPassword" -> "new")
    // After the change, the old password no longer logs in.
    assertTrue(login("admin@example.com", "secret").isEmpty)
    assertFalse(login("admin@example.com", "new").isEmpty)

    // Both an empty value and a non-numeric value are refused with the same message.
    for (days <- Seq("", "two weeks")) {
      val refused = post("/my-profile/save-notifications", admin, "needsNotifications" -> "on", "days" -> days)
      assertEquals((BAD_REQUEST, true), (status(refused), contentAsString(refused).contains("Please enter the number of days.")))
    }
    post("/my-profile/save-notifications", admin, "needsNotifications" -> "on", "days" -> "14")
    assertEquals(14, LicenseServerUser.findByEmail("admin@example.com").getDaysBeforeExpirForNotif.intValue)
    // Without needsNotifications the days value is cleared to null, even though 14 is sent.
    post("/my-profile/save-notifications", admin, "days" -> "14")
    assertNull(LicenseServerUser.findByEmail("admin@example.com").getDaysBeforeExpirForNotif)

    val key = contentAsString(get("/my-profile/api-key", admin))
    assertTrue(key.contains(LicenseServerUser.findByEmail("admin@example.com").getToken))
  }

  @Test def aRoleGivesOnlyItsPermissions(): Unit = {
    // Auditors gets VIEW_HISTORY and VIEW_LICENSES only.
    role("Auditors", "VIEW_HISTORY", "VIEW_LICENSES")
    user("aud@example.com", "Auditors")
    val auditor = login("aud@example.com", "secret")
    assertEquals(OK, status(get("/licenses", auditor)))
    // Pages the role doesn't allow redirect to the start page; the page path is the failure
    // message.
    for (page <- Seq("/settings/users", "/permissions", "/ldap")) {
      assertEquals(page, Some("/"), redirectLocation(get(page, auditor)))
    }
    // The auditor also cannot create a role that gives itself MANAGE_ROLES.
    assertEquals(Some("/"), redirectLocation(post("/permissions/add", auditor, "name" -> "Mine", "permissions" -> "MANAGE_ROLES")))

    val id = Role.findByName("Auditors").id.toString
    // The session was made before this change, yet the next request is turned away. The permission
    // is therefore read again on each request, not when logging in.
    assertEquals(OK, status(post("/permission/permission", admin, "id" -> id, "permission" -> "VIEW_LICENSES", "enabled" -> "false")))
    assertEquals(Some("/"), redirectLocation(get("/licenses", auditor)))

    // The Administrator role keeps its name and cannot go; a role in use cannot go either.
    val adminRole = Role.findByName("Administrator").id
    assertEquals(BAD_REQUEST, status(post("/permission/ajaxUpdate?id=" + adminRole, admin, "name" -> "Boss")))
    // Neither delete is checked directly; the assertions below show both roles still exist.
    post("/permission/" + adminRole + "/delete", admin)
    post("/permission/" + id + "/delete", admin)
    assertNotNull(Role.findByName("Administrator"))
    assertNotNull(Role.findByName("Auditors"))
  }

  @Test def anLdapUserOfAMappedGroupLogsIn(): Unit = {
    // The listener on port 0 takes a free port, which getListenPort reports for the domain
    // settings.
    val config = new InMemoryDirectoryServerConfig("dc=example,dc=com")
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0))
    val ldap = new InMemoryDirectoryServer(config)
    // Carl and dora each have the password of their name plus -pw. Carl is in devs and dora is in
    // ops, and only devs is mapped to a role below.
    ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example")
    for (name <- Seq("carl", "dora")) {
      ldap.add(s"dn: uid=$name,dc=example,dc=com", "objectClass: inetOrgPerson", s"uid: $name", s"cn: $name", s"sn: $name",
        s"mail: $name@example.com", s"userPassword: $name-pw")
    }
    ldap.add("dn: cn=devs,dc=example,dc=com", "objectClass: groupOfNames", "cn: devs", "member: uid=carl,dc=example,dc=com")
    ldap.add("dn: cn=ops,dc=example,dc=com", "objectClass: groupOfNames", "cn: ops", "member: uid=dora,dc=example,dc=com")
    ldap.startListening()
    try {
      role("Viewers", "VIEW_LICENSES")
      val settings = Seq("name" -> "Example", "host" -> "localhost", "port" -> ldap.getListenPort.toString, "baseDn" -> "dc=example,dc=com")
      // The 2 groups found are devs and ops.
      assertEquals("Connection successful: 2 group(s) found.", contentAsString(post("/ldap/domain/test", admin, settings: _*)))
      assertEquals(BAD_REQUEST, status(post("/ldap/domain/test", admin, "host" -> "localhost", "port" -> "1")))
      post("/ldap/domain", admin, settings: _*)
      // The first domain in the list, which is the only one this test saves.
      val domain = LdapDomain.find.all().get(0).id.toString
      assertTrue(contentAsString(get("/ldap", admin)).contains("<option>cn=ops,dc=example,dc=com</option>"))
      // The reply lists the mapped groups, now including devs with the Viewers role.
      val groups = contentAsString(post("/ldap/group/add", admin, "domainId" -> domain, "name" -> "cn=devs,dc=example,dc=com", "role" -> "Viewers"))
      assertTrue(groups.contains("<td>cn=devs,dc=example,dc=com</td>"))

      assertTrue(login("carl", "wrong", domain = domain).isEmpty)
      assertTrue(login("dora", "dora-pw", domain = domain).isEmpty) // in no mapped group
      assertTrue(login("carl", "carl-pw").isEmpty) // not a user of this server
      // The successful login creates a local user under carl's mail address with the role of his
      // mapped group.
      val carl = login("carl", "carl-pw", domain = domain)
      assertEquals(OK, status(get("/licenses", carl)))
      assertEquals("Viewers", LicenseServerUser.findByEmail("carl@example.com").getRole.getName)
    } finally ldap.shutDown(true)
  }
}
