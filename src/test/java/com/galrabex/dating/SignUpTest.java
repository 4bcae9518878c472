/*
 * Tests the dating sign-up screens. The first test points LocalProfile.PROPERTY at a temporary
 * properties file that serves as the Facebook profile, then walks from intro to gender to details
 * to preview to dashboard. The second breaks the network by swapping the app's request queue
 * through reflection, then retries for a user the server does not know, and checks that the form
 * comes back each time. The third stores a profile with an empty id, checks that the intro stays,
 * and then leaves the intro while its request is still pending.
 */
package com.galrabex.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.galrabex.BakarApplication;
import com.galrabex.R;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.view.CounterEditText;
import com.galrabex.utils.LocalStoreUtil;
import com.facebook.LocalProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

/** Sign-up: intro, gender, Facebook details, the woman's preview, the dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest extends DatingTestBase {

    @Test
    public void womanSignsUpThroughThePreview() throws Exception {
        File fb = File.createTempFile("fb-profile", ".properties");
        try (FileWriter w = new FileWriter(fb)) {
            // age_min 19 is what the preview later shows as "19+". The picture_url is empty.
            w.write("id=200\nname=Ana Ruiz\ngender=female\nage_min=19\npicture_url=\n");
        }
        // The finally block below clears this property, so later tests do not read this profile.
        System.setProperty(LocalProfile.PROPERTY, fb.getPath());
        try {
            Campus campus = newUser("1");
            // The user is added to made so that it is logged out after the test.
            made.add(campus.getUser_id());
            // With no dating profile stored, the intro screen is shown.
            session(campus.getUser_id(), null);

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shot(login, "dating-signup-1-intro");
            login.findViewById(R.id.next_button).performClick();
            // The gender choice appears as a fragment under the tag "LoginFragmentTag".
            until("gender screen", () -> login.getSupportFragmentManager().findFragmentByTag("LoginFragmentTag") != null);
            Fragment gender = login.getSupportFragmentManager().findFragmentByTag("LoginFragmentTag");
            gender.getView().findViewById(R.id.icon_girl).performClick();
            gender.getView().findViewById(R.id.next_button).performClick();

            LoginDetailsActivity details = next(login, LoginDetailsActivity.class);
            // The login button reads the profile file, and the toast confirms the gender taken
            // from it.
            details.findViewById(R.id.login).performClick();
            until("gender confirmed", () -> "Gender Confirmed : Female".equals(ShadowToast.getTextOfLatestToast()));
            ((CounterEditText) details.findViewById(R.id.counter_about_you)).setText("Likes hiking");
            shot(details, "dating-signup-2-details");
            details.findViewById(R.id.done_button).performClick();
            // The details screen finishes once the profile has been posted and stored.
            until("profile posted", details::isFinishing);

            DatingUserProfile stored = LocalStoreUtil.getUserDatingProfile(BakarApplication.getInstance());
            assertEquals(campus.getUser_id(), stored.getUser_id());
            // Only the gender was chosen, yet a female user is stored with preference "male".
            assertEquals("male", stored.getPreference());
            ProfilePreviewActivity preview = next(details, ProfilePreviewActivity.class);
            assertEquals("19+", ((TextView) preview.findViewById(R.id.card_age)).getText().toString());
            assertEquals("Likes hiking", ((TextView) preview.findViewById(R.id.card_desc)).getText().toString());
            shot(preview, "dating-signup-3-preview");
            preview.findViewById(R.id.cool_button).performClick();
            // next asserts that the preview's button started the dashboard.
            next(preview, DatingDashboard.class);
        } finally {
            System.clearProperty(LocalProfile.PROPERTY);
        }
    }

    @Test
    public void failedSignUpShowsTheFormAgain() throws Exception {
        // An id the server does not know, so the retry after the network returns also ends in the
        // error toast.
        session("no-such-user", null);
        // The details screen is built directly with a "male" gender extra, skipping the intro and
        // the gender screen.
        LoginDetailsActivity details = Robolectric.buildActivity(LoginDetailsActivity.class,
                new android.content.Intent().putExtra("gender", "male")).setup().get();
        details.findViewById(R.id.login).performClick();
        until("gender confirmed", () -> "Gender Confirmed : Male".equals(ShadowToast.getTextOfLatestToast()));
        ((CounterEditText) details.findViewById(R.id.counter_about_you)).setText("Hi");
        BakarApplication app = BakarApplication.getInstance();
        RequestQueue network = app.getRequestQueue();
        // The network of this queue throws NoConnectionError for every request. start runs its
        // dispatchers so that requests are handled at all.
        RequestQueue down = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        down.start();
        // The app's private queue field is replaced, and the real queue is kept in network to be
        // put back after the failure.
        ReflectionHelpers.setField(app, "requestQueue", down);
        details.findViewById(R.id.done_button).performClick();
        until("network error shown", () -> "Error Submitting Data".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the form in container1 is shown again.
        assertEquals(View.VISIBLE, details.findViewById(R.id.container1).getVisibility());
        ReflectionHelpers.setField(app, "requestQueue", network);
        down.stop();
        // Clearing the last toast matters, because otherwise the old "Error Submitting Data" text
        // would satisfy the next wait at once.
        ShadowToast.reset();

        details.findViewById(R.id.done_button).performClick();
        until("error shown", () -> "Error Submitting Data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.container1).getVisibility());
        // The progress bar is hidden and the screen stays open, so the user can submit again.
        assertEquals(View.GONE, details.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(!details.isFinishing());
    }

    @Test
    public void aStoredProfileWithoutAnIdShowsTheIntroWhoseLateReplyIsDropped() throws Exception {
        Campus campus = newUser("1");
        DatingUserProfile noId = new DatingUserProfile();
        noId.setUser_id("");
        // An empty id is not treated as a signed-up profile, so no activity is started on launch.
        session(campus.getUser_id(), noId);
        ActivityController<LoginActivity> shown = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(shadowOf(shown.get()).getNextStartedActivity());

        // A one-element array lets the listener lambda change the flag.
        boolean[] delivered = new boolean[1];
        BakarApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                delivered[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED);
        // The tap starts a request, and the activity is destroyed before its reply arrives. The
        // wait proves that the reply still comes through after the intro has gone.
        shown.get().findViewById(R.id.next_button).performClick();
        shown.pause().stop().destroy();
        until("reply delivered after the intro was left", () -> delivered[0]);
    }
}
