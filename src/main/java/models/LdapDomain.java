package models;

import java.util.List;

import javax.persistence.Entity;

import play.db.ebean.Model;

/**
 * An LDAP domain whose users may log in to the console: its server, the base DN searched for users
 * and groups, the account that searches (none for an anonymous search) and the filter that finds a
 * user by the name given at login ({0}).
 */
@Entity
public class LdapDomain extends KeyedEntity {

    public static Model.Finder<Long, LdapDomain> find = new Model.Finder<>(Long.class, LdapDomain.class);

    private String name;

    private String host;

    private Integer port;

    private boolean useSsl;

    private String baseDn;

    private String bindDn;

    private String bindPassword;

    private String userFilter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getBindDn() {
        return bindDn;
    }

    public void setBindDn(String bindDn) {
        this.bindDn = bindDn;
    }

    public String getBindPassword() {
        return bindPassword;
    }

    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }

    public String getUserFilter() {
        return userFilter;
    }

    public void setUserFilter(String userFilter) {
        this.userFilter = userFilter;
    }

    /** The mapped groups, oldest first: a user in several of them gets the role of the first. */
    public List<LdapGroup> getGroups() {
        return LdapGroup.find.where().eq("domain.id", getId()).orderBy("id").findList();
    }
}
