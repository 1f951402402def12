/*
 * Picks one mail service implementation on first use and caches it for all later callers. Outside
 * production it is a TestMailService that never fails; in production it is the ZT service or SMTP,
 * depending on settings. Both methods lock the class, so after mail settings change resetService
 * must run before getService picks again.
 */
package com.talnolio.ls.util.email;

import models.Setting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Play;

public class MailServiceFactory {
  private static final Logger log = LoggerFactory.getLogger(MailServiceFactory.class);

  private static volatile IMailService instance;

  public static synchronized IMailService getService() throws MailServiceNotConfiguredException {
    if (instance != null) {
      return instance;
    }

    boolean isProd = Play.application().isProd();

    if (!isProd) {
      log.info("Running LS with TestMailService");
      instance = new TestMailService(false);
      return instance;
    }

    boolean isUsingZT = Setting.isUseZTMailService();

    if (isUsingZT) {
      log.debug("creating new ZTMailServiceImpl");
      instance = new ZTMailServiceImpl();
    } else {
      boolean isSmtpConfigured = Setting.isSmtpConfigured();
      // Nothing is cached when SMTP is missing, so the next call checks the settings again.
      if (!isSmtpConfigured) {
        throw new MailServiceNotConfiguredException();
      }

      log.debug("creating new SMTPMailServiceImpl");
      instance = new SMTPMailServiceImpl();
    }

    return instance;
  }

  public static synchronized void resetService() {
    log.debug("resetService");
    instance = null;
  }

}
