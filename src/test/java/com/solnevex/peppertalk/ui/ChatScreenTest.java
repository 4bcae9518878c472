/*
 * Exercises the chat screen against ChatPeer connections and provides the started, texts and shown
 * helpers that the other UI tests import. Each test resets TalkHost, signs in, has peers send
 * frames, opens the ChatActivity the library started, and then waits on the texts on screen or on
 * the frames a peer gets. TalkHost.until is the usual wait. stored instead polls the store by
 * sleeping without touching the main looper, so that several store writes are in place before the
 * chat's next load.
 */
package com.solnevex.peppertalk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnevex.peppertalk.ChatPeer;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.TalkHost;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.AbstractTalkContract;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", shadows = ShadowObserverTree.class)
public class ChatScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    /** Builds the activity the library just started, as the system would. */
    static <T extends Activity> T started(Class<T> type) {
        // Consumes the application's next started intent, so each call pairs with one start() or
        // show call; a wrong target fails the assert before anything is built.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, as the system would before the user sees
        // the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, so texts under a GONE parent never
        // count; e.g. a visible layout holding TextView "a" and a GONE TextView "b" gives ["a"].
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and EditTexts are TextViews too, so their texts are collected.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited depth first in child order, so the list follows the layout's order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static List<String> shown(Activity activity) {
        // Starting at the decor view takes in the toolbar as well as the content.
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits (10 s at most) for the store while the main looper stands still. */
    private static void stored(Callable<Boolean> condition) throws Exception {
        // 500 polls of 20 ms give the 10 s; on timeout it returns without failing, leaving the
        // next until to report the error, and an exception from the condition propagates.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
    }

    private static void read(ChatPeer peer, String to, String uuid) {
        // The receipt is a status frame from the peer to the given user, with the status command
        // read_receipt and a ref_uuid that names the read message.
        JsonObject receipt = peer.frame(to, "status");
        JsonObject status = new JsonObject();
        status.addProperty("command", "read_receipt");
        receipt.add("status", status);
        receipt.addProperty("ref_uuid", uuid);
        peer.send(receipt);
    }

    @Test
    public void showsHistorySendsTheFilledTextAndShowsTypingAndOffline() throws Exception {
        PepperTalk talk = TalkHost.signIn("zora");
        ChatPeer yuri = ChatPeer.connect("yuri");
        JsonObject old = yuri.frame("zora", "text");
        old.addProperty("text", "from yesterday");
        // 24 * 3600 * 1000 = 86,400,000 ms puts this message one day back, under the Yesterday
        // header, while the next one falls under Today.
        old.addProperty("timestamp", System.currentTimeMillis() - 24 * 3600 * 1000L);
        yuri.send(old);
        String today = yuri.sendText("zora", "hello zora");
        // The chat is opened only after the second message is stored, so both messages are already
        // in the store when it loads.
        TalkHost.until(() -> new TalkData(app).getMessage(today) != null);

        // populateMessage fills the edit box without sending; the send happens on the button click
        // below.
        talk.chatWithParticipant("yuri").populateMessage("Hello").start();
        ChatActivity chat = started(ChatActivity.class);
        TalkHost.until(() -> shown(chat).contains("hello zora"));
        List<String> shown = shown(chat);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("yuri", "Yesterday", "from yesterday", "Today")));
        ChatPepperFragment fragment = chat.mChatPepperFragment;
        assertEquals("Hello", fragment.mEditTextMessage.getText().toString());

        fragment.mImageButtonSend.performClick();
        yuri.await(f -> f.has("text") && f.get("text").getAsString().equals("Hello"));
        // The wait for yuri's frame comes first, then the Delivered label and the Me sender name
        // are checked on screen.
        TalkHost.until(() -> shown(chat).contains("Delivered"));
        assertTrue(shown(chat).contains("Me"));

        JsonObject typing = yuri.frame("zora", "status");
        JsonObject status = new JsonObject();
        status.addProperty("command", "typing");
        status.addProperty("state", true);
        typing.add("status", status);
        yuri.send(typing);
        TalkHost.until(() -> shown(chat).contains("yuri is typing.."));

        // A null active network and the connectivity broadcast together play losing the
        // connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TalkHost.until(() -> shown(chat).contains(app.getString(R.string.pt_error_no_internet)));
        yuri.close();
    }

    @Test
    public void sendsTheGivenTextAtOnce() throws Exception {
        PepperTalk talk = TalkHost.signIn("xena");
        ChatPeer wade = ChatPeer.connect("wade");
        // Unlike populateMessage, sendMessage needs no click: starting the chat alone must satisfy
        // the wait below.
        talk.chatWithParticipant("wade").sendMessage("Hi wade").start();
        started(ChatActivity.class);
        wade.await(f -> f.has("text") && f.get("text").getAsString().equals("Hi wade"));
        wade.close();
    }

    @Test
    public void anUnknownUserGetsTheInvalidUserScreen() {
        // No ChatPeer connects as nobody, so the lookup has no such user.
        TalkHost.signIn("vic").chatWithParticipant("nobody").start();
        ChatActivity chat = started(ChatActivity.class);
        TalkHost.until(() -> shown(chat).contains(app.getString(R.string.pt_invalid_user_title)));
        // The message entry row is GONE on this screen, not just hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.pt_layout_message).getVisibility());
    }

    @Test
    public void removedMessagesLeaveTheChatAndAStateUpdateThenFindsNoRow() throws Exception {
        PepperTalk talk = TalkHost.signIn("rita");
        ChatPeer otto = ChatPeer.connect("otto");
        String hi = otto.sendText("rita", "hi rita");
        TalkHost.until(() -> new TalkData(app).getMessage(hi) != null);
        talk.chatWithParticipant("otto").start();
        ChatActivity chat = started(ChatActivity.class);
        TalkHost.until(() -> shown(chat).contains("hi rita"));

        app.getContentResolver().delete(AbstractTalkContract.Messages.with(app).getContentUri(), null, null);
        TalkHost.until(() -> !shown(chat).contains("hi rita"));
        // as the bus hands it on, with the chat's cursor now empty
        chat.mChatPepperFragment.onEventMainThread(new TalkMessageEvent.StateUpdate(hi, TalkMessage.MESSAGE_STATE.READ));
        // No assertion follows the state update: the test passes as long as handling a uuid absent
        // from the cursor does not throw.
        otto.close();
    }

    @Test
    public void everyParticipantCallbackHearsAnAnswerThatAnotherLeavesOn() throws Exception {
        TalkHost.signIn("nina");
        // Each peer connects and closes at once, which leaves both as users the lookups are
        // expected to find.
        ChatPeer.connect("olaf").close();
        ChatPeer.connect("pete").close();
        ParticipantHandler handler = new ParticipantHandler();
        handler.registerBus();
        List<String> heard = new ArrayList<>();
        // the first answer ends this one, as the chat's typing lookups do
        handler.getParticipant(app, "olaf", new ParticipantHandler.ParticipantCallback() {
            public void onParticipantFound(Participant participant) {
                handler.removeCallback(this);
            }

            public void onParticipantUpdated(Participant participant) {
            }

            public void onParticipantNotFound() {
            }
        });
        // This callback collects every participant it is given; the wait needs olaf as well as
        // pete, so it must also hear the answer to olaf's lookup, during which the first callback
        // removed itself.
        handler.getParticipant(app, "pete", new ParticipantHandler.ParticipantCallback() {
            public void onParticipantFound(Participant participant) {
                heard.add(participant.getId());
            }

            public void onParticipantUpdated(Participant participant) {
            }

            public void onParticipantNotFound() {
            }
        });
        TalkHost.until(() -> heard.containsAll(Arrays.asList("olaf", "pete")));
        handler.unregisterBus();
    }

    @Test
    public void readReceiptsRefreshEveryReadRow() throws Exception {
        PepperTalk talk = TalkHost.signIn("tara");
        ChatPeer sven = ChatPeer.connect("sven");
        talk.chatWithParticipant("sven").start();
        ChatActivity chat = started(ChatActivity.class);
        ChatPepperFragment fragment = chat.mChatPepperFragment;
        List<String> sent = new ArrayList<>();
        // Each message's uuid comes from the frame sven receives, and the next send waits until
        // every sent message shows Delivered.
        for (String text : new String[]{"one", "two"}) {
            fragment.sendText(text);
            sent.add(sven.await(f -> f.has("text") && f.get("text").getAsString().equals(text)).get("uuid").getAsString());
            TalkHost.until(() -> Collections.frequency(shown(chat), "Delivered") == sent.size());
        }
        List<Integer> changed = new ArrayList<>();
        // The observer records the start of each changed range from here on.
        fragment.mChatsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });

        TalkData data = new TalkData(app);
        for (String uuid : sent) {
            read(sven, "tara", uuid);
        }
        // both are stored before the main looper runs, so the chat records both before its next load
        stored(() -> data.getMessage(sent.get(1)).getMessageState() == TalkMessage.MESSAGE_STATE.READ);
        TalkHost.until(() -> Collections.frequency(shown(chat), "Read") == 2);
        // the refresh starts at the first read row, not at the "Today" row above it
        assertEquals(1, (int) Collections.min(changed));

        // With one and two read, three's Delivered is the only one on screen, which is what the
        // wait below looks for.
        fragment.sendText("three");
        String three = sven.await(f -> f.has("text") && f.get("text").getAsString().equals("three")).get("uuid").getAsString();
        TalkHost.until(() -> shown(chat).contains("Delivered"));
        // the next message is added by the same load that brings the receipt of the one before
        fragment.sendText("four");
        read(sven, "tara", three);
        // Waits until four is stored as DELIVERED and three as READ, both before the main looper
        // runs again.
        stored(() -> sven.received.stream().anyMatch(f -> f.has("text") && f.get("text").getAsString().equals("four")
                && data.getMessage(f.get("uuid").getAsString()).getMessageState() == TalkMessage.MESSAGE_STATE.DELIVERED)
                && data.getMessage(three).getMessageState() == TalkMessage.MESSAGE_STATE.READ);
        // Three Read labels show that the receipt for three was applied by the same load that
        // added four.
        TalkHost.until(() -> Collections.frequency(shown(chat), "Read") == 3);
        sven.close();
    }
}
