/*
 * Drives the dating dashboard's card stack under Robolectric with native graphics. Profiles and
 * ratings are put on the server through DatingTestBase before DatingDashboard is built. Each test
 * then uses until to run the main looper until the UI reaches a state, and only then taps. Ratings
 * are made with synthetic touches on the rating bar, dialogs are found by their content text, and
 * activities started by a tap are built with next. Screens are saved with shot only when the shots
 * directory property is set.
 */
package com.galrabex.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galrabex.BakarApplication;
import com.galrabex.R;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.utils.LocalStoreUtil;
import com.solnevex.peppertalk.events.BusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The card stack: rating, match, profile view, the swipe prompt, out of profiles, out of browse points. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardStackTest extends DatingTestBase {

    /**
     * Returns the first MaterialDialog still showing whose content contains the text, or null. The
     * isShowing check skips dialogs that were shown earlier and have since closed.
     */
    private static MaterialDialog dialog(String content) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView().getText().toString().contains(content)) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    private static void rateTopCard(DatingDashboard dashboard, int stars) {
        View bar = dashboard.findViewById(R.id.ratingBar);
        // The touch lands in the middle of the chosen star. For a 500-pixel bar, 5 stars gives x =
        // 500 × 4.5 / 5 = 450 and 2 stars gives 150.
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A press and a release at the same point and time, 5 pixels from the top, with no move
        // between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void likeMatchesThenProfilesRunOut() throws Exception {
        DatingUserProfile me = profile("Raj Kumar", "male", "female");
        DatingUserProfile her = profile("Ana Ruiz", "female", "male");
        // Her 5-star rating of me already exists, so my 5-star rating below is expected to bring
        // up the match.
        rate(her, me, 5);
        session(me.getUser_id(), me);
        // The counter is written before the dashboard is built, so setup already reads it.
        LocalStoreUtil.setUserSwipeCounter(10, BakarApplication.getInstance());

        DatingDashboard dashboard = Robolectric.buildActivity(DatingDashboard.class).setup().get();
        ViewGroup cards = (ViewGroup) dashboard.findViewById(R.id.swipeable_cards_container);
        // Waiting for a scale of exactly 1 means the card has finished growing in before it is
        // read or tapped.
        until("card shown", () -> cards.getChildCount() == 1 && cards.getChildAt(0).getScaleX() == 1f);
        assertEquals("Ana Ruiz, ", ((TextView) cards.getChildAt(0).findViewById(R.id.card_name)).getText().toString());
        shot(dashboard, "dating-cards-1-stack");

        // Tapping the card starts the profile view. next asserts the class of the started intent
        // and builds that activity.
        cards.getChildAt(0).performClick();
        ProfileViewActivity view = next(dashboard, ProfileViewActivity.class);
        assertEquals("Ana Ruiz, ", ((TextView) view.findViewById(R.id.details_name)).getText().toString());
        shot(view, "dating-cards-2-profile");

        // The first high rating shows an explaining dialog containing "Rating 4/5". The match
        // appears only after its positive button is pressed.
        rateTopCard(dashboard, 5);
        until("like explained", () -> dialog("Rating 4/5") != null);
        dialog("Rating 4/5").getActionButton(DialogAction.POSITIVE).performClick();
        // The match fragment is looked up under the empty tag.
        until("match shown", () -> dashboard.getSupportFragmentManager().findFragmentByTag("") instanceof MatchFragment);
        MatchFragment match = (MatchFragment) dashboard.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("Ana Ruiz", ((TextView) match.getView().findViewById(R.id.match_name)).getText().toString());
        // The match is shown in its own dialog window, so the shot is taken from that window's
        // decor view and not the activity's.
        shot(match.getDialog().getWindow().getDecorView(), "dating-cards-3-match");
        until("picture prompt", () -> dialog("Try adding your profile picture") != null);
        dialog("Try adding your profile picture").getActionButton(DialogAction.NEGATIVE).performClick();
        // Sending a message opens the app's chat activity. That activity in turn starts the chat
        // library's activity, with her id in chat_user_id.
        match.getView().findViewById(R.id.send_message).performClick();
        com.galrabex.dating.chat.ChatActivity chat = next(dashboard, com.galrabex.dating.chat.ChatActivity.class);
        android.content.Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.solnevex.peppertalk.ui.ChatActivity", opened.getComponent().getClassName());
        assertEquals(her.getUser_id(), opened.getStringExtra("chat_user_id"));

        // Her card was the only one, so once it is rated the out_of_profiles view must appear.
        until("out of profiles", () -> dashboard.findViewById(R.id.out_of_profiles).getVisibility() == View.VISIBLE);
        shot(dashboard, "dating-cards-4-out-of-profiles");
    }

    @Test
    public void outOfBrowsePointsShareGetsMore() throws Exception {
        DatingUserProfile me = profile("Raj Kumar", "male", "female");
        // Ten 2-star ratings, plus one profile left unrated, put the dashboard in the
        // out-of-browse-points state while a card still exists.
        for (int i = 0; i < 10; i++) {
            rate(me, profile("Woman " + i, "female", "male"), 2);
        }
        profile("Mia Chen", "female", "male");
        session(me.getUser_id(), me);

        DatingDashboard dashboard = Robolectric.buildActivity(DatingDashboard.class).setup().get();
        until("out of browse points", () -> dashboard.findViewById(R.id.out_of_bp).getVisibility() == View.VISIBLE);
        assertEquals("24 hours", ((TextView) dashboard.findViewById(R.id.hours_for_profiles)).getText().toString());
        shot(dashboard, "dating-cards-5-out-of-bp");

        // Pressing the share button must bring back the card stack, with the profile that was
        // never rated on top.
        dashboard.findViewById(R.id.get_more_connects).performClick();
        ViewGroup cards = (ViewGroup) dashboard.findViewById(R.id.swipeable_cards_container);
        until("more cards after the share", () -> cards.getChildCount() == 1);
        assertTrue(dashboard.findViewById(R.id.base_layout).getVisibility() == View.VISIBLE);
        assertEquals("Mia Chen, ", ((TextView) cards.getChildAt(0).findViewById(R.id.card_name)).getText().toString());
    }

    @Test
    public void aSecondTapWhileACardIsRatedOrLeavesIsIgnored() throws Exception {
        DatingUserProfile me = profile("Raj Kumar", "male", "female");
        for (String name : new String[]{"Ana Ruiz", "Zoe Park", "Lia Moss"}) {
            profile(name, "female", "male");
        }
        session(me.getUser_id(), me);
        // Both first-swipe prompts are marked as already shown, so no dialog breaks into the quick
        // taps below.
        LocalStoreUtil.setFirstLeftSwipeShown(true, BakarApplication.getInstance());
        LocalStoreUtil.setFirstRightSwipeShown(true, BakarApplication.getInstance());

        ActivityController<DatingDashboard> shown = Robolectric.buildActivity(DatingDashboard.class).setup();
        DatingDashboard dashboard = shown.get();
        ViewGroup cards = (ViewGroup) dashboard.findViewById(R.id.swipeable_cards_container);
        // With three cards, child 2 is the top card, drawn last.
        until("cards shown", () -> cards.getChildCount() == 3 && cards.getChildAt(2).getScaleX() == 1f);
        View first = cards.getChildAt(2);
        rateTopCard(dashboard, 2);
        // This 5-star tap lands while the 2-star rating is still animating. It must be ignored, so
        // the card's like view stays GONE.
        rateTopCard(dashboard, 5);
        // idleFor moves the main looper's clock ahead 700 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("liked by a tap during the rating animation", View.GONE, first.findViewById(R.id.like).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the rated card has left, taking three cards to two.
        assertEquals(2, cards.getChildCount());

        rateTopCard(dashboard, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The second tap arrives while the card is sliding out. Only one card may be removed,
        // leaving one.
        rateTopCard(dashboard, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("a tap while the card slides out", 1, cards.getChildCount());

        shown.pause().stop().destroy();
        // Destroying the activity must have unregistered it from the event bus.
        assertFalse("still on the event bus when destroyed", BusProvider.getEventBus().isRegistered(dashboard));
    }
}
