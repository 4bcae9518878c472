/*
 * Turns cursor rows into message rows and date-section rows for a RecyclerView. Each row's view
 * type comes from whether the sender matches the registered user id and from the message type, and
 * the view types are the ordinals of the private MESSAGE_TYPE enum. One cursor, mCursor, is shared
 * by getItemViewType, binding, getMessagePosition and getParticipant, so each method moves it to
 * the row it needs before reading. Delivery and read state changes are batched: updateState
 * records the lowest affected adapter position, and notifyItemsUpdated later refreshes everything
 * from there to the end.
 */
package com.solnevex.peppertalk.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.User;
import com.solnevex.peppertalk.events.GsonProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.io.TalkData;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkUser;
import com.solnevex.peppertalk.ui.holders.ImageHolder;
import com.solnevex.peppertalk.ui.holders.LocationHolder;
import com.solnevex.peppertalk.ui.holders.MessageHolder;
import com.solnevex.peppertalk.ui.holders.SectionHolder;
import com.solnevex.peppertalk.ui.holders.TextHolder;
import com.solnevex.peppertalk.util.Utils;
import com.google.gson.JsonObject;

/**
 * RecyclerView adapter over the message cursor, with date section rows between messages. Cursor
 * columns are read by MessageQuery's indexes, so the cursor must use its projection.
 */
class ChatPepperAdapter extends SectionCursorAdapter<RecyclerView.ViewHolder> {
    private static String TAG = "ChatPepperAdapter.class";
    TalkData mTalkData;
    User mRegisteredUser;
    String mRegisteredUserId;
    /**
     * Lowest adapter position with a pending state change, or -1 when nothing is pending.
     */
    int mUpdatePosition = -1;
    String mLastMessageUuid;

    ChatPepperAdapter(Context context, Cursor c, String user) {
        // Hands the message date column index to the section base class, and the date section rows
        // come from there.
        super(context, c, MessageQuery.MESSAGE_DATE);
        mTalkData = new TalkData(context);
        setCurrentUser(user);
    }

    /**
     * A null id leaves the previous id and user in place. The id comes from the argument, while
     * the user object is parsed from the JSON that Utils.getUser returns.
     */
    public void setCurrentUser(String user) {
        if (user != null) {
            mRegisteredUserId = user;
            mRegisteredUser = GsonProvider.getGson().fromJson(Utils.getUser(mContext), TalkUser.class);
        }
    }

