package com.solnevex.peppertalk.io;

import com.solnevex.peppertalk.events.UserChangedEvent;

/**
 * The content provider of the local store. It opens the database of the user that signs in.
 */
public class TalkProvider extends AbstractTalkProvider {

    public void onEvent(UserChangedEvent event) {
        DataUtils.setUserId(getContext(), event.getUserId());
        createDataHelper();
    }
}
