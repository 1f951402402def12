package models;

import java.util.Date;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import play.db.ebean.Model;
import play.libs.Json;

/**
 * One entry of the history: what happened (type), to what (referenceId, the id of the license,
 * group or user concerned), by whom (the console user's e-mail, null for the system) and details
 * as a JSON object of strings.
 */
@Entity
public class Event extends KeyedEntity {

    public static Model.Finder<Long, Event> find = new Model.Finder<>(Long.class, Event.class);

    @Enumerated(EnumType.STRING)
    private EventType type;

    private Long referenceId;

    private String userEmail;

    private String data;

    private Date createdAt = new Date();

    public Event() {
    }

    public Event(EventType type, Long referenceId, String userEmail, Map<String, String> data) {
        this.type = type;
        this.referenceId = referenceId;
        this.userEmail = userEmail;
        this.data = Json.toJson(data).toString();
    }

    public EventType getType() {
        return type;
    }

    public String getUserEmail() {
        return userEmail;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getData() {
        return Json.fromJson(Json.parse(data), Map.class);
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
