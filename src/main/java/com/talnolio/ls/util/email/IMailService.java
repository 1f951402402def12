package com.talnolio.ls.util.email;

/**
 * Sends the License Server's mails. Each method returns "SUCCESS" when the mail was sent.
 */
public interface IMailService {

  String sendAccessToken(String userEmails, String token, String adminEmail);

  String sendExpirationNotification(String product, String userEmail, String licensee, String validUntil, String adminEmail);

  String sendAllSeatsExhaustedNotification(String product, String adminEmail);

  String sendSeatsExhaustedSoonNotification(String product, String adminEmail, int seatsLeft);
}
