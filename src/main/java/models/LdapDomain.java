package models;

import javax.persistence.Entity;

import play.db.ebean.Model;

/**
 * An LDAP domain whose users may log in to the console.
 */
@Entity
public class LdapDomain extends KeyedEntity {

    public static Model.Finder<Long, LdapDomain> find = new Model.Finder<>(Long.class, LdapDomain.class);

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
