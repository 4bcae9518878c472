/*
 * Holds one chat message, filled by Gson from the @SerializedName keys or by Builder, and reads
 * typed views back out of the loose data object. State is kept as a plain int and turned into
 * MESSAGE_STATE on demand, while the kind is derived from which key data carries. Images and
 * locations are parsed from the arrays in data into the nested Image and Location classes on each
 * call, and those classes turn themselves back into JSON trees so a sender can put them into the
 * same arrays.
 */
package com.solnevex.peppertalk.io.model;

import com.solnevex.peppertalk.events.GsonProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message as stored locally. The keys it shares with TalkPayload have the same names, so
 * its JSON can be sent as a payload. Images and locations travel in data.images / data.locations.
 */
public class TalkMessage {

    /**
     * Stored as the int value; the order IN_PROCESS, ACKNOWLEDGED, DELIVERED, READ is the order a
     * sent message moves through.
     */
    public enum MESSAGE_STATE {
        /**
         * FAILED is -1, below every step of the forward order, so a numeric comparison against any
         * of those steps treats a failed message as not having reached it.
         */
        FAILED(-1), IN_PROCESS(0), ACKNOWLEDGED(1), DELIVERED(2), READ(3);

        private final int value;

        MESSAGE_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a lookup by stored int, scanning the
         * constants in turn; an unknown value such as 7 falls back to IN_PROCESS instead of
         * throwing.
         */
        public static MESSAGE_STATE valueOf(int value) {
            for (MESSAGE_STATE s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return IN_PROCESS;
        }
    }

    /**
     * Never stored: getMessageType derives it from the keys in data each time, apart from the type
     * field.
     */
    public enum MESSAGE_TYPE {
        TEXT, IMAGE, LOCATION, PLUGIN
    }

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("text")
    private String text;
    /**
     * Free-form payload; the keys images, locations and plugin decide getMessageType, and images
     * and locations must hold JSON arrays for getImages and getLocations to read them.
     */
    @SerializedName("data")
    private JsonObject data;
    @SerializedName("type")
    private String type;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("topic_id")
    private String topicId;
    /**
     * Holds a MESSAGE_STATE value; the int default 0 means a message that Gson or Builder left
     * without a state reads as IN_PROCESS.
     */
    @SerializedName("state")
    private int state;
    @SerializedName("delivered_to")
    private String deliveredTo;
    @SerializedName("read_by")
    private String readBy;
    @SerializedName("snapshot")
    private String snapShot;
    @SerializedName("date")
    private String date;

    public static class Image {
        @SerializedName("img_src")
        private String imgSrc;

        public String getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(String imgSrc) {
            this.imgSrc = imgSrc;
        }

        public JsonElement getAsJsonElement() {
            return GsonProvider.getGson().toJsonTree(this);
        }
    }

    public static class Location {
        @SerializedName("name")
        private String name;
        @SerializedName("google_places_id")
        private String googlePlacesID;
        /**
         * Doubles default to 0.0 when the JSON lacks lat or lng, so a missing coordinate reads as
         * 0 rather than failing.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;
        @SerializedName("map_thumbnail")
        private String mapThumbnail;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGooglePlacesID() {
            return googlePlacesID;
        }

        public void setGooglePlacesID(String googlePlacesID) {
            this.googlePlacesID = googlePlacesID;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getMapThumbnail() {
            return mapThumbnail;
        }

        public void setMapThumbnail(String mapThumbnail) {
            this.mapThumbnail = mapThumbnail;
        }

        /**
         * Produces the same keys that getLocations reads back, so a Location round-trips through
         * the locations array in data.
         */
        public JsonElement getJsonElement() {
            return GsonProvider.getGson().toJsonTree(this);
        }
    }

    /**
     * Writes straight into one TalkMessage, so build returns that same instance every time;
     * setters called after build change the message already handed out, so one builder should make
     * one message.
     */
    public static class Builder {
        private final TalkMessage message = new TalkMessage();

        public Builder setUuid(String uuid) {
            message.uuid = uuid;
            return this;
        }

        public Builder setFrom(String from) {
            message.from = from;
            return this;
        }

        public Builder setTo(String to) {
            message.to = to;
            return this;
        }

        public Builder setText(String text) {
            message.text = text;
            return this;
        }

        public Builder setSnapShot(String snapShot) {
            message.snapShot = snapShot;
            return this;
        }

        public Builder setData(JsonObject data) {
            message.data = data;
            return this;
        }

        public Builder setDeliveredTo(String deliveredTo) {
            message.deliveredTo = deliveredTo;
            return this;
        }

        public Builder setReadBy(String readBy) {
            message.readBy = readBy;
            return this;
        }

        public Builder setState(int state) {
            message.state = state;
            return this;
        }

        /**
         * Stores the enum's int, so setState(READ) and setState(3) leave the same field value.
         */
        public Builder setState(MESSAGE_STATE state) {
            return setState(state.getValue());
        }

        public Builder setTopicId(String topicId) {
            message.topicId = topicId;
            return this;
        }

        public Builder setTimeStamp(String timestamp) {
            message.timestamp = timestamp;
            return this;
        }

        public Builder setDate(String date) {
            message.date = date;
            return this;
        }

        public Builder setType(String type) {
            message.type = type;
            return this;
        }

        public TalkMessage build() {
            return message;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public JsonObject getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getState() {
        return state;
    }

    public void setState(MESSAGE_STATE state) {
        this.state = state.getValue();
    }

    public String getDeliveredTo() {
        return deliveredTo;
    }

    public String getReadBy() {
        return readBy;
    }

    public String getSnapShot() {
        return snapShot;
    }

    public void setSnapShot(String snapShot) {
        this.snapShot = snapShot;
    }

    public String getDate() {
        return date;
    }

    /**
     * Goes through the int lookup, so a stored value with no matching constant comes back as
     * IN_PROCESS.
     */
    public MESSAGE_STATE getMessageState() {
        return MESSAGE_STATE.valueOf(state);
    }

    /**
     * Worked out from data, since every chat message travels with type "text".
     */
    public MESSAGE_TYPE getMessageType() {
        // Checks run in the order images, locations, plugin, so data carrying both images and
        // locations reports IMAGE; null data or none of the keys gives TEXT.
        if (data != null && data.has("images")) {
            return MESSAGE_TYPE.IMAGE;
        } else if (data != null && data.has("locations")) {
            return MESSAGE_TYPE.LOCATION;
        } else if (data != null && data.has("plugin")) {
            return MESSAGE_TYPE.PLUGIN;
        }
        return MESSAGE_TYPE.TEXT;
    }

    /**
     * Returns null, not an empty list, when data or its images key is missing, so callers must
     * test for null here but not after getLocations. Each call parses the array afresh into new
     * Image objects, and changes to them do not reach data.
     */
    public List<Image> getImages() {
        if (data == null || !data.has("images")) {
            return null;
        }
        List<Image> images = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("images")) {
            images.add(GsonProvider.getGson().fromJson(e, Image.class));
        }
        return images;
    }

    public List<Location> getLocations() {
        List<Location> locations = new ArrayList<>();
        // Missing data or a missing key leaves the array null, and the empty list is returned.
        JsonArray array = data != null && data.has("locations") ? data.getAsJsonArray("locations") : null;
        if (array != null) {
            for (JsonElement e : array) {
                locations.add(GsonProvider.getGson().fromJson(e, Location.class));
            }
        }
        return locations;
    }
}
