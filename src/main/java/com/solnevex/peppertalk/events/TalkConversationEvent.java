/*
 * An immutable event that names a conversation by user id and topic id, together with its new
 * unread count. All three values are fixed at construction.
 */
package com.solnevex.peppertalk.events;

/**
 * A conversation's unread count changed.
 */
public class TalkConversationEvent {
    private final String userId;
    private final String topicId;
    private final int count;

    public TalkConversationEvent(String userId, String topicId, int count) {
        this.userId = userId;
        this.topicId = topicId;
        this.count = count;
    }

    public String getUserId() {
        return userId;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getCount() {
        return count;
    }
}
