package com.talnolio.ls.util;

import com.google.common.base.Function;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.Global;
import com.talnolio.ls.dto.json.SimpleJsonResponse;
import com.talnolio.ls.dto.reporting.SeatAcquiredEvent;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.AccessGroup;
import models.AccessToken;
import models.Lease;
import models.License;
import models.Product;
import models.RebelClient;
import models.RebelUser;
import models.SeatReservation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for seat reservation related work.
 *
 */
public class SeatReservationUtil {

	private static final Logger log = LoggerFactory.getLogger(SeatReservationUtil.class);

	/**
	 * When true, taking over a seat skips the one-hour check in doReserveSeat.
	 */
	private static boolean TEST_DISABLE_TIME_VALIDATION = false;

	/**
	 * @param isFirstReserveReq first reservation is a reservation done in a process, all subsequent reservations are extensions
	 * @return a status
	 */
	public static SimpleJsonResponse prepareAndReserveSeat(boolean isFirstReserveReq, AccessToken accessToken, RebelClient rebelClient) {
		// Only LS_MANAGED tokens can hold seats; any other type throws.
		if (!LicenseType.LS_MANAGED.equals(accessToken.getLicenseType())) {
			//We don't support anything else
			throw new RuntimeException("can't reserve a seat for non managed license");
		}

		RebelUser rebelUser = rebelClient.getRebelUser();
		SeatReservation activeSeatReservation = SeatReservation.findActive(rebelUser, accessToken.getProduct());

		//Get current time
		Calendar now = Calendar.getInstance();

		if (activeSeatReservation != null) {
			// Reloads the reservation so the owning client and reservedAt are current before
			// deciding.
			activeSeatReservation.refresh();

			//Different case based on which client holds the seat
			if (!rebelClient.id.equals(activeSeatReservation.getRebelClient().id)) {
				// Another client of the same user asks for a new seat. Takeover is allowed only if
				// doReserveSeat's lease and time checks pass.
				if (isFirstReserveReq) {
					//We try to get a new seat, but current seat is owned by someone else
					//Get latest lease created for client who reserved the seat
					Lease activeLease = Lease.findUniqueActiveByRebel(activeSeatReservation.getRebelClient().id);
					return doReserveSeat(accessToken, rebelClient, activeSeatReservation, activeLease, now);
				} else {
					//Same seat, different computer
					return SimpleJsonResponse.getSeatReservedResponse();
				}
			} else {
				//Same seat, same computer, just extend the reservation time
				activeSeatReservation.setUpdatedAt(new Date());
				// Extension moves only updatedAt. reservedAt stays put, so the one-hour takeover
				// rule counts from the original reservation. Surplus deactivation removes the
				// least recently updated first.
				activeSeatReservation.save();
				return SimpleJsonResponse.getSuccessResponse();
			}
		} else {
			//No active seat exists
			if (isFirstReserveReq) {
				//We are fine, we just have to reserve a seat
				return doReserveSeat(accessToken, rebelClient, activeSeatReservation, null, now);
			} else {
				//But extend req when no seat exists for it
				return SimpleJsonResponse.getSeatReservedResponse();
			}
		}
	}

	private static SimpleJsonResponse doReserveSeat(AccessToken accessToken, RebelClient rebelClient,
	                                                SeatReservation activeSeatReservation, Lease activeLease, Calendar now) {
		RebelUser rebelUser = rebelClient.getRebelUser();

		// Passes when there is no lease, the lease is online, or an offline lease is past
		// validUntil.
		if (isValidLeaseForSeatReservation(activeLease, now)) {
			//No unexpired offline lease exists, we have to check the time now
			if (activeSeatReservation != null && !TEST_DISABLE_TIME_VALIDATION) {
				//Check what time the seat was reserved at
				if ((now.getTimeInMillis() - activeSeatReservation.getReservedAt().getTime()) <= 1000 * 60 * 60) {
					//Error - less than 60 minutes from last seat reservation
					log.warn("can't reserve seat: the seat was reserved less than a hour ago for user {}", rebelUser.getEmail());
					// Within 3,600,000 ms (1000 * 60 * 60) of reservedAt, takeover is refused;
					// exactly one hour still counts as too soon.
					return SimpleJsonResponse.getSeatReservedLessThanHourAgoResponse();
				}
			}
		} else {
			//Fail - there exists some active offline lease which has not expired yet
			log.warn("can't reserve seat: client {} has offline seat active", rebelUser.getEmail());
			return SimpleJsonResponse.getSeatReservedOfflineLeaseExistsResponse();
		}

		//Success - we have to reserve the seat
		//If other seat active, then deactivate it
		if (activeSeatReservation != null) {
			// Deactivated before the new reservation is saved, so the user keeps one active
			// reservation per product.
			activeSeatReservation.deactivate();
		}

		//Create, fill out and save a new seat reservation
		SeatReservation reservation = new SeatReservation();
		reservation.setRebelClient(rebelClient);
		reservation.setAccessToken(accessToken);
		reservation.setIsActive(true);
		reservation.setReservedAt(new Date());
		// Both times start equal, so a fresh reservation has never been extended.
		reservation.setUpdatedAt(reservation.getReservedAt());
		reservation.save();
		log.info("Giving out a new SeatReservation: {}", reservation);

		//Report the acquired seat for tracking
		Global.sendTrackingMessage(new SeatAcquiredEvent(reservation));

		return SimpleJsonResponse.getSuccessResponse();
	}

