package com.talnolio.ls.dto.json;

import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;

/**
 * Tells a client whether it can get a lease; null when the server gives no verdict.
 */
public class ValidateConnectionDto {
  public Boolean canGetLease;

  public ValidateConnectionDto(Boolean canGetLease) {
    this.canGetLease = canGetLease;
  }

  public JsonNode toJson() {
    return Json.toJson(this);
  }
}
