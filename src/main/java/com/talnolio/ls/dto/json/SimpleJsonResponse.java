/*
 * Builds the fixed status replies of the client API: each static factory pairs one status code
 * with its user-facing message, and toJson serialises the reply through Play's Json helper. The
 * constructor is private, so these factories are the only way to make a reply. Three factories put
 * a caller-supplied email or access URL into the message text.
 */
package com.talnolio.ls.dto.json;

import com.fasterxml.jackson.databind.JsonNode;

import play.libs.Json;

/**
 * The status reply of the client API: a status code ("SUCCESS" or the reason of the refusal) and
 * a message for the user.
 */
public class SimpleJsonResponse {

  /**
   * Public so that Json.toJson serialises both fields, with the field names as the JSON keys
   * statusCode and message.
   */
  public String statusCode;
  public String message;

  private SimpleJsonResponse(String statusCode, String message) {
    this.statusCode = statusCode;
    this.message = message;
  }

  /**
   * The success reply, for example, becomes a JSON object with statusCode SUCCESS and message OK.
   */
  public JsonNode toJson() {
    return Json.toJson(this);
  }

  @Override
  public String toString() {
    // The success reply gives the text "SUCCESS: OK".
    return statusCode + ": " + message;
  }

  /**
   * The only reply whose code is SUCCESS; every other factory gives a refusal code.
   */
  public static SimpleJsonResponse getSuccessResponse() {
    return new SimpleJsonResponse("SUCCESS", "OK");
  }

  public static SimpleJsonResponse getInvalidCredentialsResponse() {
    return new SimpleJsonResponse("INVALID_CREDENTIALS", "Invalid access token.");
  }

  public static SimpleJsonResponse getMissingCredentialsResponse() {
    return new SimpleJsonResponse("MISSING_CREDENTIALS", "Request credentials are missing.");
  }

  public static SimpleJsonResponse getMissingProductResponse() {
    return new SimpleJsonResponse("MISSING_PRODUCT", "The product is missing or unknown.");
  }

  public static SimpleJsonResponse getSeatsExhaustedResponse() {
    return new SimpleJsonResponse("SEATS_EXHAUSTED", "No free seats are left.");
  }

  public static SimpleJsonResponse getEmailRequiredResponse() {
    return new SimpleJsonResponse("EMAIL_REQUIRED", "An email address is required.");
  }

  public static SimpleJsonResponse getInvalidEmailResponse() {
    return new SimpleJsonResponse("INVALID_EMAIL", "The email address is not valid.");
  }

  public static SimpleJsonResponse getFailoverNotAllowedResponse() {
    return new SimpleJsonResponse("FAILOVER_NOT_ALLOWED", "The failover server serves requests only while the primary server is down.");
  }

  public static SimpleJsonResponse getFailoverNotConfiguredResponse() {
    return new SimpleJsonResponse("FAILOVER_NOT_CONFIGURED", "No failover server is configured.");
  }

  public static SimpleJsonResponse getInvalidSubnetResponse() {
    return new SimpleJsonResponse("INVALID_SUBNET", "Requests from this IP address are not allowed for this token.");
  }

  public static SimpleJsonResponse getSignatureErrorResponse() {
    return new SimpleJsonResponse("SIGNATURE_ERROR", "The client signature is not valid.");
  }

  /**
   * The email is joined into the message as given, so a null email shows as the text null.
   */
  public static SimpleJsonResponse getRebelUserBlockedResponse(String email) {
    return new SimpleJsonResponse("REBEL_USER_BLOCKED", "The user " + email + " is blocked.");
  }

  /**
   * The email passed in is shown to the user in the message, as given.
   */
  public static SimpleJsonResponse getRebelUserEmailsDontMatchResponse(String email) {
    return new SimpleJsonResponse("REBEL_USER_EMAILS_DONT_MATCH", "The seat is reserved for another email address: " + email);
  }

  /**
   * The access URL is appended to the message as given; a null URL shows as null.
   */
  public static SimpleJsonResponse getRebelUserGroupChangedResponse(String accessUrl) {
    return new SimpleJsonResponse("REBEL_USER_GROUP_CHANGED", "The seat is reserved in another group: " + accessUrl);
  }

  public static SimpleJsonResponse getRebelClientConfirmedResponse() {
    return new SimpleJsonResponse("REBEL_CLIENT_CONFIRMED", "The client is confirmed.");
  }

  /**
   * The message asks the user to try again rather than naming the locking failure.
   */
  public static SimpleJsonResponse getOptimisticLockingExceptionResponse() {
    return new SimpleJsonResponse("OPTIMISTIC_LOCKING_EXCEPTION", "The server is busy, please try again.");
  }

  public static SimpleJsonResponse getSeatReservedResponse() {
    return new SimpleJsonResponse("SEAT_RESERVED", "The seat is reserved by another client of this user.");
  }

  public static SimpleJsonResponse getSeatReservedLessThanHourAgoResponse() {
    // Differs from getSeatReservedResponse only in its code and message, so a client can tell the
    // two refusals apart by statusCode.
    return new SimpleJsonResponse("SEAT_RESERVED_LESS_THAN_HOUR_AGO", "The seat was reserved by another client less than an hour ago.");
  }

  public static SimpleJsonResponse getSeatReservedOfflineLeaseExistsResponse() {
    return new SimpleJsonResponse("SEAT_RESERVED_OFFLINE_LEASE_EXISTS", "The seat is held by an offline lease of another client.");
  }

  public static SimpleJsonResponse getLeaseExpiredResponse() {
    return new SimpleJsonResponse("LEASE_EXPIRED", "The lease has expired.");
  }

  public static SimpleJsonResponse getOfflineLeaseForbiddenResponse() {
    // Last factory; adding a reply means adding a factory like these, since the constructor is
    // private.
    return new SimpleJsonResponse("OFFLINE_LEASE_FORBIDDEN", "Offline leases are not allowed.");
  }
}
