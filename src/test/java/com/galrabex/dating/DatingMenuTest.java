/*
 * Drives the dashboard's options menu: profile update, and the settings screen with its preference
 * save and log-out. The dashboard helper stores a session and waits for the first card load. The
 * stored helper reads the dating profile back from local storage, and the tests check it after
 * each screen finishes. Settings is started for a result, so the test builds that activity from
 * the captured intent. It then hands the result back with receiveResult to check how the dashboard
 * reacts.
 */
package com.galrabex.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.galrabex.BakarApplication;
import com.galrabex.R;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.view.CounterEditText;
import com.galrabex.utils.LocalStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The dashboard's menu: update profile, settings (preferences, log out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatingMenuTest extends DatingTestBase {

    private DatingDashboard dashboard(DatingUserProfile me) {
        session(me.getUser_id(), me);
        DatingDashboard dashboard = Robolectric.buildActivity(DatingDashboard.class).setup().get();
        // Waiting until progress_bar stops showing means the first card load has ended before the
        // menu is used.
        until("cards loaded", () -> dashboard.findViewById(R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);
        return dashboard;
    }

    /**
     * The profile is read again on every call, so each assertion sees what was saved last.
     */
    private static DatingUserProfile stored() {
        return LocalStoreUtil.getUserDatingProfile(BakarApplication.getInstance());
    }

    @Test
    public void updateProfileAddsTheFacebookPicture() throws Exception {
        DatingDashboard dashboard = dashboard(profile("Raj Kumar", "male", "female"));
        shadowOf(dashboard).clickMenuItem(R.id.action_update);
        UpdateUserDetailsActivity update = next(dashboard, UpdateUserDetailsActivity.class);
        // The "Picture added" toast is the only sign that the Facebook picture was found.
        update.findViewById(R.id.update_fb_picture).performClick();
        until("picture found", () -> "Picture added".equals(ShadowToast.getTextOfLatestToast()));
        ((CounterEditText) update.findViewById(R.id.update_about_you)).setText("Plays the guitar");
        shot(update, "dating-menu-1-update");
        update.findViewById(R.id.update_done).performClick();
        // The screen finishes only after the update, so isFinishing is the signal that the save
        // completed.
        until("profile updated", update::isFinishing);
        // The stored profile must hold the picture address, a dp_visible of "1" and the new
        // description.
        assertEquals("http://graph.facebook.com/100000000000001/picture?width=500&height=500", stored().getDp());
        assertEquals("1", stored().getDp_visible());
        assertEquals("Plays the guitar", stored().getDescription());
    }

    @Test
    public void settingsChangePreferencesThenLogOut() throws Exception {
        DatingDashboard dashboard = dashboard(profile("Raj Kumar", "male", "female"));
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        // Robolectric records the request and does not start the activity, so the code 4 and the
        // intent are taken from the record.
        assertEquals(4, started.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        CheckBox college = (CheckBox) settings.findViewById(R.id.settings_show_college);
        // Showing the campus starts out checked. Unchecking it must save own_campus_visible as
        // "0".
        assertTrue(college.isChecked());
        college.setChecked(false);
        shot(settings, "dating-menu-2-settings");
        settings.findViewById(R.id.settings_save).performClick();
        until("preferences saved", settings::isFinishing);
        assertEquals("0", stored().getOwn_campus_visible());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("pref", result.getStringExtra("type"));
        // A "pref" result handed back to the dashboard makes it show the preferences toast.
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Preferences Updated", ShadowToast.getTextOfLatestToast());

        // A second settings screen is built from the same intent to test logging out.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        again.findViewById(R.id.settings_logout).performClick();
        until("logged out", again::isFinishing);
        assertEquals("logout", shadowOf(again).getResultIntent().getStringExtra("type"));
        // Logging out clears the user id of the stored profile.
        assertNull(stored().getUser_id());
        shadowOf(dashboard).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        // The "logout" result makes the dashboard finish.
        assertTrue(dashboard.isFinishing());
    }
}
