package models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.talnolio.licensing.LicenseType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.validation.Valid;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang3.StringUtils;

import play.data.validation.Constraints;
import play.db.ebean.Model;
import play.mvc.Http;

/**
 * A group of access tokens, one per product: it holds their name, license type, auth token (the
 * path of the URL the clients use), IP range and the deleted and total-token flags. Deleting a
 * group only flags it.
 */
@Entity
public class AccessGroup extends KeyedEntity {

    @Constraints.Required
    public String name;

    /**
     * The LicenseType code.
     */
    private Integer licenseType;

    private String authToken;

    private boolean isDeleted;

    private boolean isTotalToken;

    /**
     * A CIDR range such as 192.168.1.1/18; blank means no restriction.
     */
    public String subnetMask;

    private Date createdAt = new Date();

    /**
     * The tokens are serialised without their group, which would lead back here.
     */
    @OneToMany(mappedBy = "group", cascade = CascadeType.ALL)
    @JsonIgnoreProperties("group")
    @Valid
    private List<AccessToken> tokens = new ArrayList<>();

    private static final Model.Finder<Long, AccessGroup> find = new Model.Finder<>(Long.class, AccessGroup.class);

    /**
     * The shared group of the total tokens, or null.
     */
    public static AccessGroup findTotalTokenGroup() {
        List<AccessGroup> groups = find.where().eq("isTotalToken", true).eq("isDeleted", false).orderBy("id").findList();
        return groups.isEmpty() ? null : groups.get(0);
    }

    /**
     * The groups that are not deleted, without the internal total-token group.
     */
    public static List<AccessGroup> allActive() {
        return find.where().eq("isDeleted", false).eq("isTotalToken", false).orderBy("id").findList();
    }

    public static List<AccessGroup> allActiveOfType(LicenseType type) {
        return find.where().eq("isDeleted", false).eq("isTotalToken", false)
            .eq("licenseType", type.getCode()).orderBy("id").findList();
    }

    /**
     * Null when there is no such group or it is deleted.
     */
    public static AccessGroup findById(Long id) {
        AccessGroup group = id == null ? null : find.byId(id);
        return group == null || group.getIsDeleted() ? null : group;
    }

    /**
     * The group that is not deleted and has this auth token, or null.
     */
    public static AccessGroup findByToken(String authToken) {
        List<AccessGroup> groups = find.where().eq("authToken", authToken).eq("isDeleted", false).findList();
        return groups.isEmpty() ? null : groups.get(0);
    }

    public static boolean hasFloatingGroup() {
        return !allActiveOfType(LicenseType.LS_FLOATING).isEmpty();
    }

    public static boolean hasMultipleTypes() {
        return hasFloatingGroup() && !allActiveOfType(LicenseType.LS_MANAGED).isEmpty();
    }

    /**
     * True unless the id names a floating group.
     */
    public static boolean isNotFloating(Long groupId) {
        AccessGroup group = findById(groupId);
        return group == null || !LicenseType.LS_FLOATING.getCode().equals(group.getLicenseType());
    }

    public void generateAuthToken() {
        authToken = UUID.randomUUID().toString();
    }

    /**
     * The URL the clients of this group use: the server's address and application context followed by the auth token.
     */
    public String getAccessUrl() {
        Http.Context ctx = Http.Context.current.get();
        String base = ctx == null ? "" : (ctx.request().secure() ? "https://" : "http://") + ctx.request().host();
        return base + System.getProperty("application.context", "") + "/" + authToken;
    }

    public boolean isUsingManagedLicense() {
        return LicenseType.LS_MANAGED.getCode().equals(licenseType);
    }

    public boolean hasSubnetMask() {
        return StringUtils.isNotBlank(subnetMask);
    }

    public AccessToken getToken(Long tokenId) {
        for (AccessToken token : tokens) {
            if (token.getId().equals(tokenId)) {
                return token;
            }
        }
        return null;
    }

    public AccessToken getToken(Product product) {
        for (AccessToken token : tokens) {
            if (token.getProduct() == product) {
                return token;
            }
        }
        return null;
    }

    /**
     * Flags the group deleted and deactivates its tokens; the rows stay for the leases,
     * reservations and history that refer to them.
     */
    @Override
    public void delete() {
        isDeleted = true;
        for (AccessToken token : tokens) {
            token.setActive(false);
        }
        save();
    }

    /** The total group (the product's totals) shows as "Total". */
    public String getNameForCharts() {
        return isTotalToken ? "Total" : StringUtils.abbreviate(name, 40);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public boolean getIsTotalToken() {
        return isTotalToken;
    }

    public void setIsTotalToken(boolean isTotalToken) {
        this.isTotalToken = isTotalToken;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public List<AccessToken> getTokens() {
        return tokens;
    }

    public void setTokens(List<AccessToken> tokens) {
        this.tokens = tokens;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", id)
            .append("name", name)
            .append("licenseType", licenseType)
            .append("isDeleted", isDeleted)
            .append("isTotalToken", isTotalToken)
            .toString();
    }
}
