package com.solnevex.peppertalk.events;

/**
 * Connection state of the chat session: 0 failed, 1 connecting, 2 connected.
 */
public class ConnectionStateEvent {
    private final int state;

    public ConnectionStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
