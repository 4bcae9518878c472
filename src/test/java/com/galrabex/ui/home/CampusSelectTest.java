/*
 * Drives the campus picker under Robolectric. The first test starts from the home screen with the
 * phone placed off campus and accepts the prompt. It then filters the nearby list, switches to all
 * colleges, filters again and confirms one, which ends on the welcome screen showing that
 * college's name. The second test opens the picker directly with an empty nearby list and waits
 * for the full list and for the busy overlay to go.
 */
package com.galrabex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.galrabex.R;
import com.galrabex.bean.CampusSelect;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampusSelectTest extends CampusTestBase {

    /**
     * The count comes from the RecyclerView's adapter, so it follows the filtered data without a
     * layout pass; it assumes the adapter is already set.
     */
    private static int rows(CampusSelectActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void offCampusTheUserSearchesTheNearbyCollegesThenAllAndConfirmsOne() throws Exception {
        phoneAt(13.02, 77.61);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_start).performClick();
        CampusSelectActivity select = next(home, CampusSelectActivity.class);
        assertTrue(dialog().getContentView().getText().toString().startsWith("Looks like you are outside your college"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Search from Nearby", text(select, R.id.toolbarTitle));
        // These coordinates give three nearby colleges, and the query "lake" cuts the same adapter
        // down to one.
        assertEquals(3, rows(select));
        shot(select, "select-1-nearby");

        ((SearchView) select.findViewById(R.id.search)).setQuery("lake", false);
        assertEquals(1, rows(select));

        select.findViewById(R.id.more_college).performClick();
        // The full list arrives asynchronously, so the test waits for six rows instead of
        // asserting at once.
        until("all colleges", () -> rows(select) == 6);
        assertEquals("Search All Colleges", text(select, R.id.toolbarTitle));
        ((SearchView) select.findViewById(R.id.search)).setQuery("lakeview", false);
        assertEquals(1, rows(select));
        shot(select, "select-2-all-searched");

        // laidOut comes first because a view holder exists only for rows that have been laid out.
        laidOut(select, R.id.recycler_view).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(dialog().getContentView().getText().toString().startsWith("Are you sure this is your campus"));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        WelcomeActivity welcome = next(select, WelcomeActivity.class);
        assertEquals("Lakeview College Bakar Network", text(welcome, R.id.college_name));
    }

    @Test
    public void withNoNearbyListAllCollegesLoadAndTheBusyOverlayGoes() throws Exception {
        phoneAt(13.02, 77.61);
        // An empty list under "CAMPUS_SELECT_TAG" gives the picker no nearby colleges, and the
        // test expects it to load all six instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CampusSelectActivity.class)
                .putExtra("CAMPUS_SELECT_TAG", new ArrayList<CampusSelect>());
        CampusSelectActivity select = Robolectric.buildActivity(CampusSelectActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) select.findViewById(android.R.id.content);
        until("all colleges", () -> rows(select) == 6);
        // One child left under android.R.id.content means only the layout remains and the overlay
        // has been taken off.
        until("overlay removed", () -> content.getChildCount() == 1);
        shot(select, "select-3-all");
    }
}
