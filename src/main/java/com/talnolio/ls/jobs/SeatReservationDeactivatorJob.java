/*
 * Deactivates active seat reservations of active users that have not been updated within NR_DAYS
 * days, recording a forget event for each reservation's user. The job is a lazily created
 * singleton. isEnabledByKey is a separate static check of a key file's SHA-256 digest; run does
 * not call it, so callers decide whether to run the job. Reservations are changed in memory and
 * saved in one call after the loop.
 */
package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.util.StopWatchUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import models.EventType;
import models.SeatReservation;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Play;

import repositories.EventRepository;

/**
 * Job for deactivating old SeatReservations.
 */
public class SeatReservationDeactivatorJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(SeatReservationDeactivatorJob.class);
  /**
   * Age threshold in days; reservations whose updated_at is earlier than this many days before now
   * are deactivated.
   */
  private static final int NR_DAYS = 28;
  private static SeatReservationDeactivatorJob instance;
  private static final String EXPECTED_HASH = "6030ec352526156322aefb42721edb10b7c433cdf05248556e0ca0f959770608";

  /**
   * Singleton; use {@link #getInstance()}.
   */
  private SeatReservationDeactivatorJob() {
  }

  /**
   * Returns the lazily created singleton instance.
   */
  public static synchronized SeatReservationDeactivatorJob getInstance() {
    // Because the method is synchronized, the null check and creation are atomic, so concurrent
    // first calls share one instance.
    if (instance == null) {
      // private constructor, won't get instantiated other than here.
      instance = new SeatReservationDeactivatorJob();
    }
    return instance;
  }

  /**
   * Enable job via key verification.
   *
   * File "seats-cleanup.key" located in application root must have the expected SHA-256 hash.
   *
   * @return {@code true} if both present and verified to be correct,
   *         {@code false} otherwise.
   */
  public static boolean isEnabledByKey() {
    // The key file is resolved against the Play application's root path; if it is absent, the
    // method returns false without reading anything.
    File keyFile = new File(Play.application().path().getAbsolutePath(), "seats-cleanup.key");
    if (keyFile.exists()){
      try {
        FileInputStream fis = new FileInputStream(keyFile);
        // sha256Hex digests the whole stream as lowercase hex, and equals compares it
        // case-sensitively against EXPECTED_HASH.
        String hash = DigestUtils.sha256Hex(fis);
        fis.close();
        if (EXPECTED_HASH.equals(hash)){
          return true;
        }
        log.info("Key was found but mismatched!");
        return false;
      } catch (FileNotFoundException ignore) {
        return false;
      } catch (IOException ignore) {
        return false;
      }
    }
    return false;
  }

  public void run() {
    log.info("Running SeatReservationDeactivatorJob");
    StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();
    deactivateOldSeatReservations();
    log.info("SeatReservationDeactivatorJob completed in {} ms", StopWatchUtil.stopAndGetTime(stopwatch));
  }

  /**
   * Deactivate all SeatReservations older than this.NR_DAYS.
   */
  private void deactivateOldSeatReservations() {
    // The cutoff is the current time minus 28 days; for example, a run at noon on day 29 gives a
    // cutoff of noon on day 1.
    Date nrDaysAgo = DateUtils.addDays(new Date(), -NR_DAYS);

    // The user's active flag is reached through the rebelClient.rebelUser path, while is_active
    // and updated_at use the root table alias t0. The strict lt keeps a reservation updated
    // exactly at the cutoff.
    List<SeatReservation> reservations = SeatReservation.find
      .where()
      .eq("rebelClient.rebelUser.active", true)
      .eq("t0.is_active", true)
      .lt("t0.updated_at", nrDaysAgo)
      .findList();

    for (SeatReservation sr : reservations) {
      log.info("Cleaned up the lease of {}", sr.getRebelClient());
      // One event is added per deactivated reservation, referencing the reservation's user, before
      // anything is saved.
      EventRepository.add(EventType.REBEL_USER_FORGET, null, sr.getRebelUser());
      sr.setIsActive(false);
    }
    // A single save persists isActive=false for the whole list; with no matches the list is empty
    // and the log reports 0.
    Ebean.save(reservations);
    log.info("Freed {} licenses by deactivating old SeatReservations", reservations.size());
  }

}
