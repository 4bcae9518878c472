/*
 * Broadcast receiver that, on each broadcast it receives, reads the current connectivity through
 * IOUtils and posts a NetworkStateEvent with the matching state on the shared event bus.
 */
package com.solnevex.peppertalk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.NetworkStateEvent;
import com.solnevex.peppertalk.io.IOUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IOUtils.NETWORK_STATE state;
        switch (IOUtils.getConnectivityStatus(context)) {
            case TYPE_WIFI:
                state = IOUtils.NETWORK_STATE.TYPE_WIFI;
                break;
            case TYPE_MOBILE:
                state = IOUtils.NETWORK_STATE.TYPE_MOBILE;
                break;
            case TYPE_NOT_CONNECTED:
                state = IOUtils.NETWORK_STATE.TYPE_NOT_CONNECTED;
                break;
            // Any other status value is reported as not connected.
            default :
                state = IOUtils.NETWORK_STATE.TYPE_NOT_CONNECTED;
                break;
        }

        // Posted on every broadcast, even when the state is the same as last time.
        BusProvider.getEventBus().post(new NetworkStateEvent(state));
    }
}
