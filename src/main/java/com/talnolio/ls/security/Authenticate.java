/*
 * Authenticates a client API request before handing it to the wrapped action. It reads form fields
 * and rejects the request at the first failing check: token, installation guid, product, e-mail,
 * failover state, subnet and signature. Each rejection is returned as an HTTP 200 carrying a JSON
 * error body. On success it finds or creates the matching RebelUser and RebelClient and stores the
 * token, client and e-mail in ctx.args. The delegate then runs inside an optimistic-locking retry
 * loop. The static getters read ctx.args from the current context, so they only return values
 * during a request that got past these checks.
 */
package com.talnolio.ls.security;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlUpdate;
import com.talnolio.licensing.JRebelToLicenseServer2PublicKey;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.Configuration;
import com.talnolio.ls.commons.RebelClientState;
import com.talnolio.ls.dto.json.SimpleJsonResponse;
import com.talnolio.ls.service.FailoverManager;
import com.talnolio.ls.util.ByteUtil;
import com.talnolio.ls.util.IpUtil;
import com.talnolio.ls.util.MiscUtil;

import java.util.Date;

import javax.persistence.OptimisticLockException;

import models.AccessGroup;
import models.AccessToken;
import models.Product;
import models.RebelClient;
import models.RebelUser;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.Play;
import play.api.PlayException;
import play.api.mvc.Headers;
import play.data.DynamicForm;
import play.data.Form;
import play.libs.F;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

import scala.collection.Iterator;
import scala.collection.immutable.List;

/**
 * Checks the client's token, e-mail, subnet and signature before passing the request on.
 */
public class Authenticate extends Action.Simple {
  private static final Logger log = LoggerFactory.getLogger(Authenticate.class);

  private static final int OPTIMISTIC_LOCKING_RECOVERY_MAX_ATTEMPTS = 5;

