/*
 * Returns the license type of the current request's access token, or unknown when the request
 * carries no token.
 */
package com.talnolio.ls.util;

import com.talnolio.ls.dto.json.JsonLicenseType;
import com.talnolio.ls.security.Authenticate;

import models.AccessToken;

public abstract class JsonResponseUtil {

  public static JsonLicenseType getLicenseType() {
    AccessToken token = Authenticate.getRequestAccessToken();
    if (token == null) {
      return JsonLicenseType.unknown;
    }
    return JsonLicenseType.fromType(token.getLicenseType());
  }

}
