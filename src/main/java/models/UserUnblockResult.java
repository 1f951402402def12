package models;

/**
 * The outcome of unblocking a plugin user: OK, or why the user's seat can't be given back.
 */
public enum UserUnblockResult {
    OK("the user was activated"),
    NO_SEAT_LICENSE("there are no free seats left in the licenses"),
    NO_SEAT_TOKEN("there are no free seats left in the user's group");

    private final String description;

    UserUnblockResult(String description) {
        this.description = description;
    }

    public boolean isError() {
        return this != OK;
    }

    public String getDescription() {
        return description;
    }
}
