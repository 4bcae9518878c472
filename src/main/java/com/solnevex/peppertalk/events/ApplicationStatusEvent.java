package com.solnevex.peppertalk.events;

/**
 * The application went to the background (true) or came back (false).
 */
public class ApplicationStatusEvent {
    private final boolean status;

    public ApplicationStatusEvent(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
