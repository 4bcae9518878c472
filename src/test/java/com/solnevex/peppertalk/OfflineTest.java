/*
 * Sends text with no network and checks that the message is stored as FAILED at once. One test
 * then restores a connected network with the connectivity broadcast and expects the message to
 * reach the peer and leave FAILED. The other also clears the service's socket object and still
 * expects FAILED.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.ChatService;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.ui.MessageBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    @Test
    public void textSentOfflineFailsAndGoesOutWhenTheNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TalkHost.signIn("jo");
        ChatPeer kim = ChatPeer.connect("kim");
        // The Robolectric shadow of this manager sets which network, if any, is active.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The network goes, and the open socket with it.
        shadowOf(cm).setActiveNetworkInfo(null);
        TalkHost.dropSocket();
        String uuid = IOUtils.getUUID();
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(
                new MessageBuilder(app).uuid(uuid).from("jo").to("kim").text("are you there").send()));
        TalkData data = new TalkData(app);
        // No until here: the message is already FAILED in the store when post returns.
        assertEquals(TalkMessage.MESSAGE_STATE.FAILED, data.getMessage(uuid).getMessageState());

        // A connected Wi-Fi network, followed by the broadcast the system sends when connectivity
        // changes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The library must resend the failed message by itself, and kim receives it under the same
        // uuid.
        kim.await(f -> f.get("uuid").getAsString().equals(uuid));
        TalkHost.until(() -> data.getMessage(uuid).getMessageState() != TalkMessage.MESSAGE_STATE.FAILED);
        kim.close();
    }

    @Test
    public void textSentOfflineAfterTheIdleDisconnectFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TalkHost.signIn("lu");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // What the service's idle timer does after three minutes in the background.
        TalkHost.dropSocket();
        // Clearing the static mPepperSocket by reflection leaves the service with no socket object
        // at all, not just a closed one.
        Field socket = ChatService.class.getDeclaredField("mPepperSocket");
        socket.setAccessible(true);
        socket.set(null, null);

        String uuid = IOUtils.getUUID();
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(
                new MessageBuilder(app).uuid(uuid).from("lu").to("kim").text("later then").send()));
        // A new TalkData reads the stored state directly, with no wait.
        assertEquals(TalkMessage.MESSAGE_STATE.FAILED, new TalkData(app).getMessage(uuid).getMessageState());
    }
}
