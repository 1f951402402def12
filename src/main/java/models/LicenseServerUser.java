package models;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.mindrot.jbcrypt.BCrypt;

import play.db.ebean.Model;

/**
 * A user of the console. The password is stored as a BCrypt hash, the same way PasswordResetter
 * writes it; the token is the user's API key. The permissions are those of the user's role.
 */
@Entity
public class LicenseServerUser extends KeyedEntity implements be.objectify.deadbolt.core.models.Subject {

    public static Model.Finder<Long, LicenseServerUser> find = new Model.Finder<>(Long.class, LicenseServerUser.class);

    private String email;

    private String password;

    private String token;

    /**
     * How many days before a license expires the user wants an e-mail; null for none.
     */
    private Integer daysBeforeExpirForNotif;

    private Date lastNotifiedAt;

    @ManyToOne
    private Role role;

    /**
     * The LDAP domain the user logs in through; null for a user with a password here.
     */
    @ManyToOne
    private LdapDomain domain;

    public static LicenseServerUser findByEmail(String email) {
        return find.where().eq("email", email).findUnique();
    }

    /**
     * The user whose API key this is, or null (also for a blank key).
     */
    public static LicenseServerUser findByToken(String token) {
        return token == null || token.isEmpty() ? null : find.where().eq("token", token).findUnique();
    }

    public static int countWithDomain(LdapDomain domain) {
        return find.where().eq("domain.id", domain.getId()).findRowCount();
    }

    public static List<LicenseServerUser> withDomain(LdapDomain domain) {
        return find.where().eq("domain.id", domain.getId()).orderBy("email").findList();
    }

    public void setPassword(String plainPassword) {
        password = BCrypt.hashpw(plainPassword, BCrypt.gensalt());
    }

    public boolean checkPassword(String plainPassword) {
        return password != null && plainPassword != null && BCrypt.checkpw(plainPassword, password);
    }

    public void generateToken() {
        token = UUID.randomUUID().toString();
    }

    public String getToken() {
        return token;
    }

    public boolean needsNotifications() {
        return daysBeforeExpirForNotif != null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getDaysBeforeExpirForNotif() {
        return daysBeforeExpirForNotif;
    }

    public void setDaysBeforeExpirForNotif(Integer daysBeforeExpirForNotif) {
        this.daysBeforeExpirForNotif = daysBeforeExpirForNotif;
    }

    public Date getLastNotifiedAt() {
        return lastNotifiedAt;
    }

    public void setLastNotifiedAt(Date lastNotifiedAt) {
        this.lastNotifiedAt = lastNotifiedAt;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public LdapDomain getDomain() {
        return domain;
    }

    public void setDomain(LdapDomain domain) {
        this.domain = domain;
    }

    @Override
    public List<Role> getRoles() {
        return role == null ? Collections.<Role>emptyList() : Collections.singletonList(role);
    }

    @Override
    public List<Permission> getPermissions() {
        return role == null ? Collections.<Permission>emptyList() : role.getPermissions();
    }

    @Override
    public String getIdentifier() {
        return email;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", id)
            .append("email", email)
            .append("role", role)
            .toString();
    }
}
