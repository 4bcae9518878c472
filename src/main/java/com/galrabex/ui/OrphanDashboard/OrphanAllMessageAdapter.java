/*
 * Binds each Message from a caller-owned list to a row showing nickname, text, elapsed time,
 * campus labels, an optional image, a read-only vote count and a points badge. It uses one view
 * type per position. Taps on the name, points badge, image and share button are forwarded to a
 * Callbacks object set by the owner through setCallbacks. The list is read, never changed here, so
 * the owner must call notifyDataSetChanged after mutating it.
 */
package com.galrabex.ui.OrphanDashboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrabex.R;
import com.galrabex.bean.Message;
import com.galrabex.utils.DateUtils;
import com.galrabex.utils.ImageLoadingUtils;
import com.galrabex.utils.PointsViewUtils;
import com.galrabex.view.viewholder.OrphanAllMessageViewHolder;

import java.util.Date;
import java.util.List;

public class OrphanAllMessageAdapter extends RecyclerView.Adapter<OrphanAllMessageViewHolder> {

    private List<Message> feedItemList;

    private Context context;

    private PointsViewUtils pointsViewUtils;

    public OrphanAllMessageAdapter(List<Message> feedItemList, Context context) {
        // The list is stored by reference, so whatever the owning fragment clears or appends is
        // what the next bind sees.
        this.feedItemList = feedItemList;
        this.context = context;

        pointsViewUtils = new PointsViewUtils(context);
    }

    @Override
    public OrphanAllMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the row's root layout parameters from the XML are not applied.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_orphan_all_messages, null);
        return new OrphanAllMessageViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so returning the position means a holder is
        // only ever rebound to its own position.
        return position;
    }

    @Override
    public void onBindViewHolder(final OrphanAllMessageViewHolder messageViewHolder, int position) {

        final Message message = feedItemList.get(position);
        // The primary text color is set here but never reset in this method; that holds only
        // because a holder stays with one position.
        if (message.getPoints() >= 12000) {
            messageViewHolder.message.setTextColor(context.getResources().getColor(R.color.app_primary_color));
        }
        // getUser_id() must not be null here. For this id, the vote and share controls become
        // INVISIBLE (keeping their space), and no points listeners are attached.
        if (message.getUser_id().equals("2")) {
            messageViewHolder.upvote.setVisibility(View.INVISIBLE);
            messageViewHolder.downvote.setVisibility(View.INVISIBLE);
            messageViewHolder.voteCount.setVisibility(View.INVISIBLE);
            messageViewHolder.share.setVisibility(View.INVISIBLE);
            messageViewHolder.message.setTextColor(context.getResources().getColor(R.color.app_primary_color));
        } else {
            // Unlike the image and share listeners, these do not check mCallbacks, so setCallbacks
            // must be called before a name or badge can be tapped.
            messageViewHolder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onPoints(message);
                }
            });

            messageViewHolder.imageView_points.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onPoints(message);
                }
            });
        }

        String userName = message.getNickname();
        // An empty or null nickname removes the name view from layout entirely (GONE) instead of
        // showing blank text.
        if (TextUtils.isEmpty(userName)) {
            messageViewHolder.userName.setVisibility(View.GONE);
        } else {
            messageViewHolder.userName.setVisibility(View.VISIBLE);
            messageViewHolder.userName.setText(userName);
        }


        // Campus labels appear only when getIsPublic() is 1 and campus_from is non-empty, and
        // campus_to only inside that case. Nothing in this method hides them again.
        if (message.getIsPublic() == 1) {
            if ((message.getCampus_from() != null) && !TextUtils.isEmpty(message.getCampus_from())) {
                messageViewHolder.campus_from.setVisibility(View.VISIBLE);
                messageViewHolder.campus_from.setText(message.getCampus_from());

                if ((message.getCampus_to() != null) && !TextUtils.isEmpty(message.getCampus_to())) {
                    messageViewHolder.campus_to.setVisibility(View.VISIBLE);
                    messageViewHolder.campus_to.setText(message.getCampus_to());
                }

            }
        }

        // A null or empty image URL collapses the whole image section; otherwise the image loads
        // and a tap opens it through the callback.
        if (TextUtils.isEmpty(message.getImage_url())) {
            messageViewHolder.layout_image.setVisibility(View.GONE);
        } else {
            messageViewHolder.layout_image.setVisibility(View.VISIBLE);

            ImageLoadingUtils.load(context, messageViewHolder.bakar_image, message.getImage_url());
            messageViewHolder.bakar_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.onImageClicked(message);
                    }
                }
            });
        }

        messageViewHolder.message.setText(message.getBakar());
        messageViewHolder.time.setText(getDifferenceString(message.getAdd_date()));

        // Concatenating with an empty string turns the numeric vote count into text; calling
        // setText with a bare int would be read as a string resource id.
        messageViewHolder.voteCount.setText("" + message.getVotes());
        // Both vote buttons are disabled on every bind, so votes are display-only on this screen.
        messageViewHolder.upvote.setEnabled(false);
        messageViewHolder.downvote.setEnabled(false);

        pointsViewUtils.setPointsView(message.getPoints(), messageViewHolder.imageView_points);

        messageViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onShare(message);
                }

            }
        });

    }

    private CharSequence getDifferenceString(Date add_date) {
        // Delegates to DateUtils.getTimeElapsed for the relative time text.
        return DateUtils.getTimeElapsed(add_date);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return feedItemList != null ? feedItemList.size() : 0;
    }

    private Callbacks mCallbacks;

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Implemented by the hosting fragment. Each method receives the Message of the row that was
     * tapped.
     */
    public interface Callbacks {
        void onShare(final Message message);
        void onPoints(Message message);
        void onImageClicked(Message message);
    }

}
