/*
 * Holds a user account keyed by email, with an active flag and creation and deletion timestamps.
 * Static lookups go through a shared Ebean finder or raw SQL. They find a user by email
 * (optionally only active ones) or by id, count all users, count one user's rebel_client rows, and
 * pick the most recently active managed client for a product. block and unblock set the active
 * flag and deletedAt together and persist at once with save, so accounts changed through them keep
 * the two fields in step.
 */
package models;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.SqlRow;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.talnolio.licensing.LicenseType;

import java.util.Date;

import javax.annotation.Nullable;
import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang3.StringUtils;

import play.db.ebean.Model;

@Entity
public class RebelUser extends KeyedEntity {

    private String email;

    /**
     * JSON exposes the flag as "isActive" while the database column is is_active.
     */
    @JsonProperty("isActive")
    @Column(name = "is_active")
    private boolean active;

    private Date createdAt;

    private Date deletedAt;

    /**
     * Shared by every static lookup here; private, so other classes query users only through these
     * methods.
     */
    private static final Model.Finder<Long, RebelUser> find = new Model.Finder<>(Long.class, RebelUser.class);

    public static RebelUser findByEmail(String email) {
        // Restricts to active users by default, so a blocked account is not returned; pass false
        // to include it.
        return findByEmail(email, true);
    }

    public static RebelUser findByEmail(String email, boolean onlyActiveUsers) {
        // A null, empty or whitespace-only email returns null without touching the database.
        if (StringUtils.isBlank(email)) return null;

        ExpressionList<RebelUser> el = find.where().eq("email", email);
        if (onlyActiveUsers) {
            // Narrows the same expression list, so both conditions apply together.
            el = el.eq("is_active", true);
        }
        // Returns null when no row matches.
        return el.findUnique();
    }

    public static RebelUser get(long rebelUserId) {
        // Returns null when no user has this id.
        return find.where().idEq(rebelUserId).findUnique();
    }

    public static int findCount() {
        return find.findRowCount();
    }

    /**
     * Counts with raw SQL instead of loading the clients; count(*) always yields exactly one row.
     */
    public static int findClientCount(Long userId) {
        String sql = "SELECT count(*) AS count FROM rebel_client WHERE rebel_user_id = :rebelUserId ";
        return Ebean.createSqlQuery(sql)
            .setParameter("rebelUserId", userId)
            .findUnique().getInteger("count");
    }

    public void unblock() {
        setActive(true);
        setDeletedAt(null);
        save();
    }

    public void block() {
        setActive(false);
        setDeletedAt(new Date());
        save();
    }

    /**
     * Retrieves the latest Managed RebelClient for the user and product
     * @return latest Managed RebelClient or null if there's none
     */
    @Nullable
    public static RebelClient getLatestManagedClient(long rebelUserId, Product product) {
        // Takes each client's last token, which must be active, and its group, which must not be
        // deleted, then keeps tokens for the product and groups of the managed license type.
        // Ordering by last_active_at descending with nulls last picks the most recently active
        // client: for clients active yesterday, today and never, today's client wins.
        String sql = ""
            + "SELECT rc.id as rebel_id"
            + "  FROM rebel_client rc"
            + "  JOIN access_token at ON at.id = rc.last_token_id AND at.is_active"
            + "  JOIN access_group ag ON ag.id = at.group_id AND ag.is_deleted = false"
            + " WHERE rc.rebel_user_id = :rebelUserId"
            + " AND at.product = :product "
            + "      AND ag.license_type = :managedType"
            + " ORDER BY rc.last_active_at DESC NULLS LAST"
            + " LIMIT 1";

        SqlRow row = Ebean.createSqlQuery(sql)
            .setParameter("rebelUserId", rebelUserId)
            .setParameter("product", product.name())
            .setParameter("managedType", LicenseType.LS_MANAGED.getCode())
            .findUnique();

        // The query reads only the id; the full client entity comes from a second lookup by that
        // id.
        return row == null ? null : RebelClient.find.byId(row.getLong("rebel_id"));
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", this.getId())
            .append("email", email)
            .append("isActive", active)
            .append("createdAt", createdAt)
            .append("deletedAt", deletedAt)
            .toString();
    }
}
