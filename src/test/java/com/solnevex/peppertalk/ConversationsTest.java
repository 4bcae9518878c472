/*
 * Checks how incoming texts are grouped into conversations and counted as unread. A peer sends the
 * signed-in user one text with a topic id and title, and one without a topic. Lookups by
 * participant, by topic and by both, together with the unread counters, are then checked against
 * that pair of messages.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.solnevex.peppertalk.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    @Test
    public void conversationsAndUnreadCountsByTopicAndParticipant() throws Exception {
        PepperTalk talk = TalkHost.signIn("liv");
        ChatPeer kai = ChatPeer.connect("kai");
        List<String> told = new CopyOnWriteArrayList<>();
        // Each callback is recorded as its three values joined by spaces.
        talk.registerMessageListener((from, text, requestTopic) -> told.add(from + " " + text + " " + requestTopic));

        JsonObject trip = kai.frame("liv", "text");
        trip.addProperty("text", "trip?");
        // The topic fields are added to the envelope before sending; the plain text that follows
        // has none.
        trip.addProperty("topic_id", "t-trip");
        trip.addProperty("topic_title", "Trip");
        kai.send(trip);
        kai.sendText("liv", "hello");
        // The expected entry "kai t-trip 1" shows that, for the topic message, the callback's
        // second and third values are the topic id and 1, not the text.
        TalkHost.until(() -> talk.getAllConversationsList().size() == 2 && told.contains("kai t-trip 1"));

        assertEquals(2, talk.getConversationsByParticipantId("kai").size());
        List<Conversation> trips = talk.getConversationsByTopicId("t-trip");
        assertEquals(1, trips.size());
        assertEquals("Trip", trips.get(0).getTopic().getTitle());
        assertEquals(1, talk.getConversationByParticipantTopic("kai", "t-trip").getUnRead());
        assertEquals(1, talk.getTopicUnreadCount("t-trip"));
        // The peer sent two messages, yet the participant count taken with the hash of its id is
        // 1, the same as the topic count.
        assertEquals(1, talk.getParticipantUnreadCount("kai", IOUtils.getHash("kai")));
        // Closes the peer's socket once the checks are done.
        kai.close();
    }
}
