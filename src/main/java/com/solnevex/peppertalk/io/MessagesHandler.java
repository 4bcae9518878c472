/*
 * Works as a JSONHandler in two steps. process parses one element into a TalkMessage, and
 * makeContentProviderOperations then appends operations to the shared batch. A message already
 * stored becomes an update of its changeable columns. A new one becomes an insert plus a
 * conversation update, built here and handed to ConversationsHandler, which adds its own
 * operations to the same batch. ServerDataHandler also calls getParticipant to find the
 * conversation a message belongs to.
 */
package com.solnevex.peppertalk.io;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.solnevex.peppertalk.io.model.TalkConversation;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonElement;

/**
 * Stores one message. A new message also moves its conversation forward: last message, time and,
 * for a message from someone else that is not read yet, one more unread.
 */
class MessagesHandler extends JSONHandler {
    /**
     * Null until process runs. Parse failures or null input leave makeContentProviderOperations
     * with nothing to do.
     */
    TalkMessage mMessage;

    public MessagesHandler(Context context) {
        super(context);
    }

    @Override
    public void process(JsonElement element) {
        mMessage = mGson.fromJson(element, TalkMessage.class);
    }

    /**
     * The other side of the chat: the recipient of my messages, the group of a group message,
     * else the sender.
     */
    static String getParticipant(TalkMessage message, String currentUserId) {
        // With current user u1, a message from u1 to u2 gives u2, and one from u3 to a group id
        // gives the group. One from u3 to u1 gives u3. A null sender throws here.
        if (message.getFrom().equals(currentUserId) || Utils.isGroupId(message.getTo())) {
            return message.getTo();
        }
        return message.getFrom();
    }

    @Override
    public void makeContentProviderOperations(ContentOperationsBatchWithCallbacks batch) {
        if (mMessage == null) {
            return;
        }
        TalkData talkData = new TalkData(mContext);
        // The data is serialized once and written as JSON text in both the update and insert
        // branches.
        String data = mGson.toJson(mMessage.getData());
        // Checked against the local store before queuing. A known uuid only refreshes state, text,
        // data, receipts and snapshot, and leaves sender, topic and the conversation as they were.
        if (talkData.hasMessage(mMessage.getUuid())) {
            Uri uri = TalkContract.addCallerIsSyncAdapterParameter(
                    AbstractTalkContract.Messages.with(mContext).buildMessageUri(mMessage.getUuid()));
            batch.getBatch().add(ContentProviderOperation.newUpdate(uri)
                    .withValue("updated", IOUtils.getCurrentTimeInMillis())
                    .withValue("message_state", mMessage.getState())
                    .withValue("message_text", mMessage.getText())
                    .withValue("message_data", data)
                    .withValue("message_delivered_to", mMessage.getDeliveredTo())
                    .withValue("message_read_by", mMessage.getReadBy())
                    .withValue("message_snapshot", mMessage.getSnapShot())
                    .build());
            // Returning here keeps a repeated message from bumping its conversation's unread count
            // a second time.
            return;
        }
        String userId = DataUtils.getUserId(mContext);
        String participant = getParticipant(mMessage, userId);
        Uri uri = TalkContract.addCallerIsSyncAdapterParameter(
                AbstractTalkContract.Messages.with(mContext).getContentUri());
        batch.getBatch().add(ContentProviderOperation.newInsert(uri)
                .withValue("updated", IOUtils.getCurrentTimeInMillis())
                .withValue("message_uuid", mMessage.getUuid())
                .withValue("message_topic_id", mMessage.getTopicId())
                .withValue("message_from", mMessage.getFrom())
                .withValue("message_to", mMessage.getTo())
                .withValue("message_timestamp", mMessage.getTimestamp())
                .withValue("message_state", mMessage.getState())
                .withValue("message_type", mMessage.getType())
                .withValue("message_data", data)
                .withValue("message_text", mMessage.getText())
                .withValue("message_delivered_to", mMessage.getDeliveredTo())
                .withValue("message_read_by", mMessage.getReadBy())
                .withValue("message_snapshot", mMessage.getSnapShot())
                .withValue("message_participant", participant)
                .build());

        // Uses the stored conversation for this participant and topic. When none exists, a new one
        // keyed the same way is built.
        TalkConversation conversation = talkData.getConversationForParticipantTopic(participant, mMessage.getTopicId());
        if (conversation == null) {
            conversation = new TalkConversation();
            conversation.setUserId(participant);
            conversation.setTopicId(mMessage.getTopicId());
        }
        // Counts only messages from someone else that are not yet read. Unread 2 becomes 3 for an
        // incoming unread message and stays 2 for one the user sent.
        if (!mMessage.getFrom().equals(userId)
                && mMessage.getMessageState() != TalkMessage.MESSAGE_STATE.READ) {
            conversation.setUnRead(conversation.getUnRead() + 1);
        }
        conversation.setLastMessageId(mMessage.getUuid());
        conversation.setTimestamp(mMessage.getTimestamp());
        // The conversation goes through its JSON form so ConversationsHandler can parse it as it
        // parses server data. Its operations land after the message insert in the same batch.
        ConversationsHandler conversations = new ConversationsHandler(mContext);
        conversations.process(mGson.toJsonTree(conversation));
        conversations.makeContentProviderOperations(batch);
    }
}
