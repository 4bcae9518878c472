/*
 * Caches the views of a message row that has no separator, comment count or menu options text,
 * unlike MessageViewHolder. It keeps the author, text, time, vote count and vote checkboxes, share
 * text, points icon, image pair and campus names. All lookups run once in the constructor, and an
 * id absent from the layout leaves its field null.
 */
package com.galrabex.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.core.view.RectangularImageView;

public class OrphanAllMessageViewHolder extends RecyclerView.ViewHolder {
    public TextView userName;
    public TextView message;
    public TextView time;
    public TextView voteCount;
    public CheckBox upvote;
    public CheckBox downvote;
    public TextView share;
    public ImageView imageView_points;
    public RectangularImageView bakar_image;
    public RelativeLayout layout_image;
    public TextView campus_from;
    public TextView campus_to;
    public OrphanAllMessageViewHolder(View itemView) {
        super(itemView);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        message = (TextView) itemView.findViewById(R.id.message);
        time = (TextView) itemView.findViewById(R.id.time);
        voteCount = (TextView) itemView.findViewById(R.id.vote_count);
        upvote = (CheckBox) itemView.findViewById(R.id.upvote);
        downvote = (CheckBox) itemView.findViewById(R.id.downvote);
        share = (TextView) itemView.findViewById(R.id.share);

        imageView_points = (ImageView) itemView.findViewById(R.id.imageView_points);
        bakar_image = (RectangularImageView) itemView.findViewById(R.id.bakar_image);
        // The image and its RelativeLayout come from two distinct ids, bakar_image and bakar_img,
        // so the image area can be hidden as a whole.
        layout_image = (RelativeLayout) itemView.findViewById(R.id.bakar_img);

        campus_from = (TextView) itemView.findViewById(R.id.campus_from);
        campus_to = (TextView) itemView.findViewById(R.id.campus_to);
    }
}
