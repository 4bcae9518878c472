/*
 * Exercises the dashboard's four tabs (New, Hot, Mine, All) against the test servers. Each test
 * signs this phone in and seeds posts, votes and other users through direct service calls, then
 * opens the dashboard. tab() finds a tab fragment by type, and loaded() waits for its progress bar
 * to go. row() lays out the New tab's list so its view holders exist, while feed() asks the server
 * directly what another user sees. The tests cover network-down retry, paging, refresh, votes and
 * points, edit and delete, sharing, the points dialog, the image viewer, the publish result and
 * notification intents.
 */
package com.galrabex.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.cocosw.bottomsheet.BottomSheet;
import com.galrabex.BakarApplication;
import com.galrabex.IntentRequestCodes;
import com.galrabex.R;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.dating.LoginActivity;
import com.galrabex.ui.ImageViewerActivity;
import com.galrabex.ui.message.detail.MessageDetailsActivity;
import com.galrabex.ui.publish.MessagePublishActivity;
import com.galrabex.view.viewholder.MessageViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends CampusTestBase {

    /**
     * Set by open(), or directly by the notification test; every tab and row helper reads
     * fragments from it.
     */
    private DashBoardActivity dashboard;

    private void open() {
        dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Waits for the New tab's first load, so a test can read rows straight after open().
        loaded(NewMessageFragment.class);
    }

    /**
     * Null while the pager has not yet created a fragment of that type.
     */
    private <F extends AbstractBaseMessageFragment> F tab(Class<F> type) {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private void loaded(Class<? extends AbstractBaseMessageFragment> type) {
        // Loaded means the fragment exists, has a view and its progress bar is GONE, which also
        // holds when the retry view shows instead of rows.
        until(type.getSimpleName() + " loaded", () -> tab(type) != null && tab(type).getView() != null
                && tab(type).getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    private int rows(Class<? extends AbstractBaseMessageFragment> type) {
        return ((RecyclerView) tab(type).getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private MessageViewHolder row(int position) {
        // Always reads the New tab, laid out first so visible positions have bound view holders;
        // other positions give null.
        return (MessageViewHolder) laidOut(tab(NewMessageFragment.class).getView(), R.id.recycler_view).findViewHolderForAdapterPosition(position);
    }

    /** The post as another user of the campus sees it in the New feed. */
    private static List<Message> feed(Campus viewer) {
        // Goes through the service, not the UI, so it shows what the server stored.
        return CampusTestBase.<MessageResponse>call(l -> new BakarService().fetchNewMessages(viewer, 0, 0, "", l)).getMessages();
    }

    @Test
    public void theTabsLoadPageRefreshAndOfferRetryWhenTheNetworkIsDown() throws Exception {
        Campus me = signedIn(), other = newUser("1");
        // Twenty-four campus-only posts (last argument 0) from another campus "1" user plus one
        // own post give 25 rows for the New tab. A campus "2" public post is added for the All
        // tab.
        for (int i = 1; i <= 24; i++) {
            post(other, "bob", "Campus post " + i, "", 0);
        }
        post(me, "me", "My own post", "", 0);
        post(newUser("2"), "rita", "Hello from Riverside", "", 1);

        RequestQueue network = BakarApplication.getInstance().getRequestQueue();
        // The network part of this queue throws NoConnectionError for every request, so every load
        // fails while the queue is in use.
        RequestQueue down = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        // A Volley queue dispatches nothing until it is started, so without this the first load
        // would wait forever instead of failing.
        down.start();
        // The private requestQueue field is swapped so the dashboard's first loads fail; the real
        // queue is kept in network to be put back.
        ReflectionHelpers.setField(BakarApplication.getInstance(), "requestQueue", down);
        open();
        View retry = tab(NewMessageFragment.class).getView().findViewById(R.id.no_internet_found);
        until("retry view", () -> retry.getVisibility() == View.VISIBLE);
        shot(dashboard, "dashboard-1-retry");
        // The real queue goes back before the retry, so the reload reaches the servers.
        ReflectionHelpers.setField(BakarApplication.getInstance(), "requestQueue", network);
        down.stop();
        // Only an ACTION_DOWN is dispatched, so the retry view acts on the touch itself rather
        // than on a click.
        retry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        until("first page", () -> rows(NewMessageFragment.class) == 20);
        // The next page fails at first: the spinner stops and scrolling asks for it again.
        ServiceTestBase.answered("Server error", () -> row(0));
        assertFalse(((SwipeRefreshLayout) tab(NewMessageFragment.class).getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // The own post was made after the 24 others, so it is newest and sits in row 0.
        assertEquals("My own post", row(0).message.getText().toString());

        // Position 19 is the last row of the 20-row first page; laying out again binds it and asks
        // for the next page of 5.
        laidOut(tab(NewMessageFragment.class).getView(), R.id.recycler_view).scrollToPosition(19);
        laidOut(tab(NewMessageFragment.class).getView(), R.id.recycler_view);
        until("next page", () -> rows(NewMessageFragment.class) >= 25);
        shot(dashboard, "dashboard-2-new");

        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // The Hot tab was created while the queue was down, so its retry view is still showing and
        // needs its own touch.
        View hotRetry = tab(HotMessagesFragment.class).getView().findViewById(R.id.no_internet_found);
        assertEquals(View.VISIBLE, hotRetry.getVisibility());
        hotRetry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        until("hot posts", () -> rows(HotMessagesFragment.class) == 20);
        pager.setCurrentItem(2);
        loaded(MyMessageFragment.class);
        // Mine lists only this phone's posts: the single own post.
        assertEquals(1, rows(MyMessageFragment.class));
        pager.setCurrentItem(3);
        loaded(AllMessageFragment.class);
        until("public posts of every campus", () -> rows(AllMessageFragment.class) > 0);
        // The public campus "2" post is the only one visible on every campus, so it is row 0 of
        // the All tab.
        MessageViewHolder publicRow = (MessageViewHolder) laidOut(tab(AllMessageFragment.class).getView(), R.id.recycler_view).findViewHolderForAdapterPosition(0);
        assertEquals("Hello from Riverside", publicRow.message.getText().toString());
        // As on the no-campus screen, a public row shows its origin campus and hides the
        // destination.
        assertEquals("Riverside Institute of Technology", publicRow.campus_from.getText().toString());
        assertEquals(View.GONE, publicRow.campus_to.getVisibility());
        shot(dashboard, "dashboard-3-all");

        // Posted before the refresh so the reload has something new to put on top.
        post(other, "bob", "Fresh news", "", 0);
        pager.setCurrentItem(0);
        loaded(NewMessageFragment.class);
        // A refused refresh stops the spinner too.
        ServiceTestBase.answered("{\"status\":\"fail\"}", () -> tab(NewMessageFragment.class).onRefresh());
        assertFalse(((SwipeRefreshLayout) tab(NewMessageFragment.class).getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        tab(NewMessageFragment.class).onRefresh();
        // The refresh resets to one page, so the count is 20 again with the new post in row 0.
        until("refreshed", () -> rows(NewMessageFragment.class) == 20 && "Fresh news".equals(row(0).message.getText().toString()));
    }

    @Test
    public void votesChangeTheCountAndTheLocalPointsAndReachTheServer() throws Exception {
        signedIn();
        Campus other = newUser("1");
        post(other, "bob", "Vote for me", "", 0);
        open();
        until("post shown", () -> rows(NewMessageFragment.class) > 0);
        // The subtitle shows the local points, 0 before any vote.
        assertEquals("0 bp", text(dashboard, R.id.toolbarSubTitle));

        row(0).upvote.performClick();
        // One upvote takes the count from 0 to 1 and the local points from 0 to 2.
        assertEquals("1", row(0).voteCount.getText().toString());
        assertEquals("2 bp", text(dashboard, R.id.toolbarSubTitle));
        until("vote counted", () -> feed(other).get(0).getVotes() == 1);

        row(0).downvote.performClick();
        // Switching to a downvote replaces the upvote, taking the count from 1 to -1, while the
        // local points stay at 2.
        assertEquals("-1", row(0).voteCount.getText().toString());
        assertEquals("2 bp", text(dashboard, R.id.toolbarSubTitle));
        // The server's feed must follow each change: 1 after the upvote, then -1.
        until("vote changed", () -> feed(other).get(0).getVotes() == -1);
    }

    private void option(int item) {
        // The options button shows only on own posts; the popup window's ListView is then searched
        // for the item id.
        assertEquals(View.VISIBLE, row(0).menu_options.getVisibility());
        row(0).menu_options.performClick();
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, item);
    }

    @Test
    public void anOwnPostIsEditedAndDeletedOnTheServerAndInTheList() throws Exception {
        Campus me = signedIn();
        post(newUser("1"), "bob", "Not mine", "", 0);
        post(me, "me", "Second thought", "", 0);
        // Posted last, so this own post is row 0 when the dashboard opens.
        String id = post(me, "me", "Tpyo here", "", 0);
        CampusTestBase.<MessageResponse>call(l -> new BakarService().fetchNewMessages(me, 0, 12000, "", l));
        open();
        until("post shown", () -> rows(NewMessageFragment.class) > 0);

        option(R.id.edit);
        dialog().getInputEditText().setText("Typo fixed");
        // The first save gets an empty reply, so the row keeps its old text.
        ServiceTestBase.answered("", () -> dialog().getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals("Tpyo here", row(0).message.getText().toString());

        option(R.id.edit);
        // 201 null characters replaced with 'a' make a 201-character text, and at that length the
        // save button is disabled.
        dialog().getInputEditText().setText(new String(new char[201]).replace('\0', 'a'));
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog().getInputEditText().setText("Typo fixed");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until("edited", () -> "Successfully Edited".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Typo fixed", row(0).message.getText().toString());
        // The edit must reach both the row and the server's feed.
        assertEquals("Typo fixed", feed(me).get(0).getBakar());

        int shown = rows(NewMessageFragment.class);
        option(R.id.delete);
        ServiceTestBase.answered("", () -> dialog().getActionButton(DialogAction.POSITIVE).performClick());
        // The first delete gets an empty reply, so no row is removed.
        assertEquals(shown, rows(NewMessageFragment.class));
        option(R.id.delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The second delete goes through and removes one row.
        until("deleted", () -> rows(NewMessageFragment.class) == shown - 1);
        // The rows below move up; a row that showed an own post shows the next one with its own
        // controls and colour.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        option(R.id.delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until("deleted again", () -> rows(NewMessageFragment.class) == shown - 2);
        // With both own posts gone, the other user's post moves into row 0.
        assertEquals("Not mine", row(0).message.getText().toString());
        // It is not own, so its options are INVISIBLE and its text uses the campus_text colour.
        assertEquals(View.INVISIBLE, row(0).menu_options.getVisibility());
        assertEquals(dashboard.getResources().getColor(R.color.campus_text), row(0).message.getCurrentTextColor());
        // The server no longer returns the deleted id.
        assertTrue(feed(me).stream().noneMatch(m -> m.getBakar_id().equals(id)));
    }

    @Test
    public void aPopularTextPostIsSharedAsAPictureAQuietOneIsNot() throws Exception {
        signedIn();
        Campus other = newUser("1");
        String popular = post(other, "bob", "Popular joke", "", 0);
        // Three fresh campus "1" users upvote the joke, giving it 3 votes. The quiet post comes
        // after it, so the quiet post is row 0 and the joke is row 1.
        for (int i = 0; i < 3; i++) {
            upvote(newUser("1"), popular);
        }
        post(other, "bob", "Quiet post", "", 0);
        open();
        until("posts shown", () -> rows(NewMessageFragment.class) > 1);
        assertEquals("Popular joke", row(1).message.getText().toString());

        row(0).share.performClick();
        // The quiet post has no votes, so sharing is refused with a dialog.
        assertTrue(dialog().getContentView().getText().toString().contains("isn't Popular enough"));
        dialog().dismiss();

        row(1).share.performClick();
        until("share sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheet);
        shot(dashboard, "dashboard-4-share");
        // The share sheet is a BottomSheet whose GridView holds the targets; the item is picked by
        // its menu id.
        pick(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class, R.id.whatsapp);
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The text post is shared as a non-empty file in EXTRA_STREAM, sent to one named package.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void nameAndPictureOpenThePointsDialogTheViewerAndTheImageShare() throws Exception {
        signedIn();
        // A 40 by 30 blue JPEG, Base64-encoded, is posted as the image of the post.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        post(newUser("1"), "bob", "Look at this", Base64.getEncoder().encodeToString(jpeg.toByteArray()), 0);
        open();
        until("post shown", () -> rows(NewMessageFragment.class) > 0);

        // Tapping the author's name opens the points dialog for that author, found after idling by
        // its empty tag.
        row(0).userName.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View points = ((PointsViewFragment) dashboard.getSupportFragmentManager().findFragmentByTag("")).getView();
        assertEquals("bob", ((android.widget.TextView) points.findViewById(R.id.nickname)).getText().toString());
        assertEquals("Level : Newbie", ((android.widget.TextView) points.findViewById(R.id.title)).getText().toString());
        assertEquals("Post Good, Funny Bakar.", ((android.widget.TextView) points.findViewById(R.id.message_end)).getText().toString());
        ((PointsViewFragment) dashboard.getSupportFragmentManager().findFragmentByTag("")).dismiss();

        // The toolbar subtitle opens the same dialog for this phone's own points.
        dashboard.findViewById(R.id.toolbarSubTitle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View mine = ((PointsViewFragment) dashboard.getSupportFragmentManager().findFragmentByTag("")).getView();
        assertTrue(((android.widget.TextView) mine.findViewById(R.id.message_end)).getText().toString().endsWith("500 more points to Level Up"));
        ((PointsViewFragment) dashboard.getSupportFragmentManager().findFragmentByTag("")).dismiss();

        row(0).bakar_image.performClick();
        ImageViewerActivity viewer = next(dashboard, ImageViewerActivity.class);
        // The viewer is told which screen opened it through the "activity" extra.
        assertEquals("dashboard", viewer.getIntent().getStringExtra("activity"));
        shot(viewer, "dashboard-5-viewer");

        // Although the image post has no votes, sharing it raises no refusal dialog. It starts an
        // intent whose EXTRA_INTENT holds the ACTION_SEND.
        row(0).share.performClick();
        until("image shared", () -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent send = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void theButtonOpensTheNewPostScreenAndTheNewPostComesBackIntoTheList() throws Exception {
        Campus me = signedIn();
        open();
        dashboard.findViewById(R.id.buttton_float).performClick();
        // The floating button starts the publish screen for a result with the PUBLISH_NEW_MESSAGE
        // code.
        ShadowActivity.IntentForResult publish = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(MessagePublishActivity.class.getName(), publish.intent.getComponent().getClassName());
        assertEquals(IntentRequestCodes.PUBLISH_NEW_MESSAGE, publish.requestCode);

        // The post is made on the server directly. The RESULT_OK that follows makes the dashboard
        // reload, so the new post appears in row 0.
        post(me, "me", "Just posted", "", 0);
        shadowOf(dashboard).receiveResult(publish.intent, Activity.RESULT_OK, new Intent());
        until("new post in the list", () -> tab(NewMessageFragment.class) != null && tab(NewMessageFragment.class).getView() != null
                && rows(NewMessageFragment.class) > 0 && "Just posted".equals(row(0).message.getText().toString()));
        // After the own post the subtitle reads 3 bp.
        assertEquals("3 bp", text(dashboard, R.id.toolbarSubTitle));
    }

    @Test
    public void aNotificationOpensItsPostOrConnectOnTopOfTheDashboard() {
        signedIn();
        Intent connect = new Intent(BakarApplication.getInstance(), DashBoardActivity.class)
                .putExtra("bakar_id", "").putExtra("is_public", "").putExtra("is_connect", "true");
        // With is_connect "true" the dashboard goes straight to the login screen and passes the
        // flag on.
        dashboard = Robolectric.buildActivity(DashBoardActivity.class, connect).setup().get();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", next.getStringExtra("is_connect"));

        Intent post = new Intent(BakarApplication.getInstance(), DashBoardActivity.class)
                .putExtra("bakar_id", "42").putExtra("is_public", "1").putExtra("is_connect", "false");
        // With is_connect "false" and a post id, it opens the post's details and forwards bakar_id
        // and is_public.
        dashboard = Robolectric.buildActivity(DashBoardActivity.class, post).setup().get();
        next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("bakar_id"));
        assertEquals("1", next.getStringExtra("is_public"));
    }
}
