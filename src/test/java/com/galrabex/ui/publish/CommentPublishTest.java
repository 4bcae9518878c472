/*
 * Covers the full-screen comment form started from the post detail screen. The detail's comment
 * menu item starts CommentPublishActivity for a result. The test builds that form from the
 * captured intent, posts an anonymous comment and waits for the form to finish. It then checks the
 * returned Comment and the server's copy. Finally it hands the result back to the detail screen,
 * which shows the comment at once without a name.
 */
package com.galrabex.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrabex.BakarApplication;
import com.galrabex.IntentRequestCodes;
import com.galrabex.R;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Comment;
import com.galrabex.ui.message.PostsTestBase;
import com.galrabex.ui.message.detail.MessageDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentPublishTest extends PostsTestBase {

    @Test
    public void anonymousCommentFromTheFullScreenFormIsHandedBackToTheDetail() throws Exception {
        // Two users on campus "3": the author posts, and the reader is signed in as "vera", so any
        // missing nickname comes from the anonymous box and not from a missing name.
        Campus author = newUser("3"), reader = session(newUser("3"), "vera");
        String id = post(author, "alice", "Lost my keys near the library", 0);
        MessageDetailsActivity detail = Robolectric.buildActivity(MessageDetailsActivity.class,
                new Intent(BakarApplication.getInstance(), MessageDetailsActivity.class).putExtra("bakar_id", id).putExtra("is_public", "0")).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // Waiting only for the adapter is enough here, because the later row count depends on the
        // result being delivered.
        until("post shown", () -> list.getAdapter() != null);

        shadowOf(detail).clickMenuItem(R.id.action_comment);
        // The captured request is used twice: to build the form and, later, to send its result
        // back to the detail screen.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(IntentRequestCodes.PUBLISH_NEW_COMMENT, started.requestCode);
        CommentPublishActivity form = Robolectric.buildActivity(CommentPublishActivity.class, started.intent).setup().get();
        assertEquals("New Comment", form.getSupportActionBar().getTitle());
        // The anonymous box is checked by default, and the test leaves it checked.
        assertEquals(true, ((CheckBox) form.findViewById(R.id.button_anonymous)).isChecked());
        ((EditText) form.findViewById(R.id.counter_edit_text)).setText("Check the front desk");
        shot(form.getWindow(), "comment-form");
        shadowOf(form).clickMenuItem(R.id.send);
        // The form finishes only after the post goes through, so its finishing marks the end of
        // the upload.
        until("comment posted", form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        Comment comment = (Comment) result.getSerializableExtra(Comment.COMMENT_TAG);
        assertEquals("Check the front desk", comment.getComment());
        // The returned Comment has a null nickname while the server stores an empty string, even
        // though the reader has the nickname "vera".
        assertNull(comment.getComment_nickname());
        assertEquals("", detail(id, reader).getComments().get(0).getComment_nickname());

        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The count is checked right after receiveResult with no wait, so the detail screen adds
        // the returned comment itself instead of loading the list again.
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates the view holder for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Check the front desk", ((android.widget.TextView) row.findViewById(R.id.message)).getText().toString());
        // user_name is GONE for a comment without a nickname.
        assertEquals(View.GONE, row.findViewById(R.id.user_name).getVisibility());
        shot(detail.getWindow(), "comment-handed-back");
    }
}
