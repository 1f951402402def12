package com.talnolio.ls.util;

import com.avaje.ebean.annotation.Transactional;
import com.talnolio.licensing.LicenseType;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import models.AccessToken;
import models.Lease;
import models.License;
import models.Product;
import models.RebelClient;
import models.RebelUser;
import models.SeatReservation;
import models.UserUnblockResult;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBlockingUtil {

	private static final Logger log = LoggerFactory.getLogger(UserBlockingUtil.class);

	/**
	 * Blocking and deactivating the user's reservations and leases commit or roll back together.
	 */
	@Transactional
	public static void block(RebelUser user) {
		user.block();
		SeatReservation.deactivateForUser(user);
		Lease.deactivateForUser(user);
	}

	@Transactional
	@NotNull
	public static UserUnblockResult unBlock(RebelUser user) {
		UserUnblockResult result = validateUnblockForUser(user);
		if (result.isError()) {
			return result;
		}
		user.unblock();
		return result;
	}

	@NotNull
	private static UserUnblockResult validateUnblockForUser(RebelUser user) {
		List<Pair<RebelClient, UserUnblockResult>> results = new ArrayList<Pair<RebelClient, UserUnblockResult>>();
		// Only the latest managed client per product is checked.
		for (Product p : Product.values()) {
			RebelClient client = RebelUser.getLatestManagedClient(user.getId(), p);
			if (client != null) {
				results.add(Pair.of(client, validateLatestClient(client)));
			}
		}
		log.info("Unblock results: {}", results);
		return findAnySuccessResult(results);
	}

	/**
	 * Either:
	 * 1. If called with an empty list, that means user has no managed clients and OK can be returned.
	 * 2. Go through and search for any success result - i.e. any result that is not an error
	 * 3. If no success can be found, return the first error.
	 *
	 * @param clients list of latest managed clients for the user
	 * @return the first successful result found, if any, otherwise first error.
	 */
	private static UserUnblockResult findAnySuccessResult(List<Pair<RebelClient, UserUnblockResult>> clients) {
		if (clients.isEmpty()) {
			return UserUnblockResult.OK;
		}
		for (Pair<RebelClient, UserUnblockResult> pair : clients) {
			UserUnblockResult result = pair.getRight();
			if (!result.isError()) {
				return result;
			}
		}
		// Every result is an error, so the first product's error is reported.
		return clients.get(0).getRight();
	}

	@NotNull
	private static UserUnblockResult validateLatestClient(RebelClient client) {
		AccessToken token = AccessToken.findById(client.getLastTokenId());
		LicenseType licenseType = token.getLicenseType();
		// License seats are checked before token seats, so NO_SEAT_LICENSE wins when both are
		// exhausted.
		if (License.getFreeSeatsCount(licenseType, token.getProduct()) <= 0) {
			return UserUnblockResult.NO_SEAT_LICENSE;
		}
		if (token.countUnusedSeats() <= 0) {
			return UserUnblockResult.NO_SEAT_TOKEN;
		}
		// OK is returned whatever response the reservation gives.
		SeatReservationUtil.prepareAndReserveSeat(true, token, client);
		return UserUnblockResult.OK;
	}
}
