package com.galrabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.galrabex.ui.home.HomeActivity;
import com.solnevex.peppertalk.ui.ShadowObserverTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, as the README says: the host's part only. Points the app at the servers
 * (started apart, by default on 8080 and 8090), gives the device its ids, its sound and a location fix, grants the manifest's
 * permissions as a phone does at install, creates the chat library's provider, launches the launcher
 * Activity, runs the services it starts, lets the main looper run and saves the screen as target/screen.png.
 * Content changes reach the observers of the URIs below the changed one, as on Android (ShadowObserverTree). Not part of `mvn test`; run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowObserverTree.class)
public class StartApp {

    static {
        setDefault("com.galrabex.api.url", "http://127.0.0.1:8080/Android/v1.22/");
        setDefault("com.solnevex.peppertalk.url", "http://127.0.0.1:8090/api/v1");
    }

    private static void setDefault(String key, String value) {
        System.setProperty(key, System.getProperty(key, value));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.galrabex/" + R.raw.bakarsound),
                new ShadowMediaPlayer.MediaInfo(500, 0));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "12.9716")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lng", "77.5946")));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);

        app.getContentResolver().acquireContentProviderClient("com.galrabex.peppertalk");
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
