/*
 * Passes each notification to a remote HTTP mail service instead of composing the mail here. Each
 * interface method becomes a form POST whose path is the method name and whose fields are its
 * arguments, plus this server's GUID from Setting. The service URL is read once, when the class
 * loads, so changing the system property needs a restart. A mail counts as sent only when the
 * answer is HTTP 200 with a trimmed body of exactly SUCCESS. Every other answer, and any network
 * error, is logged and returns fail.
 */
package com.talnolio.ls.util.email;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import models.Setting;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the mails through the vendor's mail service: a form POST, with this server's GUID, to the
 * service URL (the system property rebel.ls.mailServiceUrl) followed by the method's name. The
 * service writes the mail and answers "SUCCESS"; anything else returns "fail".
 */
public class ZTMailServiceImpl implements IMailService {

  private static final Logger log = LoggerFactory.getLogger(ZTMailServiceImpl.class);

  /**
   * post appends the method name directly, so the URL must end with a slash.
   */
  private static final String URL = System.getProperty("rebel.ls.mailServiceUrl", "http://update.vendor.example/license-server/mail/");

  @Override
  public String sendAccessToken(String userEmails, String token, String adminEmail) {
    return post("sendAccessToken", "userEmails", userEmails, "token", token, "adminEmail", adminEmail);
  }

  @Override
  public String sendExpirationNotification(String product, String userEmail, String licensee, String validUntil, String adminEmail) {
    return post("sendExpirationNotification", "product", product, "userEmail", userEmail, "licensee", licensee,
        "validUntil", validUntil, "adminEmail", adminEmail);
  }

  @Override
  public String sendAllSeatsExhaustedNotification(String product, String adminEmail) {
    return post("sendAllSeatsExhaustedNotification", "product", product, "adminEmail", adminEmail);
  }

  @Override
  public String sendSeatsExhaustedSoonNotification(String product, String adminEmail, int seatsLeft) {
    // The count goes out as decimal text, like every other form field.
    return post("sendSeatsExhaustedSoonNotification", "product", product, "adminEmail", adminEmail, "seatsLeft", String.valueOf(seatsLeft));
  }

  /**
   * Whether the mail service answers at all: any HTTP response counts.
   */
  public static boolean isReachable() {
    // Any HTTP status, even an error status, counts as reachable; only an IOException, such as a
    // refused connection, gives false.
    try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(new HttpGet(URL))) {
      return true;
    } catch (IOException e) {
      log.info("The mail service could not be reached: {}", e.toString());
      return false;
    }
  }

  /**
   * @param fields names and values, in turn
   */
  private String post(String method, String... fields) {
    List<NameValuePair> form = new ArrayList<>();
    // The guid field always comes first, ahead of the method's own fields.
    form.add(new BasicNameValuePair("guid", Setting.getLsGuid()));
    // fields must have an even length; an odd count throws ArrayIndexOutOfBoundsException when it
    // reads the value after the last name.
    for (int i = 0; i < fields.length; i += 2) {
      form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
    }
    HttpPost post = new HttpPost(URL + method);
    // UTF-8 keeps non-ASCII product names and addresses intact in the encoded form.
    post.setEntity(new UrlEncodedFormEntity(form, java.nio.charset.StandardCharsets.UTF_8));
    // Each call uses a new client, and try-with-resources closes both the response and the client,
    // even on failure.
    try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
      // Trimming lets a body of SUCCESS followed by a newline still match.
      String body = EntityUtils.toString(response.getEntity()).trim();
      if (response.getStatusLine().getStatusCode() == 200 && "SUCCESS".equals(body)) {
        return "SUCCESS";
      }
      log.warn("The mail service answered {} to {}: {}", response.getStatusLine(), method, body);
    } catch (IOException e) {
      log.warn("The mail service could not be reached for {}: {}", method, e.toString());
    }
    return "fail";
  }
}