	/**
	 * @param activeLease lease of the client currently holding the seat, may be null
	 * @return false if the lease is an offline lease that has not expired yet
	 */
	private static boolean isValidLeaseForSeatReservation(Lease activeLease, Calendar now) {
		return (activeLease == null || (!activeLease.getOffline() || now.after(activeLease.getValidUntil())));
	}

	public static int removeDuplicateSeatReservations() {
		int nrRemovedTotal = 0;
		List<SeatReservation> activeReservations = SeatReservation.findAllActive();
		//Index Seat reservations per user in a Guava multimap
		Multimap<RebelUser, SeatReservation> reservationsPerUser = Multimaps.index(activeReservations, GroupBy.REBELUSER);
		for (Collection<SeatReservation> reservationsOneUser : reservationsPerUser.asMap().values()) {
			// Guava's Multimaps.index throws NullPointerException on a null key. A reservation
			// without a client skips that user's group only; other users are still processed.
			try {
				//Index per reported rebelclient
				Multimap<RebelClient, SeatReservation> reservationsPerClientOneUser = Multimaps.index(reservationsOneUser, GroupBy.REBELCLIENT);
				for (Collection<SeatReservation> reservationsOneClientOneUser : reservationsPerClientOneUser.asMap().values()) {
					nrRemovedTotal += deduplicateUserEntries(reservationsOneClientOneUser);
				}
			} catch (NullPointerException e) {
				log.error(e.getMessage());
			}
		}
		if (nrRemovedTotal > 0) {
			log.info("Removing duplicate entries finished, nr removed: " + nrRemovedTotal);
		}
		return nrRemovedTotal;
	}

	private static int deduplicateUserEntries(Collection<SeatReservation> reservations) {
		int nrRemoved = 0;

		Map<Product, SeatReservation> deduplicated = new HashMap<Product, SeatReservation>();
		for (SeatReservation sr : reservations) {
			Product product = sr.getAccessToken().getProduct();
			if (deduplicated.containsKey(product)) {
				SeatReservation inMap = deduplicated.get(product);
				long srInMap = inMap.getReservedAt().getTime();
				long srOutMap = sr.getReservedAt().getTime();

				// Keeps the reservation with the latest reservedAt. On a tie, the later one
				// iterated is kept. Each loser counts once.
				if (srInMap > srOutMap) {
					sr.deactivate();
				} else {
					deduplicated.get(product).deactivate();
					deduplicated.put(product, sr);
				}
				nrRemoved++;
			} else {
				deduplicated.put(product, sr);
			}
		}
		return nrRemoved;
	}

	public static void deactivateSurplusReservations() {
		int nrDeactivated = 0;
		for (Product product : Product.values()) {
			int nrReservations = SeatReservation.getReservedSeatCount(product);
			int nrSeats = License.getTotalSeatsCount(LicenseType.LS_MANAGED, product);
			// E.g. 12 active reservations and 10 seats give 2 to deactivate; fewer reservations
			// than seats changes nothing.
			int nrToDeactivate = nrReservations - nrSeats;
			if (nrToDeactivate > 0) {
				nrDeactivated += nrToDeactivate;
				deactivateSurplusReservations(product, nrToDeactivate);
			}
		}
		if (nrDeactivated > 0) {
			log.warn(String.format("Deactivated %d surplus SeatReservations (there were more SeatReservations than licenses).", nrDeactivated));
		}
	}

	private static void deactivateSurplusReservations(Product product, int nrToDeactivate) {
		// Takes at most nrToDeactivate active reservations of this product, least recently updated
		// first.
		List<SeatReservation> reservations = SeatReservation.find.setMaxRows(nrToDeactivate)
			.where()
			.eq("t0.is_active", true)
			.eq("accessToken.product", product)
			.orderBy("t0.updated_at")
			.findList();

		for (SeatReservation sr : reservations) {
			sr.deactivate();
		}
	}

	public static void deactivateReservationsOfGroup(AccessGroup group) {
		int nrDeactivated = 0;
		List<AccessToken> tokens = group.getTokens();
		List<SeatReservation> seatReservations = SeatReservation.findAllActive();
		for (SeatReservation sr : seatReservations) {
			for (AccessToken token : tokens) {
				// Compares by id, so token objects need not be the same instances.
				if (sr.getAccessToken().id.equals(token.id)) {
					nrDeactivated++;
					sr.deactivate();
				}
			}
		}

		if (nrDeactivated > 0) {
			log.info("Deactivated {} SeatReservation{} belonging to the deleted group", nrDeactivated, nrDeactivated == 1 ? "" : "s");
		}
	}

	private static class GroupBy {
		private static final Function<SeatReservation, RebelUser> REBELUSER = new Function<SeatReservation, RebelUser>() {
			@Override
			public RebelUser apply(SeatReservation seatReservation) {
				return seatReservation.getRebelUser();
			}
		};
		private static final Function<SeatReservation, RebelClient> REBELCLIENT = new Function<SeatReservation, RebelClient>() {
			@Override
			public RebelClient apply(SeatReservation seatReservation) {
				return seatReservation.getRebelClient();
			}
		};
	}
}
