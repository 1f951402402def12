/*
 * Serves the JSON endpoints through which clients take, renew and release leases on license seats,
 * and through which managed-license users hold seat reservations. Every endpoint reads the
 * requesting RebelClient and AccessToken from Authenticate, so those must already be resolved when
 * an action runs. create is the main path: it checks seat counts and reservations, reuses or
 * builds a Lease, marks the client active and confirmed, and saves a new lease inside a class-wide
 * lock. State shared between methods travels through Http.Context args (the lease id and the
 * user-defined email) and through the database.
 */
package controllers;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlUpdate;
import com.avaje.ebean.TxCallable;
import com.avaje.ebean.TxIsolation;
import com.avaje.ebean.TxScope;
import com.fasterxml.jackson.databind.JsonNode;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.Configuration;
import com.talnolio.ls.Global;
import com.talnolio.ls.commons.RebelClientState;
import com.talnolio.ls.dto.json.FailoverUrlResponse;
import com.talnolio.ls.dto.json.SimpleJsonResponse;
import com.talnolio.ls.dto.json.ValidateConnectionDto;
import com.talnolio.ls.dto.reporting.NewRebelClientConfirmedEvent;
import com.talnolio.ls.dto.reporting.OfflineSeatAcquiredEvent;
import com.talnolio.ls.dto.reporting.SeatAcquiredEvent;
import com.talnolio.ls.security.Authenticate;
import com.talnolio.ls.service.SeatsExhaustedMailService;
import com.talnolio.ls.util.CalendarUtil;
import com.talnolio.ls.util.IpUtil;
import com.talnolio.ls.util.SeatReservationUtil;
import com.talnolio.ls.util.StopWatchUtil;

import java.util.Calendar;
import java.util.Date;

import models.AccessToken;
import models.EventType;
import models.Lease;
import models.License;
import models.Product;
import models.RebelClient;
import models.RebelUser;
import models.SeatReservation;
import models.Setting;
import models.Statistics;

import org.apache.commons.lang3.time.StopWatch;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.DynamicForm;
import play.data.Form;
import play.db.ebean.Transactional;
import play.libs.Json;
import play.mvc.Http;
import play.mvc.Result;
import play.mvc.With;

import repositories.EventRepository;

/**
 * JSON REST API for license leases.
 * <p/>
 * <code>Leases</code> API requests are authenticated through {@link Authenticate}.
 */
@With(Authenticate.class)
public class Leases extends JsonController {

    private static final Logger log = LoggerFactory.getLogger(Leases.class);

    /**
     * HTTP param name for OS username of a lease consumer.
     */
    public static final String REQUEST_PARAM_USERNAME = "username";

    /**
     * Identifies the lease consumer.
     */
    public static final String REQUEST_PARAM_INSTALLATION_GUID = "guid";

    /**
     * Read only by onReactivate, to find the client whose seat may be given up.
     */
    private static final String REQUEST_PARAM_OLD_INSTALLATION_GUID = "oldGuid";


    /**
     * The current time inside of the consumer's JVM. Used to calculate the lease's time difference.
     */
    public static final String REQUEST_PARAM_CLIENT_TIME = "clientTime";

    public static final String REQUEST_PARAM_TOKEN = "token";

    /**
     * Redeploy duration sent with statistics; when absent, calculateDuration supplies the default.
     */
    private static final String REQUEST_PARAM_REDEPLOY_TIME = "duration";

    /**
     * Redeploy count sent with statistics; it is required, and a missing or non-numeric value
     * produces a BAD_REQUEST.
     */
    private static final String REQUEST_PARAM_REDEPLOYS_COUNT = "redeploys";

    /**
     * Client-supplied value passed unchanged to Lease.toLeaseCreateJson.
     */
    private static final String REQUEST_PARAM_RANDOMNESS = "randomness";

    /**
     * In create only the presence of this parameter matters, so "false" still asks for an offline
     * lease; in update the value is parsed with Boolean.valueOf.
     */
    private static final String REQUEST_PARAM_OFFLINE = "offline";

    /**
     * Number of offline days; create keeps the default of 1 when it is missing or not an integer.
     */
    private static final String REQUEST_PARAM_OFFLINE_DAYS = "offlineDays";

    public static final String REQUEST_PARAM_REBEL_VERSION = "rebelVersion";

    public static final String REQUEST_PARAM_DEFINED_USER_ID = "definedUserId";

    public static final String REQUEST_PARAM_SIGNATURE = "signature";

    public static final String REQUEST_PARAM_PRODUCT = "product";

    public static final String HTTP_CONTEXT_PARAM_REBEL = "rebel";

    public static final String HTTP_CONTEXT_PARAM_TOKEN = "token";

    /**
     * HTTP context key under which the ID of the request's lease is stored.
     */
    public static final String HTTP_CONTEXT_PARAM_LEASE_ID = "lease_id";

    /**
     * HTTP context key holding the user-defined ID (e-mail) of the requester.
     */
    public static final String HTTP_CONTEXT_PARAM_DEFINED_USER_ID = "definedUserId";

    /**
     * Lists every active lease of the requesting client, not only the one tied to the request's
     * token.
     */
    public static Result all() {
        return ok(Json.toJson(Lease.findAllActiveByRebel(Authenticate.getRequestRebelClient().id)));
    }

