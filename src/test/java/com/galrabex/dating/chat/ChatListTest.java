/*
 * Tests the chat list reached from the dashboard's menu. Matches come from mutual 5-star ratings,
 * and one match is also seeded in shared preferences as left by an earlier visit. The test waits
 * for the dashboard to write the newer match to the preferences file and for the chat connection.
 * It then opens a chat, un-matches a user once with the network failing and once with it working,
 * and lets a newly matched user send a message through a ChatPeer. Last, it reopens the list from
 * the same dashboard to check what stays.
 */
package com.galrabex.dating.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.galrabex.BakarApplication;
import com.google.gson.JsonObject;
import com.galrabex.R;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.dating.DatingDashboard;
import com.galrabex.dating.DatingTestBase;
import com.solnevex.peppertalk.ChatPeer;
import com.solnevex.peppertalk.PepperTalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The chat list: stored matches, opening a chat, un-match, a message from a match not listed yet, the list kept when left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatListTest extends DatingTestBase {

    /**
     * Only rows laid out as children of the RecyclerView are searched, not every adapter item.
     * Null means no row with that name is on screen.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.chat_user_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Opens the row's options popup, clicks the item at position 1 and confirms the MaterialDialog
     * that is showing.
     */
    private static void unmatch(RecyclerView list, String name) {
        row(list, name).findViewById(R.id.chat_user_options).performClick();
        PopupWindow popup = shadowOf(BakarApplication.getInstance()).getLatestPopupWindow();
        // The popup's content is either the ListView itself or a view holding one under
        // android.R.id.list.
        ListView items = popup.getContentView().findViewById(android.R.id.list) != null
                ? (ListView) popup.getContentView().findViewById(android.R.id.list) : (ListView) popup.getContentView();
        items.performItemClick(null, 1, 1);
        MaterialDialog confirm = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The last showing MaterialDialog in the list is taken as the confirmation.
            if (d instanceof MaterialDialog && d.isShowing()) confirm = (MaterialDialog) d;
        }
        assertNotNull("un-match confirmation", confirm);
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void listOpensChatsUnmatchesAndAddsNewSenders() throws Exception {
        DatingUserProfile me = profile("Raj Kumar", "male", "female");
        DatingUserProfile ana = profile("Ana Ruiz", "female", "male");
        DatingUserProfile zoe = profile("Zoe Park", "female", "male");
        DatingUserProfile lia = profile("Lia Moss", "female", "male");
        // Mutual 5-star ratings match the first two women. The third stays unmatched until later
        // in the test.
        for (DatingUserProfile her : new DatingUserProfile[]{ana, zoe}) {
            rate(me, her, 5);
            rate(her, me, 5);
        }
        session(me.getUser_id(), me);
        BakarApplication app = BakarApplication.getInstance();
        // An earlier visit of the dashboard stored Ana.
        app.getSharedPreferences("com.galrabex", Context.MODE_PRIVATE).edit().putStringSet("prefs_users", Collections.singleton(
                "{\"user_id\":\"" + ana.getUser_id() + "\",\"name\":\"Ana Ruiz\",\"gender\":\"female\",\"college\":\"Northfield University\"}")).commit();

        DatingDashboard dashboard = Robolectric.buildActivity(DatingDashboard.class).setup().get();
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/com.galrabex.xml");
        // The wait reads the preferences XML file itself, so it passes only once the new match is
        // on disk. A read error, such as a file not yet written, counts as not yet.
        until("new match written", () -> {
            try {
                return new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("Zoe Park");
            } catch (Exception e) {
                return false;
            }
        });
        until("chat connected", () -> PepperTalk.getInstance(app).isConnected());

        shadowOf(dashboard).clickMenuItem(R.id.action_chat);
        // The controller is kept so that this list screen can be destroyed later.
        ActivityController<ChatActivity> shown = Robolectric.buildActivity(ChatActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        ChatActivity chat = shown.get();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycler);
        // Both the match seeded in preferences and the one written by the dashboard must be
        // listed.
        until("stored matches listed", () -> row(list, "Ana Ruiz") != null && row(list, "Zoe Park") != null);
        shot(chat, "dating-chat-1-list");

        row(list, "Ana Ruiz").performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.solnevex.peppertalk.ui.ChatActivity", opened.getComponent().getClassName());
        assertEquals(ana.getUser_id(), opened.getStringExtra("chat_user_id"));
        assertEquals("Hello", opened.getStringExtra("chat_text"));
        // The started chat must carry the text "Hello" and the topic id "1011".
        assertEquals("1011", opened.getStringExtra("chat_topic_id"));

        // The un-match fails on the network after the chat block: the block is undone.
        RequestQueue network = app.getRequestQueue();
        // The same failing queue as in the sign-up test: every request throws NoConnectionError.
        RequestQueue down = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        down.start();
        ReflectionHelpers.setField(app, "requestQueue", down);
        unmatch(list, "Zoe Park");
        until("block undone", () -> "Not Blocked! Server Issues, please retry!".equals(ShadowToast.getTextOfLatestToast()));
        ReflectionHelpers.setField(app, "requestQueue", network);
        down.stop();

        // With the real queue back, the un-match succeeds and the row leaves the list.
        unmatch(list, "Zoe Park");
        until("un-matched", () -> "Un-matched & Blocked!".equals(ShadowToast.getTextOfLatestToast()) && row(list, "Zoe Park") == null);

        // The third woman becomes a match only now, after the list is already shown.
        rate(me, lia, 5);
        rate(lia, me, 5);
        ChatPeer peer = ChatPeer.connect(lia.getUser_id());
        try {
            // A text frame addressed to me, sent by her peer with the same topic id as the opened
            // chat.
            JsonObject text = peer.frame(me.getUser_id(), "text");
            text.addProperty("text", "Hi Raj");
            text.addProperty("topic_id", "1011");
            peer.send(text);
            JsonObject info = new JsonObject();
            info.addProperty("command", "info");
            info.addProperty("id", me.getUser_id());
            String asked = peer.request(me.getUser_id(), info);
            // Waits for the frame whose ref_uuid equals the id returned by request and that
            // carries a response.
            JsonObject reply = peer.await(f -> f.has("ref_uuid") && asked.equals(f.get("ref_uuid").getAsString()) && f.has("response"));
            // The name in the response is the first word of the profile name, then a comma and the
            // campus name.
            assertEquals("Raj, Northfield University", reply.getAsJsonObject("response").get("name").getAsString());
            // The new sender must appear with an unread count of "1" without the list being
            // reopened.
            until("new sender listed with her unread message", () -> row(list, "Lia Moss") != null
                    && "1".equals(((TextView) row(list, "Lia Moss").findViewById(R.id.chat_unread_count)).getText().toString()));
        } finally {
            // The peer is closed even when an assertion fails.
            peer.close();
        }
        shot(chat, "dating-chat-2-new-sender");

        // Left and opened again from the same dashboard, the list is the one that was left.
        shown.pause().stop().destroy();
        shadowOf(dashboard).clickMenuItem(R.id.action_chat);
        // next asserts that the menu click started the chat list and builds a new instance from
        // that intent.
        RecyclerView again = (RecyclerView) next(dashboard, ChatActivity.class).findViewById(R.id.recycler);
        until("list shown again", () -> row(again, "Ana Ruiz") != null && row(again, "Lia Moss") != null);
        // The un-matched user must not come back when the list is shown again.
        assertNull("un-matched user listed again", row(again, "Zoe Park"));
    }
}
