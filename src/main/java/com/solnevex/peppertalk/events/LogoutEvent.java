package com.solnevex.peppertalk.events;

/**
 * Logout request: the uuid of the request, the credentials and the user whose device is removed.
 */
public class LogoutEvent {
    private final String uuid;
    private final String clientId;
    private final String clientSecret;
    private final String userId;

    public LogoutEvent(String uuid, String clientId, String clientSecret, String userId) {
        this.uuid = uuid;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getUserId() {
        return userId;
    }
}
