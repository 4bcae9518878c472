/*
 * Shows one message and its comments in a single RecyclerView list: row 0 is the message, drawn
 * with the picture layout, and each later row is a comment drawn with the comment layout. The
 * position-0 rule must stay the same in getItemViewType, onCreateViewHolder and onBindViewHolder,
 * because binding casts the holder by position alone. Clicks on the image, votes, share, menu,
 * points and comment flags are passed to one Callbacks listener given through setCallbacks. Vote
 * and flag clicks also update the row at once, and a vote changes the shared Message object
 * itself.
 */
package com.galrabex.ui.message.detail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.bean.Comment;
import com.galrabex.bean.Message;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.DateUtils;
import com.galrabex.utils.ImageLoadingUtils;
import com.galrabex.utils.PointsViewUtils;
import com.galrabex.view.viewholder.CommentViewHolder;
import com.galrabex.view.viewholder.PictureViewHolder;

import java.util.List;

/**
 * Row count and positions come from the comments list plus one fixed row for the message, so
 * comment index equals adapter position minus one.
 */
public class MessageCommentAdapter extends RecyclerView.Adapter {

    /**
     * May be null or empty; getItemCount treats both as having no comments, so only the message
     * row is shown.
     */
    private List<Comment> comments;
    private Message message;
    private Callbacks callbacks;
    /**
     * Compared with each comment's author id to decide whether the comment row shows its op label.
     */
    private String bakar_user_id;
    /**
     * Compared with the message author (to show the options menu) and with each comment author (to
     * hide the flag on one's own comments).
     */
    private String session_userid;
    private Context context;
    /**
     * Built once from the context in the constructor and reused for every bind of the points icon.
     */
    private PointsViewUtils pointsViewUtils;

