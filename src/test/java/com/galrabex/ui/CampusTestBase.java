package com.galrabex.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.galrabex.BakarApplication;
import com.galrabex.R;
import com.galrabex.TestServers;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.core.ResponseListener;
import com.galrabex.ui.home.HomeActivity;
import com.galrabex.utils.LocalStoreUtil;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Base of the campus screens' tests: the phone's part (permissions, ids, location fix) and moving from screen to screen. */
public abstract class CampusTestBase {
    static {
        TestServers.start();
    }

    @After
    public void stopQueue() {
        BakarApplication.getInstance().getRequestQueue().stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void until(String what, BooleanSupplier condition) {
        ServiceTestBase.until(what, condition);
    }

    /** Saves the activity's window as a PNG under the directory the "campus.shots" property names, if any. */
    protected static void shot(Activity activity, String name) throws Exception {
        String dir = System.getProperty("campus.shots");
        if (dir != null) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(dir + "/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** A phone at the given place: permissions granted at install, its ids, a location fix, the splash sound playable. */
    protected static void phoneAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(UUID.randomUUID().toString());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.galrabex/" + R.raw.bakarsound), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Sends one request and runs the main looper until its reply, which must not be an error. */
    protected static <T> T call(Consumer<ResponseListener<T>> request) {
        return ServiceTestBase.await(request);
    }

    /** Another user of the campus, signed in on another phone. */
    protected static Campus newUser(String campusId) {
        Location anywhere = new Location("test");
        CampusResponse reply = CampusTestBase.<CampusResponse>call(l -> new BakarService().postConfirmCampus(UUID.randomUUID().toString(), "android", campusId, anywhere, l));
        return reply.getInfo().get(0);
    }

    protected static String post(Campus author, String nickname, String text, String image, int isPublic) {
        PublishMessageResponse reply = CampusTestBase.<PublishMessageResponse>call(l -> new BakarService().postBakar(author, nickname, text, image, "jpeg", isPublic, 0, "", l));
        return reply.getBakar_id();
    }

    protected static void upvote(Campus voter, String bakarId) {
        CampusTestBase.<VoteResponse>call(l -> new BakarService().upvoteMessage(voter.getUser_id(), new Message(bakarId, voter.getUser_id(), 0), l));
    }

    /** This phone signed in on Northfield University through the intro's Start; returns the stored campus. */
    protected static Campus signedIn() {
        phoneAt(12.9716, 77.5946);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_start).performClick();
        until("signed in", () -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(home).getNextStartedActivity();
        return LocalStoreUtil.getCampus(home);
    }

    /** Waits for the next screen the given one starts, checks which it is and opens it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        until(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started.getComponent());
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The RecyclerView laid out on a phone-sized screen, so its rows exist. */
    protected static RecyclerView laidOut(Activity activity, int id) {
        return laidOut(activity.getWindow().getDecorView(), id);
    }

    protected static RecyclerView laidOut(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Picks a menu item from the open share sheet or popup menu (a GridView or ListView of MenuItems). */
    public static void pick(View root, Class<? extends AbsListView> type, int item) {
        until("menu shown", () -> find(root, type) != null);
        AbsListView menu = find(root, type);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) {
                menu.performItemClick(menu.getChildAt(i), i, item);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
