/*
 * Keeps one TalkData and a map of pending read receipts, and is driven in two ways. The event bus
 * delivers Read and GcmRegisterEvent to the onEvent methods once registerEventBus has run. The
 * package-private methods are called as server payloads arrive. Outgoing payloads are posted to
 * the bus as TalkMessageEvent.Outgoing rather than sent from here. Store changes are followed by
 * StateUpdate, ParticipantEvent or ResponseEvent posts, so subscribers learn of each change after
 * it is written.
 */
package com.solnevex.peppertalk.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GcmRegisterEvent;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.ParticipantEvent;
import com.solnevex.peppertalk.events.ResponseEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.model.TalkConversation;
import com.solnevex.peppertalk.io.model.TalkGroup;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.io.model.TalkTopic;
import com.solnevex.peppertalk.io.model.TalkUser;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes what the server sends into the local store and tells the bus: incoming messages with
 * their topic and conversation, message states, users and groups. It also sends the read receipts
 * of messages shown to the user and registers this device's push token.
 */
public class ServerDataHandler {
    private final Context mContext;
    private final TalkData mTalkData;
    /**
     * The shared Gson instance parses server responses and serializes stored messages back to
     * JSON.
     */
    private final Gson mGson = GsonProvider.getGson();
    /**
     * Messages read here whose receipt the server has not acknowledged yet: uuid to sender.
     */
    private final Map<String, String> mPendingReadReceipts = new ConcurrentHashMap<>();

    ServerDataHandler(Context context) {
        mContext = context;
        // One TalkData per handler serves every read and write below.
        mTalkData = new TalkData(context);
    }

    void registerEventBus() {
        // The check makes repeated calls harmless, because EventBus rejects registering the same
        // subscriber twice.
        if (!BusProvider.getEventBus().isRegistered(this)) {
            BusProvider.getEventBus().register(this);
        }
    }

    void unregisterEventBus() {
        BusProvider.getEventBus().unregister(this);
    }

    private String getUserId() {
        return DataUtils.getUserId(mContext);
    }

    private void post(TalkPayload payload) {
        // Every outgoing payload goes through the bus, so the outgoing path is identical for
        // requests, receipts and retries.
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }

    public void onEvent(TalkMessageEvent.Read event) {
        TalkMessage message = event.getMessage();
        // put returns the earlier sender when the uuid is already pending. A message shown twice
        // before its receipt is acknowledged therefore sends one receipt. The entry stays until
        // updateMessageStatus sees READ for that uuid.
        if (mPendingReadReceipts.put(message.getUuid(), message.getFrom()) == null) {
            sendReadReceipt(message.getUuid(), message.getFrom());
        }
    }

