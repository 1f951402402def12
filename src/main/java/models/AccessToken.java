/*
 * Maps a licence access token to its database row, keeping its name, licence type, auth token and
 * deletion and total flags in an AccessGroup it delegates to, while holding its own seat limit,
 * active flag, creation time and product. Static queries start from getFind, which hides tokens
 * whose group is deleted. Seat counting picks between lease rows and seat reservations by the
 * group's licence type. One total token per product is found or created on demand, and chart
 * listings put it first.
 */
package models;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.SqlRow;
import com.talnolio.licensing.LicenseType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.data.validation.Constraints;
import play.db.ebean.Model;

@Entity
public class AccessToken extends KeyedEntity {

    private static final Logger log = LoggerFactory.getLogger(AccessToken.class);
    private static final String DEFAULT_TOTAL_TOKEN_NAME = "__total";

    /**
     * Play validation limits this to 1..999999; null or any value up to zero means no seat limit,
     * per hasMaxUsersRestriction.
     */
    @Column
    @Constraints.Min(1L)
    @Constraints.Max(999999L)
    public Integer maxUsers;

    @Column(name = "is_active")
    private boolean active;

    /**
     * Left out of inserts, so the database fills in the creation time and the field is only read
     * back.
     */
    @Column(insertable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    /**
     * Product (JRebel or XRebel) this access token is for.
     */
    @Enumerated(EnumType.STRING)
    public Product product;


    /**
     * With cascade ALL, saving the token also persists a new or changed group, which lets
     * getOrCreateTotalToken save only the token.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private AccessGroup group = new AccessGroup();

    private static Model.Finder<Long, AccessToken> find = new Model.Finder(Long.class, AccessToken.class);

    /**
     * Sets up the owned group before it is saved: name, licence code and a freshly generated auth
     * token, and marks the token active.
     */
    public AccessToken(String name, LicenseType type, Product product) {
        group.setName(name);
        group.setLicenseType(type.getCode());
        this.product = product;
        group.generateAuthToken();
        active = true;
    }

    /**
     * Keeps the default fresh group and leaves the token inactive; getOrCreateTotalToken builds on
     * it and replaces the group.
     */
    public AccessToken() {
    }

    public Integer getMaxUsers() {
        return maxUsers;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The settings popup posts the checkbox as tokens[i].isActive.
     */
    public void setIsActive(boolean active) {
        this.active = active;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Product getProduct() {
        return product;
    }

    public AccessGroup getGroup() {
        return group;
    }

    public String getNameForCharts() {
        return this.group.getNameForCharts();
    }

    public String getName() {
        return this.group.getName();
    }

    public LicenseType getType() {
        return LicenseType.fromCode(this.group.getLicenseType());
    }

    public boolean hasMaxUsersRestriction() {
        return maxUsers != null && maxUsers > 0;
    }

    public String getAccessUrl() {
        return this.group.getAccessUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AccessToken that = (AccessToken) o;

        return this.group.getAuthToken().equals(that.group.getAuthToken());
    }

    @Override
    public int hashCode() {
        // Mixes in the auth token hash only when one is present, so tokens equal by auth token
        // also share a hash.
        if (this.group != null && this.group.getAuthToken() != null) {
            return super.hashCode() + this.group.getAuthToken().hashCode();
        }
        return super.hashCode();
    }

    /**
     * With no limit the result is 1. Floating tokens subtract open leases and others subtract
     * active reservations; for example maxUsers 10 with 3 open leases gives 7, and it goes below
     * zero if usage exceeds the limit.
     */
    public int countUnusedSeats() {
        if (!hasMaxUsersRestriction()) {
            return 1;
        } else {
            if (LicenseType.LS_FLOATING.getCode().equals(group.getLicenseType())) {
                return maxUsers - findActiveFloatingUsersCount(id);
            } else
                return maxUsers - findActiveManagedUsersCount(id);
        }
    }

    public LicenseType getLicenseType(){
        return LicenseType.fromCode(this.group.getLicenseType());
    }

    public static ExpressionList<AccessToken> getFind() {
        // Base query for most lookups here; tokens in a deleted group are filtered out.
        return find.where().eq("group.isDeleted", false);
    }

    public static List<AccessToken> all(LicenseType licenseType) {
        // t1 is the joined group table holding the licence type, and t0 the token table, so
        // results come newest first.
        return getFind().where().eq("t1.license_type", licenseType.getCode()).order("t0.created_at desc").findList();
    }

    @Nullable
    public static AccessToken findById(Long id) {
        // byId ignores the deleted filter of getFind, so the group flag is checked here and a
        // deleted token reads as absent.
        AccessToken token = find.byId(id);

        if (token != null && token.group.getIsDeleted()) {
            return null;
        }

        return  token;
    }

    public static AccessToken findByToken(String token, Product product) {
        return getFind().where().eq("group.authToken", token).eq("product", product).findUnique();
    }

    public static Integer findActiveManagedUsersCount(Long tokenId) {
        // counts active seat reservations of active users for the token
        String sql = "SELECT count(1) as activeCount FROM access_token at JOIN seat_reservation sr ON sr.access_token_id = at.id " +
                "JOIN rebel_client rc ON rc.id = sr.rebel_client_id JOIN rebel_user ru ON ru.id = rc.rebel_user_id " +
                "WHERE sr.is_active = true AND ru.is_active = true AND at.id = :tokenId ";

        // Counts only rows where both the reservation and its user are active; an unknown id
        // yields a count of zero.
        SqlRow row = Ebean.createSqlQuery(sql)
                .setParameter("tokenId", tokenId)
                .findUnique();

        return row.getInteger("activeCount");
    }

    /**
     * Counts leases that are not expired and are of the floating licence type for this token id.
     */
    public static Integer findActiveFloatingUsersCount(Long tokenId) {
        String sql = "SELECT COUNT(*) AS activeCount FROM lease WHERE token_id = :token_id AND expired = 0 AND license_type = :license_type";
        SqlRow row = Ebean.createSqlQuery(sql).setParameter("token_id", tokenId)
                .setParameter("license_type", LicenseType.LS_FLOATING.getCode()).findUnique();

        // a missing count is treated as zero
        Integer result = row.getInteger("activeCount");

        return (result == null) ? 0 : result;
    }

    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                .append("id", id)
                .append("maxUsers", maxUsers)
                .append("active", active)
                .append("product", product)
                .toString();
    }

    /**
     * Returns the total token of the given product, creating it (and its group, if missing) when none exists.
     */
    @NotNull
    public static AccessToken getOrCreateTotalToken(Product product) {
        //Let's check if we have a token, we basically don't care about the group behind it
        AccessToken existingTotalToken = getFind().where().eq("t1.is_total_token", true).eq("product", product).findUnique();

        if (existingTotalToken != null) {
            return existingTotalToken;
        } else {
            // An existing total group is reused, so several products' total tokens can share one
            // group.
            AccessGroup totalTokenGroup = AccessGroup.findTotalTokenGroup();

            //Group needs to exist for a Total access token, so let's make one.
            if (totalTokenGroup == null) {
                AccessGroup newTokenGroup = new AccessGroup();
                newTokenGroup.setName(getFreeTotalTokenName());
                newTokenGroup.setIsTotalToken(true);

                //setting non-null auth token
                newTokenGroup.setAuthToken(".");

                // The new group gets the floating licence type, so countUnusedSeats counts leases
                // for a total token when it has a limit.
                newTokenGroup.setLicenseType(LicenseType.LS_FLOATING.getCode());

                log.info("Creating a total AccessGroup with name " + newTokenGroup.getName());

                totalTokenGroup = newTokenGroup;
            }

            //So group exists for sure, creating token
            log.info("Creating a total AccessToken in group " + totalTokenGroup.getName());

            AccessToken newAccessToken = new AccessToken();
            newAccessToken.setGroup(totalTokenGroup);
            // Created inactive and with no seat limit.
            newAccessToken.setActive(false);
            newAccessToken.setProduct(product);
            newAccessToken.save();
            return newAccessToken;
        }
    }

    /**
     * Tries the default name, then appends a running number; for example if "__total" and
     * "__total$0" are taken, it returns "__total$1".
     */
    private static String getFreeTotalTokenName() {
        String nameForTotalToken = DEFAULT_TOTAL_TOKEN_NAME;
        int i = 0;
        while(!isTokenNameFree(nameForTotalToken)){
            nameForTotalToken = DEFAULT_TOTAL_TOKEN_NAME + "$" + i++;
        }
        return nameForTotalToken;
    }

    public static AccessToken getTotalToken(Product product) {
        return getOrCreateTotalToken(product);
    }

    /**
     * Looks the token up only to learn its product; returns null for an unknown id or a deleted
     * group, otherwise the product's total token.
     */
    public static AccessToken findTotalToken(Long tokenId) {
        AccessToken token = AccessToken.findById(tokenId);
        return token == null ? null : getTotalToken(token.product);
    }

    /**
     * Puts the product's total token first, creating and saving it if needed, then adds every
     * other visible token of that product.
     */
    public static List<AccessToken> getAccessTokenListForCharts(Product product) {
        List<AccessToken> allTokens = AccessToken.getFind().where().eq("product", product).findList();
        List<AccessToken> preparedList = new ArrayList<>();
        preparedList.add(getTotalToken(product));
        for (AccessToken accessToken : allTokens) {
            if (!accessToken.group.getIsTotalToken()){
                preparedList.add(accessToken);
            }
        }
        return preparedList;
    }

    public static int getActiveAccessTokensCount(LicenseType licenseType) {
        return getFind().where().eq("active", true).eq("license_type", licenseType.getCode()).findRowCount();
    }

    public static int getTotalCount() {
        // Uses find directly, so this counts tokens of deleted groups too, leaving only total
        // tokens out.
        return AccessToken.find.where().eq("group.isTotalToken", false).findRowCount();
    }

    /**
     * Deactivates active tokens whose group is deleted, logging how many were changed.
     */
    public static void fixModel() {
        // Queries find, not getFind, because getFind would hide exactly the deleted-group tokens
        // this pass must reach.
        List<AccessToken> deletedActiveTokens = AccessToken.find.where().eq("group.isDeleted", true).eq("active", true).findList();

        for (AccessToken deletedActiveToken : deletedActiveTokens) {
            deletedActiveToken.setActive(false);
            deletedActiveToken.save();
        }

        if(deletedActiveTokens.size() > 0){
            log.info("Corrected nr of models: " + deletedActiveTokens.size());
        }

    }

    private static boolean isTokenNameFree(String nameToCheck){
       // Counts only rows visible through getFind, so a name used only under deleted groups counts
       // as free.
       int count = getFind().where().eq("name", nameToCheck).findRowCount();
       return  count == 0;
    }

    /*Setters*/

    public void setMaxUsers(Integer maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setGroup(AccessGroup group) {
        this.group = group;
    }
}