    @Override
    public void swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
    }

    /**
     * Linear scan on the message uuid column. Moves the shared cursor, so readers must reposition
     * before reading. Returns -1 when not found or the cursor is not open or has no rows.
     */
    private int getMessagePosition(String uuid) {
        int cursorPosition = -1;
        if (hasOpenCursor() && mCursor.moveToFirst()) {
            do {
                if (mCursor.getString(MessageQuery.MESSAGE_UUID).equals(uuid))
                    return mCursor.getPosition();
            } while (mCursor.moveToNext());
        }
        return cursorPosition;
    }

    /**
     * Refreshes from the pending position to the last item and clears the mark. Example: with 20
     * items and mUpdatePosition 15, count is 5, so positions 15 to 19 rebind.
     */
    public void notifyItemsUpdated() {
        if (mUpdatePosition > -1) {
            int start = mUpdatePosition;
            mUpdatePosition = -1;
            int count = getItemCount() - start;
            notifyItemRangeChanged(start, count);
        }
    }

    public String getLastMessageUuid() {
        return mLastMessageUuid;
    }

    public void setLastMessageUuid(String uuid) {
        mLastMessageUuid = uuid;
    }

    /**
     * The cursor position is converted to an adapter position that counts section rows. Only the
     * lowest pending position is kept, so one range covers every update. Example: updates at 12,
     * then 7, then 9 leave 7.
     */
    public void updateState(TalkMessageEvent.StateUpdate msg) {
        String uuid = msg.getMessageUuid();
        if (uuid != null) {
            int position = getMessagePosition(uuid);
            if (position > -1) {
                position = getCursorPositionInAdapter(position);
                if (mUpdatePosition == -1 || position <= mUpdatePosition)
                    mUpdatePosition = position;
            }
        }
    }

    /**
     * Ordinals are the RecyclerView view type ints, so reordering the constants changes which
     * layout each type gets. getType maps an int back by scanning ordinals and falls back to
     * OUT_TEXT.
     */
    private enum MESSAGE_TYPE {
        IN_TEXT, IN_IMAGE, IN_LOCATION, IN_URL, SYSTEM, DATE, OUT_TEXT, OUT_IMAGE, OUT_LOCATION, OUT_URL;

        public static MESSAGE_TYPE getType(int type) {
            for (MESSAGE_TYPE t : MESSAGE_TYPE.values()) {
                if (t.ordinal() == type)
                    return t;
            }
            return OUT_TEXT;
        }
    }

    /**
     * Section positions are DATE. For messages, outgoing means the sender equals
     * mRegisteredUserId. A cursor or parse failure, or a PLUGIN message, incoming or outgoing,
     * ends at the final return and gets OUT_TEXT.
     */
    @Override
    public int getItemViewType(int position) {
        if (isSection(position)) {
            return MESSAGE_TYPE.DATE.ordinal();
        }
        int cursorPosition = getCursorPositionWithoutSections(position);
        TalkMessage message = null;
        try {
            mCursor.moveToPosition(cursorPosition);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return MESSAGE_TYPE.OUT_TEXT.ordinal();
        }
        // Any failure while reading the row is swallowed, and the null message then yields
        // OUT_TEXT.
        try {
            message = getMessage(mCursor);
        } catch (Exception ignored) {
        }
        if (message != null) {
            String fromId = message.getFrom();
            TalkMessage.MESSAGE_TYPE type = message.getMessageType();
            if (fromId.equals(mRegisteredUserId)) {
                switch (type) {
                    case TEXT:
                        return MESSAGE_TYPE.OUT_TEXT.ordinal();
                    case LOCATION:
                        return MESSAGE_TYPE.OUT_LOCATION.ordinal();
                    case IMAGE:
                        return MESSAGE_TYPE.OUT_IMAGE.ordinal();
                    case PLUGIN:
                        break;
                    default:
                        return MESSAGE_TYPE.OUT_TEXT.ordinal();
                }
            } else {
                switch (type) {
                    case TEXT:
                        return MESSAGE_TYPE.IN_TEXT.ordinal();
                    case LOCATION:
                        return MESSAGE_TYPE.IN_LOCATION.ordinal();
                    case IMAGE:
                        return MESSAGE_TYPE.IN_IMAGE.ordinal();
                    case PLUGIN:
                        break;
                    default:
                        return MESSAGE_TYPE.IN_TEXT.ordinal();
                }
            }
        }
        return MESSAGE_TYPE.OUT_TEXT.ordinal();
    }

    /**
     * getItemViewType never produces IN_URL, SYSTEM or OUT_URL. Those types, and any unknown int,
     * take the default outgoing text layout. Incoming and outgoing types share holder classes and
     * differ only in layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        MESSAGE_TYPE type = MESSAGE_TYPE.getType(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (type) {
            case IN_TEXT:
                view = inflater.inflate(R.layout.pt_item_message_text_in, parent, false);
                holder = new TextHolder(view, mRegisteredUserId);
                break;
            case IN_IMAGE:
                view = inflater.inflate(R.layout.pt_item_message_image_in, parent, false);
                holder = new ImageHolder(view, mRegisteredUserId);
                break;
            case IN_LOCATION:
                view = inflater.inflate(R.layout.pt_item_message_loc_in, parent, false);
                holder = new LocationHolder(view, mRegisteredUserId);
                break;
            case OUT_TEXT:
                view = inflater.inflate(R.layout.pt_item_message_text_out, parent, false);
                holder = new TextHolder(view, mRegisteredUserId);
                break;
            case OUT_IMAGE:
                view = inflater.inflate(R.layout.pt_item_message_image_out, parent, false);
                holder = new ImageHolder(view, mRegisteredUserId);
                break;
            case OUT_LOCATION:
                view = inflater.inflate(R.layout.pt_item_message_loc_out, parent, false);
                holder = new LocationHolder(view, mRegisteredUserId);
                break;
            case DATE:
                view = inflater.inflate(R.layout.pt_item_message_section, parent, false);
                holder = new SectionHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.pt_item_message_text_out, parent, false);
                holder = new TextHolder(view, mRegisteredUserId);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An IllegalStateException from the cursor is caught here, leaving the holder with
        // whatever it showed before.
        try {
            if (isSection(position)) {
                String date = getSectionAtPosition(position);
                if (holder instanceof SectionHolder) {
                    SectionHolder sectionHolder = (SectionHolder) holder;
                    sectionHolder.loadDate(date);
                }
            } else {
                // Repositioning is required because getItemViewType and getMessagePosition may
                // have left the shared cursor elsewhere.
                mCursor.moveToPosition(getCursorPositionWithoutSections(position));
                if (holder instanceof MessageHolder) {
                    MessageHolder messageHolder = (MessageHolder) holder;
                    TalkMessage message = getMessage(mCursor);
                    if (message != null) {
                        // getParticipant must run while the cursor is still on this message's row,
                        // since it reads the sender's name and image from it.
                        Participant participant = getParticipant(message.getFrom());
                        messageHolder.loadMessage(message, participant);
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads column indexes from MessageQuery. It returns null when the adapter's own cursor is not
     * open, even though the values come from c.
     */
    public TalkMessage getMessage(Cursor c) {
        TalkMessage message = null;
        if (!hasOpenCursor())
            return message;
        String strData = c.getString(MessageQuery.MESSAGE_DATA);
        JsonObject data = null;
        // Both a SQL null and the literal text "null" leave data null, and anything else is parsed
        // as a JSON object.
        if (strData != null && !strData.equals("null"))
            data = GsonProvider.getGson().fromJson(strData, JsonObject.class);
        message = new TalkMessage.Builder()
                .setUuid(c.getString(MessageQuery.MESSAGE_UUID))
                .setFrom(c.getString(MessageQuery.MESSAGE_FROM))
                .setTo(c.getString(MessageQuery.MESSAGE_TO))
                .setText(c.getString(MessageQuery.MESSAGE_TEXT))
                .setSnapShot(c.getString(MessageQuery.MESSAGE_SNAPSHOT))
                .setData(data)
                .setDeliveredTo(c.getString(MessageQuery.MESSAGE_DELIVERED_TO))
                .setReadBy(c.getString(MessageQuery.MESSAGE_READ_BY))
                .setState(c.getInt(MessageQuery.MESSAGE_STATE))
                .setTopicId(c.getString(MessageQuery.MESSAGE_TOPIC_ID))
                .setTimeStamp(c.getString(MessageQuery.MESSAGE_TIMESTAMP))
                .setDate(c.getString(MessageQuery.MESSAGE_DATE))
                .setType(c.getString(MessageQuery.MESSAGE_TYPE)).build();
        return message;
    }

    /**
     * Own messages reuse the registered user. Others are built from the user name and image
     * columns of the current row, so the cursor must sit on that message.
     */
    public Participant getParticipant(String id) {
        Participant p;
        // Own messages all share the one parsed mRegisteredUser, while every other sender gets a
        // fresh TalkUser on each call. id must not be null.
        if (id.equals(mRegisteredUserId))
            p = mRegisteredUser;
        else {
            p = new TalkUser();
            p.setId(id);
            p.setName(mCursor.getString(MessageQuery.USER_NAME));
            p.setImageUrl(mCursor.getString(MessageQuery.USER_IMAGE));
        }
        return p;
    }
}
