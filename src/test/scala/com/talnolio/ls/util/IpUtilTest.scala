/*
 * Checks address matching against CIDR ranges and single addresses for IPv4 and IPv6, and picking
 * the client out of an X-Forwarded-For list.
 */
package com.talnolio.ls.util

import java.util.Arrays

import org.junit.Assert._
import org.junit.Test

class IpUtilTest {

  @Test def rangesMatchOnThePrefixBitsOnly(): Unit = {
    assertTrue(IpUtil.isIpInRange("10.0.0.5", "10.0.0.0/24"))
    assertFalse(IpUtil.isIpInRange("10.0.1.5", "10.0.0.0/24"))
    // A /25 at .128 covers .128 to .255, so .130 is inside and .127 is just outside.
    assertTrue(IpUtil.isIpInRange("192.168.1.130", "192.168.1.128/25"))
    assertFalse(IpUtil.isIpInRange("192.168.1.127", "192.168.1.128/25"))
    // A range without a prefix length is one exact address, and surrounding spaces are ignored.
    assertTrue(IpUtil.isIpInRange("192.168.1.7", " 192.168.1.7 "))
    assertFalse(IpUtil.isIpInRange("192.168.1.8", "192.168.1.7"))
    assertTrue(IpUtil.isIpInRange("2001:db8::1", "2001:db8::/32"))
    assertFalse(IpUtil.isIpInRange("10.0.0.5", "2001:db8::/32"))
    // A prefix length that is not a number gives false, not an exception.
    assertFalse(IpUtil.isIpInRange("10.0.0.5", "10.0.0.0/abc"))
    assertTrue(IpUtil.isIpInRanges("172.16.5.4", Arrays.asList("10.0.0.0/8", "172.16.0.0/12")))
    assertFalse(IpUtil.isIpInRanges("172.32.0.1", Arrays.asList("10.0.0.0/8", "172.16.0.0/12")))
  }

  @Test def forwardedForListGivesTheClientEntry(): Unit = {
    assertEquals("203.0.113.7", IpUtil.clientIpFromXff("203.0.113.7, 10.0.0.1, 10.0.0.2"))
    assertEquals("203.0.113.7", IpUtil.clientIpFromXff(" 203.0.113.7 "))
    // A null header gives an empty string, not null.
    assertEquals("", IpUtil.clientIpFromXff(null))
  }
}
