// Stand-in for Google Play services' LocationServices: the fused location hands on the device's own LocationManager fixes; settings checks answer SUCCESS.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Object API = "LocationServices.API";
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final LocationSettingsApi SettingsApi = new LocationSettingsApi();

    public static class FusedLocationProviderApi {

        private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

        /** Hands on the last known fix first, then each new fix of the device's providers, until removed. */
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            // Works whether or not the client is connected, unlike the library, which throws
            // IllegalStateException when it is not.
            final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            removeLocationUpdates(client, listener);
            final android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            active.put(listener, forward);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            final Location lastKnown = last;
            long minTime = request.fastestInterval >= 0 ? request.fastestInterval : request.interval;
            // The request's priority is ignored: every enabled provider except the passive one is
            // asked, with no minimum distance, where the library chooses its sources by priority.
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, minTime, 0, forward, Looper.getMainLooper());
                }
            }
            if (lastKnown != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (active.get(listener) == forward) listener.onLocationChanged(lastKnown);
                    }
                });
            }
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = active.remove(listener);
            if (forward != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            }
            return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
        }
    }

    public static class LocationSettingsApi {

        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
        }
    }
}
