package models;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import play.db.ebean.Model;

/**
 * A group of an LDAP domain whose members may log in, with the role they get. The name is the
 * group's DN.
 */
@Entity
public class LdapGroup extends KeyedEntity {

    public static Model.Finder<Long, LdapGroup> find = new Model.Finder<>(Long.class, LdapGroup.class);

    @ManyToOne
    private LdapDomain domain;

    private String name;

    @ManyToOne
    private Role role;

    public LdapDomain getDomain() {
        return domain;
    }

    public void setDomain(LdapDomain domain) {
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
