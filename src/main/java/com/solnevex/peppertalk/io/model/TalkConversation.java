package com.solnevex.peppertalk.io.model;

import com.solnevex.peppertalk.Conversation;

/**
 * A conversation as the local store keeps it.
 */
public class TalkConversation extends Conversation {
}
