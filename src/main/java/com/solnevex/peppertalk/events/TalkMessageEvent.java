/*
 * Groups message-related event holders under one namespace class that cannot itself be
 * instantiated. The holders differ in how they identify their subject. Some carry a whole
 * TalkPayload or TalkMessage, others only ids: a message uuid paired with a MESSAGE_STATE, or a
 * participant id paired with a topic id.
 */
package com.solnevex.peppertalk.events;

import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkPayload;

public class TalkMessageEvent {

    /**
     * Private, so only the nested static classes are ever created. Being static, they need no
     * outer instance.
     */
    private TalkMessageEvent() {
    }


    public static class Outgoing {
        TalkPayload payload;

        public Outgoing(TalkPayload payload) {
            this.payload = payload;
        }

        public TalkPayload getPayload() {
            return payload;
        }
    }

    public static class StateUpdate {
        String messageUuid;
        TalkMessage.MESSAGE_STATE state;

        /**
         * Only the uuid is stored, not the message. A receiver has to find the message by uuid to
         * apply the new state.
         */
        public StateUpdate(String messageUuid, TalkMessage.MESSAGE_STATE state) {
            this.messageUuid = messageUuid;
            this.state = state;
        }

        public String getMessageUuid() {
            return messageUuid;
        }

        public TalkMessage.MESSAGE_STATE getState() {
            return state;
        }
    }

    /**
     * Unlike its sibling holders, its ids can be changed after construction through the setters,
     * so the same instance can be pointed at another participant or topic.
     */
    public static class ReadUserTopic {
        String participantId;
        String topicId;

        public ReadUserTopic(String participantId, String topicId) {
            this.participantId = participantId;
            this.topicId = topicId;
        }

        public String getParticipantId() {
            return participantId;
        }

        public void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }
    }

    public static class Read {
        TalkMessage message;

        public Read(TalkMessage message) {
            this.message = message;
        }

        public TalkMessage getMessage() {
            return message;
        }
    }
}
