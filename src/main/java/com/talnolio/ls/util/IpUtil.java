package com.talnolio.ls.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client addresses and IP ranges given in CIDR notation ("192.168.1.0/24"; a plain address is a
 * range of one).
 */
public class IpUtil {
  private static final Logger log = LoggerFactory.getLogger(IpUtil.class);

  /**
   * Behind proxies the remote address is an X-Forwarded-For list "client, proxy1, proxy2": the
   * first entry is the client. Never returns null.
   */
  public static String clientIpFromXff(String remoteAddress) {
    String[] addresses = NetworkUtil.parseCommaSeparatedAddresses(remoteAddress);
    if (addresses == null || addresses.length == 0) {
      return "";
    }
    return addresses[0];
  }

  public static boolean isIpInRanges(String ip, List<String> cidrs) {
    for (String cidr : cidrs) {
      if (isIpInRange(ip, cidr)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isIpInRange(String ip, String cidr) {
    try {
      String[] parts = cidr.trim().split("/");
      byte[] network = InetAddress.getByName(parts[0]).getAddress();
      byte[] address = InetAddress.getByName(ip.trim()).getAddress();
      if (network.length != address.length) {
        return false;
      }
      int prefix = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : network.length * 8;
      for (int i = 0; i < network.length; i++) {
        int bits = Math.max(0, Math.min(8, prefix - i * 8));
        int mask = (0xFF << (8 - bits)) & 0xFF;
        if ((network[i] & mask) != (address[i] & mask)) {
          return false;
        }
      }
      return true;
    } catch (UnknownHostException | NumberFormatException e) {
      log.info("Unable to match IP {} against range {}: {}", ip, cidr, e.toString());
      return false;
    }
  }
}
