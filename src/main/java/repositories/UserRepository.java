/*
 * Loads license users and their leases through native SQL run by Ebean, reading from one of three
 * sources: live leases, active seat reservations, or all user clients. Each public method picks
 * the rows, and getRebelUserDtos folds them into one DTO per user id. Every query sorts rows by
 * last activity, newest first, so each user's first row is their most recent one. User-level
 * fields are read from that first row, and leases are reduced to one per product and license type.
 * populateAllSeats merges two row lists and sorts them again so that ordering still holds.
 */
package repositories;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.dto.RebelUserDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.validation.constraints.NotNull;

import models.Product;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class UserRepository {

    /**
     * For any license type other than managed, the result adds floating leases to seat
     * reservations; a user found in both sources still yields a single DTO.
     */
    public List<RebelUserDto> populateAllSeats(Long accessGroupFilter, Product productFilter, LicenseType licenseType) {
        List<SqlRow> rows = new ArrayList<>();
        if (licenseType != LicenseType.LS_MANAGED){ // lease rows are skipped for managed licenses
            // Passing null for the offline filter keeps both online and offline leases.
            rows.addAll(getRowsFromLeaseTable(accessGroupFilter, productFilter, null, LicenseType.LS_FLOATING));
        }
        rows.addAll(getRowsFromSeatReservationTable(accessGroupFilter, productFilter, licenseType));
        // Newest activity first across both tables, as getRebelUserDtos expects.
        Collections.sort(rows, new Comparator<SqlRow>() {
            @Override
            public int compare(SqlRow row1, SqlRow row2) {
                // Arguments are swapped to sort in descending order; ObjectUtils.compare treats
                // null as the smallest value, so rows without a timestamp end up last.
                return ObjectUtils.compare(row2.getTimestamp("last_active_at"), row1.getTimestamp("last_active_at"));
            }
        });
        return getRebelUserDtos(rows);
    }

    /**
     * Reads only live leases; a null filter, or a null license type, leaves that condition out.
     */
    public List<RebelUserDto> populateActiveLeases(Long accessGroupFilter, Product productFilter, Boolean isOfflineFilter, LicenseType licenseType) {
        final List<SqlRow> rows = getRowsFromLeaseTable(accessGroupFilter, productFilter, isOfflineFilter, licenseType);
        return getRebelUserDtos(rows);
    }

    /**
     * Returns every user client, including clients that never used a token or access group.
     */
    public List<RebelUserDto> populateRebelUsers(Long accessGroupFilter, Product productFilter, LicenseType licenseType) {
        final List<SqlRow> rows = getRowsFromUsersTable(accessGroupFilter, productFilter, licenseType);
        return getRebelUserDtos(rows);
    }


    private List<SqlRow> getRowsFromLeaseTable(Long accessGroupFilter, Product productFilter, Boolean isOfflineFilter, LicenseType licenseType) {   
        // Expired leases are always excluded, and each non-null filter appends one AND clause; for
        // example, product and group filters add "rc.product = :product" and "ag.id = :group".
        String sqlQuery  = "SELECT ru.email, ru.id AS user_id, ru.is_active AS is_not_blocked, ru.last_stats AS last_stats, rc.username AS client_name,        rc.ip, COALESCE(rc.last_active_at, ru.created_at) AS last_active_at,        ag.name AS group_name, rc.product, l.license_type,        l.valid_until, l.offline, l.expired   FROM lease l   JOIN rebel_client rc ON l.rebel_id = rc.id   JOIN rebel_user ru ON rc.rebel_user_id = ru.id   JOIN access_token at ON l.token_id = at.id   JOIN access_group ag ON at.group_id = ag.id  WHERE 1 = 1   AND l.expired = false "
                + (isOfflineFilter == null ? "" : "  AND l.offline = :isOffline ")
                + (productFilter == null ? "" : "  AND rc.product = :product ")
                + (accessGroupFilter == null ? "" : "  AND ag.id = :group ")
                + (licenseType == null ? "" : "  AND ag.license_type = :licenseType ")
                + " ORDER BY COALESCE(rc.last_active_at, ru.created_at) DESC ";
        // The license type is bound by its numeric code, which is the form in which the group
        // table stores it.
        return Ebean.createSqlQuery(sqlQuery).setParameter("isOffline", isOfflineFilter).setParameter("product", productFilter).setParameter("group", accessGroupFilter).setParameter("licenseType", licenseType == null ? null : licenseType.getCode()).findList();
    }

    private static List<SqlRow> getRowsFromSeatReservationTable(Long accessGroupFilter, Product productFilter, LicenseType licenseType)
    {
        String sqlQuery =
                "SELECT ru.email, ru.id AS user_id, ru.is_active AS is_not_blocked, ru.last_stats AS last_stats, rc.username AS client_name,        rc.ip, COALESCE(rc.last_active_at, ru.created_at) AS last_active_at,        ag.name AS group_name, rc.product, ag.license_type,        l.valid_until, coalesce(l.offline, false) AS offline, coalesce(l.expired, true) AS expired   FROM seat_reservation SR   JOIN rebel_client RC ON SR.REBEL_CLIENT_ID = RC.ID   JOIN rebel_user RU ON RC.REBEL_USER_ID = RU.ID   JOIN access_token at ON SR.ACCESS_TOKEN_ID = AT.ID   JOIN access_group ag ON AT.GROUP_ID = AG.ID   LEFT JOIN lease l ON l.rebel_id = rc.id AND l.expired = false  WHERE 1 = 1   AND SR.IS_ACTIVE = true "
                        + (productFilter == null ? "" : "  AND RC.PRODUCT = :product ")
                        + (accessGroupFilter == null ? "" : "  AND AG.ID = :group ")
                        + (licenseType == null ? "" : "  AND AG.LICENSE_TYPE = :licenseType ")
                        + "ORDER BY COALESCE(rc.last_active_at, ru.created_at) DESC ";
        return Ebean.createSqlQuery(sqlQuery).setParameter("product", productFilter).setParameter("group", accessGroupFilter).setParameter("licenseType", licenseType == null ? null : licenseType.getCode()).findList();
    }


    private static List<SqlRow> getRowsFromUsersTable(Long accessGroupFilter, Product productFilter, LicenseType licenseType)
    {   // clients without a token or access group are matched as group 0 and license type 0
        String sqlQuery  =
            "SELECT ru.email, ru.id AS user_id, ru.is_active AS is_not_blocked, RU.LAST_STATS as LAST_STATS, rc.username AS client_name,        rc.ip, COALESCE(rc.last_active_at, ru.created_at) AS last_active_at,        ag.name AS group_name, rc.product, COALESCE(ag.license_type, 0) AS license_type,        l.valid_until, coalesce(l.offline, false) AS offline, coalesce(l.expired, true) AS expired   FROM rebel_user ru   JOIN rebel_client rc ON rc.rebel_user_id = ru.id   LEFT JOIN access_token at ON at.id = rc.last_token_id   LEFT JOIN access_group ag ON ag.id = at.group_id   LEFT JOIN lease l ON l.rebel_id = rc.id AND l.expired = false  WHERE 1 = 1 "
                   + (productFilter == null ? "" : "  AND rc.product = :product ")
                   + (accessGroupFilter == null ? "" : "  AND COALESCE(ag.id, 0) = :group ")
                   + (licenseType == null ? "" : "  AND COALESCE(ag.license_type, 0) = :licenseType ")
                   + "ORDER BY COALESCE(rc.last_active_at, ru.created_at) DESC";
        return Ebean.createSqlQuery(sqlQuery).setParameter("product", productFilter).setParameter("group", accessGroupFilter).setParameter("licenseType", licenseType == null ? null : licenseType.getCode()).findList();
    }


    private static List<RebelUserDto> getRebelUserDtos(List<SqlRow> rows) {
        // LinkedHashMultimap keeps both first-seen user order and per-user row order, so the DTO
        // list follows the sorted row order.
        final Multimap<Long, SqlRow> grouped = LinkedHashMultimap.create();
        for (final SqlRow row : rows){
            grouped.put(row.getLong("user_id"), row);
        }

        final List<RebelUserDto> result = new ArrayList<>();
        for (final Long userId : grouped.keySet()) {
            final Collection<SqlRow> rowsForUser = grouped.get(userId);

            final RebelUserDto dto = new RebelUserDto();
            dto.setId(userId);
            // Given newest-first input, the e-mail, IP, blocked flag and time saved all come from
            // the user's most recently active client.
            final SqlRow firstRow = rowsForUser.iterator().next();
            dto.setEmail(firstRow.getString("email"));
            dto.setIp(firstRow.getString("ip"));
            // The SQL column reports "not blocked", so it is negated here.
            dto.setIsBlocked(!firstRow.getBoolean("is_not_blocked"));
            dto.setTimeSaved(firstRow.getLong("last_stats"));


            // One lease per product and license type; a later row of the same pair replaces the
            // earlier one. Leases come out in Product order, then LicenseType order.
            final Map<LeaseKey, RebelUserDto.LeaseInfo> leases = new TreeMap<>();
            for (final SqlRow row : rowsForUser) {
                final String name = row.getString("client_name");
                // The name of the most recently active named client is kept.
                if (dto.getName() == null && StringUtils.isNotBlank(name)){
                    dto.setName(name);
                }

                final RebelUserDto.LeaseInfo lease = new RebelUserDto.LeaseInfo();
                lease.setGroup(row.getString("group_name"));
                lease.setProduct(parseProduct(row.getString("product")));
                // Rows from the users query with no access group carry code 0, as set by the
                // COALESCE in that query.
                lease.setLicenseType(LicenseType.fromCode(row.getInteger("license_type")));
                lease.setExpireTime(row.getDate("valid_until"));
                lease.setIsOffline(row.getBoolean("offline"));
                lease.setIsExpired(row.getBoolean("expired"));
                lease.setLastActiveAt(row.getTimestamp("last_active_at"));
                // Since rows run newest first, two rows for the same product and license type
                // leave the older row's lease in the map; for example, rows from 10:00 and 09:00
                // keep the 09:00 lease.
                leases.put(new LeaseKey(lease.getProduct(), lease.getLicenseType()), lease);
            }
            // Leases are added after the loop, so they come out in the TreeMap's key order rather
            // than in row order.
            dto.leases.addAll(leases.values());
            result.add(dto);
        }
        return result;
    }



    @NotNull
    private static Product parseProduct(final String productName){
        // A product name that parse does not recognise, or a missing one, falls back to the
        // default constant so LeaseKey always gets a product.
        final Product parsed = Product.parse(productName);
        return parsed != null ? parsed : Product.JRebel; // unknown or missing product defaults to JRebel
    }


    /**
     * Map key that pairs a product with a license type; its ordering decides the order of each
     * DTO's leases and its equality decides which leases replace each other.
     */
    private static class LeaseKey implements Comparable<LeaseKey> {
        public final Product product;
        public final LicenseType type;

        private LeaseKey(final @NotNull Product product, final @NotNull LicenseType type) {
            this.product = product;
            this.type = type;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o){
                return true;
            }
            if (o == null || getClass() != o.getClass()){
                return false;
            }
            final LeaseKey leaseKey = (LeaseKey)o;
            // Both fields are compared by reference.
            return product == leaseKey.product && type == leaseKey.type;
        }

        @Override
        public int hashCode() {
            // Multiplying the type hash by 31 keeps swapped product and type hashes from adding up
            // to the same value.
            return product.hashCode() + 31 * type.hashCode();
        }

        @Override
        public int compareTo(@NotNull final LeaseKey o) {
            final int byProduct = product.compareTo(o.product);
            // Ties on product fall back to license type, with a null type sorting before any
            // non-null type.
            return byProduct != 0 ? byProduct : ObjectUtils.compare(type, o.type);
        }
    }
}
