package com.solnevex.peppertalk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.GcmRegisterEvent;
import com.solnevex.peppertalk.events.LogoutEvent;
import com.solnevex.peppertalk.events.ResponseEvent;
import com.solnevex.peppertalk.events.TalkConnectionEvent;
import com.solnevex.peppertalk.events.TalkConversationEvent;
import com.solnevex.peppertalk.events.TalkPluginEvent;
import com.solnevex.peppertalk.io.ChatService;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkRequest {

    private final String TAG = "TalkRequest.class";

    TalkData mTalkData;
    Context mContext;
    private Map<String, TalkCallback> mCallbacks;
    private List<PepperTalk.MessageListener> mMessagesListeners;
    private List<PepperTalk.CustomDataListener> mCustomDataListeners;

    public TalkRequest(Context context) {
        this.mContext = context;
        this.mCallbacks = new HashMap<>();
        this.mMessagesListeners = new ArrayList<>();
        this.mCustomDataListeners = new ArrayList<>();
        this.mTalkData = new TalkData(mContext);

        BusProvider.getEventBus().register(this);
    }

    public void startService() {
        Intent startIntent = new Intent(mContext, ChatService.class);
        startIntent.addFlags(0);
        startIntent.setAction("ChatService");
        mContext.startService(startIntent);
    }

    public void addTalkCallback(String uuid, TalkCallback talkCallback) {
        // flag to use the calling thread or to call in the main thread
        talkCallback.setFlagForMainThread();
        mCallbacks.put(uuid, talkCallback);
    }

    public void addMessageListener(PepperTalk.MessageListener messageListener) {
        this.mMessagesListeners.add(messageListener);
        notifyMessageCallbacks();
    }

    public void addCustomDataListener(PepperTalk.CustomDataListener customDataListener) {
        this.mCustomDataListeners.add(customDataListener);
    }

    public void connect(String clientId, String clientSecret, String userId, PepperTalk.ConnectionListener connectionListener) {
        TalkConnectionEvent event = new TalkConnectionEvent(mContext, clientId, clientSecret, userId, false);
        event.setConnect(true);
        if (connectionListener != null) event.setConnectionListener(connectionListener);
        BusProvider.getEventBus().postSticky(event);
    }

    public void connect(String clientId, String userId, PepperTalk.ConnectionListener connectionListener) {
        TalkConnectionEvent event = new TalkConnectionEvent(mContext, clientId, null, userId, true);
        event.setConnect(true);
        if (connectionListener != null) event.setConnectionListener(connectionListener);
        BusProvider.getEventBus().postSticky(event);
    }

    public void disconnect(String clientId, String clientSecret, String userId, PepperTalk.ConnectionListener connectionListener) {
        TalkConnectionEvent event = new TalkConnectionEvent(mContext, clientId, clientSecret, userId, false);
        event.setConnect(false);
        if (connectionListener != null) event.setConnectionListener(connectionListener);
        BusProvider.getEventBus().postSticky(event);
    }

    public void disconnect(String clientId, String userId, PepperTalk.ConnectionListener connectionListener) {
        TalkConnectionEvent event = new TalkConnectionEvent(mContext, clientId, null, userId, true);
        event.setConnect(false);
        if (connectionListener != null) event.setConnectionListener(connectionListener);
        BusProvider.getEventBus().postSticky(event);
    }

    public void logout(String uuid, String clientId, String clientSecret, String userId, TalkCallback talkCallback) {
	    LogoutEvent event = new LogoutEvent(uuid, clientId, clientSecret, userId);
	    BusProvider.getEventBus().postSticky(event);
    }

	public void registerGcm(String userId, String gcmRegId) {
		BusProvider.getEventBus().post(new GcmRegisterEvent(userId, gcmRegId));
	}

    public int getUnreadForTopic(String topicId) {
        if (topicId == null || TextUtils.isEmpty(topicId)) return 0;
        int count = 0;
        List<Conversation> conversations = getConversationsForTopicId(topicId);
        for (Conversation c: conversations) {
            count += c.getUnRead();
        }
        return count;
    }

    public int getUnReadForUserTopic(String userId, String topicId) {
        if (topicId == null || TextUtils.isEmpty(topicId)) return 0;
        Conversation c = getConversationForParticipantTopic(userId, topicId);
        return c != null ? c.getUnRead() : 0;
    }

    public void notifyMessageCallbacks() {
        for (Conversation c: getAllConversations()) {
            for (PepperTalk.MessageListener cb: mMessagesListeners) {
                cb.onNewMessage(Utils.getParticipantIdDecoded(c.getUserId()), c.getTopicId(), c.getUnRead());
            }
        }
    }

    public List<Conversation> getAllConversations() {
        return mTalkData.getAllConversations();
    }

    public List<Conversation> getConversationsForTopicId(String topicId) {
        return mTalkData.getConversationTopicId(topicId);
    }

    public List<Conversation> getConversationsForParticipantId(String participantId) {
        return mTalkData.getConversationParticipantId(participantId);
    }

    public Conversation getConversationForParticipantTopic(String participantId, String topicId) {
        return (participantId != null && topicId != null) ? mTalkData.getConversationForParticipantTopic(participantId, topicId) : null;
    }

    public void onEventMainThread(TalkConversationEvent event) {
        for (PepperTalk.MessageListener cb: mMessagesListeners) {
            cb.onNewMessage(event.getUserId(), event.getTopicId(), event.getCount());
        }
    }

    public void onEvent(TalkPluginEvent event) {
        for (PepperTalk.CustomDataListener customDataListener: mCustomDataListeners) {
            customDataListener.onNewCustomMessage(event.getMessage(), event.getData());
        }
    }

    public void onEvent(ResponseEvent event) {
        TalkCallback talkCallback = mCallbacks.get(event.getUuid());
        if (talkCallback == null) return;
        if (!event.isSuccess()) {
            postErrorResponseEvent(event, talkCallback );
        } else {
            postSuccessResponseEvent(event, talkCallback);
        }
        mCallbacks.remove(event.getUuid());
    }

    private void postSuccessResponseEvent(ResponseEvent event, TalkCallback talkCallback) {
        if (event instanceof ResponseEvent.TalkGroupEvent && talkCallback instanceof GroupCallback) {
            Group group = (Group) Utils.getParticipantDecoded(((ResponseEvent.TalkGroupEvent) event).getGroup());
            ((GroupCallback) talkCallback).onPreSuccess(group);
        } else if (event instanceof ResponseEvent.TalkUserEvent && talkCallback instanceof UserCallback) {
            User user = (User) Utils.getParticipantDecoded(((ResponseEvent.TalkUserEvent) event).getUser());
            ((UserCallback) talkCallback).onPreSuccess(user);
        } else if (event instanceof ResponseEvent.TalkJsonEvent && talkCallback instanceof JSONCallback) {
            ((JSONCallback) talkCallback).onPreSuccess(((ResponseEvent.TalkJsonEvent) event).getObject());
        } else {
            talkCallback.onPreSuccess(null);
        }
    }

    private void postErrorResponseEvent(ResponseEvent event, TalkCallback talkCallback) {
        talkCallback.onPreFail(event.getError());
    }
}
