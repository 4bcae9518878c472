/*
 * Checks what launch does with a campus that was stored without being validated on the spot. The
 * chosen helper writes the campus, its detach time, its last validation time and its validated
 * flag to local storage. The first test launches on that campus's location and waits for the flag
 * to turn to 1. It then uses the update link to sign in to the campus at a new location. The
 * second test stores an old validation time and expects a toast, a finishing home screen, an
 * invalid stored campus and a fresh intro.
 */
package com.galrabex.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.galrabex.BakarApplication;
import com.galrabex.R;
import com.galrabex.bean.Campus;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.ui.WelcomeActivity;
import com.galrabex.utils.LocalStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevalidationTest extends CampusTestBase {

    /** A campus chosen from the list (not yet validated on the spot), stored as the app stores it. */
    private static Campus chosen(String campusId, String lastValidation) {
        Campus campus = newUser(campusId);
        BakarApplication app = BakarApplication.getInstance();
        LocalStoreUtil.saveCampus(campus, app);
        LocalStoreUtil.saveDetachTime(campus.getDetach_time(), app);
        // A null lastValidation keeps the time that newUser gave the campus; a string such as
        // "2020-01-01 10:00:00" replaces it, which the expiry test relies on.
        LocalStoreUtil.saveLastValidationTime(lastValidation == null ? campus.getLast_validation_time() : lastValidation, app);
        LocalStoreUtil.saveisPValidated(campus.getIsPValidated(), app);
        return campus;
    }

    @Test
    public void onTheChosenCampusTheSplashValidatesItAndUpdateSignsInToAnother() throws Exception {
        phoneAt(13.0560, 77.6260);
        chosen("3", null);
        // The flag starts at 0, so its later change to 1 is made by the launched screens and not
        // by chosen.
        assertEquals(0, LocalStoreUtil.getisPValidated(BakarApplication.getInstance()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WelcomeActivity welcome = next(home, WelcomeActivity.class);
        until("validated", () -> LocalStoreUtil.getisPValidated(welcome) == 1);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.updateripple).getVisibility());
        assertEquals("Not Your Campus? Update", text(welcome, R.id.textview_update));
        shot(welcome, "revalidate-1-update-link");

        // The phone moves before Update is tapped, so the new sign-in lands on a different campus
        // than campus 3.
        phoneAt(12.9716, 77.5946);
        welcome.findViewById(R.id.textview_update).performClick();
        assertEquals("Update your Campus?", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        HomeActivity update = next(welcome, HomeActivity.class);
        // The start button is invisible on the HomeActivity that the update opens, and that
        // activity goes on to the welcome screen without a tap.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.button_start).getVisibility());
        WelcomeActivity again = next(update, WelcomeActivity.class);
        assertEquals("Northfield University Bakar Network", text(again, R.id.college_name));
    }

    @Test
    public void anExpiredValidationLogsOutToTheIntro() throws Exception {
        phoneAt(13.02, 77.61);
        chosen("3", "2020-01-01 10:00:00");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The logout runs inside setup: by the time setup returns, the toast has been shown, home
        // is finishing and the stored campus is no longer valid.
        assertEquals("Logging Out, Re-Validate Campus", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertFalse(LocalStoreUtil.getCampus(home).isValid());
        HomeActivity intro = next(home, HomeActivity.class);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.button_start).getVisibility());
    }
}
