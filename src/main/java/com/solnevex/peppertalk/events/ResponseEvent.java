/*
 * Describes the outcome of a request identified by a uuid, as a success flag plus an optional
 * PepperTalkError. The nested subclasses each add one payload: a User, a raw JSONObject or a
 * Group. All three pass null as the error, and setError is the only setter, so an error can only
 * be attached after construction.
 */
package com.solnevex.peppertalk.events;

import com.solnevex.peppertalk.Group;
import com.solnevex.peppertalk.PepperTalkError;
import com.solnevex.peppertalk.User;

import org.json.JSONObject;

public class ResponseEvent {

    private String uuid;
    boolean isSuccess;
    PepperTalkError error;

    public ResponseEvent(String uuid, boolean isSuccess, PepperTalkError error) {
        this.uuid = uuid;
        this.isSuccess = isSuccess;
        this.error = error;
    }


    public String getUuid() {
        return uuid;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public PepperTalkError getError() {
        return error;
    }

    /**
     * The only way to attach an error to the subclass events, which always start with a null
     * error.
     */
    public void setError(PepperTalkError error) {
        this.error = error;
    }

    public static class TalkUserEvent extends ResponseEvent {
        private User user;

        public TalkUserEvent(String uuid, User user, boolean isSuccess) {
            // A false isSuccess here still leaves getError null until setError is called, so
            // failure checks should read isSuccess rather than test the error for null.
            super(uuid, isSuccess, null);
            this.user = user;
        }

        public User getUser() {
            return user;
        }
    }

    public static class TalkJsonEvent extends ResponseEvent {
        JSONObject object;

        public TalkJsonEvent(String uuid, JSONObject object, boolean isSuccess) {
            super(uuid, isSuccess, null);
            this.object = object;
        }

        public JSONObject getObject() {
            return object;
        }
    }

    public static class TalkGroupEvent extends ResponseEvent {
        private Group group;

        public TalkGroupEvent(String uuid, Group group, boolean isSuccess) {
            super(uuid, isSuccess, null);
            this.group = group;
        }

        public Group getGroup() {
            return group;
        }
    }


}
