/*
 * Declares conversation queries by all, participant, topic, or participant plus topic. The show
 * methods display the results; the get methods return lists or a single conversation.
 */
package com.solnevex.peppertalk;

import java.util.List;

interface IConversations {
    
    void showAllConversations();

    void showConversationsByParticipantId(String participantId);

    void showConversationsByTopicId(String topicId);

    void showConversationByParticipantTopic(String participantId, String topicId);

    List<Conversation> getAllConversationsList();

    List<Conversation> getConversationsByParticipantId(String participantId);

    List<Conversation> getConversationsByTopicId(String topicId);

    Conversation getConversationByParticipantTopic(String participantId, String topicId);
}
