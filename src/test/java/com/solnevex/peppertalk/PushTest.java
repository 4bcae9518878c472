/*
 * Handles chat pushes through PepperTalk. A push is recognised only when its sender extra is
 * pepper. A handled push with a builder posts one notification whose tap opens ChatActivity for
 * the sender and topic. Without a builder, a push is handled only while in-app notifications are
 * enabled. Repeated pushes, with or without a topic, add up in one notification whose summary
 * counts them.
 */
package com.solnevex.peppertalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.solnevex.peppertalk.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        TalkHost.reset();
    }

    @Test
    public void pushShowsTheInboxNotificationThatOpensTheChat() throws Exception {
        PepperTalk talk = TalkHost.signIn("hal");
        ChatPeer ivy = ChatPeer.connect("ivy");
        JsonObject name = new JsonObject();
        name.addProperty("command", "update_user");
        name.addProperty("name", "Ivy");
        // ivy sets her name with update_user and waits for the server's response before the push
        // refers to her.
        ivy.request("ivy", name);
        ivy.await(ChatPeer.type("response"));

        // The pid extra carries the sender's id and tid the topic, which the tap intent passes on
        // as chat_user_id and chat_topic_id.
        Intent push = new Intent().putExtra("sender", "pepper").putExtra("pid", "ivy")
                .putExtra("tid", "t-walk").putExtra("message", "walk?");
        PepperTalk.NotificationBuilder builder = new PepperTalk.NotificationBuilder()
                .notificationStatIcon(android.R.drawable.stat_notify_chat);
        assertTrue(talk.isNotificationFromPepperTalk(push));
        assertFalse(talk.isNotificationFromPepperTalk(new Intent().putExtra("sender", "other")));
        assertTrue(talk.handleNotification(push, builder));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        TalkHost.until(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content intent keeps a stack of intents, and the last one is the activity the tap
        // opens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent tap = stack[stack.length - 1];
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("ivy", tap.getStringExtra("chat_user_id"));
        assertEquals("t-walk", tap.getStringExtra("chat_topic_id"));

        // Without a builder the push is not handled. It is handled after enabledInAppNotifications
        // supplies one, and not again after disableInAppNotifications.
        assertFalse(talk.handleNotification(push));
        talk.enabledInAppNotifications(builder);
        assertTrue(talk.handleNotification(push));
        talk.disableInAppNotifications();
        assertFalse(talk.handleNotification(push));
        ivy.close();
    }

    /**
     * Summary text of the first notification, the line that carries the running message count.
     */
    private static String summary(NotificationManager manager) {
        return shadowOf(manager).getAllNotifications().get(0).extras
                .getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString();
    }

    @Test
    public void everyPushCountsThoughTheSenderIsLookedUpOrHasNoTopic() throws Exception {
        PepperTalk talk = TalkHost.signIn("lea");
        // max connects once and leaves at once, and the pushes below name max as their sender.
        ChatPeer.connect("max").close();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PepperTalk.NotificationBuilder builder = new PepperTalk.NotificationBuilder()
                .notificationStatIcon(android.R.drawable.stat_notify_chat);

        // Two pushes while the sender is still being looked up on the server.
        Intent push = new Intent().putExtra("sender", "pepper").putExtra("pid", "max").putExtra("tid", "t-run");
        talk.handleNotification(new Intent(push).putExtra("message", "run?"), builder);
        talk.handleNotification(new Intent(push).putExtra("message", "at 6"), builder);
        // Both pushes end in a single notification, and its summary counts them: "2 new messages".
        TalkHost.until(() -> shadowOf(manager).size() == 1 && summary(manager).equals("2 new messages"));

        // Pushes without a topic.
        Intent plain = new Intent().putExtra("sender", "pepper").putExtra("pid", "max").putExtra("message", "hey");
        // A push without tid still adds to the same notification, even when repeated: 3, then 4.
        talk.handleNotification(plain, builder);
        TalkHost.until(() -> summary(manager).equals("3 new messages"));
        talk.handleNotification(plain, builder);
        TalkHost.until(() -> summary(manager).equals("4 new messages"));
    }
}
