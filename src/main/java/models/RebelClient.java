/*
 * Stores one client installation as a database row. Its public accessors call protected
 * _ebean_get_/_ebean_set_ methods, which report each read and write to the inherited
 * _ebean_intercept so Ebean can lazy-load properties and track changes. The
 * _ebean_getni_/_ebean_setni_ variants read or write the field directly and report nothing. The
 * index-based field methods and _ebean_getFieldNames share one property order, which lets the
 * persistence layer address properties by number. Static helpers look a client up by installation
 * GUID and count distinct username/GUID pairs, and updateState writes the state column with its
 * own SQL.
 */
package models;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.bean.EntityBean;

import java.beans.PropertyChangeEvent;
import java.util.Date;

import javax.annotation.Nullable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

import play.db.ebean.Model;
import play.db.ebean.Transactional;

@Entity
public class RebelClient extends KeyedEntity implements EntityBean {

    public String installationGuid;

    public String username;

    public String ip;

    private String version;

    public Date lastActiveAt;

    /**
     * The meaning of the numbers held here is not fixed in this class; updateState writes this
     * same column straight to the database.
     */
    public Integer state;

    public Long lastTokenId;

    /**
     * Many clients can point to one RebelUser. getEmail goes through this reference.
     */
    @ManyToOne
    private RebelUser rebelUser;

    @Enumerated(EnumType.STRING)
    public Product product;

    /**
     * Query entry point keyed by the Long id. Both findByGUID and any caller-built query start
     * from it.
     */
    public static Model.Finder<Long, RebelClient> find = new Model.Finder<Long, RebelClient>(Long.class, RebelClient.class);

    public String getVersion() {
        return _ebean_get_version();
    }

    public void setVersion(String version) {
        _ebean_set_version(version);
    }

    public void setRebelUser(RebelUser rebelUser) {
        _ebean_set_rebelUser(rebelUser);
    }

    public RebelUser getRebelUser() {
        return _ebean_get_rebelUser();
    }

    /**
     * Reads the user through the intercepting getter, so the association may be lazy-loaded first.
     * If no user is linked, the chained call throws NullPointerException.
     */
    public String getEmail() {
        return _ebean_get_rebelUser().getEmail();
    }

    /**
     * The update runs inside a transaction.
     */
    @Transactional
    public void updateState(Integer newState) {
        // The row is matched by this bean's id through named parameters. The in-memory state field
        // and its change tracking are not touched, so getState keeps returning the earlier value
        // until it is set or reloaded.
        String sql = "UPDATE rebel_client SET state = :state WHERE id = :id";
        Ebean.createSqlUpdate(sql)
        .setParameter("state", newState)
        .setParameter("id", _ebean_get_id())
        .execute();
    }

    @Override
    public String toString() {
        // Most values come through the intercepting getters, which may trigger a load. id, version
        // and rebelUser are read straight from their fields, so an unloaded rebelUser prints as
        // whatever the field currently holds.
        return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                .append("id", id)
                .append("installationGuid", getInstallationGuid())
                .append("username", getUsername())
                .append("ip", getIp())
                .append("version", version)
                .append("lastActiveAt", getLastActiveAt())
                .append("state", getState())
                .append("rebelUser", rebelUser)
                .append("product", getProduct())
                .toString();
    }

    @Nullable
    public static RebelClient findByGUID(String guid) {
        // Returns null when no row matches. Ebean's findUnique raises an error when more than one
        // row has the same GUID.
        return find.where().eq("installation_guid", guid).findUnique();
    }

    public static int getUniqueRebelsCount() {
        // Counts distinct (username, installation_guid) pairs. For example, rows (a,g1), (a,g1)
        // and (b,g1) give 2: the repeated pair counts once.
        String sql = "SELECT COUNT(DISTINCT(r.username, r.installation_guid)) AS count " +
                " FROM rebel_client r";
        // The single result row is read by the "count" alias given in the SQL.
        return Ebean.createSqlQuery(sql).findUnique().getInteger("count");
    }

