package com.solnevex.peppertalk.ui;

import android.content.Context;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkConversation;
import com.solnevex.peppertalk.io.model.TalkTopic;

/**
 * Gives UI code conversations and topics from local TalkData storage. getTopic creates and stores
 * a blank topic when the id is unknown, so its result is not null. mUserId is static, so each
 * construction overwrites it for all instances.
 */
class UiDataHandler {

    private final String TAG = "PepperDataHandler.class";
    Context mContext;
    TalkData mTalkData;
    static String mUserId;

    public UiDataHandler(Context context, String userId) {
        this.mContext = context;
        this.mTalkData = new TalkData(mContext);
        UiDataHandler.mUserId = userId;
    }

    public void registerEventBus() {
        BusProvider.getEventBus().register(this);
    }

    public void unregisterEventBus() {
        BusProvider.getEventBus().unregister(this);
    }

    /**
     * Returns null without querying storage when either id is null.
     */
    public TalkConversation getConversation(String participantId, String topicId) {
        return (participantId != null && topicId != null) ?
                mTalkData.getConversationForParticipantTopic(participantId, topicId) : null;
    }

    /**
     * A missing topic is built with an empty title if topicTitle is null, zero unread messages, an
     * empty last message id and the current time as a string. It is then saved, so a second call
     * with the same id reads it back instead of creating it again.
     */
    public TalkTopic getTopic(String topicId, String topicTitle) {
        TalkTopic topic = mTalkData.getTopic(topicId);
        if (topic == null) {
            topic = new TalkTopic();
            if (topicTitle == null)
                topicTitle = "";

            topic.setId(topicId);
            topic.setTitle(topicTitle);
            topic.setUnRead(0);
            topic.setLastMessageId("");
            topic.setTimestamp(IOUtils.getCurrentTimeInMillisAsString());
            mTalkData.addOrUpdateTopic(topic);
        }
        return topic;
    }

}
