package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionFactory;
import com.avaje.ebean.SqlRow;
import com.talnolio.licensing.LicenseFileException;
import com.talnolio.licensing.validation.LicenseValidator;
import com.talnolio.licensing.validation.UserLicenseWrapper;
import com.talnolio.ls.Global;
import com.talnolio.ls.util.SeatReservationUtil;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.EventType;
import models.License;
import models.Product;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import repositories.EventRepository;

/**
 * Job for deleting invalid licenses.
 */
public class LicenseInvalidatorJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(LicenseInvalidatorJob.class);

  private static final LicenseInvalidatorJob instance = new LicenseInvalidatorJob();

  public static LicenseInvalidatorJob getInstance() {
    return instance;
  }

  /**
   * Singleton; use {@link #getInstance()}.
   */
  private LicenseInvalidatorJob() {
  }

  public void run(){
    log.info("Running LicenseInvalidatorJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();

    // Duplicates go first so the per-license integrity loop below loads fewer rows, and expiration
    // events come last so they are only created for licenses that survived every deletion step.
    int deletedDuplicateLicenses = deleteDuplicateLicenses();
    int deletedInvalidLicenses = deleteLicensesFailingIntegrityCheck();
    int deletedUnallowedEvals = deleteUnallowedEvaluationLicenses();
    int licenseExpirationEvents = createEventsForExpiredLicenses();
    // Only deletions trigger the identify message; new expiration events alone never do.
    if (deletedDuplicateLicenses > 0 || deletedInvalidLicenses > 0 || deletedUnallowedEvals > 0) {
      Global.sendIdentifyMessage();
    }

    log.info("LicenseInvalidatorJob completed in {} ms; deleted {} duplicate licenses, {} invalid licenses, {} unallowed evaluation licenses; created {} license expiration events.",
        StopWatchUtil.stopAndGetTime(stopwatch), deletedDuplicateLicenses, deletedInvalidLicenses, deletedUnallowedEvals, licenseExpirationEvents);
  }


  /**
   * Delete duplicate licenses (based on license UID) from database,
   * keeping the one with the lowest id.
   *
   * @return count of deleted licenses
   */
  private int deleteDuplicateLicenses() {
    // Keeps the lowest id per uid. Licenses with a null uid form a single group in GROUP BY, so
    // only one of them survives.
    int duplicates = Ebean.createSqlUpdate(
        "DELETE FROM License " +
        "WHERE id NOT IN (" +
        "  SELECT MIN(id) " +
        "FROM License " +
        "GROUP BY uid)").execute();

    if (duplicates > 0) {
      log.error(String.format("Deleted %d duplicate licenses.", duplicates));
    }

    return duplicates;
  }


  /**
   * Delete licenses that are not valid, whose stored data doesn't match the
   * reloaded license file, or whose license file can't be loaded or verified.
   *
   * @return count of deleted licenses
   */
  private int deleteLicensesFailingIntegrityCheck() {
    int deletedLicenses = 0;

    List<License> licenses = License.find.all();

    for(License license : licenses) {
      try {
        // Loaded before the validity check because the perpetual check below needs it. A
        // LicenseFileException thrown here deletes the license even if isValid() would have
        // passed.
        UserLicenseWrapper userLicense = UserLicenseWrapper.loadInstance(license.getRawLicense());

        if (!license.isValid()){
          log.warn("License didn't pass the integrity check.. deleting it (license.id={}, license.uid={})", license.getId(), license.getUid());
          // Only perpetual licenses deleted for failing isValid() get a removal event. Mismatch
          // deletions and load failures below record no event.
          if (LicenseValidator.isPerpetual(userLicense)){
            EventRepository.add(EventType.LICENSE_PERPETUAL_REMOVAL, null, license);
          }
          license.delete();

          deletedLicenses++;

          continue;
        }

        // The license file is mapped to a License to confirm that the
        // data stored in the database matches it.
        License mirror = new License(userLicense);

        // The result is not inspected. Only a LicenseFileException from this call leads to
        // deletion. Any other exception escapes the loop and ends the whole run.
        LicenseValidator.create(userLicense).validateSignature();

        if (!license.checkIntegrityAgainst(mirror)){
          log.warn("License didn't pass the integrity check.. deleting it");
          log.info("(License loaded from database : " + license.toString() + ")");
          log.info("(License mirror: " + mirror.toString() + ")");

          license.delete();

          deletedLicenses++;
        }
      } catch (LicenseFileException e) {
        log.warn("Exception while re-loading license to check license integrity: ", e);
        license.delete();
        deletedLicenses++;
      }
    }

    return deletedLicenses;
  }


  /**
   * Delete evaluation licenses of products that have enterprise seats.
   *
   * @return count of deleted licenses
   */
  private int deleteUnallowedEvaluationLicenses() {
    int evals = 0;

    for (Product p : Product.values()) {
      // One enterprise seat for a product is enough to delete every evaluation license of that
      // product.
      if (License.getTotalEnterpriseSeatsCount(p) > 0) {
        evals += Ebean.createSqlUpdate("DELETE FROM License WHERE product=:product AND evaluation = 1")
          .setParameter("product", p)
          .execute();
      }
    }

    return evals;
  }


  /**
   * Create expiration events for expired licenses that don't have one yet.
   *
   * If there were such licenses, surplus seat reservations are deactivated.
   *
   * @return Count of created events
   */
  public int createEventsForExpiredLicenses() {
    // DISTINCT keeps each referenced license id once, however many expiry events point to it.
    List<SqlRow> licenseExpiryEvents = Ebean.createSqlQuery(
        "SELECT DISTINCT(reference_id) AS referenceId " +
            "  FROM event " +
            " WHERE type = :type")
        .setParameter("type", EventType.LICENSE_EXPIRE)
        .findList();

    List<Long> idsOfLicensesAlreadyHavingEvents = new ArrayList<Long>();

    for(SqlRow row : licenseExpiryEvents) {
      Long referencedId = row.getLong("referenceId");
      idsOfLicensesAlreadyHavingEvents.add(referencedId);
    }

    ExpressionFactory ef = Ebean.find(License.class).getExpressionFactory();

    // Licenses with no validUntil never expire here. le includes a license whose end date is
    // exactly the current moment.
    List<License> expiredLicensesNotHavingExpirationEvents = License.find
        .where()
        .le("validUntil", new Date())
        .isNotNull("validUntil")
        .not(ef.in("id", idsOfLicensesAlreadyHavingEvents))
        .findList();

    // Surplus reservations are deactivated once per run, before the events are added, however many
    // licenses expired.
    if (!expiredLicensesNotHavingExpirationEvents.isEmpty()) {
      // A license has expired
      // Deactivate excessive reservations
      SeatReservationUtil.deactivateSurplusReservations();
    }

    for (License license : expiredLicensesNotHavingExpirationEvents) {
      // Only creating event
      EventRepository.add(EventType.LICENSE_EXPIRE, null, license);
    }

    return expiredLicensesNotHavingExpirationEvents.size();
  }

}
