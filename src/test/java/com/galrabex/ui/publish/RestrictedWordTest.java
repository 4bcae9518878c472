/*
 * Checks that a comment and a post containing a restricted word raise a "Warning!!" dialog before
 * anything is sent. The comment goes through a message details screen and the post through the
 * publish form. The warning's positive button returns to editing and sends nothing; its negative
 * button sends the text unchanged. Both checks run as the same session user and read the results
 * back from the server.
 */
package com.galrabex.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galrabex.BakarApplication;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.bean.Campus;
import com.galrabex.ui.message.PostsTestBase;
import com.galrabex.ui.message.detail.MessageDetailsActivity;
import com.galrabex.utils.LocalStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestrictedWordTest extends PostsTestBase {

    /**
     * Returns the latest dialog after checking that it is showing and names the word. The word is
     * given in lower case, so "IDIOT" in the text is reported as " idiot " in quotes.
     */
    private static MaterialDialog warning(String word) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Warning!!", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().startsWith("Possible restricted word \" " + word + " \" detected."));
        return dialog;
    }

    @Test
    public void commentAndPostWithABundledWordAreWarnedOfFirst() throws Exception {
        // author writes the post; the session user writer makes the comment and the later post.
        Campus author = newUser("5"), writer = session(newUser("5"), "wes");
        String id = post(author, "", "Who broke the vending machine?", 0);
        MessageDetailsActivity detail = Robolectric.buildActivity(MessageDetailsActivity.class,
                new Intent(BakarApplication.getInstance(), MessageDetailsActivity.class).putExtra("bakar_id", id).putExtra("is_public", "0")).setup().get();
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // A non-null adapter shows that the details have loaded.
        until("post shown", () -> list.getAdapter() != null);

        // "review" keeps the comment to be edited; "yes" sends it.
        ((EditText) detail.findViewById(R.id.counter_edit_text)).setText("Some IDIOT did");
        detail.findViewById(R.id.button_send).performClick();
        shot(warning("idiot").getWindow(), "restricted-word");
        warning("idiot").getActionButton(DialogAction.POSITIVE).performClick();
        // No comments on the server confirms that the positive button sent nothing.
        assertEquals(0, detail(id, writer).getComments().size());
        detail.findViewById(R.id.button_send).performClick();
        warning("idiot").getActionButton(DialogAction.NEGATIVE).performClick();
        // The list reaches 2 items once the comment is added to the entry shown before.
        until("comment posted", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Some IDIOT did", detail(id, writer).getComments().get(0).getComment());

        // A post is warned of the same way.
        LocalStoreUtil.setFirstRunMesage(1, BakarApplication.getInstance());
        MessagePublishActivity form = Robolectric.buildActivity(MessagePublishActivity.class, IntentHelper.getIntentForPublishingMessage(BakarApplication.getInstance())).setup().get();
        ((EditText) form.findViewById(R.id.counter_edit_text)).setText("Whoever did it is a loser");
        shadowOf(form).clickMenuItem(R.id.send);
        warning("loser").getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button sends the post as typed, after which the form finishes.
        until("post sent", form::isFinishing);
        MessageResponse mine = ServiceTestBase.<MessageResponse>await(l -> service.fetchMyMessages(writer, 0, "", l));
        // The first of the writer's own messages is taken to be the newest, the one just sent.
        assertEquals("Whoever did it is a loser", mine.getMessages().get(0).getBakar());
    }
}