    public MessageCommentAdapter(List<Comment> comments, Message message, String bakar_user_id, String session_userid, Context context) {
        this.message = message;
        this.comments = comments;
        this.bakar_user_id = bakar_user_id;
        this.session_userid = session_userid;
        this.context = context;
        pointsViewUtils = new PointsViewUtils(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the message row and type 1 is any comment row; onCreateViewHolder maps these
        // to the picture and comment layouts.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_picture, viewGroup, false);
                holder = new PictureViewHolder(v);
                break;
            default:
                // The v declared in the first case is in scope for the whole switch block, so this
                // branch assigns it without declaring it again.
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_comment, viewGroup, false);
                holder = new CommentViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on position, not view type, so it relies on getItemViewType giving type 0 only
        // at position 0; otherwise the casts below would fail.
        switch (position) {
            case 0:
                final PictureViewHolder pictureViewHolder = (PictureViewHolder) viewHolder;
                // With no image URL the whole picture area is hidden and no image click listener
                // is set, so onImageClicked can only fire for messages that have an image.
                if (TextUtils.isEmpty(message.getImage_url())) {
                    pictureViewHolder.layout_pic.setVisibility(View.GONE);
                } else {
                    ImageLoadingUtils.load(context, pictureViewHolder.details_imageView, message.getImage_url());
                    pictureViewHolder.details_imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callbacks != null) {
                                callbacks.onImageClicked(message);
                            }
                        }
                    });
                }

                pictureViewHolder.itemView.setBackgroundColor(Color.WHITE);

                String userName = message.getNickname();

                if (TextUtils.isEmpty(userName)) {
                    // INVISIBLE rather than GONE keeps the name's space in the layout, so the rest
                    // of the header does not shift for anonymous messages.
                    pictureViewHolder.userName.setVisibility(View.INVISIBLE);
                } else {
                    pictureViewHolder.userName.setVisibility(View.VISIBLE);
                    pictureViewHolder.userName.setText(userName);
                }

                // Campus labels show only for public messages (isPublic == 1) with a non-empty
                // origin campus; the destination campus is checked only inside this branch, so it
                // never shows without the origin.
                if (message.getIsPublic() == 1 && (message.getCampus_from() != null && !TextUtils.isEmpty(message.getCampus_from()))) {
                    pictureViewHolder.campus_from.setVisibility(View.VISIBLE);
                    pictureViewHolder.campus_from.setText(message.getCampus_from());

                    if (message.getCampus_to() != null && !TextUtils.isEmpty(message.getCampus_to())) {
                        pictureViewHolder.campus_to.setVisibility(View.VISIBLE);
                        pictureViewHolder.campus_to.setText(message.getCampus_to());
                    }
                }

                // Only the message's own author gets the options menu.
                if (message.getUser_id().equals(session_userid)) {
                    pictureViewHolder.menu_options.setVisibility(View.VISIBLE);
                }

                pointsViewUtils.setPointsView(message.getPoints(), pictureViewHolder.imageView_points);

                pictureViewHolder.menu_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onMenuOptions(message, pictureViewHolder.menu_options);
                    }
                });

                pictureViewHolder.imageView_points.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.onPoints(message);
                    }
                });

                pictureViewHolder.message.setText(message.getBakar());
                String timeElapsed = DateUtils.getTimeElapsed(message.getAdd_date());
                pictureViewHolder.time.setText(timeElapsed);
                // Concatenating with "" passes a String; TextView.setText(int) would instead treat
                // the count as a resource id.
                pictureViewHolder.commentCount.setText("" + message.getComments());
                pictureViewHolder.voteCount.setText("" + message.getVotes());
                pictureViewHolder.upvote.setChecked(message.getUpvote());
                pictureViewHolder.downvote.setChecked(message.getDownvote());

                pictureViewHolder.upvote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkboxes are set first so the row shows the new vote before the
                        // callback runs.
                        pictureViewHolder.upvote.setChecked(true);
                        pictureViewHolder.downvote.setChecked(false);

                        // Must be read before message.upvote() changes the vote flags: a message
                        // that was downvoted reports 1 here, and one with no vote reports 0.
                        int already_voted = 0;

                        if (message.getUpvote() || message.getDownvote()) {
                            already_voted = 1;
                        }

                        message.upvote();

                        // The count is read back after upvote(), so the shown total is whatever
                        // Message.upvote() worked out, not a fixed plus one.
                        pictureViewHolder.voteCount.setText("" + message.getVotes());
                        if (callbacks != null) {
                            callbacks.onMessageUpvote(message, already_voted);
                        }
                    }
                });

                pictureViewHolder.downvote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors the upvote handler: uncheck up, check down, then work out the
                        // earlier-vote flag before message.downvote() changes it.
                        pictureViewHolder.upvote.setChecked(false);
                        pictureViewHolder.downvote.setChecked(true);

                        int already_voted = 0;

                        if (message.getUpvote() || message.getDownvote()) {
                            already_voted = 1;
                        }

                        message.downvote();

                        pictureViewHolder.voteCount.setText("" + message.getVotes());
                        if (callbacks != null) {
                            callbacks.onMessageDownvote(message, already_voted);
                        }
                    }
                });

                pictureViewHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callbacks != null) {
                            callbacks.onShare();
                        }
                    }
                });

                break;
            default:
                // the first row is the message itself, so comments start at position 1
                final CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
                // Row positions start at 1 for comments, so position 3 reads comments index 2;
                // getItemCount keeps position - 1 within the list.
                final Comment comment = comments.get(position - 1);

                // The campus text and its separator are set both ways in each bind because comment
                // holders are recycled between rows.
                if (message.getIsPublic() == 1) {
                    commentViewHolder.comment_campus.setVisibility(View.VISIBLE);
                    commentViewHolder.separator2.setVisibility(View.VISIBLE);
                    commentViewHolder.comment_campus.setText(comment.getComment_campus());
                } else {
                    commentViewHolder.comment_campus.setVisibility(View.GONE);
                    commentViewHolder.separator2.setVisibility(View.GONE);
                }

                // The op label marks comments written by the message's author, but it is hidden
                // when the message has no nickname, so the anonymous author is not revealed.
                if (comment.getComment_user_id().equals(bakar_user_id)) {
                    if (message.getNickname() == null || message.getNickname().equals("")) {
                        commentViewHolder.separator1.setVisibility(View.GONE);
                        commentViewHolder.op.setVisibility(View.GONE);
                    } else {
                        commentViewHolder.separator1.setVisibility(View.VISIBLE);
                        commentViewHolder.op.setVisibility(View.VISIBLE);
                    }
                } else {
                    commentViewHolder.separator1.setVisibility(View.GONE);
                    commentViewHolder.op.setVisibility(View.GONE);
                }

                if (comment.getComment_user_id().equals(session_userid)) {
                    // don't allow to mark flag your own comment
                    commentViewHolder.flag.setVisibility(View.INVISIBLE);
                } else {
                    // other users' comments can be flagged
                    commentViewHolder.flag.setVisibility(View.VISIBLE);
                }

                userName = comment.getComment_nickname();

                // An empty or null nickname hides both the name and its separator, so no stray
                // separator is left.
                if (TextUtils.isEmpty(userName)) {
                    commentViewHolder.separator.setVisibility(View.GONE);
                    commentViewHolder.userName.setVisibility(View.GONE);
                } else {
                    commentViewHolder.separator.setVisibility(View.VISIBLE);
                    commentViewHolder.userName.setVisibility(View.VISIBLE);
                    commentViewHolder.userName.setText(userName);
                }

                commentViewHolder.userName.setText(comment.getComment_nickname());
                commentViewHolder.message.setText(comment.getComment());

                timeElapsed = DateUtils.getTimeElapsed(comment.getAdd_date());
                commentViewHolder.time.setText(timeElapsed);

                // A comment already flagged in the data shows as checked and cannot be clicked;
                // others are reset because the holder may hold an earlier row's state.
                if (comment.getComment_flag() == 1) {
                    commentViewHolder.flag.setChecked(true);
                    commentViewHolder.flag.setClickable(false);
                } else {
                    commentViewHolder.flag.setChecked(false);
                    commentViewHolder.flag.setClickable(true);
                }

                // The click checks and disables the flag at once. The callback fires only when the
                // comment's own flag field is not already 1, and it passes the message's isPublic
                // value along.
                commentViewHolder.flag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commentViewHolder.flag.setChecked(true);
                        commentViewHolder.flag.setClickable(false);

                        if (comment.getComment_flag() != 1 && callbacks != null) {
                            callbacks.onCommentFlag(comment, message.getIsPublic());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row always exists for the message; for example 4 comments give 5 rows, and a null or
        // empty list gives 1.
        return CollectionUtils.isEmpty(comments) ? 1 : comments.size() + 1;
    }

    /**
     * Holds a single listener. Image, vote, share and flag clicks check for null and do nothing
     * until it is set.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * alreadyVoted is 1 when the message had an up or down vote before the click and 0 otherwise;
     * onCommentFlag receives the parent message's isPublic value.
     */
    public interface Callbacks {
        public void onImageClicked(Message message);
        public void onCommentFlag(Comment comment, int isPublic);
        public void onMessageUpvote(Message message, int alreadyVoted);
        public void onMessageDownvote(Message message, int alreadyVoted);
        public void onShare();
        public void onMenuOptions(Message message, TextView tv);
        public void onPoints(Message message);
    }
}
