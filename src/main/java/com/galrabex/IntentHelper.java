/*
 * Builds the Intents that open the app's screens. Location and Message objects go in as extras
 * under "location" and "MESSAGE", so the target activities must read those exact keys.
 */
package com.galrabex;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.galrabex.bean.Message;
import com.galrabex.ui.NearbyCampuses;
import com.galrabex.ui.OrphanDashboard.OrphanDashBoardActivity;
import com.galrabex.ui.WelcomeActivity;
import com.galrabex.ui.message.detail.MessageDetailsActivity;
import com.galrabex.ui.publish.CommentPublishActivity;
import com.galrabex.ui.publish.MessagePublishActivity;

public class IntentHelper {
    /**
     * Both location intents use the same extra key, so OrphanDashBoardActivity and NearbyCampuses
     * receive the location the same way.
     */
    public static Intent getIntentForNoCampusFoundActivity(Location location, Context context) {
        Intent intent = new Intent(context, OrphanDashBoardActivity.class);
        intent.putExtra("location", location);
        return intent;
    }

    public static Intent getIntentNearby_campuses(Location location, Context context) {
        Intent intent = new Intent(context, NearbyCampuses.class);
        intent.putExtra("location", location);
        return intent;
    }

    /**
     * NEW_TASK with CLEAR_TASK removes the activities of the existing task, so WelcomeActivity
     * starts as its root; the notification tap intent in GcmIntentService uses the same flags.
     */
    public static Intent getIntentForWelcomeActivity(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;

    }

    public static Intent getIntentForMessageDetail(Message message, Context context) {
        Intent intent = new Intent(context, MessageDetailsActivity.class);
        intent.putExtra("MESSAGE", message);
        return intent;
    }

    public static Intent getIntentForPublishingMessage(Context context) {
        return new Intent(context, MessagePublishActivity.class);
    }

    public static Intent getIntentForPublishingComment(Message message,Context context) {
        Intent intent = new Intent(context, CommentPublishActivity.class);
        intent.putExtra("MESSAGE", message);
        return intent;
    }
}
