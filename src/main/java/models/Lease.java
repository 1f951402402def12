package models;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talnolio.licensing.LicenseType;
import com.talnolio.ls.dto.json.JsonLicenseType;
import com.talnolio.ls.util.CalendarUtil;

import java.util.Calendar;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.apache.commons.lang.builder.ToStringBuilder;

import play.db.ebean.Model;
import play.libs.Json;

/**
 * A seat lent to a client (RebelClient) through an access token. It is active until it expires
 * (expired = true); ended leases stay as rows. An online lease is valid for
 * ONLINE_VALIDITY_MINUTES from its last preparation, an offline lease for the days asked.
 */
@Entity
public class Lease extends KeyedEntity {

    public static final int ONLINE_VALIDITY_MINUTES = 60;

    @ManyToOne
    private RebelClient rebel;

    @ManyToOne
    private AccessToken token;

    /**
     * The LicenseType code, as on the token's group.
     */
    private Integer licenseType;

    private boolean offline;

    private boolean expired;

    private Calendar validFrom;

    private Calendar validUntil;

    private Calendar createdAt = Calendar.getInstance();

    private Calendar updatedAt;

    /**
     * Client time minus server time, in milliseconds.
     */
    private long timeDifference;

    private static final Model.Finder<Long, Lease> find = new Model.Finder<>(Long.class, Lease.class);

    /**
     * Every lease, ended ones included, or only the active ones.
     */
    public static List<Lease> findAll(boolean activeOnly) {
        return (activeOnly ? find.where().eq("expired", false) : find.where()).orderBy("id").findList();
    }

    public static Lease findById(Long id) {
        return find.byId(id);
    }

    public static List<Lease> findAllActiveByRebel(Long rebelClientId) {
        return find.where().eq("rebel.id", rebelClientId).eq("expired", false).orderBy("id").findList();
    }

    /**
     * The newest active lease of the client for the token, or null; duplicates are tolerated.
     */
    public static Lease findUniqueActiveByRebelClientAndAccessToken(Long rebelClientId, Long tokenId) {
        return newest(find.where().eq("rebel.id", rebelClientId).eq("token.id", tokenId).eq("expired", false)
            .orderBy("id desc").setMaxRows(1).findList());
    }

    /**
     * The newest active lease of the client, or null; duplicates are tolerated.
     */
    public static Lease findUniqueActiveByRebel(Long rebelClientId) {
        return newest(find.where().eq("rebel.id", rebelClientId).eq("expired", false)
            .orderBy("id desc").setMaxRows(1).findList());
    }

    private static Lease newest(List<Lease> leases) {
        return leases.isEmpty() ? null : leases.get(0);
    }

    /**
     * The lease when it is active and held by that client, else null.
     */
    public static Lease findActiveByIdAndRebel(Long leaseId, Long rebelClientId) {
        return find.where().idEq(leaseId).eq("rebel.id", rebelClientId).eq("expired", false).findUnique();
    }

    /**
     * Ends the lease; the row stays, flagged expired.
     */
    public static void deleteLease(Lease lease) {
        lease.expire();
    }

    private void expire() {
        expired = true;
        updatedAt = Calendar.getInstance();
        save();
    }

    /**
     * Active leases of the type whose token is for the product.
     */
    public static int getActiveLeasesCount(LicenseType licenseType, Product product) {
        return find.where().eq("expired", false).eq("licenseType", licenseType.getCode())
            .eq("token.product", product).findRowCount();
    }

    public static int getActiveLeasesCountForToken(Long tokenId) {
        return find.where().eq("expired", false).eq("token.id", tokenId).findRowCount();
    }

    /**
     * The JRebel floating seats in use (shown beside the JRebel floating seat total).
     */
    public static int getActiveFloatingLeasesCount() {
        return getActiveLeasesCount(LicenseType.LS_FLOATING, Product.JRebel);
    }

    /**
     * Ends every active lease of the user's clients.
     */
    public static void deactivateForUser(RebelUser user) {
        Ebean.createSqlUpdate("UPDATE lease SET expired = true, updated_at = :now"
            + " WHERE expired = false AND rebel_id IN (SELECT id FROM rebel_client WHERE rebel_user_id = :userId)")
            .setParameter("now", Calendar.getInstance().getTime())
            .setParameter("userId", user.getId())
            .execute();
    }

    public void prepareOfflineLease(int offlineDays) {
        offline = true;
        validFrom = Calendar.getInstance();
        validUntil = CalendarUtil.getNowPlusDays(offlineDays);
    }

    public void prepareOnlineLease() {
        offline = false;
        validFrom = Calendar.getInstance();
        validUntil = CalendarUtil.getNowPlusTimeInterval(Calendar.MINUTE, ONLINE_VALIDITY_MINUTES);
    }

    /**
     * The reply to the client's create request; the client's randomness is sent back.
     */
    public JsonNode toLeaseCreateJson(String clientRandomness) {
        return toLeaseUpdateJson().put("clientRandomness", clientRandomness);
    }

    public ObjectNode toLeaseUpdateJson() {
        ObjectNode json = Json.newObject();
        json.put("statusCode", "SUCCESS");
        json.put("id", id);
        json.put("licenseType", JsonLicenseType.fromType(getLicenseType()).name());
        json.put("offline", offline);
        json.put("validFrom", validFrom == null ? null : validFrom.getTimeInMillis());
        json.put("validUntil", validUntil == null ? null : validUntil.getTimeInMillis());
        json.put("serverTime", System.currentTimeMillis());
        return json;
    }

    public RebelClient getRebel() {
        return rebel;
    }

    public void setRebel(RebelClient rebel) {
        this.rebel = rebel;
    }

    public AccessToken getToken() {
        return token;
    }

    public void setToken(AccessToken token) {
        this.token = token;
    }

    public LicenseType getLicenseType() {
        return LicenseType.fromCode(licenseType);
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public boolean getOffline() {
        return offline;
    }

    public boolean getExpired() {
        return expired;
    }

    public Calendar getValidFrom() {
        return validFrom;
    }

    public Calendar getValidUntil() {
        return validUntil;
    }

    public Calendar getCreatedAt() {
        return createdAt;
    }

    public Calendar getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Calendar updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", id)
            .append("licenseType", licenseType)
            .append("offline", offline)
            .append("expired", expired)
            .append("validFrom", CalendarUtil.toDate(validFrom))
            .append("validUntil", CalendarUtil.toDate(validUntil))
            .append("updatedAt", CalendarUtil.toDate(updatedAt))
            .toString();
    }
}
