/*
 * Gson model of one conversation between the user and a topic. JSON keys map to fields through
 * @SerializedName. participant is transient, so it is never parsed or written and must be set
 * after parsing. topic is parsed without an explicit name. toString joins the core ids and adds
 * participant and topic details only when they are present.
 */
package com.solnevex.peppertalk;

import com.google.gson.annotations.SerializedName;

public class Conversation {
     @SerializedName("topic_id")
     protected String topicId;

     @SerializedName("user_id")
     protected String userId;

     /**
      * An int, so a response without this key leaves it at 0 rather than null.
      */
     @SerializedName("conversation_unread")
     protected int unRead;

     @SerializedName("conversation_last_msg_id")
     protected String lastMessageId;

     @SerializedName("conversation_timestamp")
     protected String timestamp;

     @SerializedName("topic_title")
     private String topicTitle;

     /**
      * transient: Gson skips this field both ways, so after fromJson it stays null until
      * setParticipant is called.
      */
     private transient Participant participant;

     private Topic topic;

     public String getUserId() {
          return userId;
     }

     public void setUserId(String userId) {
          this.userId = userId;
     }

     public String getTopicId() {
          return topicId;
     }

     public void setTopicId(String topicId) {
          this.topicId = topicId;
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

     public Participant getParticipant() {
          return participant;
     }

     public String getTopicTitle() {
          return topicTitle;
     }

     public void setTopicTitle(String topicTitle) {
          this.topicTitle = topicTitle;
     }

     public void setParticipant(Participant participant) {
          this.participant = participant;
     }

     public Topic getTopic() {
          return topic;
     }

     public void setTopic(Topic topic) {
          this.topic = topic;
     }

     @Override
     public String toString() {
          // For example, user u1 in topic t9 with 3 unread gives "u1 t9 3", and a participant with
          // id g7 and name Team extends it to "u1 t9 3 g7 Team".
          String text = userId + " " + topicId + " " + unRead;
          if (participant != null) {
               text += " "  + participant.getId() + " " + participant.getName();
          }
          if (topic != null) {
               text += " " + topic.title;
          }
          return text;
     }
}