    public String getInstallationGuid() {
        return _ebean_get_installationGuid();
    }

    public void setInstallationGuid(String installationGuid) {
        _ebean_set_installationGuid(installationGuid);
    }

    public String getUsername() {
        return _ebean_get_username();
    }

    public void setUsername(String username) {
        _ebean_set_username(username);
    }

    public String getIp() {
        return _ebean_get_ip();
    }

    public void setIp(String ip) {
        _ebean_set_ip(ip);
    }

    public Date getLastActiveAt() {
        return _ebean_get_lastActiveAt();
    }

    public void setLastActiveAt(Date lastActiveAt) {
        _ebean_set_lastActiveAt(lastActiveAt);
    }

    public Integer getState() {
        return _ebean_get_state();
    }

    public void setState(Integer state) {
        _ebean_set_state(state);
    }

    public Long getLastTokenId() {
        return _ebean_get_lastTokenId();
    }

    public void setLastTokenId(Long lastTokenId) {
        _ebean_set_lastTokenId(lastTokenId);
    }

    public Product getProduct() {
        return _ebean_get_product();
    }

    public void setProduct(Product product) {
        _ebean_set_product(product);
    }
    /**
     * The class name returned by _ebean_getMarker to identify this entity type.
     */
    private static String _EBEAN_MARKER = "models.RebelClient";

    public String _ebean_getMarker() { return _EBEAN_MARKER;}

    /**
     * The entity has no embedded properties, so there is nothing to mark as loaded and nothing
     * embedded to report as new or dirty.
     */
    public void _ebean_setEmbeddedLoaded() {}

    public boolean _ebean_isEmbeddedNewOrDirty() { return false; }

    /**
     * preGetter lets the intercept load the property if it is not loaded yet. Every _ebean_get_
     * method below follows the same pattern for its own property.
     */
    protected String _ebean_get_installationGuid() {
        _ebean_intercept.preGetter("installationGuid");
        return installationGuid;
    }

    /**
     * Reads the field without notifying the intercept. It is used where loading or tracking must
     * not happen, such as copying.
     */
    protected java.lang.String _ebean_getni_installationGuid() {
        return installationGuid;
    }

