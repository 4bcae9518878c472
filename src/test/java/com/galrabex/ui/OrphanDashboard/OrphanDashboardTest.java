/*
 * Drives the no-campus screen end to end. Each test puts the phone where sign-in finds no campus,
 * presses start on the home screen and lands on the orphan dashboard once its dialog is dismissed.
 * The first test seeds public posts from a campus "2" user through the test servers. It then
 * checks paging, a failed next page, a refused and a successful refresh, the share refusal and the
 * points dialog. The second test checks the floating button's page switch, the campus request
 * carrying the sign-in location, and retry restarting home.
 */
package com.galrabex.ui.OrphanDashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.galrabex.R;
import com.galrabex.TestServers;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.bean.Campus;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.ui.NearbyCampuses;
import com.galrabex.ui.dashboard.PointsViewFragment;
import com.galrabex.ui.home.HomeActivity;
import com.galrabex.view.viewholder.OrphanAllMessageViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrphanDashboardTest extends CampusTestBase {

    /**
     * Set by startFarAway; every helper below reads fragments from it, so each test must call
     * startFarAway before anything else.
     */
    private OrphanDashBoardActivity orphan;

    /** Starts far from every campus: the sign-in finds none and opens the no-campus screen. */
    private void startFarAway() {
        phoneAt(20.5, 80.5);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_start).performClick();
        // next waits for the home screen to start an activity, checks that it is the orphan
        // dashboard and builds it from that intent, so the "location" extra read later comes from
        // this sign-in.
        orphan = next(home, OrphanDashBoardActivity.class);
        assertEquals("No campus found near you", ShadowToast.getTextOfLatestToast());
        // dialog() returns the latest shown dialog, so this one is closed here and later dialog
        // checks read only what opened after it.
        assertEquals(getString(R.string.bargh), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Null until the fragment is attached; callers dereference the result, so they rely on
     * startFarAway having run.
     */
    private OrphanAllMessageFragment posts() {
        for (Fragment f : orphan.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrphanAllMessageFragment) {
                return (OrphanAllMessageFragment) f;
            }
        }
        return null;
    }

    /**
     * Counts adapter items rather than laid-out children, so rows not yet bound still count.
     */
    private int rows() {
        return ((RecyclerView) posts().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Lays the list out at 480 by 2000 pixels first, because findViewHolderForAdapterPosition
     * gives null for a position with no bound view.
     */
    private OrphanAllMessageViewHolder row(int position) {
        return (OrphanAllMessageViewHolder) laidOut(posts().getView(), R.id.recycler_view).findViewHolderForAdapterPosition(position);
    }

    private void scrollTo(int position) {
        // Scrolling only records the target position; the layout on the next line binds the rows
        // there so row() can reach them.
        laidOut(posts().getView(), R.id.recycler_view).scrollToPosition(position);
        laidOut(posts().getView(), R.id.recycler_view);
    }

    @Test
    public void withNoCampusTheUserReadsEveryCampusPostsRefreshesAndPagesWithoutVoting() throws Exception {
        // Twenty-one public posts (last argument 1) are one more than the 20-row first page, so
        // exactly one row waits for the second page.
        Campus riverside = newUser("2");
        for (int i = 1; i <= 21; i++) {
            post(riverside, "rita", "Public post " + i, "", 1);
        }
        startFarAway();
        until("first page", () -> rows() == 20);
        // The next page fails at first: the spinner stops and scrolling asks for it again.
        ServiceTestBase.answered("Server error", () -> row(0));
        assertFalse(((SwipeRefreshLayout) posts().getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals("Public post 21", row(0).message.getText().toString());
        assertEquals("Riverside Institute of Technology", row(0).campus_from.getText().toString());
        // Public rows name only the campus they came from; the destination campus view stays
        // hidden.
        assertEquals(android.view.View.GONE, row(0).campus_to.getVisibility());
        // With no campus the user cannot vote, so the upvote control is disabled.
        assertFalse(row(0).upvote.isEnabled());
        shot(orphan, "orphan-1-posts");

        // A fresh install pages on from the first load: the next page starts after its last row.
        scrollTo(20);
        until("next page", () -> rows() > 20);
        scrollTo(20);
        assertEquals("Public post 2", row(19).message.getText().toString());
        assertEquals("Public post 1", row(20).message.getText().toString());
        scrollTo(0);

        // A refused refresh stops the spinner too.
        ServiceTestBase.answered("{\"status\":\"fail\"}", () -> posts().onRefresh());
        assertFalse(((SwipeRefreshLayout) posts().getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        post(riverside, "rita", "Fresh from Riverside", "", 1);
        posts().onRefresh();
        // A successful refresh reloads from the top, so the newest post appears in row 0.
        until("refreshed", () -> "Fresh from Riverside".equals(row(0).message.getText().toString()));

        // The post has no votes, so sharing is refused with a dialog instead of a share sheet.
        row(0).share.performClick();
        assertTrue(dialog().getContentView().getText().toString().contains("isn't Popular enough"));
        dialog().dismiss();

        row(0).userName.performClick();
        // Idling runs the pending fragment transaction, so the points dialog can be found by its
        // empty tag.
        shadowOf(Looper.getMainLooper()).idle();
        PointsViewFragment points = (PointsViewFragment) orphan.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("rita", ((TextView) points.getView().findViewById(R.id.nickname)).getText().toString());
        points.dismiss();
    }

    @Test
    public void retrySignsInAgainAndCreateCampusSendsTheRequestWithTheLocation() throws Exception {
        startFarAway();
        // The floating button moves the pager to its second page, index 1.
        orphan.findViewById(R.id.buttton_float).performClick();
        ViewPager pager = (ViewPager) orphan.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        shot(orphan, "orphan-2-campus");

        // The location the sign-in passed in; the request server must record its latitude.
        Location at = orphan.getIntent().getParcelableExtra("location");
        orphan.findViewById(R.id.create_campus).performClick();
        NearbyCampuses request = next(orphan, NearbyCampuses.class);
        ((EditText) request.findViewById(R.id.campus_name)).setText("Southpoint College");
        ((EditText) request.findViewById(R.id.campus_contact)).setText("asha@example.org");
        shot(request, "orphan-3-request");
        request.findViewById(R.id.campus_request_send).performClick();
        until("request sent", request::isFinishing);
        assertEquals(getString(R.string.campus_request_sent), ShadowToast.getTextOfLatestToast());
        // The test server's recorded list may already hold requests, so only its last entry is
        // checked.
        Map<String, String> recorded = TestServers.campus().requests().get(TestServers.campus().requests().size() - 1);
        assertEquals("Southpoint College", recorded.get("name"));
        assertEquals("asha@example.org", recorded.get("contact"));
        // The latitude is compared in its String.valueOf form, since the recorded map holds
        // strings.
        assertEquals(String.valueOf(at.getLatitude()), recorded.get("lat"));

        orphan.findViewById(R.id.retry).performClick();
        assertTrue(orphan.isFinishing());
        Intent home = shadowOf(orphan).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags are masked so only FLAG_ACTIVITY_CLEAR_TASK is checked and other flags may be
        // set too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
