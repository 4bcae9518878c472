/*
 * An immutable event holding the id of the user that was set, fixed at construction.
 */
package com.solnevex.peppertalk.events;

/**
 * The signed-in user was set.
 */
public class UserChangedEvent {
    private final String userId;

    public UserChangedEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
