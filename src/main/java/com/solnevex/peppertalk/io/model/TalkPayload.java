/*
 * Gson-mapped model of a chat message payload. Each field is read from and written to the JSON key
 * named in its SerializedName annotation, nested JSON objects are kept as raw JsonObject trees,
 * and a referenced message is parsed as another payload. Two transient fields carry local state,
 * the topic unread count and a sent flag, which Gson skips by default. The nested Builder creates
 * payloads in code, optionally starting from an existing one, and will not build until the
 * required fields are set. toString turns the payload back into JSON through the shared Gson from
 * GsonProvider.
 */
package com.solnevex.peppertalk.io.model;

import com.solnevex.peppertalk.events.GsonProvider;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A simple model class to represent json payload.
 */
public class TalkPayload {

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("text")
    private String text;
    @SerializedName("data")
    private JsonObject data;
    @SerializedName("type")
    private String type;
    /**
     * Primitive long, so a payload whose JSON lacks timestamp reads as 0, which is the value the
     * Builder rejects.
     */
    @SerializedName("timestamp")
    private long  timestamp;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_title")
    private String topicTitle;
    @SerializedName("sys_msg")
    private JsonObject system;
    @SerializedName("status")
    private JsonObject status;
    @SerializedName("response")
    private JsonObject response;
    @SerializedName("plugin")
    private JsonObject plugin;
    /**
     * A whole embedded payload parsed with this same class, so it can hold its own ref_msg in
     * turn.
     */
    @SerializedName("ref_msg")
    private TalkPayload refMessage;
    @SerializedName("ref_uuid")
    private String refUuid;
    @SerializedName("request")
    private JsonObject request;

    /**
     * Boxed so that a missing idle key stays null; isIdle reads null as false.
     */
    @SerializedName("idle")
    private Boolean idle = null;

    // Extra Fields that are not provided by the Payload
    private transient int topicUnReadCount;

    /**
     * Like topicUnReadCount, this is transient: by default Gson skips both when parsing and in
     * toString's output, so they only hold values set in code.
     */
    private transient boolean isSent;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public int getTopicUnReadCount() {
        return topicUnReadCount;
    }

    public void setTopicUnReadCount(int topicUnReadCount) {
        this.topicUnReadCount = topicUnReadCount;
    }

    /**
     * Assembles a payload in code. Only uuid, from, to, text, type and timestamp are required; the
     * other fields may stay null.
     */
    public static class Builder {

        String uuid;
        String from;
        String to;
        String text;
        JsonObject data;
        String type;
        long timeStamp;
        String topicId;
        String topicTitle;
        TalkPayload oldPayload;

        JsonObject status;
        JsonObject request;
        String refUuid;
        JsonObject plugin;

        /**
         * Copies uuid, from, to, text, data, topic id and title, type and timestamp from
         * oldPayload. status, request, refUuid and plugin are not copied and start null. A null
         * oldPayload gives an empty builder, the same as the no-argument constructor.
         */
        public Builder(TalkPayload oldPayload){
            if(oldPayload != null) {
                this.oldPayload = oldPayload;
                this.uuid = oldPayload.getUuid();
                this.from = oldPayload.getFrom();
                this.to = oldPayload.getTo();
                this.text = oldPayload.getText();
                this.data = oldPayload.getDataAsJsonObject();
                this.topicId = oldPayload.getTopicId();
                this.topicTitle = oldPayload.getTopicTitle();
                this.type = oldPayload.getType();
                this.timeStamp = oldPayload.getTimestamp();
            }
        }

        public Builder(){

        }

        public Builder setUuid(String uuid){
            this.uuid = uuid;
            return this;
        }

        public Builder setFrom(String from){
            this.from = from;
            return this;
        }

        public Builder setTo(String to){
            this.to = to;
            return this;
        }

        public Builder setText(String text){
            this.text = text;
            return this;
        }

        public Builder setData(JsonObject data){
            // Both branches store the argument, so passing null clears data copied from an old
            // payload.
            if(data == null){
                this.data = null;
            } else{
                this.data = data;
            }
            return this;
        }

