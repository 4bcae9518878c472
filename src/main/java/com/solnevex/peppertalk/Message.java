/*
 * A plain holder that Gson fills through the SerializedName keys. Uuid, text, type, timestamp and
 * the two topic fields have only getters. After parsing, from and to are the only values code can
 * change.
 */
package com.solnevex.peppertalk;

import com.google.gson.annotations.SerializedName;

/**
 * A received message as the host application sees it, mapped from the payload keys.
 */
public class Message {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("text")
    private String text;

    @SerializedName("type")
    private String type;

    /**
     * Gson fills this primitive with 0 when the key is absent from the payload.
     */
    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("topic_title")
    private String topicTitle;

    public String getUuid() {
        return uuid;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Sender and recipient can be rewritten after parsing. Every other field keeps the parsed
     * value.
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }
}
