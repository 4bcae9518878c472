/*
 * A mutable Gson model with a getter and setter for each field. The protected fields let
 * subclasses share the same key mapping. The timestamp is kept as a string here, while Message
 * holds its timestamp as a long.
 */
package com.solnevex.peppertalk;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped topic of a conversation. The keys follow the topics table columns.
 */
public class Topic {
    @SerializedName("topic_id")
    protected String id;

    @SerializedName("topic_title")
    protected String title;

    /**
     * When the topic_unread key is absent, Gson leaves this primitive at 0.
     */
    @SerializedName("topic_unread")
    protected int unRead;

    @SerializedName("topic_last_message_id")
    protected String lastMessageId;

    /**
     * Kept as text, so any ordering by time has to parse it first.
     */
    @SerializedName("topic_timestamp")
    protected String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
