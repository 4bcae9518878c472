/*
 * Caches the views of a picture post row: the same author, text, time, count, vote, share, menu,
 * points and campus views as a message row. The image pair differs: the picture sits in a
 * RectangularImageView inside a CardView. Every view is found once in the constructor, so binding
 * recycled rows only fills fields. An id absent from the layout leaves its field null.
 */
package com.galrabex.view.viewholder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.core.view.RectangularImageView;

public class PictureViewHolder extends RecyclerView.ViewHolder {
    public TextView userName;
    public TextView message;
    public TextView time;
    public TextView separator;
    public TextView commentCount;
    public TextView voteCount;
    public CheckBox upvote;
    public CheckBox downvote;
    public TextView share;
    public TextView menu_options;
    public ImageView imageView_points;
    /**
     * The CardView layout_pic wraps the picture area, so it can be hidden as a whole for posts
     * without a picture.
     */
    public CardView layout_pic;
    public RectangularImageView details_imageView;
    public TextView campus_from;
    public TextView campus_to;

    public PictureViewHolder(View itemView) {
        super(itemView);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        message = (TextView) itemView.findViewById(R.id.message);
        time = (TextView) itemView.findViewById(R.id.time);
        separator = (TextView) itemView.findViewById(R.id.separator);
        commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        voteCount = (TextView) itemView.findViewById(R.id.vote_count);
        upvote = (CheckBox) itemView.findViewById(R.id.upvote);
        downvote = (CheckBox) itemView.findViewById(R.id.downvote);
        share = (TextView) itemView.findViewById(R.id.share);
        menu_options = (TextView) itemView.findViewById(R.id.menu_options);
        imageView_points = (ImageView) itemView.findViewById(R.id.imageView_points);

        layout_pic = (CardView) itemView.findViewById(R.id.layout_pic);
        // The picture view has its own id, details_imageView, separate from the message-row image
        // ids.
        details_imageView = (RectangularImageView) itemView.findViewById(R.id.details_imageView);

        campus_from = (TextView) itemView.findViewById(R.id.campus_from);
        campus_to = (TextView) itemView.findViewById(R.id.campus_to);
    }
}
