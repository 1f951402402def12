/*
 * Persists a Deadbolt role whose permission list lives in one comma-separated string.
 * setPermissions writes that string and getPermissions parses it into a new list on each call, so
 * editing the returned list changes nothing until it is passed back to setPermissions.
 */
package models;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.apache.commons.lang3.StringUtils;

import play.db.ebean.Model;

/**
 * A named set of permissions given to GUI users. The permissions are stored as their constant
 * names, comma separated, in one column.
 */
@Entity
public class Role extends KeyedEntity implements be.objectify.deadbolt.core.models.Role {

    public static Model.Finder<Long, Role> find = new Model.Finder<>(Long.class, Role.class);

    public String name;

    private String description;

    @Column(name = "permissions")
    private String permissionNames;

    public Role() {
    }

    public Role(String name, List<Permission> permissions) {
        this.name = name;
        setPermissions(permissions);
    }

    public static Role findByName(String name) {
        return find.where().eq("name", name).findUnique();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Permission> getPermissions() {
        List<Permission> permissions = new ArrayList<>();
        // A null column becomes "", which splits to nothing and gives an empty list; valueOf
        // throws IllegalArgumentException on a name that is not a Permission constant.
        for (String permission : StringUtils.split(StringUtils.defaultString(permissionNames), ',')) {
            permissions.add(Permission.valueOf(permission));
        }
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        // Joins the constants' names, e.g. [VIEW_LICENSES, VIEW_HISTORY] becomes
        // "VIEW_LICENSES,VIEW_HISTORY"; a null list stores null.
        permissionNames = StringUtils.join(permissions, ',');
    }

    @Override
    public String toString() {
        return getName();
    }
}
