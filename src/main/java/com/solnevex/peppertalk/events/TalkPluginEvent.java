/*
 * An immutable event pairing the received Message with its custom data as a JSONObject. It holds
 * the references given to the constructor.
 */
package com.solnevex.peppertalk.events;

import com.solnevex.peppertalk.Message;

import org.json.JSONObject;

/**
 * Custom data received from another participant.
 */
public class TalkPluginEvent {
    private final Message message;
    private final JSONObject data;

    public TalkPluginEvent(Message message, JSONObject data) {
        this.message = message;
        this.data = data;
    }

    public Message getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
