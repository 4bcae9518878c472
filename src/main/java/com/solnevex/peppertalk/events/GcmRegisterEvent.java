/*
 * Carries a user id together with a GCM registration id, both supplied to the constructor and read
 * back through getters.
 */
package com.solnevex.peppertalk.events;

public class GcmRegisterEvent {

    String userId;
    String gcmId;

    public GcmRegisterEvent(String userId, String gcmId) {
        this.userId = userId;
        this.gcmId = gcmId;
    }

    public String getUserId() {
        return userId;
    }

    public String getGcmId() {
        return gcmId;
    }
}
