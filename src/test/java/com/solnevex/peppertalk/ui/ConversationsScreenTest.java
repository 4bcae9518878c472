/*
 * Checks the conversations screen: the four show calls on PepperTalk, opening a chat from a tapped
 * row, and rows that follow deletions in the store. Peers send frames and the test waits for the
 * messages to be stored. Then the ConversationsActivity each show call started is built and its
 * shown texts are compared. Every list() and started() call consumes one started intent, so the
 * intent read after the row click is the chat's.
 */
package com.solnevex.peppertalk.ui;

import static com.solnevex.peppertalk.ui.ChatScreenTest.shown;
import static com.solnevex.peppertalk.ui.ChatScreenTest.started;
import static com.solnevex.peppertalk.ui.ChatScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.solnevex.peppertalk.ChatPeer;
import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.TalkHost;
import com.solnevex.peppertalk.io.AbstractTalkContract;
import com.solnevex.peppertalk.io.TalkData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", shadows = ShadowObserverTree.class)
public class ConversationsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    private List<String> list(Runnable show) {
        // The show call must start a ConversationsActivity, which started checks before building
        // it.
        show.run();
        ConversationsActivity list = started(ConversationsActivity.class);
        // Readiness is judged only by more than two texts being on screen; the returned list is
        // whatever is shown then.
        TalkHost.until(() -> shown(list).size() > 2);
        return shown(list);
    }

    @Test
    public void listsConversationsByFilterAndOpensTheTappedOne() throws Exception {
        PepperTalk talk = TalkHost.signIn("ulla");
        ChatPeer tess = ChatPeer.connect("tess");
        ChatPeer saul = ChatPeer.connect("saul");
        String hi = tess.sendText("ulla", "hi ulla");
        JsonObject trip = saul.frame("ulla", "text");
        trip.addProperty("text", "trip on friday?");
        // topic_id and topic_title put saul's message under the topic titled Trip.
        trip.addProperty("topic_id", "t1");
        trip.addProperty("topic_title", "Trip");
        saul.send(trip);
        TalkData data = new TalkData(app);
        // trip's uuid is read back from the frame object itself after it was sent.
        TalkHost.until(() -> data.getMessage(hi) != null && data.getMessage(trip.get("uuid").getAsString()) != null);

        List<String> all = list(talk::showAllConversations);
        assertTrue(all.toString(), all.containsAll(Arrays.asList("tess", "hi ulla", "1", "Trip", "saul", "trip on friday?")));
        List<String> byUser = list(() -> talk.showConversationsByParticipantId("saul"));
        // The by-participant list must leave out tess's conversation; the topic and combined
        // filters below are checked the same way, with saul in and tess out.
        assertTrue(byUser.toString(), byUser.contains("trip on friday?") && !byUser.contains("tess"));
        List<String> byTopic = list(() -> talk.showConversationsByTopicId("t1"));
        assertTrue(byTopic.toString(), byTopic.contains("saul") && !byTopic.contains("tess"));
        List<String> both = list(() -> talk.showConversationByParticipantTopic("saul", "t1"));
        assertTrue(both.toString(), both.contains("saul") && !both.contains("tess"));
        List<String> none = list(() -> talk.showConversationsByParticipantId("nobody"));
        // A participant with no conversations gives the screen's empty title.
        assertTrue(none.toString(), none.contains(app.getString(R.string.pt_no_conversations_title)));

        talk.showAllConversations();
        ConversationsActivity activity = started(ConversationsActivity.class);
        TalkHost.until(() -> shown(activity).contains("tess"));
        RecyclerView rows = activity.findViewById(R.id.pt_recycle_conversations);
        // Every row showing tess is clicked; only rows currently laid out are searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (texts(row).contains("tess")) {
                row.performClick();
            }
        }
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The opened chat is addressed to tess through the CHAT_USER_ID extra.
        assertEquals("tess", chat.getStringExtra(ChatActivity.CHAT_USER_ID));
        tess.close();
        saul.close();
    }

    @Test
    public void rowsFollowTheStoreWhenAMessageOrTheConversationsAreRemoved() throws Exception {
        PepperTalk talk = TalkHost.signIn("una");
        ChatPeer tom = ChatPeer.connect("tom");
        ChatPeer sam = ChatPeer.connect("sam");
        String hi = tom.sendText("una", "hi una");
        TalkData data = new TalkData(app);
        TalkHost.until(() -> data.getMessage(hi) != null);
        String trip = sam.sendText("una", "trip?");
        TalkHost.until(() -> data.getMessage(trip) != null);
        talk.showAllConversations();
        ConversationsActivity activity = started(ConversationsActivity.class);
        TalkHost.until(() -> shown(activity).containsAll(Arrays.asList("hi una", "trip?")));

        // sam's last message leaves the store; tom's new one puts tom on top and rebinds the rows
        app.getContentResolver().delete(AbstractTalkContract.Messages.with(app).buildMessageUri(trip), null, null);
        tom.sendText("una", "back again");
        TalkHost.until(() -> shown(activity).contains("back again"));
        RecyclerView rows = activity.findViewById(R.id.pt_recycle_conversations);
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = texts(rows.getChildAt(i));
            // A row may mention sam only if neither message text is on it, e.g. ["sam", "trip?"]
            // fails while ["tom", "back again"] passes.
            assertTrue(row.toString(), !row.contains("sam") || !(row.contains("hi una") || row.contains("trip?")));
        }

        // Deleting through the Conversations content URI empties the list, which must then show
        // the empty title and no tom.
        app.getContentResolver().delete(AbstractTalkContract.Conversations.with(app).getContentUri(), null, null);
        TalkHost.until(() -> shown(activity).contains(app.getString(R.string.pt_no_conversations_title)));
        assertFalse(shown(activity).toString(), shown(activity).contains("tom"));
        tom.close();
        sam.close();
    }
}