    /**
     * Creates a new lease for a client or re-uses the client's existing active lease.
     */
    @Transactional
    public static Result create() {
        // Timed only so the final log line can report how long the request took.
        StopWatch stopwatch = new StopWatch();
        stopwatch.start();

        // The resulting address is used only in log messages here.
        String remoteAddress = IpUtil.clientIpFromXff(request().remoteAddress());
        log.debug("Incoming request for lease create from {}", remoteAddress);

        RebelClient rebel = Authenticate.getRequestRebelClient();
        // Reloaded so that the state and user checks below use current database values rather than
        // what Authenticate loaded.
        rebel.refresh(); // work with fresh client data
        AccessToken token = Authenticate.getRequestAccessToken();

        // A null result marks the request as a new-lease request; otherwise the existing lease is
        // renewed.
        Lease lease = Lease.findUniqueActiveByRebelClientAndAccessToken(rebel.id, token.id);
        // Captured before prepareOnlineLease or prepareOfflineLease run on the lease, so the
        // update branch compares against the validity the lease had on arrival.
        Calendar oldLeaseValidUntil = lease == null ? null : lease.getValidUntil();
        LicenseType licenseType = token.getLicenseType();

        // Non-null only for a managed token whose request email differs from the stored user email
        // while that stored user holds an active reservation; the response is returned as is.
        SimpleJsonResponse resp = checkForManagedEmailChange(rebel, licenseType);
        if (resp != null) {
            return ok(resp.toJson());
        }
        SeatReservation activeSeatReservation;
        Lease activeManagedSeatLease = null;
        RebelUser rebelUser = rebel.getRebelUser();
        // When the user already holds a reservation for this product, the lease of the client
        // holding it is remembered so it can be deleted once this client takes over the managed
        // seat.
        activeSeatReservation = SeatReservation.findActive(rebelUser, token.getProduct());
        if (activeSeatReservation != null) {
            log.debug("Seat reservation exists for {} ", rebelUser.getEmail());
            activeManagedSeatLease = Lease.findUniqueActiveByRebel(activeSeatReservation.getRebelClient().id);
        }
        // Done before the checks below can return, so early responses still carry the lease id in
        // the context; a null lease leaves the context unchanged.
        storeLeaseIdInContext(lease);

        // A floating token is refused while the user holds an active seat reservation and the user
        // is active.
        if (shouldPreventUsingFloatingToken(rebel, activeSeatReservation, licenseType)) {
            log.info("Create lease failed: rebel user emails dont match: '{}', ip: {}", rebel, remoteAddress);
            return ok(SimpleJsonResponse.getRebelUserEmailsDontMatchResponse("").toJson());
        }

        // activeSeatReservation is non-null here, because isUsingAnotherToken returns true only
        // when a reservation exists.
        if (LicenseType.LS_MANAGED.equals(licenseType) && isUsingAnotherToken(token, activeSeatReservation)) {
            log.info("is using another token while creating lease");
            return ok(SimpleJsonResponse.getRebelUserGroupChangedResponse(activeSeatReservation.getAccessUrl()).toJson());
        }

        // One rebel installation keeps only one active lease; any other active lease is deleted.
        for (Lease allRebelsLease : Lease.findAllActiveByRebel(rebel.id)) {
            // When lease is null nothing matches, so every active lease of the client is deleted
            // before a new one is built.
            if (!allRebelsLease.equals(lease)) {
                log.debug("Will delete a non-unique active lease discovered by Leases#create (id = {})", allRebelsLease.id);
                Lease.deleteLease(allRebelsLease);
            }
        }

        final boolean isNewLeaseRequest = (lease == null);

        // Binds all request parameters as strings; later steps read clientTime, offline,
        // offlineDays and randomness from it.
        DynamicForm data = Form.form().bindFromRequest();

        if (isNewLeaseRequest) { // creating a new lease
            // Only a new lease consumes a seat, so the seat check applies here and not to
            // renewals.
            if (!hasFreeSeats(rebel, token, activeSeatReservation)) {
                log.info("Refusing to give out new lease - no free seats! (email = {}; os_username = {}; ip = {};)",
                        rebelUser.getEmail(),
                        rebel.getUsername(),
                        remoteAddress
                );
                return ok(SimpleJsonResponse.getSeatsExhaustedResponse().toJson());
            }
            lease = new Lease();
            // clientTime must be present and numeric, since Long.parseLong throws
            // NumberFormatException otherwise and nothing here catches it. Example: a client clock
            // 1500 ms ahead of the server gives a timeDifference of +1500, and one behind gives a
            // negative value.
            long clientTimeLong = Long.parseLong(data.get(REQUEST_PARAM_CLIENT_TIME));
            long timeDifference = clientTimeLong - System.currentTimeMillis();
            lease.setTimeDifference(timeDifference);
            lease.setRebel(rebel);
            lease.setToken(token);
            lease.setLicenseType(licenseType.getCode());
        } else { // we're updating an existing lease
            // A renewal is re-checked against the global seat total; hasValidLicenseForLeaseUpdate
            // deletes the lease when the total is exceeded.
            if (!hasValidLicenseForLeaseUpdate(lease)) {
                return ok(SimpleJsonResponse.getSeatsExhaustedResponse().toJson());
            }
            log.debug("Re-using existing lease (id = {})", lease.id);
        }

        // lastActiveAt
        Calendar now = Calendar.getInstance();
        lease.setUpdatedAt(now);
        // Raw SQL writes only last_active_at, leaving the rest of the client row as loaded.
        SqlUpdate update = Ebean.createSqlUpdate("UPDATE rebel_client SET last_active_at = :lastActiveAt WHERE id = :rebelId");
        update.setParameter("lastActiveAt", now.getTime());
        update.setParameter("rebelId", rebel.id);
        update.execute();

        // offline leases
        final boolean isOfflineRequest = data.get(REQUEST_PARAM_OFFLINE) != null;
        // Default validity of one day for offline leases.
        int offlineDays = 1;
        if (isOfflineRequest) {
            // This runs after last_active_at has been written, so a refused offline request still
            // marks the client as active.
            if (Configuration.isOfflineTokensForbidden()) {
                log.info("Refusing to give out an offline lease - offline leases are forbidden for this server! ip = {}", remoteAddress);
                return ok(SimpleJsonResponse.getOfflineLeaseForbiddenResponse().toJson());
            }
            String daysParam = data.get(REQUEST_PARAM_OFFLINE_DAYS);
            if (daysParam != null) {
                try {
                    // A value such as "abc" keeps the default of 1; zero or negative numbers are
                    // passed on as parsed.
                    offlineDays = Integer.valueOf(daysParam);
                } catch (NumberFormatException ignore) {
                    // We use the default value if we cannot parse the supplied value.
                }
            }
            // Sets the lease's offline flag and validity window that are later saved or written by
            // SQL.
            lease.prepareOfflineLease(offlineDays);

        } else { // online
            lease.prepareOnlineLease();
        }

        if (LicenseType.LS_MANAGED.equals(licenseType)) {
            // A managed seat is reserved before the new lease is saved; any status other than
            // "SUCCESS" is returned to the client and no lease is stored.
            SimpleJsonResponse reserveSeatResp = reserveManagedSeat(true);
            if (!reserveSeatResp.statusCode.equals("SUCCESS")) {
                return ok(reserveSeatResp.toJson());
            }
            // The seat now belongs to this client, so the lease held under the earlier reservation
            // is removed unless it is this same lease.
            if (activeManagedSeatLease != null && !activeManagedSeatLease.equals(lease)) {
                Lease.deleteLease(activeManagedSeatLease);
            }
        }
        // Checked before updateState, because the event goes out only for a client not yet
        // CONFIRMED whose user owns more than one client.
        if (needsSendingExtraClientRegisteredEvent(rebel)) {
            Global.sendTrackingMessage(new NewRebelClientConfirmedEvent(rebelUser.getEmail(), rebel));
        }
        rebel.updateState(RebelClientState.CONFIRMED);


        // Used only to pick the log message at the end.
        boolean leaseDiscardedDueToConcurrentRequest = false;
        if (isNewLeaseRequest) {
            // lock on the Leases class so that concurrent requests of the same client don't both create a lease
            synchronized (Leases.class) {
                final Long rebelClientId = rebel.id;
                final Long tokenId = token.id;
                // READ_UNCOMMITTED isolation lets the re-check see lease rows inserted by other
                // transactions that have not committed yet.
                TxScope txScope = TxScope.supports().setIsolation(TxIsolation.READ_UNCOMMITTED);
                Lease concurrentLeaseRequestByTheSameGuy = Ebean.execute(txScope, new TxCallable<Lease>() {
                    @Override
                    public Lease call() {
                        return Lease.findUniqueActiveByRebelClientAndAccessToken(rebelClientId, tokenId);
                    }
                });
                // Another request already created a lease for the same client and token, so this
                // request's unsaved lease is dropped and the existing one is returned instead.
                if (concurrentLeaseRequestByTheSameGuy != null) {
                    logConcurrentLeaseRequest(rebel, token, lease, concurrentLeaseRequestByTheSameGuy);
                    leaseDiscardedDueToConcurrentRequest = true;
                    lease = concurrentLeaseRequestByTheSameGuy;
                } else {
                    // Only this branch saves, so a discarded lease never reaches the database.
                    lease.save();
                    // ... and then we report to tracking server, only if we actually created a lease.
                    if (isOfflineRequest) {
                        // Offline leases report an offline event, online floating leases a seat
                        // event; an online managed lease reports none.
                        Global.sendTrackingMessage(new OfflineSeatAcquiredEvent(lease, offlineDays));
                    } else if (LicenseType.LS_FLOATING.equals(licenseType)) {
                        Global.sendTrackingMessage(new SeatAcquiredEvent(lease));
                    }
                }
            }
        } else { // updating an existing lease
            // Renewal writes go through raw SQL; updated_at is always refreshed.
            String query = "UPDATE lease SET updated_at = :updatedAt";
            if (oldLeaseValidUntil == null // We need to update offline information if suddenly offline information is missing
                    || isOfflineRequest // ... or if its an offline request in the first place
                    || oldLeaseValidUntil.before(now) // .. or if the lease validity has already passed
                    ) {
                // Validity columns are rewritten only under the three conditions above. Example: a
                // stored validUntil of tomorrow with an online request changes only updated_at.
                query += ", offline = :offline, valid_from = :validFrom, valid_until = :validUntil";
            }
            // Matches every non-expired lease of the client; the loop above has already deleted
            // all but this one.
            query += " WHERE expired = 0 AND rebel_id = :rebelId";

            update = Ebean.createSqlUpdate(query);
            // Parameters for the validity columns are always set, even when the query does not
            // reference them.
            update.setParameter("updatedAt", CalendarUtil.toDate(lease.getUpdatedAt()));
            update.setParameter("offline", lease.getOffline());
            update.setParameter("validFrom", CalendarUtil.toDate(lease.getValidFrom()));
            update.setParameter("validUntil", CalendarUtil.toDate(lease.getValidUntil()));
            update.setParameter("rebelId", rebel.id);
            update.execute();
        }

        // May be null when the client sends no randomness parameter.
        String clientRandomness = data.get(REQUEST_PARAM_RANDOMNESS);
        JsonNode jsonResponse = lease.toLeaseCreateJson(clientRandomness);

        stopwatch.stop(); // just a performance measurement
        // Three messages distinguish renewal, a lease reused after a concurrent request, and a
        // newly saved lease.
        if (!isNewLeaseRequest) {
            log.info("Leases#create is re-using an existing lease for {} (id = {}; email = {}; os_username = {}; ip = {}; offline = {}; time spent = {} ms)",
                    rebel.getProduct(),
                    lease.id,
                    rebelUser.getEmail(),
                    rebel.getUsername(),
                    remoteAddress,
                    isOfflineRequest,
                    stopwatch.getTime()
            );
        } else if (leaseDiscardedDueToConcurrentRequest) {
            log.info("Leases#create is re-using an existing lease (concurrent request) for {} (id = {}; email = {}; os_username = {}; ip = {}; offline = {}; time spent = {} ms)",
                    rebel.getProduct(),
                    lease.id,
                    rebelUser.getEmail(),
                    rebel.getUsername(),
                    remoteAddress,
                    isOfflineRequest,
                    stopwatch.getTime()
            );
        } else {
            log.info("Giving out a new lease for {} (id = {}; email = {}; os_username = {}; ip = {}; offline = {}; time spent = {} ms)",
                    rebel.getProduct(),
                    lease.id,
                    rebelUser.getEmail(),
                    rebel.getUsername(),
                    remoteAddress,
                    isOfflineRequest,
                    stopwatch.getTime()
            );
        }
        return ok(jsonResponse);
    }

