/*
 * Resolves a participant id to a group or user, first from local storage through TalkData and, if
 * it is missing and the network is up, by posting an outgoing "info" request on the event bus.
 * Local hits and offline misses are answered at once to the caller's own callback. Later answers
 * arrive as ParticipantEvent Found, Updated or NotFound and are fanned out to every callback in
 * the shared list. registerBus must be called before those events can be received, and callbacks
 * stay in the list until removeCallback is called, since getParticipant adds the callback on every
 * call.
 */
package com.solnevex.peppertalk.ui;

import android.content.Context;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ParticipantEvent;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParticipantHandler {


    /**
     * Field initializers run before the constructor body wherever they appear, so this replaces
     * the immutable Collections.EMPTY_LIST default, which would throw
     * UnsupportedOperationException on add. The copy-on-write list lets event handlers iterate
     * while a callback removes itself.
     */
    public ParticipantHandler() {
        participantCallbacks = new CopyOnWriteArrayList<>();
    }

    private List<ParticipantCallback> participantCallbacks = Collections.EMPTY_LIST;

    public interface ParticipantCallback {
        void onParticipantFound(Participant participant);

        void onParticipantUpdated(Participant participant);

        void onParticipantNotFound();
    }


    /**
     * The isRegistered check makes repeated calls leave a single registration; unregisterBus is
     * guarded the same way.
     */
    public void registerBus() {
        if (!BusProvider.getEventBus().isRegistered(this)) {
            BusProvider.getEventBus().register(this);
        }
    }

    public void unregisterBus() {
        if (BusProvider.getEventBus().isRegistered(this)) {
            BusProvider.getEventBus().unregister(this);
        }
    }

    public boolean isRegistered() {
        return BusProvider.getEventBus().isRegistered(this);
    }

    /**
     * Null is skipped, but duplicates are not: a callback added twice is notified twice for each
     * event.
     */
    private void addCallback(ParticipantCallback callback) {
        if (callback != null)
            participantCallbacks.add(callback);
    }

    public void removeCallback(ParticipantCallback callback) {
        participantCallbacks.remove(callback);
    }

    /**
     * The callback is added to the shared list even when the participant is found locally, so it
     * also receives any later Found, Updated or NotFound event for any participant.
     */
    public void getParticipant(Context context, String participantId, ParticipantCallback callback) {
        addCallback(callback);
        TalkData talkData = new TalkData(context);
        Participant participant;

        // Group ids are looked up with getGroup and all other ids with getUser; apart from that,
        // both branches behave identically.
        if (Utils.isGroupId(participantId)) {
            participant = talkData.getGroup(participantId);
            if (participant != null) {
                callback.onParticipantFound(participant);
            } else {
                if (IOUtils.isNetworkAvailable(context)) {
                    getInfo(participantId);
                } else {
                    callback.onParticipantNotFound();
                }
            }

        } else {
            participant = talkData.getUser(participantId);
            if (participant != null) {
                callback.onParticipantFound(participant);
            } else {
                if (IOUtils.isNetworkAvailable(context)) {
                    getInfo(participantId);
                } else {
                    callback.onParticipantNotFound();
                }
            }
        }

    }

    /**
     * The request carries command "info" and the id, with both the to and from fields set to
     * participantId. Nothing here waits for a reply; results reach callbacks only through the
     * handlers below.
     */
    private void getInfo(String participantId) {
        JsonObject request = new JsonObject();
        request.addProperty("command", "info");
        request.addProperty("id", participantId);
        TalkPayload payload = new TalkPayload.Builder()
                .setTo(participantId).setFrom(participantId)
                .setType("request")
                .setText("Get info for user").setRequest(request)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis())
                .setUuid(IOUtils.getUUID()).build();
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }


    /**
     * The event bus calls these handlers by name, hence the unused warning is suppressed. No
     * filtering by participant id is done, so every registered callback receives every event.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ParticipantEvent.Found event) {
        if (participantCallbacks.size() > 0) {
            for (ParticipantCallback cb : participantCallbacks) {
                cb.onParticipantFound(event.getParticipant());
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ParticipantEvent.Updated updated) {
        if (participantCallbacks.size() > 0) {
            for (ParticipantCallback cb : participantCallbacks) {
                cb.onParticipantUpdated(updated.getParticipant());
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ParticipantEvent.NotFound event) {
        if (participantCallbacks.size() > 0) {
            for (ParticipantCallback cb : participantCallbacks) {
                cb.onParticipantNotFound();
            }
        }
    }
}
