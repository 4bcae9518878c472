/*
 * Runs the post detail screen against the service through PostsTestBase. Each test first builds
 * its users and posts with the service and waits for the replies. It then opens
 * MessageDetailsActivity and works it through its views, dialogs, popup menus and started intents.
 * The tests check the server's copy through detail. The helpers read the list held in the activity
 * field, so each test must assign that field before it calls them. ServiceTestBase.answered feeds
 * canned replies, such as a "fail" status or an empty body, to check how the screen handles a
 * failed call. One test reads, votes, refreshes, comments, flags and shares a text post opened by
 * id. Another covers the owner's picture post opened from a list entry, and the last covers a post
 * to all campuses.
 */
package com.galrabex.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galrabex.BakarApplication;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.bean.MessageDetail;
import com.galrabex.ui.CampusTestBase;
import com.galrabex.ui.ImageViewerActivity;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.dashboard.PointsViewFragment;
import com.galrabex.ui.message.detail.MessageDetailsActivity;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.view.viewholder.CommentViewHolder;
import com.galrabex.view.viewholder.PictureViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageDetailsTest extends PostsTestBase {

    /**
     * Assigned by each test before rows, row or option run, because all three read the list
     * through it.
     */
    private MessageDetailsActivity activity;

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private int rows() {
        RecyclerView list = list();
        // A null adapter counts as 0 rows, so until can poll before the first load has set the
        // adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private <T> T row(int position) {
        RecyclerView list = list();
        // The list is measured and laid out at its current size first, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The cast is unchecked: callers must ask for the holder type the row really has, a
        // PictureViewHolder at 0 and a CommentViewHolder after it, or they get a
        // ClassCastException when they use it.
        @SuppressWarnings("unchecked") T holder = (T) list.findViewHolderForAdapterPosition(position);
        return holder;
    }

    private static MaterialDialog dialog() {
        // The cast fails if the latest dialog is of another kind, such as the share bottom sheet,
        // so this is only called while a MaterialDialog is on top.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void readsVotesCommentsFlagsAndSharesAPostOpenedFromANotification() throws Exception {
        // All three users are on campus "6". The loop below adds two more voters, so the post
        // already has two votes before the viewer's.
        Campus author = newUser("6"), other = newUser("6"), viewer = newUser("6");
        String id = post(author, "alice", "Exams are over", 0);
        Message onServer = new Message(id, author.getUser_id(), 0);
        ServiceTestBase.<PublishMessageResponse>await(l -> service.postComment(other, onServer, "bob", "Party tonight", "", l));
        for (int i = 0; i < 2; i++) {
            Campus voter = newUser("6");
            ServiceTestBase.<VoteResponse>await(l -> service.upvoteMessage(voter.getUser_id(), onServer, l));
        }
        // The viewer is signed in with a null nickname, which is why commenting later asks for a
        // nickname first.
        session(viewer, null);

        Intent intent = new Intent(BakarApplication.getInstance(), MessageDetailsActivity.class)
                .putExtra("bakar_id", id).putExtra("is_public", "0");
        activity = Robolectric.buildActivity(MessageDetailsActivity.class, intent).setup().get();
        // Two rows: the post header at position 0 and bob's comment at 1.
        until("post and comment shown", () -> rows() == 2);
        assertEquals("Campus Bakar", activity.getSupportActionBar().getTitle());
        PictureViewHolder header = row(0);
        assertEquals("Exams are over", header.message.getText().toString());
        assertEquals("alice", header.userName.getText().toString());
        assertEquals("Party tonight", this.<CommentViewHolder>row(1).message.getText().toString());
        shot(activity.getWindow(), "detail-open");

        // A vote is counted at once and sent.
        header.upvote.performClick();
        // 3 = the two earlier votes + the viewer's, and it is shown before the server's copy is
        // checked.
        assertEquals("3", header.voteCount.getText().toString());
        until("vote stored", () -> detail(id, viewer).getUpvote() == 1);

        // Pull to refresh brings a comment posted meanwhile.
        ServiceTestBase.<PublishMessageResponse>await(l -> service.postComment(other, onServer, "bob", "Who is coming?", "", l));
        activity.onRefresh();
        until("refreshed", () -> rows() == 3);
        // Even when refresh gets a "fail" status, the spinner must stop.
        ServiceTestBase.answered("{\"status\":\"fail\"}", activity::onRefresh);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout_messages)).isRefreshing());

        // A comment needs a nickname first.
        activity.findViewById(R.id.counter_edit_text).performClick();
        MaterialDialog nickname = dialog();
        ((EditText) nickname.getCustomView().findViewById(R.id.input)).setText("vic");
        nickname.getActionButton(DialogAction.POSITIVE).performClick();
        until("nickname saved", () -> "vic".equals(LocalStoreUtil.getNickname(activity)));
        ((EditText) activity.findViewById(R.id.counter_edit_text)).setText("Congrats all");
        activity.findViewById(R.id.button_send).performClick();
        until("comment added", () -> rows() == 4);
        MessageDetail stored = detail(id, viewer);
        // Index 2, because the viewer's comment comes after bob's two comments in the server's
        // order.
        assertEquals("vic", stored.getComments().get(2).getComment_nickname());
        assertEquals("Congrats all", stored.getComments().get(2).getComment());
        // An empty reply gives the field back for another try.
        ((EditText) activity.findViewById(R.id.counter_edit_text)).setText("Anyone else?");
        ServiceTestBase.answered("", () -> activity.findViewById(R.id.button_send).performClick());
        assertTrue(activity.findViewById(R.id.counter_edit_text).isEnabled());
        // After the empty reply the field is enabled again and no row is added, so the count stays
        // at 4.
        assertEquals(4, rows());

        // Flag the first comment with its checkbox, then the post from the menu.
        this.<CommentViewHolder>row(1).flag.performClick();
        until("comment flag reported", () -> detail(id, viewer).getComments().get(0).getComment_flag() == 1);
        // The dialog's text is the server's reply, so the test only matches its start.
        until("server's word shown", () -> dialog().getContentView().getText().toString().startsWith("Thanks for reporting"));
        shadowOf(activity).clickMenuItem(R.id.action_flag);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until("post flag reported", () -> detail(id, viewer).getFlag() == 1);

        // The rank icon opens the points dialog.
        row(0);
        ((PictureViewHolder) row(0)).imageView_points.performClick();
        // Idling lets the fragment transaction commit before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PointsViewFragment));

        // Three votes make the text post shareable as a picture.
        ((PictureViewHolder) row(0)).share.performClick();
        until("share sheet", () -> ShadowDialog.getLatestDialog() instanceof com.cocosw.bottomsheet.BottomSheet);
        shot(ShadowDialog.getLatestDialog().getWindow(), "detail-share-sheet");
        GridView sheet = CampusTestBase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // The sheet's adapter is scanned for the menu item whose id is whatsapp, and that entry is
        // clicked with the id passed as the row id.
        for (int i = 0; i < sheet.getCount(); i++) {
            Object item = sheet.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == R.id.whatsapp) {
                sheet.performItemClick(sheet.getChildAt(i), i, R.id.whatsapp);
            }
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // A non-empty file in EXTRA_STREAM shows that the text post was drawn to an image before
        // it was sent.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void ownPictureOpenedFromTheListIsViewedSharedEditedAndDeleted() throws Exception {
        Campus author = session(newUser("6"), "alice");
        // A 400x300 blue bitmap is compressed to JPEG at quality 90 and base64-encoded for
        // postBakar; the JPEG's byte size is checked later against the shared file.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String image = Base64.getEncoder().encodeToString(jpeg.toByteArray());
        String id = ServiceTestBase.<PublishMessageResponse>await(l -> service.postBakar(author, "alice", "Lake view", image, "jpeg", 0, 0, "", l)).getBakar_id();
        // The post is taken from the fetched list so the screen opens through IntentHelper with
        // the Message as a list entry carries it, not with an id-only intent.
        Message listed = ServiceTestBase.<MessageResponse>await(l -> service.fetchNewMessages(author, 0, 0, "", l)).getMessages()
                .stream().filter(m -> id.equals(m.getBakar_id())).findFirst().get();

        activity = Robolectric.buildActivity(MessageDetailsActivity.class, IntentHelper.getIntentForMessageDetail(listed, BakarApplication.getInstance())).setup().get();
        until("post shown", () -> rows() == 1);
        PictureViewHolder header = row(0);
        assertEquals(View.VISIBLE, header.layout_pic.getVisibility());
        shot(activity.getWindow(), "detail-picture");

        // The picture opens the viewer.
        header.details_imageView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        ImageViewerActivity viewerActivity = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        assertTrue(((SimpleDraweeView) viewerActivity.findViewById(R.id.image_viewer)).getController() != null);

        // A picture post is shared as the picture itself.
        header.share.performClick();
        // Sharing a picture fetches it first, so the test waits until an activity has been
        // started.
        until("picture fetched and offered", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Equal lengths show that the shared file holds the uploaded JPEG bytes, not a re-encoded
        // copy.
        assertEquals(jpeg.size(), new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());

        // The owner edits the text through the options menu (an empty reply changes nothing)...
        option(header, R.id.edit);
        dialog().getInputEditText().setText("Lake at night");
        ServiceTestBase.answered("", () -> dialog().getActionButton(DialogAction.POSITIVE).performClick());
        // After the empty reply the header still shows the old text, so an edit takes effect only
        // when the reply succeeds.
        assertEquals("Lake view", ((PictureViewHolder) row(0)).message.getText().toString());
        option(row(0), R.id.edit);
        dialog().getInputEditText().setText("Lake view at dawn");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until("edit stored", () -> "Lake view at dawn".equals(detail(id, author).getBakar()));
        until("edit shown", () -> "Lake view at dawn".equals(((PictureViewHolder) row(0)).message.getText().toString()));

        // ...and deletes the post, which leads back to the dashboard.
        option(row(0), R.id.delete);
        ServiceTestBase.answered("", () -> dialog().getActionButton(DialogAction.POSITIVE).performClick());
        // An empty reply to delete leaves the activity open and the post still on the server.
        assertTrue(!activity.isFinishing() && detail(id, author) != null);
        option(row(0), R.id.delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        until("deleted", () -> detail(id, author) == null);
        until("back to the dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // A successful delete starts DashBoardActivity and shows a toast.
        assertEquals(DashBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postToAllCampusesShowsItsCampusAndNoEmptyTarget() {
        Campus author = session(newUser("2"), "rita");
        // isPublic 1 posts to all campuses from author campus "2".
        String id = post(author, "rita", "Inter-college fest next week", 1);
        activity = Robolectric.buildActivity(MessageDetailsActivity.class,
                new Intent(BakarApplication.getInstance(), MessageDetailsActivity.class).putExtra("bakar_id", id).putExtra("is_public", "1")).setup().get();
        until("post shown", () -> rows() == 1);
        PictureViewHolder header = row(0);
        assertEquals("Public Bakar", activity.getSupportActionBar().getTitle());
        // campus_from shows the author's campus name, while campus_to is GONE instead of showing
        // an empty target.
        assertEquals("Riverside Institute of Technology", header.campus_from.getText().toString());
        assertEquals(View.VISIBLE, header.campus_from.getVisibility());
        assertEquals(View.GONE, header.campus_to.getVisibility());
    }

    private void option(PictureViewHolder header, int item) {
        // The options button must be visible, which it is for the post's owner. The main looper is
        // idled so the popup exists before its ListView is searched for the item with the given
        // id.
        assertEquals(View.VISIBLE, header.menu_options.getVisibility());
        header.menu_options.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CampusTestBase.pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, item);
    }
}
