package com.talnolio.ls.service;

import com.talnolio.ls.Configuration;
import com.talnolio.ls.Global;
import com.talnolio.ls.commons.ActivationStore;
import com.talnolio.ls.util.VerboseRunnable;
import com.talnolio.ls.util.email.IMailService;
import com.talnolio.ls.util.email.MailServiceFactory;
import com.talnolio.ls.util.email.MailServiceNotConfiguredException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import models.Product;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the administrator (the activation e-mail) when a product's seats run out, if the
 * miscellaneous settings ask for it. It is asked on every request for a new seat and decides
 * itself: "soon" when at most a tenth of the seats (at least one) is left after this one, "all"
 * when none is. Each kind of mail goes out at most once a day per product, in the background.
 */
public class SeatsExhaustedMailService {

  private static final Logger log = LoggerFactory.getLogger(SeatsExhaustedMailService.class);

  private static final long RESEND_MILLIS = TimeUnit.DAYS.toMillis(1);

  private static final Map<String, Long> lastSent = new ConcurrentHashMap<>();

  public static void sendSeatsExhaustedSoonNotification(final Product product, int freeSeatsBeforeLease, int totalSeats) {
    final int seatsLeft = freeSeatsBeforeLease - 1;
    if (seatsLeft > 0 && seatsLeft <= Math.max(1, totalSeats / 10) && isDue("soon " + product)) {
      send(new MailCall() {
        public String send(IMailService service, String adminEmail) {
          return service.sendSeatsExhaustedSoonNotification(product.name(), adminEmail, seatsLeft);
        }
      });
    }
  }

  public static void sendAllSeatsExhaustedNotification(final Product product) {
    if (isDue("all " + product)) {
      send(new MailCall() {
        public String send(IMailService service, String adminEmail) {
          return service.sendAllSeatsExhaustedNotification(product.name(), adminEmail);
        }
      });
    }
  }

  private static boolean isDue(String mail) {
    if (!Configuration.isSendEmailWhenSeatsRunningOut()) {
      return false;
    }
    long now = System.currentTimeMillis();
    Long last = lastSent.get(mail);
    if (last != null && now - last < RESEND_MILLIS) {
      return false;
    }
    lastSent.put(mail, now);
    return true;
  }

  private static void send(final MailCall call) {
    Global.scheduleOnce(new VerboseRunnable(new Runnable() {
      public void run() {
        try {
          String result = call.send(MailServiceFactory.getService(), ActivationStore.loadAndValidate().getEmail());
          log.info("Seats exhausted notification sent: {}", result);
        } catch (MailServiceNotConfiguredException e) {
          log.warn("Seats exhausted notification not sent: {}", e.getMessage());
        }
      }
    }), 0, TimeUnit.SECONDS);
  }

  private interface MailCall {
    String send(IMailService service, String adminEmail);
  }
}
