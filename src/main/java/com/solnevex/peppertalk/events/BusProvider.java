package com.solnevex.peppertalk.events;

import de.greenrobot.event.EventBus;

/**
 * The one event bus the library and its host share.
 */
public class BusProvider {

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
