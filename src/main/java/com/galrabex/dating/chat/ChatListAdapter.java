/*
 * Binds the match list to chat rows and keeps it in step with the chat library's message events.
 * When the adapter first attaches to a RecyclerView it registers a message listener. A message
 * from a listed user redraws every row so that unread counts refresh, while a message from an
 * unknown sender goes to Callbacks.onNewUserMessage for the host to handle. The list belongs to
 * the caller, and onItemDismiss removes entries from it directly. Clicks are passed to Callbacks,
 * which may be unset.
 */
package com.galrabex.dating.chat;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.bean.DatingProfiles;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solnevex.peppertalk.PepperTalk;

import java.util.List;

/**
 * Rows of matched users for the dating chat: picture, name, college, unread count of the dating
 * topic, and an options button. A message from a user not in the list is reported through
 * Callbacks.onNewUserMessage.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.UserViewHolder> {
    /**
     * The dating topic key passed to the library for unread counts; ChatActivity starts chats
     * under this same key.
     */
    public static final String TOPIC_ID = "1011";

    public interface Callbacks {
        void onUserClicked(DatingProfiles user);

        void onOptionsClicked(DatingProfiles user, ImageButton imageButton, int position);

        void onNewUserMessage(String userId);
    }

    private final PepperTalk mPepperTalk;
    private final List<DatingProfiles> mUsers;
    /**
     * The signed-in user's id: messages from this id are ignored, and this user's own row hides
     * the options button.
     */
    private final String mRegisteredUserId;
    private final FragmentActivity mActivity;
    private Callbacks mCallbacks;
    /**
     * mAttached limits the listener to times when a RecyclerView is showing the rows; mRegistered
     * keeps the listener from being registered twice across reattachments.
     */
    private boolean mAttached, mRegistered;

    public ChatListAdapter(PepperTalk pepperTalk, List<DatingProfiles> users, String registeredUserId, FragmentActivity activity) {
        mPepperTalk = pepperTalk;
        mUsers = users;
        mRegisteredUserId = registeredUserId;
        mActivity = activity;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Removes the entry from the caller's own list, so the caller's list shrinks too; position
     * must be in range or remove throws.
     */
    public void onItemDismiss(int position) {
        mUsers.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The library calls back at once for every stored conversation, then for each new message.
        mAttached = true;
        if (!mRegistered) {
            mRegistered = true;
            mPepperTalk.registerMessageListener(mMessageListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mAttached = false;
    }

    private final PepperTalk.MessageListener mMessageListener = new PepperTalk.MessageListener() {
        @Override
        public void onNewMessage(String from, String topicId, int unread) {
            // Events that arrive while detached are dropped; when the adapter is attached again,
            // each bind reads the counts fresh from the library.
            if (!mAttached || from == null || from.equals(mRegisteredUserId)) {
                return;
            }
            // This is a linear search by user id. For a known sender only the counts have changed,
            // so a full redraw is enough.
            for (DatingProfiles user : mUsers) {
                if (from.equals(user.getUser_id())) {
                    notifyDataSetChanged();
                    return;
                }
            }
            // With no callbacks set, a new sender's message goes unreported.
            if (mCallbacks != null) {
                mCallbacks.onNewUserMessage(from);
            }
        }
    };

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_dating_chat_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int position) {
        final DatingProfiles user = mUsers.get(position);
        holder.name.setText(TextUtils.isEmpty(user.getName()) ? "Anonymous" : user.getName());
        holder.college.setText(user.getCollege());

        // The count is read from the library on every bind, so a redraw is what refreshes it; a
        // count of zero hides the badge.
        int unread = mPepperTalk.getParticipantUnreadCount(user.getUser_id(), TOPIC_ID);
        holder.unread.setText(String.valueOf(unread));
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        // A new circular hierarchy is built on each bind because the placeholder image depends on
        // the row's gender.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mActivity.getResources())
                .setRoundingParams(RoundingParams.asCircle());
        if (TextUtils.isEmpty(user.getDp())) {
            // Without a picture, "male" gets the boy icon and any other or missing gender gets the
            // girl icon. Setting a null URI clears whatever a recycled view was showing.
            builder.setPlaceholderImage(mActivity.getResources().getDrawable(
                    "male".equals(user.getGender()) ? R.drawable.icon_boy : R.drawable.icon_girl));
            holder.image.setHierarchy(builder.build());
            holder.image.setImageURI(null);
        } else {
            holder.image.setHierarchy(builder.build());
            holder.image.setImageURI(Uri.parse(user.getDp()));
        }

        // One's own row has no options: there is nobody to un-match.
        holder.options.setVisibility(user.getUser_id() != null && user.getUser_id().equals(mRegisteredUserId) ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) mCallbacks.onUserClicked(user);
            }
        });
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so a row shifted by an earlier
                // dismissal reports its current index.
                if (mCallbacks != null) mCallbacks.onOptionsClicked(user, holder.options, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final TextView name, college, unread;
        final ImageButton options;

        UserViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.chat_user_image);
            name = (TextView) itemView.findViewById(R.id.chat_user_name);
            college = (TextView) itemView.findViewById(R.id.chat_user_college);
            unread = (TextView) itemView.findViewById(R.id.chat_unread_count);
            options = (ImageButton) itemView.findViewById(R.id.chat_user_options);
        }
    }
}
