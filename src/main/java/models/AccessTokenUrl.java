package models;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import play.db.ebean.Model;

/**
 * A group's former auth token, archived when a new one was generated: valid from createdAt to
 * expiredAt, with the reason given.
 */
@Entity
public class AccessTokenUrl extends KeyedEntity {

    public static Model.Finder<Long, AccessTokenUrl> find = new Model.Finder<>(Long.class, AccessTokenUrl.class);

    @ManyToOne
    private AccessGroup group;

    private String authToken;

    private String reason;

    private Date createdAt;

    private Date expiredAt;

    public void setGroup(AccessGroup group) {
        this.group = group;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiredAt(Date expiredAt) {
        this.expiredAt = expiredAt;
    }

    /** The archived tokens of a group, newest first. */
    public static List<AccessTokenUrl> findByGroup(AccessGroup group) {
        return find.where().eq("group", group).orderBy("expiredAt desc").findList();
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getReason() {
        return reason;
    }

    public Date getExpiredAt() {
        return expiredAt;
    }
}