        public Builder setType(String type){
            this.type = type;
            return this;
        }

        public Builder setTimeStamp(long timeStamp){
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setTopicId(String topicId){
            this.topicId = topicId;
            return this;
        }

        public Builder setTopicTitle(String topicTitle){
            this.topicTitle = topicTitle;
            return this;
        }

        public Builder setStatus(JsonObject status) {
            this.status = status;
            return this;
        }

        public Builder setRefUuid(String refUuid) {
            this.refUuid = refUuid;
            return this;
        }

        public Builder setRequest(JsonObject request){
            this.request = request;
            return this;
        }

        public Builder setPlugin(JsonObject plugin){
            this.plugin = plugin;
            return this;
        }

        /**
         * The required values are checked in order, and the first missing one throws a
         * NullPointerException naming it. A timestamp of 0 counts as missing: a builder made from
         * a payload whose timestamp key was absent throws here unless setTimeStamp is given a
         * nonzero value.
         */
        public TalkPayload build(){
            if(this.uuid == null){
                throw new NullPointerException("UUID cannot be null");
            }
            if(this.from == null){
                throw new NullPointerException("From cannot be null");
            }

            if(this.to == null){
                throw new NullPointerException("To cannot be null");
            }
            if(this.text == null){
                throw new NullPointerException("text cannot be null");
            }

            if(this.timeStamp == 0){
                throw new NullPointerException("TimeStamp cannot be null");
            }
            if(this.type == null){
                throw new NullPointerException("Type cannot be null");
            }

            // The payload is filled through its public setters; idle, system, response, refMessage
            // and the transient fields keep their defaults.
            TalkPayload talkPayload = new TalkPayload();
            talkPayload.setUuid(this.uuid);
            talkPayload.setFrom(this.from);
            talkPayload.setTo(this.to);
            talkPayload.setText(this.text);
            talkPayload.setType(this.type);
            talkPayload.setData(this.data);
            talkPayload.setTimestamp(this.timeStamp);
            talkPayload.setTopicId(this.topicId);
            talkPayload.setTopicTitle(this.topicTitle);
            talkPayload.setStatus(this.status);
            talkPayload.setRequest(this.request);
            talkPayload.setRefUuid(this.refUuid);
            talkPayload.setPlugin(this.plugin);
            return talkPayload;
        }

    }




    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFrom() {
        return from;
    }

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

    public void setText(String text) {
        this.text = text;
    }

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonObject getSystem() {
        return system;
    }

    public void setSystem(JsonObject system) {
        this.system = system;
    }

    public JsonObject getStatus() {
        return status;
    }

    public void setStatus(JsonObject status) {
        this.status = status;
    }

    public JsonObject getResponse() {
        return response;
    }

    public void setResponse(JsonObject response) {
        this.response = response;
    }

    public JsonObject getPlugin() {
        return plugin;
    }

    public void setPlugin(JsonObject plugin) {
        this.plugin = plugin;
    }

    public TalkPayload getRefMessage() {
        return refMessage;
    }

    public void setRefMessage(TalkPayload refMessage) {
        this.refMessage = refMessage;
    }

    public String getRefUuid() {
        return refUuid;
    }

    public void setRefUuid(String refUuid) {
        this.refUuid = refUuid;
    }

    /**
     * Returns null when there is no data; otherwise passes the object through GsonProvider's Gson
     * and returns the resulting JsonObject. The Builder's copy constructor takes data through this
     * method.
     */
    public JsonObject getDataAsJsonObject() {
        return data == null ? null
                :GsonProvider.getGson().fromJson(data,JsonObject.class);
    }

    public JsonObject getRequest() {
        return request;
    }

    public void setRequest(JsonObject request) {
        this.request = request;
    }

    public boolean isIdle() {
        return this.idle != null && this.idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    @Override
    public String toString() {
        // Serializes with the shared Gson, so the output uses the annotated key names, such as
        // topic_id rather than topicId, and writes a nested ref_msg recursively.
        return GsonProvider.getGson().toJson(this);
    }
}
