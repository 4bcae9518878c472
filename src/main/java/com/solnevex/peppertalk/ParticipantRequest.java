package com.solnevex.peppertalk;

import android.content.Context;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ParticipantEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkGroup;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.io.model.TalkUser;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class ParticipantRequest {

    private Context context;
    private String uuid;
    private TalkCallback callback;
    private String idEncoded;

    private final String BLOCK_PARTICIPANT = "block_participant";
    private final String UNBLOCK_PARTICIPANT = "unblock_participant";
    private final String MUTE_PARTICIPANT = "mute_participant";
    private final String UN_MUTE_PARTICIPANT = "unmute_participant";

    ParticipantRequest(Context context) {
        this.context = context;
    }

    public ParticipantRequest uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * A null callback is allowed. Every result call checks for it.
     */
    public ParticipantRequest callback(TalkCallback callback) {

        // The flag is set on the callback before it is stored, so it is in place before any result
        // is delivered.
        if (callback != null) {
            callback.setFlagForMainThread();
        }

        this.callback = callback;

        return this;
    }

    /**
     * Block a user or group
     *
     * @param adminId User/Group-Owner Id
     * @param userId  User Id
     */
    void block(String adminId, String userId) {
        requestCommand(adminId, BLOCK_PARTICIPANT, "Block a participant", new String[]{userId});
    }

    /**
     * Block users or groups
     *
     * @param adminId User/Group-Owner Id
     * @param userIds user Id's
     */
    void block(String adminId, String[] userIds) {
        requestCommand(adminId, BLOCK_PARTICIPANT, "Block a participant", userIds);
    }

    /**
     * Mute user or group
     *
     * @param adminId user/Group-Owner Id
     * @param userId  user Id
     */
    void mute(String adminId, String userId) {
        requestCommand(adminId, MUTE_PARTICIPANT, "Mute a participant", new String[]{userId});
    }

    /**
     * Mute a users or groups
     *
     * @param adminId User/Group-Owner Id
     * @param userIds user Id's
     */
    void mute(String adminId, String[] userIds) {
        requestCommand(adminId, MUTE_PARTICIPANT, "Mute a participant", userIds);
    }

    /**
     * Unblock a user or group
     *
     * @param adminId User/Group-Owner Id
     * @param userId  User Id
     */
    void unblock(String adminId, String userId) {
        requestCommand(adminId, UNBLOCK_PARTICIPANT, "Unblock a participant", new String[]{userId});
    }

    /**
     * Unblock users or groups
     *
     * @param adminId User/Group-Owner Id
     * @param userIds user Id's
     */
    void unblock(String adminId, String[] userIds) {
        requestCommand(adminId, UNBLOCK_PARTICIPANT, "Unblock a participant", userIds);
    }

    /**
     * Un  Mute user or group
     *
     * @param adminId user/Group-Owner Id
     * @param userId  user Id
     */
    void unMute(String adminId, String userId) {
        requestCommand(adminId, UN_MUTE_PARTICIPANT, "Un mute a participant", new String[]{userId});
    }

    /**
     * Un  Mute a users or Groups
     *
     * @param adminId User/Group-Owner Id
     * @param userIds user Id's
     */
    void unMute(String adminId, String[] userIds) {
        requestCommand(adminId, UN_MUTE_PARTICIPANT, "Un mute a participant", userIds);
    }

    void find(String id) {

        // A null id fails at once through onPreFail, before the object registers on the bus, so
        // nothing has to be unregistered.
        if (id == null) {
            if (callback != null) {
                callback.onPreFail(new PepperTalkError(new NullPointerException("ID cannot be null")));
            }
        } else {

            // The group check, the local store lookup and the info request all use the encoded id,
            // never the raw one.
            idEncoded = Utils.getParticipantIdEncoded(id);

            // Register before any lookup, so that the Found or NotFound event answering an info
            // request sent by getInfo reaches onEvent. The isRegistered check stops a second find
            // on the same object from registering it twice.
            boolean isRegistered = BusProvider.getEventBus().isRegistered(this);

            if (!isRegistered) {
                BusProvider.getEventBus().register(this);
            }

            TalkData talkData = new TalkData(context);

            if (Utils.isGroupId(idEncoded)) {
                TalkGroup group = talkData.getGroup(idEncoded);
                if (group != null) {
                    onFound(group);
                } else {
                    // With no network the lookup fails with "No Network" and no request is sent.
                    if (IOUtils.isNetworkAvailable(context)) {
                        getInfo(idEncoded);
                    } else {
                        onNotFound(new PepperTalkError(new Exception("No Network")));
                    }
                }
            } else {
                TalkUser user = talkData.getUser(idEncoded);
                if (user != null) {
                    onFound(user);
                } else {
                    if (IOUtils.isNetworkAvailable(context)) {
                        getInfo(idEncoded);
                    } else {
                        onNotFound(new PepperTalkError(new Exception("No Network")));
                    }
                }
            }
        }
    }

    /**
     * Request
     *
     * @param adminOrGroupId TalkUserId or GroupId
     * @param command        block_participant, unblock_participant, mute_participant or unmute_participant.
     * @param text           Message to be displayed to User.
     * @param userIds        Participant Id's
     */
    private void requestCommand(String adminOrGroupId, String command, String text, String[] userIds) {
        String adminOrGroupIdEncoded = Utils.getParticipantIdEncoded(adminOrGroupId);

        JsonObject request = new JsonObject();
        request.addProperty("command", command);

        JsonArray jsonArray = new JsonArray();

        // Each participant id is encoded the same way as the admin or group id. An empty array
        // sends an empty participants list, and a null array throws before anything is posted.
        for (String userId : userIds) {
            JsonPrimitive jsonArrayValue = new JsonPrimitive(Utils.getParticipantIdEncoded(userId));
            jsonArray.add(jsonArrayValue);
        }

        request.add("participants", jsonArray);

        // The encoded admin or group id is both sender and recipient. uuid stays null unless
        // uuid() was called first.
        TalkPayload payload = new TalkPayload.Builder()
                .setTo(adminOrGroupIdEncoded)
                .setFrom(adminOrGroupIdEncoded)
                .setType("request")
                .setText(text)
                .setRequest(request)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis())
                .setUuid(uuid)
                .build();

        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }

    /**
     * Get participant 's Info
     *
     * @param idEncoded User/Group Id.
     */
    private void getInfo(String idEncoded) {
        JsonObject request = new JsonObject();
        request.addProperty("command", "info");
        request.addProperty("id", idEncoded);

        // The info request is addressed to and from the id being looked up. The reply comes back
        // as a ParticipantEvent.
        TalkPayload payload = new TalkPayload.Builder()
                .setTo(idEncoded)
                .setFrom(idEncoded)
                .setType("request")
                .setText("Get info for user")
                .setRequest(request)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis())
                .setUuid(uuid)
                .build();

        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }

    /**
     * Every path through find ends here or in onNotFound, and both unregister the object. That
     * includes a local cache hit, which was also registered in find before the lookup.
     */
    private void onFound(Participant participant) {

        if (callback != null) {
            // Only UserCallback and GroupCallback get a success call. Any other callback type gets
            // nothing here, but the bus is still unregistered below.
            if (callback instanceof UserCallback) {
                User user = (User) Utils.getParticipantDecoded(participant);
                ((UserCallback) callback).onPreSuccess(user);
            } else if (callback instanceof GroupCallback) {
                Group group = (Group) Utils.getParticipantDecoded(participant);
                ((GroupCallback) callback).onPreSuccess(group);
            }
        }

        boolean isRegistered = BusProvider.getEventBus().isRegistered(this);

        if (isRegistered) {
            BusProvider.getEventBus().unregister(this);
        }
    }

    private void onNotFound(PepperTalkError e) {
        if (callback != null) {
            callback.onPreFail(e);
        }
        // Unlike onFound, this unregisters without checking first. It is only reached after find
        // has registered the object.
        BusProvider.getEventBus().unregister(this);
    }

    /**
     * Called through the event bus, and only while this object is registered from find. A
     * participant other than the one looked up is left to its own request.
     */
    public void onEvent(ParticipantEvent.Found event) {
        if (idEncoded.equals(event.getParticipant().getId())) {
            onFound(event.getParticipant());
        }
    }

    public void onEvent(ParticipantEvent.NotFound event) {
        if (event.getRefUuid() == null || event.getRefUuid().equals(uuid)) {
            onNotFound(new PepperTalkError(new Exception("Participant Not Found")));
        }
    }

}
