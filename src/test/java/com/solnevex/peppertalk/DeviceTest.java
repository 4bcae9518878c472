/*
 * Registers a push token after sign-in and checks that the test chat server lists it for the user.
 * Logout must then remove the token, clear the stored user and the client id, and leave no sticky
 * logout event on the bus.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertNull;

import com.galrabex.TestServers;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.LogoutEvent;
import com.solnevex.peppertalk.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    @Test
    public void registersThePushTokenAndLogoutRemovesIt() {
        PepperTalk talk = TalkHost.signIn("gus");
        talk.registerGcm("gcm-token-gus");
        TalkHost.until(() -> TestServers.chat().devices("gus").contains("gcm-token-gus"));

        // A one-element array, so the anonymous callback can set a flag that the lambda passed to
        // until can read.
        final boolean[] loggedOut = {false};
        talk.logout(new TalkCallback<Void>() {
            @Override
            protected void onSuccess(Void object) {
                loggedOut[0] = true;
            }

            @Override
            protected void onFail(PepperTalkError error) {
                throw new AssertionError(error);
            }
        });
        // Waits within until's ten seconds for both the callback and the server-side removal,
        // since either can finish last.
        TalkHost.until(() -> loggedOut[0] && TestServers.chat().devices("gus").isEmpty());
        assertNull(Utils.getUser(RuntimeEnvironment.getApplication()));
        assertNull(talk.getClientId());
        // A service created later must not replay the logout.
        assertNull(BusProvider.getEventBus().getStickyEvent(LogoutEvent.class));
    }
}
