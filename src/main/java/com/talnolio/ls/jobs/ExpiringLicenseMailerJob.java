/*
 * Emails each user who asked for expiry notices about licenses that expire within their chosen
 * number of days, and records an event for each mail sent. Users with a notice window and licenses
 * still valid now are loaded once. Each user is then handled in their own transaction, which ends
 * with stamping their last-notified time. If the mail service is not configured, that user's
 * transaction is rolled back and the loop goes on to the next user.
 */
package com.talnolio.ls.jobs;

import com.avaje.ebean.Ebean;
import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.util.DateUtil;
import com.talnolio.ls.util.StopWatchUtil;
import com.talnolio.ls.util.email.IMailService;
import com.talnolio.ls.util.email.MailServiceFactory;
import com.talnolio.ls.util.email.MailServiceNotConfiguredException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import models.EventType;
import models.License;
import models.LicenseServerUser;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import repositories.EventRepository;

public class ExpiringLicenseMailerJob implements Runnable {

  private static final Logger log = LoggerFactory.getLogger(ExpiringLicenseMailerJob.class);

  @Override
  public void run() {
    log.info("Running ExpiringLicenseMailerJob");
    final StopWatch stopwatch = StopWatchUtil.createAndStartStopWatch();

    // Only users with a non-null day count take part.
    List<LicenseServerUser> users = LicenseServerUser.find.where().isNotNull("daysBeforeExpirForNotif").findList();
    // Filtered on validUntil, while the window test below uses getEffectiveValidUntil.
    List<License> notExpiredLicenses = License.find.where().gt("validUntil", new Date()).findList();

    // One reference time, taken after both queries, is shared by every user in this run.
    Date currentDate = new Date();

    for (final LicenseServerUser user : users) {
      Ebean.beginTransaction();
      try {
        log.debug("User " + user + " who wants notifications " + user.getDaysBeforeExpirForNotif() + " days before expiration");
        // A MailServiceNotConfiguredException thrown here or while sending is caught below and
        // ends this user's turn.
        final IMailService mailService = MailServiceFactory.getService();
        for (final License license : notExpiredLicenses) {
          log.debug("License " + license);

          // Example: with a 7-day window and today the 1st, a license whose effective expiry is
          // the 5th qualifies, because the 8th is after the 5th.
          if (DateUtils.addDays(currentDate, user.getDaysBeforeExpirForNotif()).after(license.getEffectiveValidUntil())) {
            // already notified within the user's notification window for this license, if it was
            // uploaded before that run
            if (user.getLastNotifiedAt() != null && license.getUploadedAt().before(user.getLastNotifiedAt())
                && DateUtils.addDays(user.getLastNotifiedAt(), user.getDaysBeforeExpirForNotif()).after(license.getEffectiveValidUntil())) {
              // Example: 7-day window, last notice on the 1st, license uploaded earlier and
              // expiring on the 5th: the 8th is after the 5th, so it is skipped. A license
              // uploaded on the 2nd would still be mailed.
              continue;
            }

            String effectiveValidUntil = DateUtil.toString(license.getEffectiveValidUntil());
            // Activation data is loaded again for each mail sent; its email is passed as the admin
            // address.
            String adminMail = ActivationStore.loadAndValidate().getEmail();
            mailService.sendExpirationNotification(license.getProduct().name(), user.getEmail(), license.getLicensee(), effectiveValidUntil, adminMail);
            log.info("Sent out an email about license " + license.getUid() + " expiration to " + user.getEmail());

            // Double-brace map: an anonymous HashMap subclass filled in its instance initializer.
            EventRepository.add(EventType.LICENSE_EXPIRE_EMAIL_SENT, user, new HashMap<String, String>() {{
              put("email", user.getEmail());
              put("licensee", license.getLicensee());
              put("validUntil", license.getEffectiveValidUntil().toString());
            }});
          }
        }
        // Stamped once per user after the licenses of all products, whether or not any mail went
        // out. The next run's skip check relies on it, for the licenses uploaded before it.
        user.setLastNotifiedAt(new Date());
        user.update();
        Ebean.commitTransaction();
      } catch (MailServiceNotConfiguredException e) {
        log.error("SMTP service is not configured");
        // Rolling back also skips the lastNotifiedAt stamp, so the next run checks this user
        // without the skip based on this run.
        Ebean.rollbackTransaction();
      } finally {
        // Runs in every case, including when an exception other than the caught one leaves run.
        Ebean.endTransaction();
      }
    }

    log.info("ExpiringLicenseMailerJob completed in {} ms", StopWatchUtil.stopAndGetTime(stopwatch));
  }

}
