package models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import play.db.ebean.Model;

/**
 * Redeploy statistics that a client submitted under its lease: the number of redeploys and the
 * redeploy time in seconds, stamped with the time of submission.
 */
@Entity
public class Statistics extends KeyedEntity {

    public static final Model.Finder<Long, Statistics> find = new Model.Finder<>(Long.class, Statistics.class);

    @ManyToOne
    private RebelClient rebel;

    @ManyToOne
    private AccessToken token;

    private Long redeploys;

    private Long duration;

    private Date createdAt = new Date();

    public RebelClient getRebel() {
        return rebel;
    }

    public AccessToken getToken() {
        return token;
    }

    public Long getRedeploys() {
        return redeploys;
    }

    public Long getDuration() {
        return duration;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setRebel(RebelClient rebel) {
        this.rebel = rebel;
    }

    public void setToken(AccessToken token) {
        this.token = token;
    }

    public void setRedeploys(Long redeploys) {
        this.redeploys = redeploys;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
