package com.solnevex.peppertalk.io.model;

import com.solnevex.peppertalk.Topic;

/**
 * A topic as the local store keeps it.
 */
public class TalkTopic extends Topic {
}
