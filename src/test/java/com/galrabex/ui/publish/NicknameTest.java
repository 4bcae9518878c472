/*
 * Checks the nickname dialog that the publish form opens for a session without a nickname. It
 * tries a name refused on the client, a name already held on the server, and an accepted one that
 * is then stored locally and shown on the form. Another user claims "dave" through postNickname
 * before this session opens, so that refusal comes from the server.
 */
package com.galrabex.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galrabex.BakarApplication;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.api.ServiceTestBase;
import com.galrabex.api.dto.NicknameResponse;
import com.galrabex.bean.Campus;
import com.galrabex.ui.message.PostsTestBase;
import com.galrabex.utils.LocalStoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NicknameTest extends PostsTestBase {

    @Test
    public void nicknameIsChosenBeforePostingAndATakenOneIsRefused() throws Exception {
        Campus taken = newUser("4");
        ServiceTestBase.<NicknameResponse>await(l -> service.postNickname(taken, "dave", "", l));
        // A session with a null nickname is what makes the form ask for a nickname when it opens.
        session(newUser("4"), null);
        MessagePublishActivity form = Robolectric.buildActivity(MessagePublishActivity.class, IntentHelper.getIntentForPublishingMessage(BakarApplication.getInstance())).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose Nickname First!", dialog.getTitleView().getText().toString());
        // The positive button is disabled before anything is typed.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        EditText input = (EditText) dialog.getCustomView().findViewById(R.id.input);
        TextView error = (TextView) dialog.getCustomView().findViewById(R.id.error_message);

        input.setText("BakarFan");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The client refuses this name at once; the dialog stays open and shows the error.
        assertEquals("Nickname cannot contain \"Bakar\"", error.getText().toString());

        input.setText("Dave");
        // The counter reads "4/20" because "Dave" has 4 characters, against a maximum of 20.
        assertEquals("4/20", ((TextView) dialog.getCustomView().findViewById(R.id.minMax)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // "Dave" differs in case from the stored "dave", yet the server is expected to refuse it.
        until("server refuses", () -> "Nickname Already Exists".equals(error.getText().toString()));
        shot(dialog.getWindow(), "nickname-taken");

        input.setText("erin");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog closes only once the server accepts the name; the name is then saved locally
        // and shown on the form's nickname button.
        until("nickname set", () -> !dialog.isShowing());
        assertEquals("Nickname Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("erin", LocalStoreUtil.getNickname(form));
        assertEquals("erin", ((TextView) form.findViewById(R.id.button_nickname)).getText().toString());
    }
}
