package com.talnolio.ls.service;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.HttpClients;

/**
 * An HTTP client for talking to the other server of a failover pair: it accepts any HTTPS
 * certificate and host name, since such servers often run with self-signed certificates. Requests
 * time out after 30 s, so a hanging server does not hold up the jobs.
 */
public class LiberalHttpClient {

  private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(30);

  public static HttpClient createClient() {
    try {
      SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null, new TrustStrategy() {
        @Override
        public boolean isTrusted(X509Certificate[] chain, String authType) {
          return true;
        }
      }).build();
      return HttpClients.custom()
          .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER))
          .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS).build())
          .build();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
