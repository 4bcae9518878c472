/*
 * Checks that UI preferences set before start() shape the next chat screen: turning images off
 * hides only the image menu item, turning both attachments off hides the attach button, and the
 * toolbar name colour follows the theme.
 */
package com.solnevex.peppertalk.ui;

import static com.solnevex.peppertalk.ui.ChatScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Menu;
import android.view.View;

import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.TalkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiPreferencesTest {

    @Test
    public void theThemeAndTheOfferedAttachmentsFollowThePreferences() throws Exception {
        TalkHost.reset();
        PepperTalk talk = TalkHost.signIn("quin");
        talk.getUIPreferences().theme(R.style.Theme_AppCompat_Light_NoActionBar).enableImages(false).set();
        talk.chatWithParticipant("pia").start();
        ChatActivity chat = started(ChatActivity.class);
        Menu menu = chat.mChatPepperFragment.mPopShareMenu.getMenu();
        assertFalse(menu.findItem(R.id.pt_share_image).isVisible());
        assertTrue(menu.findItem(R.id.pt_share_location).isVisible());
        // a light primary colour gets dark toolbar text
        assertEquals(Color.BLACK, chat.mTextUserName.getCurrentTextColor());

        // This set() names no theme, and the name is then expected in white, so the light theme of
        // the first set() must not carry over.
        talk.getUIPreferences().enableImages(false).enableLocations(false).set();
        talk.chatWithParticipant("pia").start();
        chat = started(ChatActivity.class);
        // INVISIBLE, not GONE, so the button still takes its place in the layout.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.pt_imageButton_attach).getVisibility());
        assertEquals(Color.WHITE, chat.mTextUserName.getCurrentTextColor());
    }
}
