/*
 * Serves admin pages that list access groups and licensed users, and lets an admin block or
 * unblock a user. The users page turns a URL part into a UserView and reads product and groupId
 * filters from the query string. It then asks UserRepository for the rows that match. Blocking is
 * refused when the revocation limit is reached or the user holds an offline lease for any product.
 * A successful block or unblock sends a tracking message, records an event and redirects back to
 * the same view.
 */
package controllers;

import com.avaje.ebean.Ebean;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.Global;
import com.talnolio.ls.dto.RebelUserDto;
import com.talnolio.ls.dto.json.SimpleJsonResponse;
import com.talnolio.ls.dto.reporting.RebelUserRevokedEvent;
import com.talnolio.ls.dto.reporting.UserUnblocked;
import com.talnolio.ls.security.Restrict;
import com.talnolio.ls.util.UserBlockingUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.AccessGroup;
import models.EventType;
import models.Lease;
import models.License;
import models.Permission;
import models.Product;
import models.RebelUser;
import models.SeatReservation;
import models.UserUnblockResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.Form;
import play.mvc.Result;

import repositories.EventRepository;
import repositories.UserRepository;

import views.html.rebel_users.groups;
import views.html.rebel_users.users;

public class RebelUsers extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(RebelUsers.class);
    private static final UserRepository userRepository = new UserRepository();

    /**
     * Each view has a URL part plus showOffline and showActions flags, which are passed to the
     * page along with the view.
     */
    public static enum UserView {
        SEATS_ALL ("seats-all", true, true),
        SEATS_ONLINE ("seats-online", false, true),
        SEATS_OFFLINE ("seats-offline", true, false),
        FLOATING ("floating", false, true),
        MANAGED ("managed", false, true);

        public final String urlPart;
        public final boolean showOffline;
        public final boolean showActions;

        private UserView(String urlPart, boolean showOffline, boolean showActions) {
            this.urlPart = urlPart;
            this.showOffline = showOffline;
            this.showActions = showActions;
        }

        /**
         * Filled once when the enum initialises from values(). If two constants shared a urlPart,
         * the later one would replace the earlier.
         */
        private static final Map<String, UserView> map;
        static {
            map = new HashMap<>();
            for (UserView u : UserView.values()) {
                map.put(u.urlPart, u);
            }
        }

        /**
         * An unknown or null part falls back to SEATS_ALL. For example, from("seats-online") gives
         * SEATS_ONLINE, while from("seats") gives SEATS_ALL.
         */
        public static UserView from(String view) {
            if (map.containsKey(view)) {
                return map.get(view);
            } else {
                return SEATS_ALL;
            }
        }
    }

    @Restrict(Permission.VIEW_ACCESS_TOKENS)
    public static Result groups() {
        return ok(groups.render(
                Form.form(AccessGroup.class),
                AccessGroup.allActive(),
                License.isFloatingLicenseUploaded(),
                License.isManagedLicenseUploaded(),
                License.getProductsWithUploadedLicenses()
        ));
    }

    @Restrict(Permission.MANAGE_REBEL_USERS)
    public static Result users(String viewParameter) {
        UserView view = UserView.from(viewParameter);

        Product parsedProduct = Product.parse(request().getQueryString("product"));
        Long groupId = parseGroupId();
        LicenseType licenseType = parseLicenseType();

        // FLOATING and MANAGED fix the license type, overriding one decoded from a non-positive
        // groupId. They also restrict the group list to groups of that type.
        if (view == UserView.FLOATING) {
            licenseType = LicenseType.LS_FLOATING;
        } else if (view == UserView.MANAGED) {
            licenseType = LicenseType.LS_MANAGED;
        }


        List<RebelUserDto> usersList = getRebelUserDtos(view, parsedProduct,
                groupId, licenseType);

        List<AccessGroup> groups = getGroupsForView(view);
        return ok(users.render(usersList, groups, groupId, parsedProduct, licenseType, view));
    }

    private static List<RebelUserDto> getRebelUserDtos(UserView view, Product product,
                                                       Long groupId, LicenseType licenseType) {
        log.info("getUsers view:{}, product:{}, type:{}, group:{}", view, product, licenseType, groupId);

        // Every current UserView constant has a returning case, so the throw after the switch runs
        // only for a view without one. SEATS_ONLINE and SEATS_OFFLINE differ only in the offline
        // flag.
        switch (view) {
            case SEATS_ALL:
                return userRepository.populateAllSeats(groupId, product, licenseType);
            case SEATS_ONLINE:
                return userRepository.populateActiveLeases(groupId, product, false, licenseType);
            case SEATS_OFFLINE:
                return userRepository.populateActiveLeases(groupId, product, true, licenseType);
            case FLOATING:
                return userRepository.populateRebelUsers(groupId, product, licenseType);
            case MANAGED:
                return userRepository.populateRebelUsers(groupId, product, licenseType);
        }

        throw new IllegalArgumentException("Unknown view type: " + view);
    }

    private static List<AccessGroup> getGroupsForView(UserView view) {
        // filter out non-relevant access groups
        if(view == UserView.FLOATING) {
            return AccessGroup.allActiveOfType(LicenseType.LS_FLOATING);
        } else if(view == UserView.MANAGED) {
            return AccessGroup.allActiveOfType(LicenseType.LS_MANAGED);
        } else {
            return AccessGroup.allActive();
        }
    }

    /**
     * groupId carries two meanings. A positive value is a group id; zero or a negative value
     * encodes a license type code as its negation. So groupId=-2 gives LicenseType.fromCode(2) and
     * no group, while groupId=7 gives group 7 and no type.
     */
    private static LicenseType parseLicenseType() {
        Long groupId = parseLongFromRequest("groupId");
        if (groupId != null && groupId <= 0) {
            return LicenseType.fromCode(Math.abs(groupId.intValue()));
        }
        return null;
    }

    private static Long parseGroupId() {
        Long groupId = parseLongFromRequest("groupId");
        if (groupId != null && groupId > 0) {
            return groupId;
        }
        return null;
    }

    /**
     * Returns null for a missing or blank parameter. Non-numeric text makes Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    private static Long parseLongFromRequest(String name) {
        String text = request().getQueryString(name);
        Long value = null;
        if (StringUtils.isNotBlank(text)) {
            value = Long.parseLong(text);
        }
        return value;
    }

    @Restrict(Permission.MANAGE_REBEL_USERS)
    public static Result blockUser(long rebelUserId, String view) {
        // Both checks run before anything changes, first the limit and then an offline lease for
        // each Product value. Failing either leaves the user untouched and flashes an error.
        if (isRemoveLimitExceeded()) {
            flash("error", "Unable to block user - monthly revocation limit is exceeded.");
            return toUsersView(view);
        }

        for (Product p : Product.values()) {
            if (isRebelUserUsingOfflineLease(rebelUserId, p)) {
                flash("error", "Unable to block user - user is currently offline.");
                return toUsersView(view);
            }
        }

        RebelUser user = RebelUser.get(rebelUserId);

        UserBlockingUtil.block(user);

        Global.sendTrackingMessage(new RebelUserRevokedEvent(user.getEmail()));
        EventRepository.add(EventType.REBEL_USER_REMOVAL, getCurrentUser(), user);

        return toUsersView(view);
    }

    // true when the user's active reservation for this product is held on an offline lease
    private static boolean isRebelUserUsingOfflineLease(long rebelUserId, Product product) {
        RebelUser rebelUser = RebelUser.get(rebelUserId);
        SeatReservation activeSeatReservation = SeatReservation.findActive(rebelUser, product);
        Lease lease = null;
        // Without an active reservation, lease stays null. Otherwise the lease is looked up by the
        // reservation's client id, and only one flagged offline yields true.
        if (activeSeatReservation != null) {
            lease = Lease.findUniqueActiveByRebel(activeSeatReservation.getRebelClient().id);
        }
        if (lease != null) {
            if (lease.getOffline()) {
                return true;
            }
        }
        return false;
    }

    @Restrict(Permission.MANAGE_REBEL_USERS)
    public static Result unBlockUser(long rebelUserId, String view) {
        RebelUser user = RebelUser.get(rebelUserId);

        // Failure is reported through the result instead of thrown. Its description goes into the
        // flash, and no event is recorded.
        UserUnblockResult result = UserBlockingUtil.unBlock(user);
        if(result.isError()) {
            flash("error", String.format("Can't activate user: %s.", result.getDescription()));
            return toUsersView(view);
        }

        Global.sendTrackingMessage(new UserUnblocked(user.getEmail()));
        EventRepository.add(EventType.REBEL_USER_UNBLOCK, getCurrentUser(), user);

        return toUsersView(view);
    }

    private static Result toUsersView(String view) {
        return redirect(routes.RebelUsers.users(view));
    }

    /**
     * Ignores the GUID and always answers with the confirmed-client JSON.
     */
    @Deprecated
    public static Result getRebelClientState(String activationGuid) {
        return ok(SimpleJsonResponse.getRebelClientConfirmedResponse().toJson());
    }

    /**
     * Renders the dashboard by calling its action directly, so the response is the dashboard page
     * served at this URL rather than a redirect.
     */
    @Deprecated
    public static Result activateRebelClient(String rebel, String log) {
        flash("error", "The activation mechanism is deprecated, simply activate as usual.");
        return Dashboard.index();
    }

    /**
     * The limit is the largest managed seat count, rounded to an int, with a floor of 1. With 10
     * managed seats, blocking is refused once EventRepository counts 10 removals; with none, it is
     * refused once it counts 1.
     */
    private static boolean isRemoveLimitExceeded() {
        int count = EventRepository.getRebelUserRemovedCount();
        int removeLimit = Math.round(License.getMaxTotalManagedSeatsCount() * 1.0f);
        if (removeLimit <= 0) {
            removeLimit = 1;
        }
        return count >= removeLimit;
    }

    /**
     * Stamps every inactive user that has no deletion time with the current database timestamp and
     * returns the number of rows changed. Stamped rows no longer match, so a second run straight
     * after changes none.
     */
    public static int amendBlockedUsers() {
        String sql = "UPDATE rebel_user SET deleted_at = CURRENT_TIMESTAMP() " +
                "WHERE is_active = FALSE " +
                "  AND deleted_at is NULL ";
        int nrAmended = Ebean.createSqlUpdate(sql)
                .execute();

        if (nrAmended > 0) {
            log.info("Amended blocked users: " + nrAmended);
        }
        return nrAmended;
    }
}
