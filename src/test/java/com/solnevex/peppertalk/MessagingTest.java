/*
 * Sends text in both directions and follows its side effects. Outgoing state updates and typing
 * events are recorded from the event bus in order. The test then checks mia's message through
 * acknowledged, delivered and read, and ben's reply through stored, unread and read. Finally ben's
 * typing status must produce a typing event.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.events.TypingEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.ui.MessageBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Message states from StateUpdate events, in the order they were posted.
     */
    private final List<TalkMessage.MESSAGE_STATE> states = new CopyOnWriteArrayList<>();
    private final List<Boolean> typing = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
        // Registering after reset puts this test on the new bus, so the onEvent methods below
        // receive StateUpdate and TypingEvent.
        BusProvider.getEventBus().register(this);
    }

    public void onEvent(TalkMessageEvent.StateUpdate event) {
        states.add(event.getState());
    }

    public void onEvent(TypingEvent event) {
        typing.add(event.isTyping());
    }

    @Test
    public void textGoesBothWaysWithStatesUnreadAndTyping() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PepperTalk talk = TalkHost.signIn("mia");
        ChatPeer ben = ChatPeer.connect("ben");
        TalkData data = new TalkData(app);

        // mia sends as the chat screen does: stored in process, then handed to the service.
        String uuid = IOUtils.getUUID();
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(
                new MessageBuilder(app).uuid(uuid).from("mia").to("ben").text("hi ben").send()));
        JsonObject got = ben.await(f -> f.get("uuid").getAsString().equals(uuid));
        assertEquals("hi ben", got.get("text").getAsString());
        TalkHost.until(() -> states.contains(TalkMessage.MESSAGE_STATE.DELIVERED));
        // ben sends a status frame with the read_receipt command that refers to mia's uuid.
        JsonObject receipt = ben.frame("mia", "status");
        JsonObject status = new JsonObject();
        status.addProperty("command", "read_receipt");
        receipt.add("status", status);
        receipt.addProperty("ref_uuid", uuid);
        ben.send(receipt);
        TalkHost.until(() -> states.contains(TalkMessage.MESSAGE_STATE.READ));
        // The exact order is: acknowledgement, then delivery to ben, then ben's read receipt.
        assertEquals("[ACKNOWLEDGED, DELIVERED, READ]", states.toString());
        assertEquals(TalkMessage.MESSAGE_STATE.READ, data.getMessage(uuid).getMessageState());

        // ben answers: stored, counted unread, and read once shown.
        String topic = IOUtils.getHash("ben");
        String answer = ben.sendText("mia", "hi mia");
        TalkHost.until(() -> talk.getParticipantUnreadCount("ben", topic) == 1);
        TalkMessage message = data.getMessage(answer);
        assertEquals("hi mia", message.getText());
        assertEquals(answer, talk.getConversationByParticipantTopic("ben", topic).getLastMessageId());
        // Posting Read sends ben a status frame that refers to the answer's uuid, and brings the
        // unread count back to 0.
        BusProvider.getEventBus().post(new TalkMessageEvent.Read(message));
        ben.await(f -> f.has("ref_uuid") && f.get("ref_uuid").getAsString().equals(answer)
                && f.get("type").getAsString().equals("status"));
        TalkHost.until(() -> talk.getParticipantUnreadCount("ben", topic) == 0);

        JsonObject typingFrame = ben.frame("mia", "status");
        JsonObject typingStatus = new JsonObject();
        typingStatus.addProperty("command", "typing");
        typingStatus.addProperty("state", true);
        typingFrame.add("status", typingStatus);
        // A typing status with state true must reach the bus as a TypingEvent whose isTyping is
        // true.
        ben.send(typingFrame);
        TalkHost.until(() -> typing.contains(true));
        ben.close();
    }
}
