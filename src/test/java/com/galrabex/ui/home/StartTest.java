/*
 * Follows a first launch from the intro through start to the welcome screen for the campus nearest
 * the phone, with its sound playing. After the welcome delay the dating demo appears, and putting
 * it off leads to the dashboard. A second launch then uses the stored campus: the sound is only
 * prepared, and the welcome screen goes straight to the dashboard, so the demo shows once.
 */
package com.galrabex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.galrabex.R;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.ui.WelcomeActivity;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.dashboard.DemoDatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends CampusTestBase {

    @Test
    public void startSignsInToTheNearestCampusThenShowsTheDatingDemoOnceAndLaterTheDashboard() throws Exception {
        phoneAt(12.9716, 77.5946);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(text(home, R.id.terms_and_condition).contains("Terms and Conditions"));
        shot(home, "start-1-intro");

        home.findViewById(R.id.button_start).performClick();
        WelcomeActivity welcome = next(home, WelcomeActivity.class);
        assertEquals("Northfield University Bakar Network", text(welcome, R.id.college_name));
        // mediaPlayer is a private field read through ReflectionHelpers; a shadow state of STARTED
        // shows that the sound plays on this first welcome.
        MediaPlayer sound = ReflectionHelpers.getField(welcome, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        shot(welcome, "start-2-welcome");

        // Idling the main looper for three seconds runs the delayed step that moves the welcome
        // screen on; without it, no next activity would have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        DemoDatingActivity demo = next(welcome, DemoDatingActivity.class);
        shot(demo, "start-3-demo");
        demo.findViewById(R.id.demo_later).performClick();
        DashBoardActivity dashboard = next(demo, DashBoardActivity.class);
        assertEquals("Northfield University", text(dashboard, R.id.toolbarTitle));

        // The next start goes by the stored campus, no sound, straight to the dashboard.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        welcome = next(home, WelcomeActivity.class);
        // PREPARED rather than STARTED means the player was set up on this launch but not played.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(ReflectionHelpers.<MediaPlayer>getField(welcome, "mediaPlayer")).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dashboard = next(welcome, DashBoardActivity.class);
        shot(dashboard, "start-4-dashboard");
    }
}
