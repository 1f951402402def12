/*
 * Builds each notification's subject and plain-text body, adds the signature with the
 * administrator's address filled in, and sends the result through JavaMail. The SMTP settings are
 * loaded again on every send, so a changed setting applies to the next mail without a restart.
 * testConnection builds its session from the same properties, so a passing test uses the host,
 * port and TLS/SSL flags that a real send would. Send failures are logged and returned as the
 * string fail instead of being thrown.
 */
package com.talnolio.ls.util.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import models.Setting;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the mails through the SMTP server of the mail settings (Setting.SmtpSettings), as plain
 * text. A mail that cannot be sent returns "fail".
 */
public class SMTPMailServiceImpl implements IMailService {

  private static final Logger log = LoggerFactory.getLogger(SMTPMailServiceImpl.class);

  /**
   * Holds a single %s, which String.format fills with the administrator's e-mail in every mail
   * below.
   */
  private static final String SIGNATURE = "This email has been delivered from a send-only address. Please do not reply to this message."
      + " If you have any questions, please contact your License Server administrator at %s.\nWith regards,\nYour Acme Software License Server.";

  @Override
  public String sendAccessToken(String userEmails, String token, String adminEmail) {
    // userEmails may name several recipients, because send parses it with InternetAddress.parse,
    // which accepts a comma-separated list.
    return send(userEmails, "Your License Server group URL", "Hi!\nYour activation Group URL is: " + token + ".\n"
        + "Please activate your product using this token. Do not share this token with other users.\n"
        + String.format(SIGNATURE, adminEmail));
  }

  @Override
  public String sendExpirationNotification(String product, String userEmail, String licensee, String validUntil, String adminEmail) {
    return send(userEmail, "Your " + product + " license expires on " + validUntil, "Hi!\nThe " + product + " license of "
        + licensee + " expires on " + validUntil + ".\n" + String.format(SIGNATURE, adminEmail));
  }

  @Override
  public String sendAllSeatsExhaustedNotification(String product, String adminEmail) {
    return send(adminEmail, "All " + product + " seats are in use", "Hi!\nAll " + product
        + " seats of your License Server are in use: new users are refused a seat.\n" + String.format(SIGNATURE, adminEmail));
  }

  @Override
  public String sendSeatsExhaustedSoonNotification(String product, String adminEmail, int seatsLeft) {
    // seatsLeft comes from SeatsExhaustedMailService, which has already subtracted the seat being
    // leased, so with 10 free seats before the lease the mail says 9.
    return send(adminEmail, "Only " + seatsLeft + " " + product + " seats left", "Hi!\nOnly " + seatsLeft + " " + product
        + " seats of your License Server are free.\n" + String.format(SIGNATURE, adminEmail));
  }

  /**
   * Logs in to the SMTP server of the settings and out again; throws when that fails.
   */
  public static void testConnection(Setting.SmtpSettings smtp) throws MessagingException {
    // The transport comes from the same properties as send, so the test checks exactly the
    // connection settings that real mails use.
    Transport transport = Session.getInstance(properties(smtp)).getTransport("smtp");
    transport.connect(smtp.getUser(), smtp.getPassword());
    transport.close();
  }

  private static Properties properties(Setting.SmtpSettings smtp) {
    Properties props = new Properties();
    props.put("mail.smtp.host", smtp.getHost());
    // Without a port in the settings, JavaMail uses its default port for SMTP.
    if (smtp.getPort() != null) {
      props.put("mail.smtp.port", String.valueOf(smtp.getPort()));
    }
    // Authentication is switched on only when a user name is set, so an empty user name connects
    // without logging in.
    props.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(smtp.getUser())));
    props.put("mail.smtp.starttls.enable", String.valueOf(smtp.getTls()));
    // The flags are stored as strings through String.valueOf because JavaMail reads its session
    // properties as text.
    props.put("mail.smtp.ssl.enable", String.valueOf(smtp.getSsl()));
    return props;
  }

  private String send(String to, String subject, String text) {
    // Loaded on each call rather than cached, so the next mail picks up edited settings.
    Setting.SmtpSettings smtp = Setting.SmtpSettings.load();
    try {
      // A new session for each mail, not the shared default one, so the current properties are the
      // ones in effect.
      MimeMessage message = new MimeMessage(Session.getInstance(properties(smtp)));
      // The sender is optional in the settings; without it JavaMail names this machine's user.
      if (StringUtils.isNotBlank(smtp.getFrom())) {
        message.setFrom(new InternetAddress(smtp.getFrom()));
      } else {
        message.setFrom();
      }
      // A malformed address throws AddressException, a MessagingException, so the mail ends as
      // fail.
      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
      message.setSubject(subject);
      // UTF-8 keeps product names and addresses outside ASCII intact in the body.
      message.setText(text, "UTF-8");
      // The static Transport.send connects with this user and password, sends the message and
      // closes the connection.
      Transport.send(message, smtp.getUser(), smtp.getPassword());
      return "SUCCESS";
    } catch (MessagingException e) {
      log.warn("Sending \"{}\" to {} failed: {}", subject, to, e.toString());
      // Any result other than SUCCESS means the mail was not sent; the cause appears only in the
      // log.
      return "fail";
    }
  }
}