    /**
     * Logs a warning with the absolute gap between the two leases' creation times, plus both
     * leases in full at debug level. Example: creation times of 1000 and 1250 ms give a difference
     * of 250.
     */
    private static void logConcurrentLeaseRequest(RebelClient rebel, AccessToken token, Lease lease, Lease concurrentLeaseRequestByTheSameGuy) {
        if (log.isWarnEnabled()) {
            StringBuilder msg = new StringBuilder(512);
            msg.append("Concurrent lease request by rebel.id=").append(rebel.id).append(", token.id=").append(token.id);

            long timeDiff = Math.abs(concurrentLeaseRequestByTheSameGuy.getCreatedAt().getTimeInMillis() - lease.getCreatedAt().getTimeInMillis());
            msg.append("; Lease creation time difference (abs ms)=").append(timeDiff);
            log.warn(msg.toString());
        }
        if (log.isDebugEnabled()) {
            String msg = new StringBuilder(512)
                    .append("Concurrent lease request:")
                    .append("\nthis lease:")
                    .append(lease)
                    .append("\nthe other lease: ")
                    .append(concurrentLeaseRequestByTheSameGuy)
                    .toString();
            log.debug(msg);
        }
    }


    /**
     * Tells if there are free seats in a requester's <code>token</code>.
     */
    private static boolean hasFreeSeats(RebelClient rebel, AccessToken token, SeatReservation activeSeatReservation) {

        // A disabled token refuses new leases before any seat counting or notification.
        if (!token.isActive()) {
            log.info("Refused {} lease acquire request: Disabled access for product (token disabled)! (requester ip = {}, os-username = {})",
                    token.getProduct(),
                    rebel.getIp(),
                    rebel.getUsername()
            );
            return false;
        }

        boolean hasSeatReservation = activeSeatReservation != null;
        LicenseType licenseType = token.getLicenseType();
        // Free seats across the whole license for this product, counted before the requested lease
        // is added.
        int freeSeatsCountBeforeAcquiringLease = License.getFreeSeatsCount(licenseType, token.getProduct());
        StopWatch sw = StopWatchUtil.createAndStartStopWatch();
        // Users who already hold a reservation do not trigger seat-exhaustion mails.
        if (!hasSeatReservation) {
            maybeSendSeatsExhaustedNotificationToLsAdmin(licenseType, freeSeatsCountBeforeAcquiringLease, token.getProduct());
        }
        // Logs at info only when the notification step took 40 ms or more.
        logIfTimeExceeds(40, sw, "maybeSendSeatsExhaustedNotification took {} ms");

        // The license-wide count is checked first, then the token's own unused seats with the same
        // rule.
        if (!canGetNewSeat(licenseType, hasSeatReservation, freeSeatsCountBeforeAcquiringLease)) {
            log.info("Refused {} lease acquire request: seats exhausted! (requester ip = {}, os-username = {})",
                    token.getProduct(),
                    rebel.getIp(),
                    rebel.getUsername()
            );
            addNoMoreSeatsEvent(licenseType, token.getProduct());
            return false; // no free seats in global license
        }

        // A token can have seats left globally yet none of its own, so both checks must pass.
        if (!canGetNewSeat(licenseType, hasSeatReservation, token.countUnusedSeats())) {
            log.info("Refused {} lease acquire request: seats for token {} exhausted!  (requester ip = {}, os-username = {})",
                    token.getProduct(),
                    token.getName(),
                    rebel.getIp(),
                    rebel.getUsername()
            );
            addNoMoreSeatsEvent(licenseType, token.getProduct());
            return false; // no free seat in given token
        }
        return true;
    }