    protected void _ebean_set_installationGuid(String v) {
        // The old value is read through the intercepting getter, so it may be loaded before the
        // change is recorded. preSetter records the old and new values and postSetter completes
        // the change once the field holds the new value; the same order holds for every setter
        // below.
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "installationGuid", _ebean_get_installationGuid(), v);
        installationGuid = v;
        _ebean_intercept.postSetter(event);
    }

    /**
     * Writes the field without recording a change, so the bean is not marked dirty for this
     * property.
     */
    protected void _ebean_setni_installationGuid(String v) {
        installationGuid = v;
    }

    protected String _ebean_get_username() {
        _ebean_intercept.preGetter("username");
        return username;
    }

    protected java.lang.String _ebean_getni_username() {
        return username;
    }

    protected void _ebean_set_username(String v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "username", _ebean_get_username(), v);
        username = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_username(String v) {
        username = v;
    }

    protected String _ebean_get_ip() {
        _ebean_intercept.preGetter("ip");
        return ip;
    }

    protected java.lang.String _ebean_getni_ip() {
        return ip;
    }

    protected void _ebean_set_ip(String v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "ip", _ebean_get_ip(), v);
        ip = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_ip(String v) {
        ip = v;
    }

    protected String _ebean_get_version() {
        _ebean_intercept.preGetter("version");
        return version;
    }

    protected java.lang.String _ebean_getni_version() {
        return version;
    }

    protected void _ebean_set_version(String v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "version", _ebean_get_version(), v);
        version = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_version(String v) {
        version = v;
    }

    protected Date _ebean_get_lastActiveAt() {
        _ebean_intercept.preGetter("lastActiveAt");
        return lastActiveAt;
    }

    protected java.util.Date _ebean_getni_lastActiveAt() {
        return lastActiveAt;
    }

    protected void _ebean_set_lastActiveAt(Date v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "lastActiveAt", _ebean_get_lastActiveAt(), v);
        lastActiveAt = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_lastActiveAt(Date v) {
        lastActiveAt = v;
    }

    protected Integer _ebean_get_state() {
        _ebean_intercept.preGetter("state");
        return state;
    }

    protected java.lang.Integer _ebean_getni_state() {
        return state;
    }

    protected void _ebean_set_state(Integer v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "state", _ebean_get_state(), v);
        state = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_state(Integer v) {
        state = v;
    }

    protected Long _ebean_get_lastTokenId() {
        _ebean_intercept.preGetter("lastTokenId");
        return lastTokenId;
    }

    protected java.lang.Long _ebean_getni_lastTokenId() {
        return lastTokenId;
    }

    protected void _ebean_set_lastTokenId(Long v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "lastTokenId", _ebean_get_lastTokenId(), v);
        lastTokenId = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_lastTokenId(Long v) {
        lastTokenId = v;
    }

    /**
     * rebelUser uses the same intercept calls as the scalar properties, so reading it can load the
     * associated user.
     */
    protected RebelUser _ebean_get_rebelUser() {
        _ebean_intercept.preGetter("rebelUser");
        return rebelUser;
    }

    protected models.RebelUser _ebean_getni_rebelUser() {
        return rebelUser;
    }

    protected void _ebean_set_rebelUser(RebelUser v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "rebelUser", _ebean_get_rebelUser(), v);
        rebelUser = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_rebelUser(RebelUser v) {
        rebelUser = v;
    }

    protected Product _ebean_get_product() {
        _ebean_intercept.preGetter("product");
        return product;
    }

    protected models.Product _ebean_getni_product() {
        return product;
    }

    protected void _ebean_set_product(Product v) {
        PropertyChangeEvent event = _ebean_intercept.preSetter(true, "product", _ebean_get_product(), v);
        product = v;
        _ebean_intercept.postSetter(event);
    }

    protected void _ebean_setni_product(Product v) {
        product = v;
    }

    /**
     * Builds a shallow copy from raw fields without triggering any loading. The Date and RebelUser
     * references are shared with the original, not duplicated.
     */
    public Object _ebean_createCopy() {
        RebelClient p = new RebelClient();
        // The id is copied through the non-intercepting accessor inherited from the parent class.
        p._ebean_setni_id(this._ebean_getni_id());
        p.installationGuid = this.installationGuid;
        p.username = this.username;
        p.ip = this.ip;
        p.version = this.version;
        p.lastActiveAt = this.lastActiveAt;
        p.state = this.state;
        p.lastTokenId = this.lastTokenId;
        p.rebelUser = this.rebelUser;
        p.product = this.product;
        return p;
    }

    /**
     * Reads a property by index without notifying the intercept. Index 0 is _idGetSet, 1 is id and
     * 2 to 10 follow the field order, so index 5 returns version, matching "version" at position 5
     * of _ebean_getFieldNames. Any other index throws.
     */
    public Object _ebean_getField(int fieldIndex,Object o) {
        models.RebelClient b = (models.RebelClient) o;
        switch (fieldIndex){
            case 0: return b._ebean_getni__idGetSet();
            case 1: return b._ebean_getni_id();
            case 2: return b.installationGuid;
            case 3: return b.username;
            case 4: return b.ip;
            case 5: return b.version;
            case 6: return b.lastActiveAt;
            case 7: return b.state;
            case 8: return b.lastTokenId;
            case 9: return b.rebelUser;
            case 10: return b.product;
            default: throw new RuntimeException("Invalid index "+fieldIndex);
        }
    }

    /**
     * Same index mapping as _ebean_getField, but each read goes through the intercepting getter
     * and may load the property.
     */
    public Object _ebean_getFieldIntercept(int fieldIndex,Object o) {
        models.RebelClient b = (models.RebelClient) o;
        switch (fieldIndex){
            case 0: return b._ebean_get__idGetSet();
            case 1: return b._ebean_get_id();
            case 2: return b._ebean_get_installationGuid();
            case 3: return b._ebean_get_username();
            case 4: return b._ebean_get_ip();
            case 5: return b._ebean_get_version();
            case 6: return b._ebean_get_lastActiveAt();
            case 7: return b._ebean_get_state();
            case 8: return b._ebean_get_lastTokenId();
            case 9: return b._ebean_get_rebelUser();
            case 10: return b._ebean_get_product();
            default: throw new RuntimeException("Invalid index "+fieldIndex);
        }
    }

    /**
     * Writes a property by index straight to the field, with no change recorded. A value of the
     * wrong type for that index fails with ClassCastException, and an index outside 0 to 10
     * throws.
     */
    public void _ebean_setField(int fieldIndex,Object o,Object value){
        models.RebelClient b = (models.RebelClient) o;
        switch (fieldIndex){
            case 0: b._ebean_setni__idGetSet((play.libs.F.Tuple<java.lang.Long, java.lang.Object>) value); break;
            case 1: b._ebean_setni_id((java.lang.Long) value); break;
            case 2: b.installationGuid = (java.lang.String) value; break;
            case 3: b.username = (java.lang.String) value; break;
            case 4: b.ip = (java.lang.String) value; break;
            case 5: b.version = (java.lang.String) value; break;
            case 6: b.lastActiveAt = (java.util.Date) value; break;
            case 7: b.state = (java.lang.Integer) value; break;
            case 8: b.lastTokenId = (java.lang.Long) value; break;
            case 9: b.rebelUser = (models.RebelUser) value; break;
            case 10: b.product = (models.Product) value; break;
            default: throw new RuntimeException("Invalid index "+fieldIndex);
        }
    }

    /**
     * Same index mapping as _ebean_setField, but each write goes through the tracking setter. For
     * example, index 7 with an Integer calls _ebean_set_state and marks state as changed.
     */
    public void _ebean_setFieldIntercept(int fieldIndex,Object o,Object value){
        models.RebelClient b = (models.RebelClient) o;
        switch (fieldIndex){
            case 0: b._ebean_set__idGetSet((play.libs.F.Tuple<java.lang.Long, java.lang.Object>) value); break;
            case 1: b._ebean_set_id((java.lang.Long) value); break;
            case 2: b._ebean_set_installationGuid((java.lang.String) value); break;
            case 3: b._ebean_set_username((java.lang.String) value); break;
            case 4: b._ebean_set_ip((java.lang.String) value); break;
            case 5: b._ebean_set_version((java.lang.String) value); break;
            case 6: b._ebean_set_lastActiveAt((java.util.Date) value); break;
            case 7: b._ebean_set_state((java.lang.Integer) value); break;
            case 8: b._ebean_set_lastTokenId((java.lang.Long) value); break;
            case 9: b._ebean_set_rebelUser((models.RebelUser) value); break;
            case 10: b._ebean_set_product((models.Product) value); break;
            default: throw new RuntimeException("Invalid index "+fieldIndex);
        }
    }

    public String[] _ebean_getFieldNames(){
        // This order defines the indexes used by the four field switch methods. Adding or
        // reordering a property means changing them all together.
        return new String[] { "_idGetSet","id","installationGuid","username","ip","version","lastActiveAt","state","lastTokenId","rebelUser","product" };
    }

    /**
     * Returns a blank instance with no fields set, for the persistence layer to fill in.
     */
    public Object _ebean_newInstance() {
        return new RebelClient();
    }

}
