package models

import java.nio.file.Files
import java.util.{Calendar, Date}

import com.talnolio.licensing.LicenseType
import org.apache.commons.lang3.time.DateUtils
import play.api.test.{FakeApplication, Helpers}

/**
 * A Play application in test mode on a fresh in-memory H2 database (with the MVCC option of
 * application.conf), its schema made by LiquibasePlugin, and builders of test rows.
 */
object TestDb {

  def start(): FakeApplication = {
    val app = FakeApplication(
      additionalConfiguration = Helpers.inMemoryDatabase("default", Map("MVCC" -> "TRUE")) +
        ("rebel.ls.dataDir" -> Files.createTempDirectory("ls-test").toString),
      withGlobal = Some(new play.api.GlobalSettings {}))
    play.api.Play.start(app)
    app
  }

  def stop(app: FakeApplication): Unit = play.api.Play.stop()

  /**
   * A license as the upload stores it (dates widened to whole days), without its signed file; by
   * default in force since yesterday, without an end.
   */
  def license(product: Product, licenseType: String, seats: Int, from: Date = DateUtils.addDays(new Date(), -1),
              until: Date = null, evaluation: Boolean = false): License = {
    val license = new License()
    license.setUid(java.util.UUID.randomUUID().toString)
    license.setProduct(product)
    license.setType(licenseType)
    license.setSeats(seats)
    license.setValidFrom(DateUtils.addSeconds(DateUtils.truncate(from, Calendar.DATE), 1))
    license.setValidUntil(if (until == null) null else DateUtils.addSeconds(DateUtils.ceiling(until, Calendar.DATE), -1))
    license.setEvaluation(evaluation)
    license.setUploadedAt(new Date())
    license.save()
    license
  }

  /** A group of the type with one active token per product. */
  def group(name: String, licenseType: LicenseType, products: Product*): AccessGroup = {
    val group = new AccessGroup()
    group.setName(name)
    group.setLicenseType(licenseType.getCode)
    group.generateAuthToken()
    products.foreach { p =>
      val token = new AccessToken()
      token.setProduct(p)
      token.setActive(true)
      group.getTokens.add(token)
    }
    group.save()
    group
  }

  def client(email: String, product: Product = Product.JRebel, active: Boolean = true): RebelClient = {
    val user = new RebelUser()
    user.setEmail(email)
    user.setActive(active)
    user.setCreatedAt(new Date())
    user.save()
    val client = new RebelClient()
    client.setInstallationGuid(email + "/" + product)
    client.setRebelUser(user)
    client.setProduct(product)
    client.save()
    client
  }

  def lease(client: RebelClient, token: AccessToken): Lease = {
    val lease = new Lease()
    lease.setRebel(client)
    lease.setToken(token)
    lease.setLicenseType(token.getLicenseType.getCode)
    lease.prepareOnlineLease()
    lease.save()
    lease
  }

  def reservation(client: RebelClient, token: AccessToken): SeatReservation = {
    val sr = new SeatReservation()
    sr.setRebelClient(client)
    sr.setAccessToken(token)
    sr.setIsActive(true)
    sr.setReservedAt(new Date())
    sr.setUpdatedAt(sr.getReservedAt)
    sr.save()
    sr
  }
}
