/*
 * Runs the HTTP calls a failover server makes to its primary: a connection test, a status check,
 * and a database export whose SQL is then executed locally. Each request appends a fixed endpoint
 * path to the base address's path and adds the token as a query parameter. The status check also
 * sends this server's own URL. A 200 response counts as success, a 403 is logged as an
 * authorization problem, and any other status or exception counts as failure. One lazily created
 * instance shares one HttpClient, and each plain response is drained in a finally block through
 * closeConnection.
 */
package com.talnolio.ls.service;

import com.talnolio.ls.enums.PrimaryConnectionTestResult;
import com.talnolio.ls.enums.ServerStatus;

import java.io.IOException;
import java.net.URI;

import models.Setting;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailoverHttpClient {

  private static final Logger log = LoggerFactory.getLogger(FailoverHttpClient.class);

  private static final String PATH_PRIMARY_STATUS_CHECK = "/failover/answer-primary-status-check";
  private static final String PATH_TEST_CONNECTION = "/failover/test-connection";
  private static final String PATH_PRIMARY_EXPORT_DATABASE = "/failover/export-database";

  /**
   * Created on the first getInstance call and reused afterwards; the constructor is private, so
   * this is the only instance.
   */
  private static FailoverHttpClient instance;

  /**
   * Built once by LiberalHttpClient.createClient and shared by every request this instance sends.
   */
  private HttpClient httpclient;

  private FailoverHttpClient() {
    httpclient = LiberalHttpClient.createClient();
  }

  /**
   * Unlike the other two requests, takes the token from the caller rather than from Setting, so a
   * token can be checked before it is stored. A malformed URL, a network error or any status other
   * than 200 or 403 gives FAILED.
   */
  public PrimaryConnectionTestResult testConnectionToPrimary(final String url, final String token) {
    HttpResponse response = null;
    try {
      URI uri = new URI(url);
      URIBuilder builder = new URIBuilder(uri);
      // The trailing slash is stripped before the endpoint path is appended, so a base path "/ls/"
      // becomes "/ls/failover/test-connection" rather than containing a double slash.
      builder.setPath(StringUtils.removeEnd(builder.getPath(), "/") + PATH_TEST_CONNECTION);
      // setParameter replaces any token parameter already present in the base address instead of
      // adding a second one.
      builder.setParameter("token", token);
      URI finalUri = builder.build();

      log.debug("Testing connection to primary server! Sending request: " + withoutQuery(finalUri));
      HttpGet httpget = new HttpGet(finalUri);
      response = httpclient.execute(httpget);
      int statusCode = response.getStatusLine().getStatusCode();

      if (statusCode == 200) {
        log.debug("OK - primary server answered");
        return PrimaryConnectionTestResult.OK;

      } else if (statusCode == 403) {
        log.info("Request not authorized! Check the validness of your token! Does your user have the corresponding " +
          "permissions set on the primary server?");
        return PrimaryConnectionTestResult.UNAUTHORIZED;

      } else {
        log.debug("status check failed. request status code was: " + statusCode);
        return PrimaryConnectionTestResult.FAILED;
      }
    } catch (final Exception e) {
      log.debug("Test connection failed. Exception(" + e.getClass().getCanonicalName() + "): " + e.getMessage());
      return PrimaryConnectionTestResult.FAILED;

    } finally {
      closeConnection(response);
    }
  }

  /**
   * Errors are only logged at debug level, so the caller gets no sign of failure. A non-200 answer
   * makes the handler throw IOException, which skips executeSql, so local SQL runs only after a
   * 200 response.
   */
  public void importDataFromPrimary(final String primaryAddress) {
    try {
      log.debug("Importing database from primary");

      String token = Setting.getPrimaryServerToken();

      URI uri = new URI(primaryAddress);
      URIBuilder builder = new URIBuilder(uri);
      builder.setPath(StringUtils.removeEnd(builder.getPath(), "/") + PATH_PRIMARY_EXPORT_DATABASE);
      builder.setParameter("token", token);
      URI finalUri = builder.build();

      HttpGet httpget = new HttpGet(finalUri);
      // The handler variant of execute reads and releases the response itself, which is why this
      // method has no closeConnection call.
      String sqlFromPrimary = httpclient.execute(httpget, new SqlImportResponseHandler());
      FailoverDBExport.executeSql(sqlFromPrimary);

    } catch (final Exception e) {
      log.debug("Connection to primary server failed! Exception: " + e.getMessage());
    }
  }

  /**
   * Only a 200 gives UP; a 403, any other status and any exception all fall through to the DOWN at
   * the end.
   */
  public ServerStatus checkPrimaryStatus(final String primaryAddress) {
    HttpResponse response = null;
    try {
      String myUrl = Setting.getMyUrl();
      String token = Setting.getPrimaryServerToken();

      URIBuilder builder = new URIBuilder(primaryAddress);
      builder.setPath(StringUtils.removeEnd(builder.getPath(), "/") + PATH_PRIMARY_STATUS_CHECK);
      builder.setParameter("token", token);
      // Sends this server's own URL, read from Setting.getMyUrl, alongside the token.
      builder.setParameter("failoverUrl", myUrl);
      URI finalUri = builder.build();

      log.debug("checking if primary server is up.. sending request to " + withoutQuery(finalUri));
      HttpGet httpget = new HttpGet(finalUri);
      response = httpclient.execute(httpget);
      int statusCode = response.getStatusLine().getStatusCode();

      if (statusCode == 200) {
        log.debug("OK - primary server answered");
        return ServerStatus.UP;

      } else if (statusCode == 403) {
        log.info("Request not authorized! Check the validness of your token! Does your user have the corresponding " +
          "permissions set on the primary server?");

      } else {
        log.info("Check primary status failed with status code " + statusCode);
      }
    } catch (final Exception e) {
      log.debug("Connection to primary server failed! Exception: " + e.getMessage());
    } finally {
      closeConnection(response);
    }

    return ServerStatus.DOWN;
  }

  // Leaves out the query string, which carries the access token
  private static String withoutQuery(final URI uri) {
    // getPort returns -1 when the URI has no explicit port, so the port is left out; port 8443
    // would give ":8443". The raw path keeps its percent-encoding.
    String port = uri.getPort() == -1 ? "" : ":" + uri.getPort();
    return uri.getScheme() + "://" + uri.getHost() + port + uri.getRawPath();
  }

  /**
   * The response is null when execute threw before returning, so there is nothing to drain.
   * Consuming the entity releases the connection for reuse. An IOException here leaves the
   * caller's finally block as a RuntimeException.
   */
  private static void closeConnection(final HttpResponse response) {
    if (response == null) {
      return;
    }
    try {
      EntityUtils.consume(response.getEntity());
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized FailoverHttpClient getInstance() {
    if (instance == null) {
      instance = new FailoverHttpClient();
    }
    return instance;
  }

  /**
   * Accepts exactly status 200, delegating to BasicResponseHandler to read the body as a string.
   * The line count is computed only for logging. Every other status throws IOException, and a 403
   * is also logged as an authorization problem first.
   */
  class SqlImportResponseHandler extends BasicResponseHandler {
    @Override
    public String handleResponse(final HttpResponse httpResponse) throws IOException {
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      if (statusCode == 200) {
        String sql = super.handleResponse(httpResponse);
        String[] lines = sql.split("\n");
        log.debug("Received " + lines.length + " lines of SQL from the primary server ..");
        return sql;
      }
      if (statusCode == 403) {
        log.info("Request not authorized! Check the validness of your token! Does your user have the corresponding " +
          "permissions set on the primary server?");
      }
      throw new IOException("illegal response from server.. SQL import failed!");
    }
  }

}