    /**
     * The "soon exhausted" call always receives the free and total counts; the "all exhausted"
     * mail follows when at most one seat was free, meaning this lease takes the last one or none
     * was left.
     */
    private static void maybeSendSeatsExhaustedNotificationToLsAdmin(LicenseType licenseType, int freeSeatsCountBeforeAcquiringLease, Product product) {
        SeatsExhaustedMailService.sendSeatsExhaustedSoonNotification(product, freeSeatsCountBeforeAcquiringLease, License.getTotalSeatsCount(licenseType, product));
        if (freeSeatsCountBeforeAcquiringLease <= 1) {
            SeatsExhaustedMailService.sendAllSeatsExhaustedNotification(product);
        }
    }

    /**
     * Records NO_MORE_SEATS with the license's total seat count, but only when the previous such
     * event is older than one hour, which limits repeated entries.
     */
    private static void addNoMoreSeatsEvent(LicenseType licenseType, Product product) {
        StopWatch sw = StopWatchUtil.createAndStartStopWatch();
        EventRepository.addIfPreviousOlderThan(EventType.NO_MORE_SEATS, getCurrentUser(), License.getTotalSeatsCount(licenseType, product), DateTime.now().minusHours(1).toDate());
        logIfTimeExceeds(20, sw, "addNoMoreSeatsEvent took {} ms");
    }

