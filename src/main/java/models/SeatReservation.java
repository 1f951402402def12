/*
 * Links a client to the access token whose seat it holds, with an active flag and reserved and
 * updated timestamps. Static helpers list active or inactive reservations, find the active one for
 * a user and product, count reserved seats per product, and repoint a reservation to another token
 * with an SQL update. findActive tolerates duplicate active rows: it logs, marks the violation and
 * returns the earliest. deactivateForUser runs findActive for each Product constant and
 * deactivates each hit, saving immediately.
 */
package models;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;
import com.talnolio.ls.dto.reporting.DetectedUniquenessConstraintViolation;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PersistenceException;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.db.ebean.Model;

@Entity
public class SeatReservation extends KeyedEntity {

    private final static Logger log = LoggerFactory.getLogger(SeatReservation.class);

    @OneToOne
    @JoinColumn(name = "rebel_client_id", insertable = true, updatable = true)
    public RebelClient rebelClient;

    @OneToOne
    @JoinColumn(name = "access_token_id", insertable = true, updatable = true)
    public AccessToken accessToken;

    public boolean isActive;

    public Date reservedAt;

    public Date updatedAt;

    /**
     * Public, so other models can query reservations directly as well as through these helpers.
     */
    public static Model.Finder<Long, SeatReservation> find = new Model.Finder<>(Long.class, SeatReservation.class);

    public static List<SeatReservation> findAllActive() {
        return findAll(true);
    }

    public static List<SeatReservation> findAllInactive() {
        return findAll(false);
    }

    /**
     * Filters on the entity property isActive, not on a column name.
     */
    private static List<SeatReservation> findAll(boolean isActive) {
        return find.where()
            .eq("isActive", isActive)
            .findList();
    }

    public static SeatReservation findActive(RebelUser rebelUser, Product product) {
        // A null user yields null; the product is not checked here.
        if (rebelUser == null) return null;
        try {
            // "t0" is the alias of the root reservation table in the generated SQL, so the active
            // check applies to the reservation rather than to a joined table that also has an
            // is_active column.
            return find.where()
                .eq("rebelClient.rebelUser.id", rebelUser.id)
                .eq("t0.is_active", true)
                .eq("accessToken.product", product)
                .findUnique();
        } catch (PersistenceException e) {
            // More than one active reservation found: fall back to the earliest reserved one
            log.warn("WARNING! SeatReservation#findActive(rebelUser={}) did find a non-unique answer!! {}", rebelUser, e.getMessage());
            // Marks the detected duplicate on the SEAT_RESERVATION constant before falling back.
            DetectedUniquenessConstraintViolation.SEAT_RESERVATION.set();

            // Repeats the same filters ordered by reservedAt ascending, so index 0 is the
            // earliest: for reservations made at 09:00 and 10:00, the 09:00 one is returned.
            List<SeatReservation> nonUniqueReservations = find.where()
                .eq("rebelClient.rebelUser.id", rebelUser.id)
                .eq("t0.is_active", true)
                .eq("accessToken.product", product)
                .setOrderBy("reservedAt")
                .findList();

            return nonUniqueReservations.get(0);
        }
    }

    /**
     * Counts only active reservations whose user is also active, for tokens of the given product.
     */
    public static int getReservedSeatCount(Product product) {
        String sql = ""
            + "SELECT count(1) AS activeCount"
            + " FROM seat_reservation sr"
            + " JOIN rebel_client rc ON rc.id = sr.rebel_client_id"
            + " JOIN rebel_user ru ON ru.id = rc.rebel_user_id"
            + " JOIN access_token token ON sr.access_token_id = token.id"
            + " WHERE sr.is_active = true"
            + " AND ru.is_active = true"
            + " AND token.product = :prod";

        SqlRow row = Ebean.createSqlQuery(sql)
            .setParameter("prod", product)
            .findUnique();
        // count(1) always yields one row, so row is not null here.
        return row.getInteger("activeCount");
    }

    /**
     * Writes straight to the table, so the in-memory accessToken of sr is left unchanged. It
     * returns the number of rows updated, 1 when the id exists and 0 otherwise.
     */
    public static int updateAccessToken(SeatReservation sr, AccessToken token) {
        String sql = ""
            + "UPDATE seat_reservation sr"
            + "    SET access_token_id = :tokenId"
            + "  WHERE sr.id = :seatId ";

        return Ebean.createSqlUpdate(sql)
            .setParameter("tokenId", token.id)
            .setParameter("seatId", sr.id)
            .execute();
    }

    /**
     * Keeps reservedAt and stamps updatedAt with the deactivation time before saving.
     */
    public void deactivate() {
        this.setIsActive(false);
        this.setUpdatedAt(new Date());
        save();

    }

    /**
     * Makes one lookup per Product constant, so at most one reservation per product is deactivated
     * in each call, even when duplicates exist.
     */
    public static void deactivateForUser(RebelUser rebelUser) {
        for (Product p : Product.values()) {
            SeatReservation sr = findActive(rebelUser, p);
            if (sr != null) {
                log.trace("Deactivating {}", sr);
                sr.deactivate();
            }
        }
    }

    public String getAccessUrl() {
        // Navigates token then group, so accessToken must be set.
        return this.getAccessToken().getGroup().getAccessUrl();
    }

    public RebelUser getRebelUser() {
        return this.getRebelClient().getRebelUser();
    }

    @Override
    public String toString() {
        // Embeds the toString output of the related client and token.
        return new ToStringBuilder(this)
            .append("id", this.id)
            .append("rebelClient", this.getRebelClient())
            .append("accessToken", this.getAccessToken())
            .append("isActive", this.getIsActive())
            .append("reservedAt", this.getReservedAt())
            .append("updatedAt", this.getUpdatedAt())
            .toString();
    }

    public RebelClient getRebelClient() {
        return rebelClient;
    }

    public void setRebelClient(RebelClient client) {
        rebelClient = client;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken token) {
        accessToken = token;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public Date getReservedAt() {
        return reservedAt;
    }

    public void setReservedAt(Date date) {
        reservedAt = date;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date date) {
        updatedAt = date;
    }
}
