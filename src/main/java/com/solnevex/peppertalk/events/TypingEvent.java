/*
 * Pairs a TalkPayload with a typing flag. The field's false default is always overwritten by the
 * constructor argument.
 */
package com.solnevex.peppertalk.events;

import com.solnevex.peppertalk.io.model.TalkPayload;

public class TypingEvent {
    TalkPayload payload;
    boolean isTyping = false;

    public TypingEvent(TalkPayload payload, boolean isTyping) {
        this.payload = payload;
        this.isTyping = isTyping;
    }

    public TalkPayload getPayload() {
        return payload;
    }

    public boolean isTyping() {
        return isTyping;
    }
}
