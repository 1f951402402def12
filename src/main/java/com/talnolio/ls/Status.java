/*
 * Reports whether the server answers HTTP on its configured address, printing one status line.
 */
package com.talnolio.ls;

import com.talnolio.ls.util.PropertiesLoader;

import java.net.HttpURLConnection;
import java.net.URL;

public class Status implements Constants, ProguardKeep {
  
  public static void main(String[] args) throws Exception {
    PropertiesLoader.load();
    String hostname = System.getProperty("http.address", "127.0.0.1");
    // A non-numeric http.port throws here, outside the try, so main fails instead of printing the
    // not-running message.
    int port = Integer.valueOf(System.getProperty("http.port", "9000"));
    String contextPath = System.getProperty("application.context", "");
    try {
      URL url = new URL("http://" + hostname + ":" + port + contextPath + "/login");
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      // Any status code counts as running, including error codes; only a failed connection or I/O
      // error reaches the catch.
      conn.getResponseCode();
      System.out.println("License Server is up and running.");
    } catch (Exception e) {
      System.err.println("License Server is not running.");
    }
  }

}
