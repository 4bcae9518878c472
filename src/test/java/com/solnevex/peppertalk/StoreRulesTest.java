/*
 * Exercises the content provider's URIs and the message-type rules that the chat screens read
 * through. Messages written with MessageBuilder are queried through the conversation join URI and
 * the per-state message URI. Deleting the base URI must empty the store. TalkMessage must take its
 * type from its data.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solnevex.peppertalk.io.AbstractTalkContract;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.ui.MessageBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local store's URIs and message rules that the chat screens read through.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {
    /**
     * Application of the current sandbox, set anew before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
        app = RuntimeEnvironment.getApplication();
        // talk() creates the provider and the PepperTalk instance with its service; these tests
        // need no sign-in.
        TalkHost.talk();
    }

    /**
     * Runs the query, reads the row count and closes the cursor before returning.
     */
    private int count(android.net.Uri uri, String[] projection) {
        Cursor cursor = app.getContentResolver().query(uri, projection, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void joinAndStateUrisSelectTheirRows() {
        // Three messages from zed: m1 and m2 in topic t1, and m3 in t2.
        new MessageBuilder(app).uuid("m1").from("zed").to("me").topicId("t1").text("one").send();
        new MessageBuilder(app).uuid("m2").from("zed").to("me").topicId("t1").text("two").send();
        new MessageBuilder(app).uuid("m3").from("zed").to("me").topicId("t2").text("three").send();
        TalkData data = new TalkData(app);
        // m2 is marked READ and written back, so t1 holds one READ message and one that is not.
        TalkMessage read = data.getMessage("m2");
        read.setState(TalkMessage.MESSAGE_STATE.READ);
        data.addOrUpdateMessage(read);

        // The join for user zed and topic t1 returns one conversation row, with m2 as its last
        // message.
        Cursor cursor = app.getContentResolver().query(
                AbstractTalkContract.Conversations.with(app).buildConversationJoinUserTopic("zed", "t1"),
                AbstractTalkContract.ConversationQuery.PROJECTION, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals("zed", cursor.getString(AbstractTalkContract.ConversationQuery.CONV_USER_ID));
        assertEquals("m2", cursor.getString(AbstractTalkContract.ConversationQuery.CONV_LAST_MESSAGE_ID));
        // _id is the conversation's own, though no user row joins it.
        assertEquals(false, cursor.isNull(0));
        cursor.close();

        AbstractTalkContract.Messages messages = AbstractTalkContract.Messages.with(app);
        // With state argument 0, one of t1's two messages is counted; with 3, both are; m3 in t2
        // never is.
        assertEquals(1, count(messages.buildMessageUserTopicState("zed", "t1", 0), null));
        assertEquals(2, count(messages.buildMessageUserTopicState("zed", "t1", 3), null));
    }

    @Test
    public void deletingTheBaseUriEmptiesTheStore() {
        new MessageBuilder(app).uuid("m1").from("zed").to("me").topicId("t1").text("one").send();
        AbstractTalkContract.Messages messages = AbstractTalkContract.Messages.with(app);
        // A delete on the provider's base authority URI removes the messages as well.
        app.getContentResolver().delete(android.net.Uri.parse("content://com.galrabex.peppertalk"), null, null);
        assertEquals(0, count(messages.getContentUri(), null));
    }

    @Test
    public void messageTypeComesFromItsData() {
        JsonObject data = new JsonObject();
        JsonArray images = new JsonArray();
        TalkMessage.Image image = new TalkMessage.Image();
        image.setImgSrc("http://127.0.0.1/a.jpg");
        images.add(image.getAsJsonElement());
        data.add("images", images);
        // The builder's type is "text", but an images array in the data makes the message IMAGE.
        TalkMessage message = new TalkMessage.Builder().setType("text").setData(data).build();
        assertEquals(TalkMessage.MESSAGE_TYPE.IMAGE, message.getMessageType());
        assertEquals("http://127.0.0.1/a.jpg", message.getImages().get(0).getImgSrc());

        TalkMessage.Location location = new TalkMessage.Location();
        location.setLat(1.5);
        JsonArray locations = new JsonArray();
        // A locations array makes it LOCATION, and the latitude survives the round trip exactly
        // (delta 0).
        locations.add(location.getJsonElement());
        JsonObject at = new JsonObject();
        at.add("locations", locations);
        message = new TalkMessage.Builder().setType("text").setData(at).build();
        assertEquals(TalkMessage.MESSAGE_TYPE.LOCATION, message.getMessageType());
        assertEquals(1.5, message.getLocations().get(0).getLat(), 0);
        // With no data the declared text type stands.
        assertEquals(TalkMessage.MESSAGE_TYPE.TEXT, new TalkMessage.Builder().setType("text").build().getMessageType());
    }
}