    public void onEvent(GcmRegisterEvent event) {
        // The device request is addressed from the user to that same user. It carries this
        // device's id, the platform "android" and the push token from the event.
        JsonObject request = new JsonObject();
        request.addProperty("command", TalkConstants.COMMAND.ADD_DEVICE.getCommandString());
        request.addProperty("id", IOUtils.getDeviceId(mContext));
        request.addProperty("type", "android");
        request.addProperty("token", event.getGcmId());
        post(new TalkPayload.Builder().setUuid(IOUtils.getUUID())
                .setFrom(event.getUserId()).setTo(event.getUserId())
                .setType("request").setText("Add Device token").setRequest(request)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis()).build());
    }

    private void sendReadReceipt(String uuid, String sender) {
        JsonObject status = new JsonObject();
        status.addProperty("command", TalkConstants.STATUS_COMMAND.READ_RECEIPT.getStatus());
        // A receipt gets a fresh uuid of its own. It points at the read message through refUuid
        // and is addressed to that message's sender.
        post(new TalkPayload.Builder().setUuid(IOUtils.getUUID())
                .setFrom(getUserId()).setTo(sender)
                .setType("status").setText("read_receipt").setStatus(status).setRefUuid(uuid)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis()).build());
    }

    void sendFailedReadReceipts() {
        // Each remaining entry is sent again without being removed. ConcurrentHashMap lets this
        // loop run while onEvent or updateMessageStatus change the map, with no
        // ConcurrentModificationException.
        for (Map.Entry<String, String> receipt : mPendingReadReceipts.entrySet()) {
            sendReadReceipt(receipt.getKey(), receipt.getValue());
        }
    }

    /**
     * Stores a received chat message as acknowledged, with its topic; a sender or group not
     * known yet is looked up.
     */
    void addIncomingMessage(TalkPayload payload) {
        // A group message belongs to its group, and any other message to its sender. This matches
        // getParticipant for a message the current user did not send.
        String participant = Utils.isGroupId(payload.getTo()) ? payload.getTo() : payload.getFrom();
        // Without a topic id from the server, the topic is keyed by IOUtils.getHash of the
        // participant, and the message is stored under the same derived id.
        String topicId = payload.getTopicId() != null ? payload.getTopicId() : IOUtils.getHash(participant);
        // The timestamp is kept as text for both the topic and the message.
        String timestamp = String.valueOf(payload.getTimestamp());

        TalkTopic topic = mTalkData.getTopic(topicId);
        if (topic == null) {
            topic = new TalkTopic();
            topic.setId(topicId);
            topic.setTitle("");
        }
        // A title from the payload always wins. Without one, an existing topic keeps its title and
        // a new topic keeps the empty string.
        if (payload.getTopicTitle() != null) {
            topic.setTitle(payload.getTopicTitle());
        }
        // The topic now points at this message as its latest, whatever it pointed at before.
        topic.setLastMessageId(payload.getUuid());
        topic.setTimestamp(timestamp);
        mTalkData.addOrUpdateTopic(topic);
        mTalkData.getParticipant(participant);

        // Starting at ACKNOWLEDGED, with the current user in delivered-to, means a later READ
        // update still moves the message forward.
        mTalkData.addOrUpdateMessage(new TalkMessage.Builder()
                .setUuid(payload.getUuid()).setFrom(payload.getFrom()).setTo(payload.getTo())
                .setText(payload.getText()).setData(payload.getData()).setType(payload.getType())
                .setTopicId(topicId).setTimeStamp(timestamp)
                .setState(TalkMessage.MESSAGE_STATE.ACKNOWLEDGED)
                .setDeliveredTo(getUserId()).setSnapShot("").build());
    }

    void updateMessageAsAck(TalkPayload refMessage) {
        // The state is applied to the message whose uuid the referenced payload carries.
        updateMessageStatus(refMessage.getUuid(), TalkMessage.MESSAGE_STATE.ACKNOWLEDGED);
    }

    /**
     * Moves a message forward to the state; a state it has passed already is ignored. A message
     * from someone else that becomes read takes one off its conversation's unread count.
     */
    void updateMessageStatus(String uuid, TalkMessage.MESSAGE_STATE state) {
        if (state == TalkMessage.MESSAGE_STATE.READ) {
            // The pending receipt is cleared before the lookup. A READ therefore stops resends
            // even when the message is unknown here or already read.
            mPendingReadReceipts.remove(uuid);
        }
        TalkMessage message = mTalkData.getMessage(uuid);
        // States only move forward. With a stored value of 2, an incoming value of 1 or 2 returns
        // here and posts nothing, while 3 is written.
        if (message == null || state.getValue() <= message.getState()) {
            return;
        }
        message.setState(state);
        mTalkData.addOrUpdateMessage(message);
        String userId = getUserId();
        // Only the step into READ for a received message lowers the count. A repeat READ already
        // returned above, so each message takes off at most one. The count never goes below zero.
        if (state == TalkMessage.MESSAGE_STATE.READ && !message.getFrom().equals(userId)) {
            TalkConversation conversation = mTalkData.getConversationForParticipantTopic(
                    MessagesHandler.getParticipant(message, userId), message.getTopicId());
            if (conversation != null && conversation.getUnRead() > 0) {
                conversation.setUnRead(conversation.getUnRead() - 1);
                mTalkData.addOrUpdateConversation(conversation);
            }
        }
        // The event is posted after the store is written, so a subscriber reading TalkData sees
        // the new state.
        BusProvider.getEventBus().post(new TalkMessageEvent.StateUpdate(uuid, state));
    }

    /**
     * Only a message still in process can fail.
     */
    void updateMessageAsFailed(String uuid) {
        TalkMessage message = mTalkData.getMessage(uuid);
        // Any other state, and an unknown uuid, is left as is with no event posted.
        if (message != null && message.getMessageState() == TalkMessage.MESSAGE_STATE.IN_PROCESS) {
            message.setState(TalkMessage.MESSAGE_STATE.FAILED);
            mTalkData.addOrUpdateMessage(message);
            BusProvider.getEventBus().post(new TalkMessageEvent.StateUpdate(uuid, TalkMessage.MESSAGE_STATE.FAILED));
        }
    }

    /**
     * The signed-in user's messages in the state, each as the JSON of its payload.
     */
    private List<String> getMessages(TalkMessage.MESSAGE_STATE state) {
        List<String> messages = new ArrayList<>();
        Uri uri = AbstractTalkContract.Messages.with(mContext).getContentUri();
        // Filters on the state's numeric value as text and on the current user as sender, in the
        // contract's default order. Each row is rebuilt into a TalkMessage and serialized with
        // Gson.
        Cursor cursor = mContext.getContentResolver().query(uri, AbstractTalkContract.Messages.PROJECTION,
                "message_state=? AND message_from=?", new String[]{"" + state.getValue(), getUserId()},
                AbstractTalkContract.Messages.DEFAULT_SORT);
        // A null cursor gives an empty list instead of an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(mGson.toJson(mTalkData.getMessage(cursor)));
            }
            cursor.close();
        }
        return messages;
    }

    List<String> getInProcessMessages() {
        return getMessages(TalkMessage.MESSAGE_STATE.IN_PROCESS);
    }

    List<String> getFailedMessageForCurrent() {
        return getMessages(TalkMessage.MESSAGE_STATE.FAILED);
    }

    /**
     * Replies to the group commands and to info about a group carry the group's fields.
     */
    void handleGroupResponseMessage(TalkConstants.COMMAND command, TalkPayload payload) {
        TalkGroup group = mGson.fromJson(payload.getResponse(), TalkGroup.class);
        // DELETE_GROUP removes the local group row. Every other command stores or updates it.
        storeGroup(group, command == TalkConstants.COMMAND.DELETE_GROUP);
        // An INFO reply answers a lookup and is posted as Found. Other commands answer a request
        // and are posted with its refUuid and success set to true.
        if (command == TalkConstants.COMMAND.INFO) {
            BusProvider.getEventBus().post(new ParticipantEvent.Found(group));
        } else {
            BusProvider.getEventBus().post(new ResponseEvent.TalkGroupEvent(payload.getRefUuid(), group, true));
        }
    }

    void handleUserResponseMessage(TalkConstants.COMMAND command, TalkPayload payload) {
        // Every user reply, whatever its command, updates the stored user and is posted as Found.
        TalkUser user = mGson.fromJson(payload.getResponse(), TalkUser.class);
        mTalkData.addOrUpdateUser(user);
        BusProvider.getEventBus().post(new ParticipantEvent.Found(user));
    }

    void handleGroupSystemMessage(TalkConstants.SYS_MSG_COMMAND command, TalkPayload payload) {
        TalkGroup group = mGson.fromJson(payload.getSystem(), TalkGroup.class);
        // System messages arrive without a request, so the change is posted as Updated rather than
        // Found.
        storeGroup(group, command == TalkConstants.SYS_MSG_COMMAND.DELETE_GROUP);
        BusProvider.getEventBus().post(new ParticipantEvent.Updated(group));
    }

    void handleUserSystemMessage(TalkConstants.SYS_MSG_COMMAND command, JsonObject sysMsg) {
        TalkUser user = mGson.fromJson(sysMsg, TalkUser.class);
        // Any user system command, including ones not named here, is stored as an add or update.
        mTalkData.addOrUpdateUser(user);
        BusProvider.getEventBus().post(new ParticipantEvent.Updated(user));
    }

    private void storeGroup(TalkGroup group, boolean deleted) {
        if (deleted) {
            Uri uri = AbstractTalkContract.Groups.with(mContext).buildGroupUri(group.getId());
            // Deletes through the single group's uri with no extra selection, so only that group's
            // row is affected.
            mContext.getContentResolver().delete(TalkContract.addCallerIsSyncAdapterParameter(uri), null, null);
        } else {
            mTalkData.addOrUpdateGroup(group);
        }
    }
}
