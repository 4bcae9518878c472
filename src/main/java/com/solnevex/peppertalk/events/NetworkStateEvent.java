/*
 * An immutable bus event carrying one IOUtils.NETWORK_STATE value, fixed at construction and read
 * back through getStatus.
 */
package com.solnevex.peppertalk.events;

import com.solnevex.peppertalk.io.IOUtils;

/**
 * Network state seen by NetworkChangeReceiver.
 */
public class NetworkStateEvent {
    private final IOUtils.NETWORK_STATE status;

    public NetworkStateEvent(IOUtils.NETWORK_STATE status) {
        this.status = status;
    }

    public IOUtils.NETWORK_STATE getStatus() {
        return status;
    }
}