    /**
     * Reserves a seat for the user
     */
    @Transactional
    public static Result reserveManagedSeat() {
        // The endpoint variant passes false; create and validateConnection pass true.
        return ok(reserveManagedSeat(false).toJson());
    }

    /**
     * Collects the request's token and client and lets SeatReservationUtil reserve the seat,
     * returning its response unchanged.
     */
    private static SimpleJsonResponse reserveManagedSeat(boolean isFirstReserveReq) {
        log.debug("Incoming request for reserve seat. should reserve? = {}", isFirstReserveReq);
        AccessToken accessToken = Authenticate.getRequestAccessToken();
        RebelClient rebelClient = Authenticate.getRequestRebelClient();
        return SeatReservationUtil.prepareAndReserveSeat(isFirstReserveReq, accessToken, rebelClient);
    }

    /**
     * @param freeSeatCount number of seats still free
     */
    private static boolean canGetNewSeat(LicenseType licenseType, boolean hasSeatReservation, int freeSeatCount) {
        boolean result;
        switch (licenseType) {
            case LS_FLOATING:
                result = freeSeatCount > 0;
                break;
            case LS_MANAGED:
                result = hasSeatReservation ? freeSeatCount >= 0 : freeSeatCount > 0;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Updates an existing JRebel lease entity.
     */
    public static Result update(Long id) {
        // Renews a known lease by id without a seat-count change, only touching updated_at and
        // optionally the offline flag.
        StopWatch stopwatch = new StopWatch();
        stopwatch.start();

        String remoteAddress = IpUtil.clientIpFromXff(request().remoteAddress());
        log.debug("Incoming request for lease update " + remoteAddress);

        RebelClient rebel = Authenticate.getRequestRebelClient();
        rebel.refresh(); // work with fresh client data

        // The lease must be active and owned by the requesting client; otherwise a lease-expired
        // response is returned with status 200.
        Lease lease = Lease.findActiveByIdAndRebel(id, rebel.id);

        if (lease == null) {
            log.info("Unable to update, lease expired (leaseId = {}; ip =  {})", id, remoteAddress);
            return ok(SimpleJsonResponse.getLeaseExpiredResponse().toJson());
        }

        // May delete the lease when active leases exceed the license total.
        if (!hasValidLicenseForLeaseUpdate(lease)) {
            return ok(SimpleJsonResponse.getSeatsExhaustedResponse().toJson());
        }

        storeLeaseIdInContext(lease);

        DynamicForm data = Form.form().bindFromRequest();

        final Date now = new Date();
        final String offline = data.get(REQUEST_PARAM_OFFLINE);
        // Boolean.valueOf gives true only for "true" in any case; any other value stores false.
        if (offline != null) {
            // Like create's renewal, this matches every non-expired lease of the client, not only
            // the given id.
            final SqlUpdate update = Ebean.createSqlUpdate("UPDATE lease SET updated_at = :updatedAt, offline = :offline WHERE expired = 0 AND rebel_id = :rebelId");
            update.setParameter("updatedAt", now);
            update.setParameter("offline", Boolean.valueOf(offline));
            update.setParameter("rebelId", rebel.id);
            update.execute();
        } else {
            final SqlUpdate update = Ebean.createSqlUpdate("UPDATE lease SET updated_at = :updatedAt WHERE expired = 0 AND rebel_id = :rebelId");
            update.setParameter("updatedAt", now);
            update.setParameter("rebelId", rebel.id);
            update.execute();
        }
        // Reloaded so the JSON reflects the values just written by SQL.
        lease.refresh();

        JsonNode jsonResponse = lease.toLeaseUpdateJson();

        stopwatch.stop(); // just a performance measurement

        log.debug("Updated a lease (lease.id = {}; ip = {}; time spent = {} ms)", id, remoteAddress, stopwatch.getTime());

        return ok(jsonResponse);
    }

    /**
     * Deletes the user's existing JRebel lease entity.
     *
     * @param id Identifies the lease to delete
     */
    public static Result delete(Long id) {
        String remoteAddress = IpUtil.clientIpFromXff(request().remoteAddress());
        log.debug("Incoming request for deleting lease (id={}) from address {}", id, remoteAddress);

        RebelClient rebel = Authenticate.getRequestRebelClient();
        rebel.refresh(); // work with fresh client data

        // storeLeaseIdInContext ignores null, so the not-found response carries no lease id.
        Lease lease = Lease.findActiveByIdAndRebel(id, rebel.id);
        storeLeaseIdInContext(lease);
        if (lease == null) {
            log.info("Unable to delete, lease expired (leaseId = {}; ip =  {})", id, remoteAddress);
            // Unlike update, a missing lease produces an error status rather than a 200 response.
            return error(NOT_FOUND, "License lease expired.", "Lease not found. It might have expired.");
        }
        Lease.deleteLease(lease);
        return ok(SimpleJsonResponse.getSuccessResponse().toJson());
    }

    /**
     * Gets the current failover URL.
     */
    public static Result getFailover() {
        log.debug("Incoming request for failover URL from " + IpUtil.clientIpFromXff(Http.Context.current().request().remoteAddress()));
        // A null or empty setting yields the not-configured response.
        String failoverUrl = Setting.getFailoverUrl();
        if (failoverUrl == null || "".equals(failoverUrl)) {
            return ok(SimpleJsonResponse.getFailoverNotConfiguredResponse().toJson());
        }
        FailoverUrlResponse response = new FailoverUrlResponse(failoverUrl);
        return ok(Json.toJson(response));
    }

    /**
     * Gets the redeploy statistics and saves it into the database.
     */
    public static Result submitStatistics() {
        // Stores redeploy statistics for the request's client and token and stamps the lease's
        // redeploy time.
        String remoteAddress = IpUtil.clientIpFromXff(request().remoteAddress());
        log.info("Incoming usage statistics from " + remoteAddress);

        RebelClient rebel = Authenticate.getRequestRebelClient();
        rebel.refresh(); // work with fresh client data
        // Without an active lease for this client and token the request is rejected with CONFLICT.
        Lease lease = Lease.findUniqueActiveByRebelClientAndAccessToken(rebel.id, Authenticate.getRequestAccessToken().id);
        if (lease == null) {
            log.info("Unable to submit statistics, lease expired (Rebel = {}; ip =  {})", rebel.toString(), remoteAddress);
            return error(CONFLICT, "License lease expired.", "No active leases.");
        }

        storeLeaseIdInContext(lease);

        final Date now = new Date();
        // Written before the parameters are parsed, so a malformed request still updates
        // redeployed_at.
        Ebean.createSqlUpdate("UPDATE lease SET redeployed_at = ? WHERE id = ?").setParameter(1, now).setParameter(2, lease.id).execute();

        DynamicForm data = Form.form().bindFromRequest();

        Statistics stats = new Statistics();
        try {
            // Long.valueOf also throws NumberFormatException when the parameter is absent, so a
            // missing count ends in BAD_REQUEST.
            stats.setRedeploys(Long.valueOf(data.get(REQUEST_PARAM_REDEPLOYS_COUNT)));
            String duration = data.get(REQUEST_PARAM_REDEPLOY_TIME);
            // A missing duration is passed as null and replaced by the default in
            // calculateDuration.
            stats.setDuration(calculateDuration(duration == null ? null : Long.valueOf(duration)));
        } catch (NumberFormatException e) {
            log.info("Unable to submit statistics, Malformed redeploys or duration (Rebel = {}; ip =  {})", rebel.toString(), remoteAddress);
            return error(BAD_REQUEST, "Statistics not updated.", "Malformed redeploys or duration.");
        }

        stats.setRebel(rebel);
        stats.setToken(Authenticate.getRequestAccessToken());
        stats.save();
        return ok(SimpleJsonResponse.getSuccessResponse().toJson());
    }


    /**
     * Validates client connection status.
     * Checks if rebel client's email == request parameter email
     *
     * @return canGetLease
     */
    public static Result validateConnection() {

        // Moves the client to a new user when the request email differs, reserves a managed seat
        // if needed, and reports whether a lease could be obtained.
        log.debug("Connection validation request from " + Http.Context.current().request().remoteAddress());

        // device info
        AccessToken token = Authenticate.getRequestAccessToken();
        RebelClient rebel = Authenticate.getRequestRebelClient();

        String requestEmail = getRequestEmail();
        // Used only for the debug log below.
        boolean userBlocked = !rebel.getRebelUser().isActive();
        log.debug("rebel user is blocked? " + userBlocked);
        final String rebelUserEmail = rebel.getRebelUser().getEmail();

        // A new RebelUser is created for the request email, and the client is moved to it after
        // the old user's reservation has been handled.
        if (requestEmail != null && !requestEmail.equals(rebelUserEmail)) {
            log.debug("different email");
            RebelUser rebelUser = new RebelUser();
            rebelUser.setEmail(requestEmail);
            rebelUser.setCreatedAt(new Date());
            rebelUser.setActive(true);
            rebelUser.save();

            // if there's only one client, then give up seat
            if (RebelUser.findClientCount(rebel.getRebelUser().getId()) <= 1) {
                log.info("Freeing up seat taken by {} as there is only one client", rebel.getRebelUser());
                SeatReservation sr = SeatReservation.findActive(rebel.getRebelUser(), token.getProduct());
                if (sr != null) {
                    sr.deactivate();
                }
            }
            rebel.setRebelUser(rebelUser);
            rebel.save();
        }

        // Looked up again because the client may now belong to the new user.
        SeatReservation activeSeatReservation = SeatReservation.findActive(rebel.getRebelUser(), token.getProduct());

        LicenseType licenseType = token.getLicenseType();
        if (LicenseType.LS_MANAGED.equals(licenseType)) {
            // A managed token needs a free seat before a reservation is attempted; any non-SUCCESS
            // reservation status is returned as is.
            if (!hasFreeSeats(rebel, token, activeSeatReservation)) {
                log.info("won't reserve a seat: no seats available");
                return ok(SimpleJsonResponse.getSeatsExhaustedResponse().toJson());
            }
            SimpleJsonResponse reserveSeatResp = reserveManagedSeat(true);
            if (!reserveSeatResp.statusCode.equals("SUCCESS")) {
                return ok(reserveSeatResp.toJson());
            }
        }

        if (shouldPreventUsingFloatingToken(rebel, activeSeatReservation, licenseType)) {
            log.info("Validate connection Failed: Rebel User Emails Dont Match: {}", rebel);
            return ok(SimpleJsonResponse.getRebelUserEmailsDontMatchResponse("").toJson());
        }

        // Unlike create, a token change here moves the existing reservation to the request's token
        // instead of refusing.
        if (isUsingAnotherToken(token, activeSeatReservation)) {
            log.info("is using another token while activating");
            Integer count = SeatReservation.updateAccessToken(activeSeatReservation, token);
            log.debug("updated {} rows", count);
        }

        boolean canGetLease = canGetLease(rebel, token);
        return ok(new ValidateConnectionDto(canGetLease).toJson());
    }

    /**
     * A managed token always yields true. Otherwise an existing lease is checked against the
     * global total, which may delete it, and a client without a lease needs a free seat as if it
     * held no reservation.
     */
    private static boolean canGetLease(RebelClient rebel, AccessToken token) {
        if (rebel == null || token == null) {
            return false;
        }
        if (token.getLicenseType() == LicenseType.LS_MANAGED) {
            return true;
        }
        Lease lease = Lease.findUniqueActiveByRebelClientAndAccessToken(rebel.getId(), token.getId());
        if (lease != null) {
            return hasValidLicenseForLeaseUpdate(lease);
        }
        return hasFreeSeats(rebel, token, null);
    }

    /**
     * Reports only a token change against the active reservation; in every other case it returns a
     * DTO with a null value.
     */
    public static Result licenseStatus() {
        log.debug("License status request from " + Http.Context.current().request().remoteAddress());
        RebelClient rc = Authenticate.getRequestRebelClient();
        if (rc != null) {
            AccessToken token = Authenticate.getRequestAccessToken();
            SeatReservation activeSeatReservation = SeatReservation.findActive(rc.getRebelUser(), token.getProduct());
            if (isUsingAnotherToken(token, activeSeatReservation)) {
                log.info("is using another token while checking license status");
                SimpleJsonResponse dto = SimpleJsonResponse.getRebelUserGroupChangedResponse(activeSeatReservation.getAccessUrl());
                return ok(dto.toJson());
            }
        } else {
            log.debug("Rebel client is not found.");
        }
        return ok(new ValidateConnectionDto(null).toJson());
    }

    /**
     * Reads the user-defined email from the context args and trims it; null when nothing was
     * stored.
     */
    private static String getRequestEmail() {
        String email = (String) Http.Context.current().args.get(Leases.HTTP_CONTEXT_PARAM_DEFINED_USER_ID);
        if (email != null) {
            return email.trim();
        }
        return null;
    }


    private static void storeLeaseIdInContext(Lease lease) {
        if (lease != null) {
            Http.Context.current().args.put(HTTP_CONTEXT_PARAM_LEASE_ID, lease.id);
        }
    }

    /**
     * Counts all active leases of the lease's license type for its product, this one included.
     * Example: a total of 10 with 11 active gives false and deletes this lease; 10 active gives
     * true.
     */
    private static boolean hasValidLicenseForLeaseUpdate(Lease lease) {
        final Product p = lease.getToken().getProduct();
        final long totalSeatsCount = License.getTotalSeatsCount(lease.getLicenseType(), p);
        final int activeSeats = Lease.getActiveLeasesCount(lease.getLicenseType(), p);
        log.debug("totalSeatsCount={}, activeSeats={}", totalSeatsCount, activeSeats);
        boolean canUpdate = activeSeats <= totalSeatsCount;
        if (!canUpdate) {
            log.info("can't update lease - totalSeatsCount={}, activeSeats={}", totalSeatsCount, activeSeats);
            Lease.deleteLease(lease);
        }
        return canUpdate;
    }

    /**
     * Only floating tokens are blocked, and only while the user holds an active reservation and is
     * not blocked.
     */
    private static boolean shouldPreventUsingFloatingToken(RebelClient rebel, SeatReservation activeSeatReservation, LicenseType licenseType) {
        if (LicenseType.LS_FLOATING.equals(licenseType)) {
            log.debug("type=LS_FLOATING, activeSeatReservation={}, blocked={}", activeSeatReservation, !rebel.getRebelUser().isActive());
            return activeSeatReservation != null && rebel.getRebelUser().isActive();
        }
        return false;
    }

    /**
     * True only when a reservation exists and its token is not equal to the request's token.
     */
    private static boolean isUsingAnotherToken(AccessToken tokenFromRequest, SeatReservation activeSeatReservation) {
        if (activeSeatReservation != null && !tokenFromRequest.equals(activeSeatReservation.getAccessToken())) {
            AccessToken accessToken = activeSeatReservation.getAccessToken();
            log.info("request token {}, current token  {}", tokenFromRequest.id, accessToken.id);
            log.info("current token {}", accessToken.id);
            return true;
        }
        return false;
    }

    /**
     * The refusal carries the stored user email, not the one from the request; without an active
     * reservation the change is let through.
     */
    private static SimpleJsonResponse checkForManagedEmailChange(RebelClient rebel, LicenseType licenseType) {
        String requestEmail = getRequestEmail();
        final String rebelUserEmail = rebel.getRebelUser().getEmail();
        boolean userBlocked = !rebel.getRebelUser().isActive();
        log.debug("rebel user is blocked={}", userBlocked);
        if (!LicenseType.LS_MANAGED.equals(licenseType)) {
            log.debug("is not managed");
            return null;
        }
        if (requestEmail != null && !requestEmail.equals(rebelUserEmail)) {
            log.info("emails don't match");
            final Product p = Authenticate.getRequestAccessToken().getProduct();
            SeatReservation activeSeatReservation = SeatReservation.findActive(rebel.getRebelUser(), p);
            log.debug("activeSeatReservation " + activeSeatReservation);
            if (activeSeatReservation == null) {
                return null;
            }
            return SimpleJsonResponse.getRebelUserEmailsDontMatchResponse(rebelUserEmail);
        }
        return null;
    }

    /**
     * Stops the watch and logs at info when the elapsed time reaches the threshold. Example: 45 ms
     * against 40 logs, 39 ms does not.
     */
    private static void logIfTimeExceeds(long threshold, StopWatch sw, String message) {
        long time = StopWatchUtil.stopAndGetTime(sw);
        if (time >= threshold) {
            log.info(message, time);
        }
    }

    /**
     * Looked up before create sets the client to CONFIRMED, so each client qualifies at most until
     * its first confirmation.
     */
    private static boolean needsSendingExtraClientRegisteredEvent(RebelClient rc) {
        return !RebelClientState.CONFIRMED.equals(rc.getState()) && RebelUser.findClientCount(rc.getRebelUser().id) > 1;
    }

    /**
     * Example: with the override enabled, a missing duration becomes the default and is then
     * replaced by the configured time; a client reporting exactly the default value is replaced
     * the same way.
     */
    public static long calculateDuration(Long durationFromRequest) {
        long duration;
        if (durationFromRequest != null) {
            duration = durationFromRequest;
        } else {
            duration = Setting.MiscSettingsDto.DEFAULT_AVERAGE_REDEPLOY_TIME;
        }
        if (Configuration.isOverrideAverageRedeployTime() && duration == Setting.MiscSettingsDto.DEFAULT_AVERAGE_REDEPLOY_TIME) {
            duration = Configuration.getAverageRedeployTime();
        }
        return duration;
    }

    /**
     * Called with the old installation's guid; when that client is its user's only client, the
     * user's seat is released. Success is returned whether or not anything was freed.
     */
    public static Result onReactivate() {
        log.debug("onReactivate request from " + Http.Context.current().request().remoteAddress());
        DynamicForm data = Form.form().bindFromRequest();
        String oldGuid = data.get(Leases.REQUEST_PARAM_OLD_INSTALLATION_GUID);
        RebelClient rebelClient = RebelClient.findByGUID(oldGuid);
        log.debug("Old guid: {}, rebel: {}", oldGuid, rebelClient);
        // A user with several clients keeps its reservation and leases.
        if (rebelClient != null && RebelUser.findClientCount(rebelClient.getRebelUser().getId()) <= 1) {
            RebelUser rebelUser = rebelClient.getRebelUser();
            Lease lease = Lease.findUniqueActiveByRebel(rebelClient.id);
            // An offline lease is kept, so a seat used offline is not released here.
            if (lease != null && lease.getOffline()) {
                log.info("Cannot free seat taken by {} as it's offline", rebelUser);
            } else {
                log.info("Freeing up seat taken by {} as there is only one client", rebelUser);
                // Deactivates the user's reservations and then the user's leases.
                SeatReservation.deactivateForUser(rebelUser);
                Lease.deactivateForUser(rebelUser);
            }
        }
        return ok(SimpleJsonResponse.getSuccessResponse().toJson());
    }
}
