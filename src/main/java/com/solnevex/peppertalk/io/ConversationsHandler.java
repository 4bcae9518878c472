/*
 * Turns one JSON conversation into a content provider insert or update, plus a bus notification
 * when its unread count changed. process must run first to parse the element into mConversation.
 * makeContentProviderOperations then checks the provider for a row with the same user and topic,
 * which also records that row's unread count in currentCount, and adds the matching operation to
 * the shared batch. Nothing is added while no conversation has been parsed.
 */
package com.solnevex.peppertalk.io;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.TalkConversationEvent;
import com.solnevex.peppertalk.io.AbstractTalkContract.Conversations;
import com.solnevex.peppertalk.io.model.TalkConversation;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonElement;

import java.util.ArrayList;

class ConversationsHandler extends JSONHandler {

    TalkConversation mConversation;
    /**
     * Unread count of the stored row, set by isConversationNew; it stays -1 until a row is found,
     * so a new conversation queues the change callback unless its own count is -1.
     */
    int currentCount = -1;

    public ConversationsHandler(Context context) {
        super(context);
    }

    @Override
    public void makeContentProviderOperations(ContentOperationsBatchWithCallbacks operations) {
        if (mConversation != null) {
            boolean isNew = isConversationNew(mConversation.getUserId(),
                    mConversation.getTopicId());
            buildConversation(isNew, operations);
        }
    }

    @Override
    public void process(JsonElement element) {
        mConversation = mGson.fromJson(element, TalkConversation.class);
    }

    private void buildConversation(boolean isNew, ContentOperationsBatchWithCallbacks operations) {
        ArrayList<ContentProviderOperation> list = operations.getBatch();
        // Both URIs carry the sync-adapter caller flag; the directory URI receives inserts and the
        // user/topic URI selects the existing row for updates.
        Uri dirUri = TalkContract.addCallerIsSyncAdapterParameter(
                Conversations.with(mContext).getContentUri());
        Uri uri = TalkContract
                .addCallerIsSyncAdapterParameter(Conversations
                        .with(mContext).buildConversationUserTopicUri(mConversation
                        .getUserId(), mConversation
                        .getTopicId()));
        if (isNew) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(dirUri);
            list.add(builder.withValue("updated", IOUtils.getCurrentTimeInMillis())
                    .withValue("conversation_user_id", mConversation.getUserId())
                    .withValue("conversation_topic_id", mConversation.getTopicId())
                    .withValue("conversation_last_message_id", mConversation
                            .getLastMessageId())
                    .withValue("conversation_un_read", mConversation.getUnRead())
                    .withValue("conversation_timestamp", mConversation.getTimestamp())
                    .build());
        } else {
            // The update leaves user and topic ids alone, since the URI already selects the row.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
            list.add(builder.withValue("updated", IOUtils.getCurrentTimeInMillis())
                    .withValue("conversation_last_message_id", mConversation
                            .getLastMessageId())
                    .withValue("conversation_un_read", mConversation.getUnRead())
                    .withValue("conversation_timestamp", mConversation.getTimestamp())
                    .build());
        }
        // If the count has changed, notify the caller
        if (currentCount != mConversation.getUnRead()) {
            operations.addCallback(new Runnable() {
                @Override
                public void run() {
                    notifyConversationChanged(mConversation);
                }
            });
        }

    }


    /**
     * Returns false and stores the row's unread count in currentCount when the user/topic row
     * exists; a null cursor or empty result counts as new.
     */
    public boolean isConversationNew(String userId, String topicId) {
        boolean isNew = true;
        Uri conversationUri = Conversations.with(mContext).buildConversationUserTopicUri(userId,
                topicId);
        Cursor cursor = mContext.getContentResolver().query(conversationUri, Conversations
                .PROJECTION_SINGLE, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    isNew = false;
                    currentCount = cursor.getInt(Conversations.INDEX_CONVERSATION_UN_READ);
                    // The cursor may be closed here already; the finally block closes it only if
                    // still open, so each path closes it once.
                    cursor.close();
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return isNew;
    }

    private void notifyConversationChanged(TalkConversation conversation) {
        // The participant id is decoded before posting, alongside the topic id and unread count.
        BusProvider.getEventBus().post(new TalkConversationEvent(Utils.getParticipantIdDecoded
                (conversation.getUserId())
                , conversation.getTopicId(), conversation.getUnRead()));
    }


}
