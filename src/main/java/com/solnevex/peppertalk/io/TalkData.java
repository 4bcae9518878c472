package com.solnevex.peppertalk.io;

import android.content.Context;

/**
 * The local store of the signed-in user: topics, messages, conversations, groups and users.
 */
public class TalkData extends AbstractTalkData {

    public TalkData(Context context) {
        super(context);
    }
}
