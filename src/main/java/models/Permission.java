/*
 * Lists the permissions a console role can grant, each with human-readable text, and hands
 * Deadbolt its constant name, not the description, as its value.
 */
package models;

/**
 * What a GUI user's role allows. Roles store the constant names.
 */
public enum Permission implements be.objectify.deadbolt.core.models.Permission {
    /**
     * Roles store these names and parse them back with valueOf, so renaming or removing a constant
     * makes loading any role that holds it throw.
     */
    VIEW_LICENSES("View licenses"),
    UPLOAD_LICENSES("Upload licenses"),
    REMOVE_LICENSES("Remove licenses"),
    VIEW_ACCESS_TOKENS("View groups, access tokens and plugin users"),
    MANAGE_ACCESS_TOKENS("Create, change and remove groups and access tokens"),
    MANAGE_REBEL_USERS("Block and unblock plugin users"),
    VIEW_HISTORY("View the event history"),
    VIEW_REPORTS("View reports and charts"),
    MANAGE_USERS("Manage the users of this console"),
    MANAGE_ROLES("Manage roles and their permissions"),
    MANAGE_CONFIGURATION("Change the configuration"),
    MANAGE_FAILOVER("Configure failover"),
    MANAGE_IP_RESTRICTIONS("Restrict the console to IP ranges");

    public final String description;

    Permission(String description) {
        this.description = description;
    }

    @Override
    public String getValue() {
        return name();
    }
}
