package models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * Redeploy statistics that a client submitted under its lease: the number of redeploys and the
 * redeploy time in seconds, stamped with the time of submission.
 */
@Entity
public class Statistics extends KeyedEntity {

    @ManyToOne
    private RebelClient rebel;

    @ManyToOne
    private AccessToken token;

    private Long redeploys;

    private Long duration;

    private Date createdAt = new Date();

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
