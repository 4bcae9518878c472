package com.solnevex.peppertalk;

import com.solnevex.peppertalk.util.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple data model class.
 * Contains the details of a User (user id, user name, user avatar id)
 *
 */
public class User implements Participant {
    @SerializedName("user_id")
    protected String id;

    @SerializedName("name")
    protected String name;

    @SerializedName("profile_photo")
    protected String imageUrl;

    @SerializedName("last_activity")
    protected String lastActivity;

    @SerializedName("blocked_participants")
    protected List<String> blockedParticipants = Collections.emptyList();

    @SerializedName("muted_participants")
    protected List<String> mutedParticipants = Collections.emptyList();

    @SerializedName("online")
    protected boolean online;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<String> getMembers() {
        return null;
    }

    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void setMembers(List<String> members) {

    }

    @Override
    public void setOwner(String owner) {

    }

    public String getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public List<String> getBlockedParticipants() {
        List<String> blocks = new ArrayList<>();
        for (String participantId : blockedParticipants) {
            blocks.add(Utils.getParticipantIdDecoded(participantId));
        } return blocks;
    }

    public void setBlockedParticipants(List<String> blockedParticipants) {
        this.blockedParticipants = blockedParticipants;
    }

    public List<String> getMutedParticipants() {
        List<String> mutes = new ArrayList<>();
        for (String participantId : mutedParticipants) {
            mutes.add(Utils.getParticipantIdDecoded(participantId));
        } return mutes;
    }

    public void setMutedParticipants(List<String> mutedParticipants) {
        this.mutedParticipants = mutedParticipants;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        String text = "";
        text += id + " " + name + " " + imageUrl;
        text += " MUTED {";
        for (String s: mutedParticipants) {
            text += " " + Utils.getParticipantIdDecoded(s);
        }
        text += " }";
        text += " BLOCKED {";
        for (String s: blockedParticipants) {
            text += " " + Utils.getParticipantIdDecoded(s);
        }
        text += " }";
        return text;
    }

    /**
     * @deprecated Use {@link #getId()} instead
     */
    @Deprecated
    public String getParticipantId() {
        return getId();
    }

    /**
     * @deprecated Use {@link #getName()} instead
     */
    @Deprecated
    public String getParticipantName() {
        return getName();
    }

    /**
     * @deprecated Use {@link #getImageUrl()} instead
     */
    @Deprecated
    public String getParticipantImage() {
        return getImageUrl();
    }

    /**
     * @deprecated Use {@link #getMembers()} instead
     */
    @Deprecated
    public List<String> getParticipantMembers() {
        return null;
    }

    /**
     * @deprecated Use {@link #getOwner()} instead
     */
    @Deprecated
    public String getParticipantOwner() {
        return null;
    }

    /**
     * @deprecated Use {@link #setId(String)} instead
     */
    @Deprecated
    public void setParticipantId(String id) {
        this.id = id;
    }

    /**
     * @deprecated Use {@link #setName(String)} instead
     */
    @Deprecated
    public void setParticipantName(String name) {
        this.name = name;
    }


    /**
     * @deprecated Use {@link #setImageUrl(String)} instead
     */
    @Deprecated
    public void setParticipantImage(String image) {
        this.imageUrl = image;
    }

    /**
     * @deprecated Use {@link #setMembers(List)} instead
     */
    @Deprecated
    public void setParticipantMembers(List<String> members) {

    }

    /**
     * @deprecated Use {@link #setOwner(String)} instead
     */
    @Deprecated
    public void setParticipantOwner(String owner) {

    }
}
