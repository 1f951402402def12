package repositories;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import models.Event;
import models.EventType;
import models.KeyedEntity;
import models.LicenseServerUser;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Writes the history. The subject of an event is an entity (its id becomes the reference id and
 * those of its properties that describe it the data), a map of strings (the data) or a single
 * value.
 */
public class EventRepository {

    /**
     * The properties kept from an entity subject: a license's licensee, organization, product,
     * type and seats, a group's name, a user's email.
     */
    private static final String[] SUBJECT_PROPERTIES = {"licensee", "organization", "product", "type", "seats", "name", "email"};

    /**
     * The window of the plugin user removal limit.
     */
    public static final int REBEL_USER_REMOVAL_WINDOW_DAYS = 30;

    public static void add(EventType type, LicenseServerUser user, Object subject) {
        Long referenceId = subject instanceof KeyedEntity ? ((KeyedEntity) subject).getId() : null;
        new Event(type, referenceId, user == null ? null : user.getEmail(), toData(subject)).save();
    }

    /**
     * Adds the event unless one of the same type was added after the threshold.
     */
    public static void addIfPreviousOlderThan(EventType type, LicenseServerUser user, Object subject, Date threshold) {
        if (Event.find.where().eq("type", type).gt("createdAt", threshold).findRowCount() == 0) {
            add(type, user, subject);
        }
    }

    /**
     * Plugin users removed (blocked) within the last REBEL_USER_REMOVAL_WINDOW_DAYS days.
     */
    public static int getRebelUserRemovedCount() {
        Date since = DateUtils.addDays(new Date(), -REBEL_USER_REMOVAL_WINDOW_DAYS);
        return Event.find.where().eq("type", EventType.REBEL_USER_REMOVAL).gt("createdAt", since).findRowCount();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> toData(Object subject) {
        Map<String, String> data = new LinkedHashMap<>();
        if (subject instanceof Map) {
            data.putAll((Map<String, String>) subject);
        } else if (subject instanceof KeyedEntity) {
            BeanWrapper bean = new BeanWrapperImpl(subject);
            for (String property : SUBJECT_PROPERTIES) {
                if (bean.isReadableProperty(property) && bean.getPropertyValue(property) != null) {
                    data.put(property, String.valueOf(bean.getPropertyValue(property)));
                }
            }
        } else if (subject != null) {
            data.put("value", String.valueOf(subject));
        }
        return data;
    }
}
