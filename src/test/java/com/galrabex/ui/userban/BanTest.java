/*
 * Checks what the app does when a feed refresh reports that the user is banned. It leaves the
 * dashboard for a countdown screen and shows that screen again on the next start from
 * HomeActivity. For a short ban, it moves on to the dashboard once the time runs out.
 * refreshedWithABan waits for the first feed load, bans the user on the test server and then
 * refreshes the first tab, so the ban reaches the app in a feed reply. idleFor advances the main
 * looper clock to drive the countdown.
 */
package com.galrabex.ui.userban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galrabex.R;
import com.galrabex.TestServers;
import com.galrabex.bean.Campus;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.ui.dashboard.AbstractBaseMessageFragment;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BanTest extends CampusTestBase {

    /** A signed-in user's feed, refreshed after the server banned the user for these hours. */
    private DashBoardActivity refreshedWithABan(int hours) throws Exception {
        Campus me = signedIn();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        AbstractBaseMessageFragment newTab = (AbstractBaseMessageFragment) dashboard.getSupportFragmentManager().getFragments().get(0);
        // Waiting for the first load makes sure the ban arrives in the refresh rather than in the
        // initial load.
        until("feed loaded", () -> dashboard.findViewById(R.id.progress_bar).getVisibility() != android.view.View.VISIBLE);
        TestServers.campus().ban(me.getUser_id(), hours);
        newTab.onRefresh();
        return dashboard;
    }

    @Test
    public void aBanInAFeedReplyShowsTheCountdownAlsoAtTheNextStartThenTheDashboard() throws Exception {
        DashBoardActivity dashboard = refreshedWithABan(2);
        until("ban screen started", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        ActivityController<UserBanActivity> shown = Robolectric.buildActivity(UserBanActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        UserBanActivity ban = shown.get();
        assertTrue(dashboard.isFinishing());
        // One second into a 2 hour ban, 2:00:00 becomes 1:59:59, so the hour field shows 1 and the
        // minute field shows 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", text(ban, R.id.hour));
        assertEquals("59", text(ban, R.id.min));
        shot(ban, "ban-1-countdown");
        // Destroys the first ban screen, so the next check starts from a fresh HomeActivity.
        shown.pause().stop().destroy();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserBanActivity again = next(home, UserBanActivity.class);
        // Clears whatever the new ban screen started during setup, so the only dashboard counted
        // is the one started when time runs out.
        shadowOf(again).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        next(again, DashBoardActivity.class);
        // Drains the remaining started intents; none of them may be another dashboard.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertNotEquals("a second dashboard, from the ban screen that was left", DashBoardActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aMonthLongBanCountsDownAndHoldsAtTheNextStart() throws Exception {
        // 720 hours is 30 days. After one second, 720:00:00 becomes 719:59:59, so the minute field
        // shows 59.
        UserBanActivity ban = next(refreshedWithABan(720), UserBanActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("ban screen left at once", ban.isFinishing());
        assertEquals("59", text(ban, R.id.min));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The ban is still in force at the next start, so home goes to the ban screen again.
        next(home, UserBanActivity.class);
    }
}
