/*
 * Holds the parameters of a connection request: an Android context, client id and secret, user id
 * and whether the token is SSO. The connect flag and the ConnectionListener are not constructor
 * arguments. They stay false and null until setConnect and setConnectionListener are called, so
 * whoever builds the event has to set them separately.
 */
package com.solnevex.peppertalk.events;

import android.content.Context;

import com.solnevex.peppertalk.PepperTalk;

public class TalkConnectionEvent {
    String clientId, clientSecret, userId;
    boolean ssoToken, connect;
    /**
     * Stored exactly as passed. Unlike the table classes in AbstractTalkContract, it does not
     * switch to the application context.
     */
    private Context context;
    PepperTalk.ConnectionListener listener;

    public TalkConnectionEvent(Context context, String clientId, String clientSecret, String userId, boolean isSso) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.userId = userId;
        this.ssoToken = isSso;
    }

    public boolean isSsoToken() {
        return ssoToken;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnectionListener(PepperTalk.ConnectionListener listener) {
        this.listener = listener;
    }

    public PepperTalk.ConnectionListener getListener() {
        return listener;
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

    public Context getContext() {
        return context;
    }
}
