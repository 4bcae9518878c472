/*
 * Handles incoming GCM push intents on the IntentService worker thread and turns them into
 * status-bar notifications. onHandleIntent hands chat pushes to PepperTalk with a ChatActivity
 * back stack. For other pushes it maps collapse_key to the static NOTIFICATION_ID, advances a
 * stored counter that clears all notifications at ten, and calls sendNotification when the stored
 * state allows. sendNotification builds mBuilder first, then dispatches on NOTIFICATION_ID to a
 * type handler that sets the text and may swap in a per-post id, and only then reads the id for
 * the request code and notify. completeWakefulIntent is called at the end of every path.
 */
package com.galrabex;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.galrabex.dating.chat.ChatActivity;
import com.galrabex.ui.WelcomeActivity;
import com.galrabex.utils.LocalStoreUtil;
import com.solnevex.peppertalk.PepperTalk;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Date;

public class GcmIntentService extends IntentService {
    /**
     * Static, so it keeps its value across messages and instances in the process: onHandleIntent
     * sets 1 to 6 from collapse_key, and the comment and reply handlers may overwrite it with a
     * stored per-post id that is then used to post.
     */
    public static int NOTIFICATION_ID = 1;
    /**
     * Rebuilt by each sendNotification call before the type handlers add title, text and style to
     * it.
     */
    NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * A null intent skips super, so no work is queued for onHandleIntent, which reads the intent
     * without a null check.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            super.onStart(intent, startId);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // PepperTalk notifications are handed off whole, with a back stack that opens
        // ChatActivity; none of the GCM branches below run for them.
        if (PepperTalk.getInstance(this).isNotificationFromPepperTalk(intent)) {

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PepperTalk.NotificationBuilder builder = new PepperTalk.NotificationBuilder();
            builder.notificationStatIcon(R.drawable.ic_connect);
            builder.soundUri(soundUri);
            Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
            builder.taskStackBuilder(
                    TaskStackBuilder.create(getApplicationContext())
                            .addNextIntentWithParentStack(chatIntent)
            );

            PepperTalk.getInstance(this).handleNotification(intent, builder);
        } else {
            if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
                /*
                 * Filter messages based on message type. Since it is likely that GCM will be
                 * extended in the future with new message types, just ignore any message types you're
                 * not interested in, or that you don't recognize.
                 */
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    sendNotification("Send error: " + extras.toString(), "", "", "", "");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    sendNotification("Deleted messages on server: " +
                            extras.toString(), "", "", "", "");
                    // If it's a regular GCM message, do some work.
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String msg = extras.getString("message");
                    String bakar_id = extras.getString("bakar_id");
                    String collapse_key = extras.getString("collapse_key");
                    String messageSubString = extras.getString("bakar");
                    String isPublic = extras.getString("isPublic");
                    String campus_name = extras.getString("campus_name");
                    int keyIndex = -1;
                    try {
                        // Switching on a null collapse_key throws NullPointerException; the catch
                        // below absorbs it, so keyIndex stays -1 and the id is left as it was.
                        switch (collapse_key) {
                            case "broadcast":
                                keyIndex = 0;
                                break;
                            case "postMessage":
                                keyIndex = 1;
                                break;
                            case "postComment":
                                keyIndex = 2;
                                break;
                            case "postReply":
                                keyIndex = 3;
                                break;
                            case "postAll":
                                keyIndex = 4;
                                break;
                            case "postConnect":
                                keyIndex = 5;
                                break;
                        }
                        // Each key index gives id keyIndex + 1. For example, "postComment" gives keyIndex 2
                        // and id 3. An unknown key leaves keyIndex at -1 and the id unchanged.
                        switch (keyIndex) {
                            case 0:
                                NOTIFICATION_ID = 1;
                                break;
                            case 1:
                                NOTIFICATION_ID = 2;
                                break;
                            case 2:
                                NOTIFICATION_ID = 3;
                                break;
                            case 3:
                                NOTIFICATION_ID = 4;
                                break;
                            case 4:
                                NOTIFICATION_ID = 5;
                                break;
                            case 5:
                                NOTIFICATION_ID = 6;
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The counter counts every regular message, shown or not. On reaching 10 it
                    // and the stored max go back to 0 and all of this app's notifications are
                    // cancelled, so new comment and reply slots can be created again.
                    LocalStoreUtil.saveCounter((LocalStoreUtil.getCounter(this) + 1), this);
                    if (LocalStoreUtil.getCounter(this) >= 10) {
                        LocalStoreUtil.saveCounter(0, this);
                        LocalStoreUtil.saveMax(0, this);
                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                            nMgr.cancelAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only a non-empty message is posted, and only while the stored state is "on"
                    // or "bakar"; the counter above still moves for suppressed messages.
                    if (!TextUtils.isEmpty(msg) && (LocalStoreUtil.getNotificationState(this).equals("on") || LocalStoreUtil.getNotificationState(this).equals("bakar")))
                        sendNotification(msg, bakar_id, messageSubString, isPublic, campus_name);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String bakar_id, String messageSubString, String isPublic, String source_campus_name) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The slot lookups call bakar_id.equals and the id goes into the tap intent, so null
        // becomes an empty string first.
        if (bakar_id == null)
            bakar_id = "";
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Auto-cancel is off and only-alert-once is on, so repeated updates under one id stay
        // quiet; the broadcast and connect handlers turn alerting back on.
        mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(false).setOnlyAlertOnce(true).setWhen(new java.util.Date().getTime());
        // In "bakar" state the app's break_in raw sound replaces the default notification sound.
        if (LocalStoreUtil.getNotificationState(this).equals("bakar"))
            mBuilder.setSound(Uri.parse("android.resource://com.galrabex/" + R.raw.break_in));
        String isConnect = "false";
        // Send-error and deleted-message notices don't set the id, so they take the branch of
        // whatever id the last regular message left, or 1 in a new process. The handlers for 3 and
        // 4 can change the id inside this switch.
        switch (NOTIFICATION_ID) {
            case 1:
                BroadcastNotification(msg);
                break;
            case 2:
                ThreadNotification(msg);
                break;
            case 3:
                CommentNotification(msg, bakar_id, messageSubString);
                break;
            case 4:
                ReplyNotification(msg, bakar_id, messageSubString);
                break;
            case 5:
                AllNotification(msg, source_campus_name);
                break;
            case 6:
                ConnectNotification(msg);
                isConnect = "true";
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_connect);
                mBuilder.setLargeIcon(bmp);
                break;
        }

        // Tapping opens WelcomeActivity as the root of a fresh task, carrying the connect flag,
        // the post id and the isPublic value as extras.
        Intent resultIntent = new Intent(this, WelcomeActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("gcm_isConnect", isConnect);
        resultIntent.putExtra("gcm_data", bakar_id);

        resultIntent.putExtra("gcm_isPublic", isPublic);

        // The id doubles as the request code, so each notification id gets its own PendingIntent.
        // FLAG_ONE_SHOT allows it to fire only once; FLAG_UPDATE_CURRENT gives a pending one of
        // the same id this message's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, resultIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);
        // The id is still 3 or 4 only when the comment or reply handler found no slot to use,
        // because all three hold other posts or the max is reached; then nothing is posted.
        // Otherwise a slot's id has replaced it.
        if (NOTIFICATION_ID != 3 && NOTIFICATION_ID != 4) {
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }


    }

    public void BroadcastNotification(String msg) {

        // Turning only-alert-once off makes every broadcast alert, even when it replaces the
        // previous one under id 1.
        mBuilder.setContentTitle("Bakar").setOnlyAlertOnce(false).setStyle(new NotificationCompat.BigTextStyle()).setContentText(msg);

    }

    public void ThreadNotification(String msg) {

        // The count shown is read before the increment below. Example: a stored 1 raises the
        // shared max by one, shows "1 New Bakar in" plus the stored campus name, and stores 2.
        int count = LocalStoreUtil.getThreadCount(this);
        if (count == 1)
            LocalStoreUtil.saveMax(LocalStoreUtil.getMax(this) + 1, this);
        mBuilder.setContentTitle(msg).setStyle(new NotificationCompat.BigTextStyle()).setContentText(count + " New Bakar in " + LocalStoreUtil.getCampus(this).getName());
        LocalStoreUtil.saveThreadCount(LocalStoreUtil.getThreadCount(this) + 1, this);

    }

    /**
     * Keeps up to three comment slots under keys "bakar_id"i, "count"i and "notification"i for i
     * from 1 to 3, so comments on one post share a single notification whose text shows their
     * running count.
     */
    public void CommentNotification(String msg, String bakar_id, String messageSubString) {
        boolean found = false;
        int i;
        // Scans the slots in order and stops at the first that holds this post or is empty.
        // Example: slot 1 holds another post and slot 2 is empty, so the loop breaks with i at 2
        // and the block below fills slot 2. If all three hold other posts, i ends at 4.
        for (i = 1; i < 4; i++) {
            if ((bakar_id.equals(getDetails("bakar_id" + i)) || (getDetails("bakar_id" + i) == null))) {

                // An empty slot passes the test above only through its null id; breaking here
                // leaves i pointing at it.
                if (!bakar_id.equals(getDetails("bakar_id" + i)))
                    break;
                found = true;
                // Counts are stored as strings: a stored "2" becomes "3", and the text reads "3
                // New Comment(s)".
                saveDetails("count" + i, String.valueOf(Integer.parseInt(getDetails("count" + i)) + 1));
                // Reusing the slot's stored id makes this post replace its earlier notification
                // instead of adding another.
                NOTIFICATION_ID = Integer.parseInt(getDetails("notification" + i));
                mBuilder.setContentTitle(msg).setStyle(new NotificationCompat.BigTextStyle()).setContentText(getDetails("count" + i) + " New Comment(s) on your Bakar  \" " + messageSubString + " \" ");
                break;
            }
        }
        // New slots are created only in a free slot (i below 4) and while max is below 3. Max is
        // shared with thread notifications and reset by the tenth-message counter.
        if (found == false && i < 4 && LocalStoreUtil.getMax(this) < 3) {
            LocalStoreUtil.saveMax(LocalStoreUtil.getMax(this) + 1, this);
            saveDetails("notification" + i, idGenerator());
            saveDetails("bakar_id" + i, bakar_id);
            saveDetails("count" + i, "1");
            NOTIFICATION_ID = Integer.parseInt(getDetails("notification" + i));
            mBuilder.setContentTitle(msg).setStyle(new NotificationCompat.BigTextStyle()).setContentText(getDetails("count" + i) + " New Comment(s) on your Bakar  \" " + messageSubString + " \" ");
        }
    }

    /**
     * Same slot scheme as CommentNotification, but under keys with a "2" inserted, for example
     * "bakar_id21", so reply slots stay apart from comment slots while both draw on the shared
     * max.
     */
    public void ReplyNotification(String msg, String bakar_id, String messageSubString) {
        boolean found = false;
        int i;
        for (i = 1; i < 4; i++) {
            if ((bakar_id.equals(getDetails("bakar_id2" + i)) || (getDetails("bakar_id2" + i) == null))) {

                if (!bakar_id.equals(getDetails("bakar_id2" + i)))
                    break;
                found = true;
                saveDetails("count2" + i, String.valueOf(Integer.parseInt(getDetails("count2" + i)) + 1));
                NOTIFICATION_ID = Integer.parseInt(getDetails("notification2" + i));
                mBuilder.setContentTitle(msg).setStyle(new NotificationCompat.BigTextStyle()).setContentText(getDetails("count2" + i) + " New Comment(s) on Bakar  \" " + messageSubString + " \" ");
                break;
            }
        }
        if (found == false && i < 4 && LocalStoreUtil.getMax(this) < 3) {
            LocalStoreUtil.saveMax(LocalStoreUtil.getMax(this) + 1, this);
            saveDetails("notification2" + i, idGenerator());
            saveDetails("bakar_id2" + i, bakar_id);
            saveDetails("count2" + i, "1");
            NOTIFICATION_ID = Integer.parseInt(getDetails("notification2" + i));
            mBuilder.setContentTitle(msg).setStyle(new NotificationCompat.BigTextStyle()).setContentText(getDetails("count2" + i) + " New Comment(s) on Bakar \" " + messageSubString + " \" ");
        }
    }

    public void AllNotification(String msg, String source_campus_name) {
        // The text reads as the source campus name, then " is talking about ", then the name of
        // the campus held in local storage.
        mBuilder.setContentTitle(msg).setStyle(new NotificationCompat.BigTextStyle()).setContentText(source_campus_name + " is talking about " + LocalStoreUtil.getCampus(this).getName());

    }

    public void ConnectNotification(String msg) {

        mBuilder.setContentTitle("Bakar").setOnlyAlertOnce(false).setStyle(new NotificationCompat.BigTextStyle()).setContentText(msg);
    }

    /**
     * The slot scans treat a null result here as an empty slot.
     */
    public String getDetails(String k) {
        return LocalStoreUtil.getNotificationDetails(k, this);
    }

    public void saveDetails(String k, String val) {
        LocalStoreUtil.saveNotificationDetails(k, val, this);
    }

    /**
     * Takes the last five digits of the current time in milliseconds; a time ending in 00712 gives
     * "712", since parsing drops leading zeros. Ids therefore fall between 0 and 99999 and serve
     * as per-post notification ids and PendingIntent request codes.
     */
    public String idGenerator() {
        long time = new Date().getTime();
        String timeStr = String.valueOf(time);
        String lastFiveDigits = timeStr.substring(timeStr.length() - 5);
        int id = Integer.valueOf(lastFiveDigits);
        return String.valueOf(id);
    }

}
