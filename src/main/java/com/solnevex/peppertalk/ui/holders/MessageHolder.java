package com.solnevex.peppertalk.ui.holders;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.util.Logger;
import com.solnevex.peppertalk.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Binds the header that every message row shares: the sender label, the avatar, the time and a
 * delivery status. Subclasses call loadMessage here first and then bind their own content. A
 * message from someone else that is shown in the ACKNOWLEDGED state posts a Read event on the bus,
 * so displaying it reports it as read.
 */
public abstract class MessageHolder extends RecyclerView.ViewHolder {
    /**
     * A 12-hour clock with an English AM/PM marker, so 14:05 shows as "02:05 PM".
     */
    final String DATE_FORMAT = "hh:mm a";
    String currentUserId;
    Context context;
    final TextView textUserName;
    final ImageView imageUser;
    final TextView textTime, textStatus;
    final RelativeLayout layoutMessage;
    final LinearLayout layoutMessageParent;
    SimpleDateFormat simpleDateFormat;

    MessageHolder(View view, String currentUserId) {
        super(view);
        context = view.getContext();
        this.currentUserId = currentUserId;
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        textUserName = (TextView) view.findViewById(R.id.pt_textView_user_name);
        textTime = (TextView) view.findViewById(R.id.pt_textView_time);
        textStatus = (TextView) view.findViewById(R.id.pt_textView_status);
        imageUser = (ImageView) view.findViewById(R.id.pt_imageView_user);
        layoutMessageParent = (LinearLayout) view.findViewById(R.id.pt_layout_message_parent);
        layoutMessage = (RelativeLayout) view.findViewById(R.id.pt_layout_message);
    }

    public void loadMessage(TalkMessage talkMessage, Participant participant) {
        String text;
        // The current user's own messages are labelled "Me", use the right-hand time colour and
        // skip the avatar load completely.
        if (participant.getId().equals(currentUserId)) {
            text = "Me";
            // The status colour is set on both branches before the switch, so the red set for
            // FAILED does not carry over when a recycled holder binds another message.
            textStatus.setTextColor(textStatus.getContext().getResources().getColor(R.color.pt_msg_time_right));
        } else {
            text = Utils.getParticipantName(participant);
            textStatus.setTextColor(textStatus.getContext().getResources().getColor(R.color.pt_msg_time_left));
            String imageUrl = participant.getImageUrl();
            // findViewById returns null when the layout has no avatar view, so this check lets
            // layouts without an avatar share this holder.
            if (imageUser != null) {

                // The literal string "undefined" is treated like a missing URL, and the default
                // avatar is shown instead.
                if (imageUrl != null && !imageUrl.equals("undefined")) {
                    Uri uri = Uri.parse(imageUrl);

                    // Errors from building the Picasso request are logged, so the rest of the row
                    // still binds.
                    try {
                        Picasso.with(context).
                                load(uri).
                                resize(150, 150).
                                noFade().
                                centerInside().
                                placeholder(R.drawable.pt_male_large).
                                error(R.drawable.pt_male_large).
                                into(imageUser);
                    } catch (Exception e) {
                        Logger.E("MessageHolder", e.getMessage(), e);
                    }
                } else {
                    imageUser.setImageResource(R.drawable.pt_male_large);
                }
            }
        }

        textUserName.setText(text);
        // The timestamp is held as a string of epoch milliseconds, and a value that is not a
        // number makes Long.valueOf throw NumberFormatException.
        textTime.setText(getTime(Long.valueOf(talkMessage.getTimestamp())));

        switch (talkMessage.getMessageState()) {
            case IN_PROCESS:
                textStatus.setText(R.string.pt_status_sending);
                break;
            case READ:
                textStatus.setText(R.string.pt_status_read);
                break;
            case DELIVERED:
                textStatus.setText(R.string.pt_status_delivered);
                break;
            case ACKNOWLEDGED:
                textStatus.setText(R.string.pt_status_sent);
                // This posts again on every rebind while the message stays ACKNOWLEDGED.
                onRead(talkMessage);
                break;
            case FAILED:
                textStatus.setTextColor(Color.RED);
                textStatus.setText(R.string.pt_status_failed);
                break;
            default:
                break;
        }

    }

    /**
     * Only messages from someone else are reported as read; the current user's own messages are
     * skipped.
     */
    private void onRead(TalkMessage talkMessage) {
        if (!talkMessage.getFrom().equals(currentUserId))
            BusProvider.getEventBus().post(new TalkMessageEvent.Read(talkMessage));
    }

    /**
     * Calendar.getInstance uses the device time zone, so the time shown is local time.
     */
    private String getTime(long millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisecond);
        return simpleDateFormat.format(calendar.getTime());
    }

}
