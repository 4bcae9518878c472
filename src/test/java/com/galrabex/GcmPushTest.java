/*
 * Drives GCM pushes through the app the way the platform would, then checks what they produce.
 * push broadcasts a RECEIVE intent, lets the manifest's receiver start GcmIntentService, and runs
 * that service's onHandleIntent by hand. After that, the tests read the posted notifications and
 * the intents saved in their PendingIntents. The profiles, ratings and signed-in session come from
 * the inherited profile, rate and session helpers, and the servers outlive each test. The last
 * test checks that a GCM token reaches both the campus backend and the chat server.
 */
package com.galrabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.BaseActivity;
import com.galrabex.dating.DatingDashboard;
import com.galrabex.dating.DatingTestBase;
import com.galrabex.dating.LoginActivity;
import com.galrabex.dating.chat.ChatActivity;
import com.galrabex.ui.WelcomeActivity;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.utils.LocalStoreUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solnevex.peppertalk.ChatPeer;
import com.solnevex.peppertalk.PepperTalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Push: GCM broadcasts through the receiver and the service, and the device's registration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GcmPushTest extends DatingTestBase {

    /** Delivers a push as GCM does: a broadcast to the manifest's receiver, which starts the service. */
    private static void push(Intent push) {
        BakarApplication app = BakarApplication.getInstance();
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.galrabex").setPackage("com.galrabex"));
        // Idling the main looper delivers the broadcast, so the receiver has run and started the
        // service before its intent is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The test fails here if the receiver started no service, or a different one, for this
        // intent.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Calling onHandleIntent directly on the test thread means every notification the push
        // posts exists by the time push returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) BakarApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void connectAndChatPushesLeadToTheDatingChat() throws Exception {
        // Mutual 5-star ratings give the two profiles a match, which the dating chat list later
        // shows as its only row.
        DatingUserProfile me = profile("Raj Kumar", "male", "female");
        DatingUserProfile her = profile("Ana Ruiz", "female", "male");
        rate(me, her, 5);
        rate(her, me, 5);
        session(me.getUser_id(), me);

        push(new Intent().putExtra("message", "You have a new Connect!").putExtra("collapse_key", "postConnect"));
        // The connect push is read back by notification id 6, and its text is the push's message.
        Notification connect = shadowOf(notifications()).getNotification(6);
        assertEquals("You have a new Connect!", connect.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping replays the intent saved in contentIntent: it opens WelcomeActivity with the
        // push's meaning in string extras, and gcm_data stays empty because a connect push names
        // no post.
        Intent tap = shadowOf(connect.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("true", tap.getStringExtra("gcm_isConnect"));
        assertEquals("", tap.getStringExtra("gcm_data"));

        push(new Intent().putExtra("message", "New comment").putExtra("collapse_key", "postComment")
                .putExtra("bakar_id", "7").putExtra("bakar", "Exams moved").putExtra("isPublic", "0"));
        // The comment notification is found by its text, which starts with the comment count and
        // the post's text, rather than by id; toPost keeps the last match.
        Intent toPost = null;
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("1 New Comment(s) on your Bakar  \" Exams moved")) {
                toPost = shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        assertEquals("7", toPost.getStringExtra("gcm_data"));

        LocalStoreUtil.setFirstRun(1, BakarApplication.getInstance());
        // The app is relaunched from the connect tap, and next follows each started activity in
        // turn, from Welcome through DashBoard, Login and DatingDashboard to the dating
        // ChatActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
        DashBoardActivity dashboard = next(welcome, DashBoardActivity.class);
        LoginActivity login = next(dashboard, LoginActivity.class);
        DatingDashboard dating = next(login, DatingDashboard.class);
        ChatActivity chat = next(dating, ChatActivity.class);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) chat.findViewById(R.id.recycler);
        // The match row arrives asynchronously, so until keeps running the looper until the list
        // has one child.
        until("the match listed", () -> list.getChildCount() == 1);
        shot(chat, "dating-push-1-connect-tap");

        ChatPeer.connect(her.getUser_id()).closeBlocking();
        until("chat connected", () -> PepperTalk.getInstance(BakarApplication.getInstance()).isConnected());
        // A chat push carries sender pepper, the peer's id in pid and a thread id in tid; its
        // notification, id 0, is posted asynchronously, hence the until.
        push(new Intent().putExtra("sender", "pepper").putExtra("pid", her.getUser_id()).putExtra("tid", "1011").putExtra("message", "Hi Raj"));
        until("chat notification", () -> shadowOf(notifications()).getNotification(0) != null);
        List<String> stack = new ArrayList<>();
        // getSavedIntents returns the tap's intents in stack order: the app's DatingDashboard and
        // ChatActivity first, and the library's chat screen last, on top.
        for (Intent i : shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntents()) {
            stack.add(i.getComponent().getClassName());
        }
        assertEquals(DatingDashboard.class.getName(), stack.get(0));
        assertEquals(ChatActivity.class.getName(), stack.get(1));
        assertEquals("com.solnevex.peppertalk.ui.ChatActivity", stack.get(stack.size() - 1));
    }

    /**
     * Builds a comment-style push for one post, where collapse_key selects the notification kind;
     * the text "Post " plus the id lets later checks find that post's notification.
     */
    private static Intent onPost(String key, String bakarId) {
        return new Intent().putExtra("message", "New comment").putExtra("collapse_key", key).putExtra("bakar_id", bakarId)
                .putExtra("bakar", "Post " + bakarId).putExtra("isPublic", "0");
    }

    @Test
    public void aSecondPushOfTheSameKindOpensItsOwnPost() {
        // Signs in as user 5 with no dating profile; only post pushes are exercised here.
        session("5", null);
        push(onPost("postMessage", "7"));
        push(onPost("postMessage", "8"));
        // After two postMessage pushes for posts 7 and 8, notification 2 must open post 8, so the
        // second push replaces the first one's tap target.
        Intent tap = shadowOf(shadowOf(notifications()).getNotification(2).contentIntent).getSavedIntent();
        assertEquals("8", tap.getStringExtra("gcm_data"));
    }

    @Test
    public void postsPastTheThreeCommentAndReplySlotsGetNoUntrackedNotifications() {
        session("5", null);
        // A, B and C claim the three comment slots, and the six later pushes for A reuse A's slot
        // instead of taking a new one.
        for (String post : new String[]{"A", "B", "C", "A", "A", "A", "A", "A", "A"}) {
            push(onPost("postComment", post));
        }
        // The tenth push clears the notifications and resets max; the comment slots still hold A, B and C.
        for (String post : new String[]{"R1", "R2", "R3", "R1", "R1", "R1", "R1", "R1", "R1", "R1"}) {
            push(onPost("postReply", post));
        }
        // D and R4 arrive while all three comment slots and all three reply slots are held, so
        // neither may appear in any posted notification.
        push(onPost("postComment", "D"));
        push(onPost("postReply", "R4"));
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            // The notification text is the assertion message, so a failure shows which post leaked
            // through.
            assertFalse(text, text.contains("Post D") || text.contains("Post R4"));
        }
    }

    @Test
    public void tokenReachesTheBackendAndTheChatServer() throws Exception {
        DatingUserProfile me = profile("Raj Kumar", "male", "female");
        session(me.getUser_id(), me);
        BakarApplication app = BakarApplication.getInstance();
        // Registering with the app's sender id returns the device token that both servers are
        // expected to receive.
        String token = GoogleCloudMessaging.getInstance(app).register(PushNotificationUtils.SENDER_ID);

        // Starting BaseActivity sends the token to the backend; as the wait's label says, the
        // local registration id is only stored once the backend has the token.
        Robolectric.buildActivity(BaseActivity.class).setup();
        until("token stored once the backend has it", () -> token.equals(LocalStoreUtil.getRegistrationId(app)));

        // Starting DatingDashboard registers the device with the chat server, and the check reads
        // the chat server's own device list for this user.
        Robolectric.buildActivity(DatingDashboard.class).setup();
        until("chat server has the device", () -> TestServers.chat().devices(me.getUser_id()).contains(token));
        assertTrue(PepperTalk.getInstance(app).isGcmRegistered());
    }
}
