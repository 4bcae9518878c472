/*
 * Gathers the fields of an outgoing text message through chained setters, then send() checks them,
 * stores the message and its topic through TalkData, and returns a TalkPayload built from the
 * message's JSON. send() requires a uuid, a recipient and non-empty text. A missing topic id is
 * derived from the recipient and a missing title becomes empty. The payload keeps its topic fields
 * only when the topic differs from that derived default.
 */
package com.solnevex.peppertalk.ui;

import android.content.Context;
import android.text.TextUtils;

import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.io.model.TalkTopic;
import com.google.gson.JsonObject;

public class MessageBuilder {

    String text;
    String uuid;
    String to;
    String from;
    String topicId;
    String topicTitle;
    JsonObject data;

    Context context;


    public MessageBuilder(Context context) {
        this.context = context;
    }

    public MessageBuilder text(String text) {
        this.text = text;
        return this;
    }

    public MessageBuilder uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public MessageBuilder to(String to) {
        this.to = to;
        return this;
    }

    public MessageBuilder from(String from) {
        this.from = from;
        return this;
    }

    public MessageBuilder topicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    public MessageBuilder topicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
        return this;
    }

    public MessageBuilder data(JsonObject data) {
        this.data = data;
        return this;
    }

    public TalkPayload send() {
        if (uuid == null)
            throw new NullPointerException("User to cannot be null");

        if (to == null)
            throw new NullPointerException("User to cannot be null");

        if (text == null || TextUtils.isEmpty(text))
            throw new NullPointerException("Text is empty or null");

        if (topicId == null)
            topicId = IOUtils.getHash(to);

        if (topicTitle == null)
            topicTitle = "";

        TalkData talkData = new TalkData(context);

        TalkMessage message = new TalkMessage.Builder()
                .setTo(to)
                .setText(text)
                .setFrom(from)
                .setUuid(uuid)
                .setTimeStamp(IOUtils.getCurrentTimeInMillisAsString())
                .setData(data)
                .setTopicId(topicId)
                .setType("text")
                .setState(TalkMessage.MESSAGE_STATE.IN_PROCESS)
                .setDeliveredTo(to).build();

        // Serialized before setSnapShot runs, so the payload JSON does not include that change.
        String payload = GsonProvider.getGson().toJson(message);
        message.setSnapShot("");


        TalkTopic t = new TalkTopic();
        t.setId(topicId);
        t.setTitle(topicTitle);
        t.setUnRead(0);
        // The topic's last message points at this message, and its unread count is reset to 0.
        t.setLastMessageId(message.getUuid());
        t.setTimestamp(IOUtils.getCurrentTimeInMillisAsString());

        // The topic is stored before the message that it references.
        talkData.addOrUpdateTopic(t);
        talkData.addOrUpdateMessage(message);

        // The JSON round trip copies the message fields into a TalkPayload by matching field
        // names.
        TalkPayload talkPayload = GsonProvider.getGson().fromJson(payload, TalkPayload.class);
        talkPayload.setTopicTitle(topicTitle);

        // For example, with to "x" and no topic given, topicId becomes the hash of "x" and both
        // topic fields are cleared from the payload.
        if (IOUtils.getHash(to).equals(topicId)) {
            talkPayload.setTopicId(null);
            talkPayload.setTopicTitle(null);
        }

        return talkPayload;
    }

}