  @Override
  public F.Promise<Result> call(Http.Context ctx) throws Throwable {
    // The header dump walks every request header, so it is gated on both trace logging and the
    // configuration flag; the entries themselves are written at debug level.
    if (log.isTraceEnabled() && Configuration.isLogHttpRequests()) {
      Headers headers = ctx._requestHeader().headers();
      List<String> keys = headers.keys().toList();
      Iterator<String> i = keys.iterator();
      log.debug("request.host : " + ctx.request().host());
      log.debug("request.remoteAddress : " + ctx.request().remoteAddress());
      while (i.hasNext()) {
        String key = i.next();
        String val = headers.get(key).get();
        log.debug("request-header " + key + " : " + val);
      }
    }

    // Form.form().bindFromRequest() binds from the current context, so it has to be set to this
    // request before binding.
    Http.Context.current.set(ctx);
    DynamicForm data = Form.form().bindFromRequest();

    // extracting tokenParam
    String tokenParam = data.get("token");
    // Rejections use ok(...), so clients must read the JSON body rather than the status code to
    // detect failure.
    if (tokenParam == null) {
      log.info("Unauthorized request from ip {} - access token is null!", ctx.request().remoteAddress());
      return F.Promise.<Result>pure(ok(SimpleJsonResponse.getInvalidCredentialsResponse().toJson()));
    }

    // extracting installationGuid
    String installationGuid = data.get("guid");
    if (installationGuid == null) {
      log.info("Unauthorized request from ip {} - installationGuid is null!", ctx.request().remoteAddress());
      return F.Promise.<Result>pure(ok(SimpleJsonResponse.getMissingCredentialsResponse().toJson()));
    }

    String uri = ctx.request().uri();

    // check if it's a api request on an api endpoint
    Product product = Product.JRebel;
    String productData = data.get("product");
    // A product must be parsed when the path is an agent endpoint or a product is supplied.
    // valueOf throws on a null or unknown name, and both map to the missing-product response. For
    // example, an "/agent/" request with no product field fails here; a non-agent request with no
    // product field keeps the default product.
    if (uri.contains("/agent/") || StringUtils.isNotBlank(productData)) {
      try {
        product = Product.valueOf(productData);
      } catch (Exception e) {
        return F.Promise.<Result>pure(ok(SimpleJsonResponse.getMissingProductResponse().toJson()));
      }
    }

    AccessToken accessToken = AccessToken.findByToken(tokenParam, product);
    // If no token exists for this product but the string names an access group, the reply is seats
    // exhausted; if neither exists, the reply is invalid credentials.
    if (accessToken == null) {
      if (AccessGroup.findByToken(tokenParam) == null) {
        log.info("Unauthorized request from ip {} for {} - access group {} not found!",
                ctx.request().remoteAddress(), product, tokenParam);
        return F.Promise.<Result>pure(ok(SimpleJsonResponse.getInvalidCredentialsResponse().toJson()));
      } else {
        log.info("Unauthorized request from ip {} for {} - access token {} not found!",
                ctx.request().remoteAddress(), product, tokenParam);
        return F.Promise.<Result>pure(ok(SimpleJsonResponse.getSeatsExhaustedResponse().toJson()));
      }
    }
    // Stored under "token" for getRequestAccessToken and for the delegate, even though later
    // checks may still reject the request.
    ctx.args.put("token", accessToken);


    String userEmail = getUserEmail(data);
    log.debug("userEmail {}", userEmail);

    LicenseType licenseType = accessToken.getLicenseType();
    // Only managed licenses require an e-mail, but any e-mail that is supplied must be valid
    // whatever the license type.
    if (LicenseType.LS_MANAGED.equals(licenseType) && (userEmail == null)) {
      log.info("Unauthorized request from ip {} for {} - Email required for Managed token {} for",
          ctx.request().remoteAddress(), product, accessToken);
      return F.Promise.<Result>pure(ok(SimpleJsonResponse.getEmailRequiredResponse().toJson()));
    }
    if ((userEmail != null) && (!EmailValidator.getInstance().isValid(userEmail))) {
      log.info("Unauthorized request from ip {} for {} - Email {} invalid",
          ctx.request().remoteAddress(), product, userEmail);
      return F.Promise.<Result>pure(ok(SimpleJsonResponse.getInvalidEmailResponse().toJson()));
    }

    if (!isFailoverAllowedToServeRequests()) {
      log.info("Unauthorized request from ip {} for {} - Failover not allwed to serve requests!",
              ctx.request().remoteAddress(), product);

      return F.Promise.<Result>pure(ok(SimpleJsonResponse.getFailoverNotAllowedResponse().toJson()));
    }

    // The subnet check is skipped when the group's mask is null or blank; otherwise the client
    // address must fall inside the CIDR range.
    String remoteAddress = IpUtil.clientIpFromXff(Http.Context.current().request().remoteAddress());
    AccessGroup group = accessToken.getGroup();
    String subnetCidr = group.getSubnetMask();
    if(subnetCidr != null && !subnetCidr.trim().isEmpty() && !IpUtil.isIpInRange(remoteAddress, subnetCidr)) {
      log.info("Unauthorized request from ip {} for {} - Invalid subnet for token {}",
              ctx.request().remoteAddress(), product, accessToken);
      return F.Promise.<Result> pure(ok(SimpleJsonResponse.getInvalidSubnetResponse().toJson()));
    }
    // check time valid and check signature
    String nowString = data.get("clientTime");
    String signatureBase64 = data.get("signature");

    // Signature validation is bypassed when the application runs in test mode.
    if(!Play.application().isTest() && !validateClientSignature(installationGuid, nowString, signatureBase64)) {
      log.error("Unauthorized request from ip {} for {} - Client signature validation failed!",
              ctx.request().remoteAddress(), product);
      return F.Promise.<Result> pure(ok(SimpleJsonResponse.getSignatureErrorResponse().toJson()));
    }

    String username = data.get("username");
    String version = data.get("rebelVersion");



    RebelUser rebelUser = RebelUser.findByEmail(userEmail, false);

    RebelClient rebel = RebelClient.findByGUID(installationGuid);

    // When the client's stored user differs from the user found by e-mail, the client is
    // re-pointed to the e-mail's user and saved, so the e-mail wins.
    if (rebel != null) {
      RebelUser rebelUserInClient = rebel.getRebelUser();
      // This case returns a plain-text 500 rather than a JSON body.
      if (rebelUserInClient == null) { //should never happen
        log.error("Unauthorized request from ip {} for {} - The database migration is not finished!",
            ctx.request().remoteAddress(), product);
        return F.Promise.<Result>pure(internalServerError("The database migration is not finished"));
      }
      if (rebelUser != null && !rebelUserInClient.equals(rebelUser)) {
        log.warn("rebel user [id='{}'] found by email is not equal to one [id='{}'] in the rebel client for {}",
            rebelUser.id, rebelUserInClient.id, product);
        rebel.setRebelUser(rebelUser);
        rebel.save();
      }
    }

    // With no e-mail match, the client's existing user becomes the request's user.
    if (rebel != null && rebelUser == null) {
      rebelUser = rebel.getRebelUser();
    }

    // A new user is created active; its e-mail may be null when none was sent.
    if (rebelUser == null) {
      rebelUser = new RebelUser();
      rebelUser.setCreatedAt(new Date());
      rebelUser.setActive(true);
      rebelUser.setEmail(userEmail);
      rebelUser.save();
    } else {
      // Inactive users are blocked only under a managed license; for other license types they
      // pass.
      if (rebelUser.isActive() == false && licenseType == LicenseType.LS_MANAGED) {
        SimpleJsonResponse response = SimpleJsonResponse.getRebelUserBlockedResponse(rebelUser.getEmail());
        log.info("Unauthorized request from ip {} for {} - {}", ctx.request().remoteAddress(), product, response.toString());
        return F.Promise.<Result>pure(ok(response.toJson()));
      }
      // An e-mail is filled in only on a user that has none; an existing e-mail is never
      // overwritten here.
      if (rebelUser.getEmail() == null) {
        rebelUser.setEmail(userEmail);
        rebelUser.save();
      }
    }

    // A failed save is logged and swallowed, and the unsaved client object still goes into
    // ctx.args.
    if (rebel == null) {
      try {
        rebel = new RebelClient();
        rebel.setInstallationGuid(installationGuid);
        rebel.setIp(remoteAddress);
        rebel.setUsername(username);
        rebel.setVersion(version);
        rebel.setRebelUser(rebelUser);
        rebel.setProduct(product);
        rebel.setState(RebelClientState.NEW);
        rebel.setLastTokenId(accessToken.id);

        log.info("Trying to create and save new RebelClient client [installationGuid = {}] for {}", installationGuid, product);
        rebel.save();
      }
      catch (final Exception e) {
        log.warn("Caught exception while trying to create a new rebel_client during authentication for {}." +
          " Trying to proceed." +
          "Exception-class = {}; installationGuid = {}; exception: {}",
          product, e.getClass().getName(), installationGuid, e.toString());
      }
    } else {

      // A null incoming username, version or IP counts as no change. However, once any field
      // differs, the update writes all three incoming values as they are, nulls included. For
      // example, a new version sent without a username sets the username column to null.
      boolean hasChangesToRebelFields = false;
      if (username != null && !username.equals(rebel.getUsername())) {
        hasChangesToRebelFields = true;
      }

      if (version != null && !version.equals(rebel.getVersion())) {
        hasChangesToRebelFields = true;
      }

      if (remoteAddress != null && !remoteAddress.equals(rebel.getIp())) {
        hasChangesToRebelFields = true;
      }

      if (!accessToken.id.equals(rebel.getLastTokenId())) {
        hasChangesToRebelFields = true;
      }

      if (hasChangesToRebelFields) {
        log.debug("Updating rebel_client row due to changes in data for {} (installationGuid = {}, rebel.id = {}, username = {}, version = {}, ip = {}",
          product, rebel.getInstallationGuid(), rebel.id, username, version, remoteAddress);

        // The row is updated by direct SQL rather than by saving the bean; refresh() then reloads
        // the bean so its fields match the row. A failure is logged and processing continues.
        final String SQL = "UPDATE rebel_client SET username = :username, version = :version, ip = :ip, last_token_id = :tokenId WHERE id = :rebelId ";
        try {
          SqlUpdate sqlUpdate = Ebean.createSqlUpdate(SQL);
          sqlUpdate.setParameter("username", username);
          sqlUpdate.setParameter("version", version);
          sqlUpdate.setParameter("ip", remoteAddress);
          sqlUpdate.setParameter("tokenId", accessToken.id);
          sqlUpdate.setParameter("rebelId", rebel.id);
          sqlUpdate.execute();
          rebel.refresh();
        }
        catch (final Exception e) {
          log.warn("Caught exception while trying to do low-level update rebel's fields during authentication for {}." +
            " Trying to proceed." +
            " Exception-class = {}; installationGuid = {}; rebel.id = {}",
            product, e.getClass().getName(), installationGuid, rebel.id, e);
        }
      }
    }
    // These keys are read by getRequestRebelClient and by the delegate.
    ctx.args.put("rebel", rebel);
    ctx.args.put("definedUserId", userEmail);

    return callWithOptimisticLockRecovery(ctx);
  }

