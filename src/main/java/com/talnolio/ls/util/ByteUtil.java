package com.talnolio.ls.util;

import org.apache.commons.codec.binary.Base64;

public class ByteUtil {

  /**
   * @return the decoded bytes, or null for null input
   */
  public static byte[] base64ToBytes(String base64) {
    return base64 == null ? null : Base64.decodeBase64(base64);
  }
}
