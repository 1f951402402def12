package com.talnolio.ls;

import com.talnolio.ls.util.PropertiesLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Shutdown implements Constants, ProguardKeep {

  public static void main(String[] args) throws Exception {
    PropertiesLoader.load();
    String hostname = System.getProperty("http.address", "127.0.0.1");
    // A non-numeric port throws here, outside the try, and main ends with that exception.
    int port = Integer.valueOf(System.getProperty("http.port", "9000"));
    String contextPath = System.getProperty("application.context", "");
    String baseUrl = "http://" + hostname + ":" + port + contextPath;

    try {
      // /login is requested before /shutdown. A non-200 from either throws IllegalStateException,
      // which the generic catch prints, and /shutdown is then not called.
      getRequest(baseUrl + "/login");
      getRequest(baseUrl + "/shutdown");
    } catch (java.net.ConnectException e) {
      System.err.printf("License Server instance not found at \"http://localhost:%d\". Maybe it is already stopped or runs on a different port? %n", port);
      System.err.println("You can set the port explicitly for the stop command by adding the -Dhttp.port=<port> argument.");
    } catch (Exception e) {
      System.out.printf("Shutdown did not succeed: %s", e.getMessage());
    }
  }

  /**
   * Performs a HTTP GET request.
   *
   * @param urlString the request URL
   * @throws IOException if an I/O error occurs while sending the request or reading the response code
   * @throws IllegalStateException if the response code was not HTTP OK (200)
   */
  private static void getRequest(String urlString) throws IOException {
      URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");

      // The request is sent here. Redirects are followed by default, so only the final status is
      // checked.
      int responseCode = conn.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        throw new IllegalStateException(String.format("GET request failed for '%s', with error: %d", urlString, responseCode));
      }
  }
}
