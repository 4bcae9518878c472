/*
 * Turns a joined conversation cursor into a RecyclerView list that mixes section header rows with
 * conversation rows. getItemViewType and onCreateViewHolder pick the row layout. For a
 * conversation row, onBindViewHolder maps the list position to a cursor row, builds a
 * TalkConversation from that row (a group or a user as participant, plus its topic) and hands it
 * to ConversationHolder. The holder loads the avatar with Picasso, looks up the last message
 * through TalkData to show its text or a tinted icon, formats the time, and passes clicks to the
 * listener given to setOnConversationSelectedListener. The cursor is shared state that
 * getConversation repositions, and every column index it reads comes from ConversationQuery, so
 * the cursor must be queried with that projection.
 */
package com.solnevex.peppertalk.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.Topic;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkConversation;
import com.solnevex.peppertalk.io.model.TalkGroup;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkUser;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class ConversationPepperAdapter extends SectionCursorAdapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until setOnConversationSelectedListener is called; clicks made before then are
     * dropped by ConversationClick.
     */
    private OnConversationSelectedListener mConversationSelectedListener;
    /**
     * Used on every bind to fetch the stored last message of a conversation by its id.
     */
    TalkData mTalkData;

    ConversationPepperAdapter(Context context, Cursor cursor) {
        // The topic-title column index is handed to the base class along with the cursor.
        super(context, cursor, ConversationQuery.TOPIC_TITLE);
        mContext = context;
        mCursor = cursor;
        mTalkData = new TalkData(mContext);
    }

    @Override
    public void swapCursor(Cursor newCursor) {
        // Any exception thrown while notifying the RecyclerView is printed and swallowed, so a
        // cursor swap never fails its caller.
        super.swapCursor(newCursor);
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnConversationSelectedListener(OnConversationSelectedListener listener) {
        this.mConversationSelectedListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Section rows get SECTION's ordinal (0) and all other rows PARTICIPANT's (1);
        // onCreateViewHolder compares against these same ordinals.
        return isSection(position) ? CONVERSATION_VIEW_TYPE.SECTION.ordinal() : CONVERSATION_VIEW_TYPE.PARTICIPANT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two view types that getItemViewType produces are handled; any other value
        // leaves this null.
        RecyclerView.ViewHolder holder = null;

        if (viewType == CONVERSATION_VIEW_TYPE.PARTICIPANT.ordinal()) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_item_conversation, parent, false);
            holder = new ConversationHolder(view);
        } else if (viewType == CONVERSATION_VIEW_TYPE.SECTION.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pt_item_conversation_section, parent, false);
            holder = new ConversationSectionHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder == null) return;

        if (!isSection(position) && holder instanceof ConversationHolder) {
            // List positions include section header rows, so they are converted to the matching
            // cursor row before the cursor is read.
            int cursorPosition = getCursorPositionWithoutSections(position);
            TalkConversation conversation = getConversation(cursorPosition);

            ConversationHolder participantHolder = (ConversationHolder) holder;
            participantHolder.loadConversation(conversation);

        } else if (holder instanceof ConversationSectionHolder) {
            String sectionText = getSectionAtPosition(position);

            ConversationSectionHolder sectionHolder = (ConversationSectionHolder) holder;
            sectionHolder.loadSection(sectionText);
        }
    }

    private TalkConversation getConversation(int cursorPosition) {

        // Moves the shared cursor; every column read here and in the two helper methods below
        // depends on it staying on this row until getConversation returns.
        mCursor.moveToPosition(cursorPosition);

        TalkConversation conversation = new TalkConversation();
        String userId = mCursor.getString(ConversationQuery.CONV_USER_ID);
        conversation.setUserId(userId);
        String topicId = mCursor.getString(ConversationQuery.CONV_TOPIC_ID);
        conversation.setTopicId(topicId);
        String lastMessageId = mCursor.getString(ConversationQuery.CONV_LAST_MESSAGE_ID);
        conversation.setLastMessageId(lastMessageId);
        conversation.setUnRead(mCursor.getInt(ConversationQuery.CONV_UN_READ));
        conversation.setTimestamp(mCursor.getString(ConversationQuery.CONV_TIMESTAMP));

        // The participant and topic are read from the same joined row, so no second query is
        // needed.
        conversation.setParticipant(getParticipantForConversation(userId, mCursor));
        conversation.setTopic(getTopicForConversation(mCursor));
        return conversation;
    }

    private Participant getParticipantForConversation(String userId, Cursor cursor) {
        Participant participant;
        // Group ids read only the group_* columns and other ids read only the user_* columns; the
        // other set is ignored.
        if (Utils.isGroupId(userId)) {
            participant = new TalkGroup();
            participant.setId(userId);
            participant.setName(cursor.getString(ConversationQuery.GROUP_NAME));
            participant.setOwner(cursor.getString(ConversationQuery.GROUP_OWNER));
            participant.setImageUrl(cursor.getString(ConversationQuery.GROUP_IMAGE));
            // The members column holds a JSON array of strings, parsed through a TypeToken so Gson
            // can build a List<String>; for example ["a","b"] becomes a two-element list.
            List<String> members = GsonProvider.getGson().fromJson(cursor.getString(ConversationQuery.GROUP_MEMBERS), new TypeToken<List<String>>() {
            }.getType());
            participant.setMembers(members);
        } else {
            participant = new TalkUser();
            participant.setId(userId);
            participant.setName(cursor.getString(ConversationQuery.USER_NAME));
            participant.setImageUrl(cursor.getString(ConversationQuery.USER_IMAGE));
        }

        return participant;
    }

    private Topic getTopicForConversation(Cursor cursor) {
        Topic topic = new Topic();
        topic.setId(cursor.getString(ConversationQuery.TOPIC_ID));
        topic.setTitle(cursor.getString(ConversationQuery.TOPIC_TITLE));
        topic.setUnRead(cursor.getInt(ConversationQuery.TOPIC_UNREAD));
        topic.setTimestamp(cursor.getString(ConversationQuery.TOPIC_TIMESTAMP));
        topic.setLastMessageId(cursor.getString(ConversationQuery.TOPIC_LAST_MESSAGE_ID));

        return topic;
    }


    /**
     * Ordinals double as RecyclerView view-type ints: SECTION 0, PARTICIPANT 1, TOPIC 2, and
     * getItemViewType produces only the first two.
     */
    enum CONVERSATION_VIEW_TYPE {
        SECTION, PARTICIPANT, TOPIC
    }

    public interface OnConversationSelectedListener {
        void onConversationSelected(Conversation conversation);
    }

    class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView imageUser;
        final TextView textUser;
        final TextView textLastMessage;
        final TextView textLastSeen;
        final TextView textCount;


        /**
         * A 12-hour clock with an AM/PM marker; Locale.ENGLISH keeps the marker in English, and
         * getTime lowercases it, so 13:05 shows as "01:05 pm".
         */
        final String DATE_FORMAT = "hh:mm a";

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);


        public ConversationHolder(View itemView) {
            super(itemView);
            imageUser = (ImageView) itemView.findViewById(R.id.pt_imageView_user);
            textUser = (TextView) itemView.findViewById(R.id.pt_textView_user_name);
            textLastMessage = (TextView) itemView.findViewById(R.id.pt_textView_last_message);
            textLastSeen = (TextView) itemView.findViewById(R.id.pt_textView_last_seen);
            textCount = (TextView) itemView.findViewById(R.id.pt_textView_count);
        }


        public void loadConversation(TalkConversation conversation) {
            // A new listener is set on each bind, so a recycled row opens the conversation it now
            // shows, not the one it held before.
            itemView.setOnClickListener(new ConversationClick(conversation));
            Participant participant = conversation.getParticipant();
            if (participant != null) {
                String userImage = participant.getImageUrl();
                // A null URL or the literal string "undefined" falls back to the default avatar.
                if (userImage != null && !userImage.equals("undefined")) {

                    Uri imageUri = Uri.parse(userImage);

                    // Scaled to fit inside 150x150 pixels; the default avatar shows while loading
                    // and stays on if loading fails.
                    Picasso.with(mContext)
                            .load(imageUri)
                            .resize(150, 150)
                            .noFade()
                            .centerInside()
                            .placeholder(R.drawable.pt_male_large)
                            .error(R.drawable.pt_male_large)
                            .into(imageUser);

                } else {
                    imageUser.setImageResource(R.drawable.pt_male_large);
                }
            } else {
                imageUser.setImageResource(R.drawable.pt_male_large);
            }

            conversation.getTopic();

            String name = Utils.getParticipantName(participant);

            // Cleared first, so a recycled row keeps no earlier conversation's last message or
            // icon when there is no last-message id, or no stored message for it.
            textLastMessage.setText(null);
            textLastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (conversation.getLastMessageId() != null) {
                // The message is looked up in local storage by id and may be absent, in which case
                // the cleared text and icon stay empty.
                TalkMessage talkMessage = mTalkData.getMessage(conversation.getLastMessageId());
                if (talkMessage != null) {
                    TalkMessage.MESSAGE_TYPE type = talkMessage.getMessageType();
                    Drawable drawable = null;

                    // TEXT shows the message body with no icon; LOCATION and IMAGE show a fixed
                    // label with an icon; any other type leaves the line blank.
                    switch (type) {
                        case TEXT:
                            textLastMessage.setText(talkMessage.getText());
                            break;
                        case LOCATION:
                            textLastMessage.setText(R.string.pt_location);
                            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pt_location, null);
                            break;
                        case IMAGE:
                            textLastMessage.setText(R.string.pt_image);
                            drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pt_image, null);
                            break;
                    }

                    if (drawable != null) {
                        // Wrapped so the gray tint is applied through the compat tinting path.
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, mContext.getResources().getColor(R.color.pt_gray));
                        DrawableCompat.unwrap(drawable);

                    }

                    // A null drawable here, as for text messages, removes any left icon.
                    textLastMessage.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);


                }
            }

            textUser.setText(name);
            // The timestamp is stored as a string of epoch milliseconds and is parsed to a long
            // before formatting.
            textLastSeen.setText(getTime(Long.valueOf(conversation.getTimestamp())));

            int unReadCount = conversation.getUnRead();

            // Concatenating with "" passes a String; setText with a bare int would treat the count
            // as a string resource id.
            textCount.setText("" + unReadCount);

        }

        private String getTime(long timeInMillis) {
            // Calendar.getInstance uses the device's default time zone, so the time shown is
            // local.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            return simpleDateFormat.format(calendar.getTime()).toLowerCase(Locale.getDefault());
        }

        private class ConversationClick implements View
                .OnClickListener {
            TalkConversation conversation;

            ConversationClick(TalkConversation conversation) {
                this.conversation = conversation;
            }

            @Override
            public void onClick(View v) {
                // Without a registered listener the click has no effect.
                if (mConversationSelectedListener != null) {
                    mConversationSelectedListener.onConversationSelected(conversation);
                }
            }
        }
    }

    /**
     * Holds the header row and shows the section text passed to loadSection.
     */
    class ConversationSectionHolder extends RecyclerView.ViewHolder {
        final TextView textSection;

        public ConversationSectionHolder(View itemView) {
            super(itemView);
            textSection = (TextView) itemView.findViewById(R.id.pt_textView_title);
        }

        public void loadSection(String sectionText) {
            textSection.setText(sectionText);
        }
    }
}