  private String getUserEmail(DynamicForm data) {
    String definedUserId = data.get("definedUserId");
    if (definedUserId != null) {
      return definedUserId.toLowerCase().trim();
    }
    return null;
  }

  /**
   * Calls the delegate, retrying with a random pause when an {@link OptimisticLockException} is thrown,
   * either directly or wrapped by Play. Gives up with an error response after a few consecutive failures.
   */
  private F.Promise<Result> callWithOptimisticLockRecovery(Http.Context ctx) throws Throwable {
    // counter counts consecutive optimistic-lock failures. gotException is reset at the start of
    // each attempt, so the finally block acts only after a caught lock failure.
    int counter = 0;
    
    boolean gotException = false;
    
    while (true) {
      try {
        gotException = false;
        // On a normal return or any other exception, gotException is false, so the finally block
        // leaves the outcome untouched.
        return delegate.call(ctx);
      }
      catch (final OptimisticLockException e) {
        counter++;
        gotException = true;
        
        // "lease_id" is only logged here; it is null when the delegate never set it.
        Long leaseId = (Long) ctx.args.get("lease_id");
        String path = ctx._requestHeader().path();
        
        log.info("callWithOptimisticLockRecovery ended with unwrapped OptimisticLockException; will try again (lease.id = {}; path = {}; consecutive exception # {})",
          leaseId, path, counter);
        log.debug("callWithOptimisticLockRecovery exception (lease.id = " + leaseId + ") stack trace: ", e);
        continue;
      }
      catch (final PlayException.ExceptionSource ex) {
        // The exact class is compared, so a wrapped subclass of OptimisticLockException is
        // rethrown instead of retried.
        if (ex.cause != null && ex.cause.getClass().equals(OptimisticLockException.class)) {
          counter++;
          gotException = true;
          Long leaseId = (Long) ctx.args.get("lease_id");
          String path = ctx._requestHeader().path();
          log.info("callWithOptimisticLockRecovery ended with OptimisticLockException wrapped by Play; will try again (lease.id = {}; path = {}; consecutive exception # {})",
            leaseId, path, counter);
          log.debug("callWithOptimisticLockRecovery exception was: {} ; wrapped exception is: {}", ex.toString(), ex.cause.toString());
          log.debug("callWithOptimisticLockRecovery exception (lease.id = " + leaseId + ") stack trace: ", ex.cause);
          continue;
        }
        else {
          log.info("callWithOptimisticLockRecovery ended with wrapped Play exception: ", ex.cause);
          log.debug("Exception within callWithOptimisticLockRecovery:", ex);
          // Play-wrapped exceptions of other causes propagate without retry, as do all other
          // exception types.
          throw ex;
        }
      }
      finally {
        // A return inside finally overrides the pending continue. Counting through: failures one
        // to four each sleep and retry, and the fifth failure sets counter to 5 and ends with the
        // JSON error. The delegate therefore runs at most five times.
        if (gotException) {
          if (counter >= OPTIMISTIC_LOCKING_RECOVERY_MAX_ATTEMPTS) {
            log.info("Permanent server-side optimistic locking error.. giving up");
            log.debug("Permanent server-side optimistic locking error - stack trace: ",
                     new Exception("/synthetic exception for showing stack trace/"));
            return F.Promise.<Result>pure(ok(SimpleJsonResponse.getOptimisticLockingExceptionResponse().toJson()));
          }
          else {
            // RandomUtils.nextInt(500) yields 0 to 499, so the pause is 100 to 599 ms; the jitter
            // spreads out requests that collided.
            final int sleepMilliseconds = 100 + RandomUtils.nextInt(500);
            log.debug("Optimistic locking exception for request from " + Http.Context.current().request().remoteAddress() +
                     " .. trying again in " + sleepMilliseconds);
            MiscUtil.sleep(sleepMilliseconds);
          }
        }
      }
    }
  }

  private boolean isFailoverAllowedToServeRequests() {
    // A failover node serves requests only while it sees the primary as down; a non-failover node
    // always serves.
    if (FailoverManager.amIFailover()) {
      return FailoverManager.getInstance().isPrimaryDownWithRechecking();
    } else {
      return true;
    }
  }

  /**
   * Checks that the client signed "installationGuid;clientTime".
   */
  protected static boolean validateClientSignature(String installationGuid, String nowString, String signatureBase64) {
    // The signed text is the guid and client time joined by a semicolon, e.g. guid "abc" and time
    // "123" give "abc;123".
    String clientSignedString = installationGuid + ";" + nowString;
    byte[] signature = ByteUtil.base64ToBytes(signatureBase64);
    log.debug("String probably signed by the client : " + clientSignedString);
    return JRebelToLicenseServer2PublicKey.validateSignature(clientSignedString, signature);
  }

  /**
   * Returns null outside a request that reached the point where "rebel" is stored.
   */
  public static RebelClient getRequestRebelClient() {
    return (RebelClient) Http.Context.current().args.get("rebel");
  }

  public static AccessToken getRequestAccessToken() {
    return (AccessToken) Http.Context.current().args.get("token");
  }
}
