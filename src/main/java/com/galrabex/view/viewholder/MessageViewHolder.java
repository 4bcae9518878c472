/*
 * Caches every view of a message row, including the author, text, time, counts, vote checkboxes,
 * share and menu texts, a points icon, an image with its surrounding layout, and the from and to
 * campus names. The lookups happen once in the constructor, so binding a recycled row only assigns
 * data to these fields. Any id that is absent from the row layout leaves its field null.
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

public class MessageViewHolder extends RecyclerView.ViewHolder {
    public TextView userName;
    public TextView message;
    public TextView time;
    public TextView separator;
    public TextView commentCount;
    public TextView voteCount;
    /**
     * upvote and downvote are independent CheckBoxes; nothing here keeps them mutually exclusive,
     * and each keeps its checked state across recycling until it is rebound.
     */
    public CheckBox upvote;
    public CheckBox downvote;
    public TextView share;
    public TextView menu_options;
    public ImageView imageView_points;
    /**
     * bakar_image is the RectangularImageView with id bakar_image.
     */
    public RectangularImageView bakar_image;
    /**
     * layout_image uses the separate id bakar_img, so the RelativeLayout and the image can be
     * shown, hidden or sized on their own.
     */
    public RelativeLayout layout_image;
    public TextView campus_from;
    public TextView campus_to;

    public MessageViewHolder(View itemView) {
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

        bakar_image = (RectangularImageView) itemView.findViewById(R.id.bakar_image);
        layout_image = (RelativeLayout) itemView.findViewById(R.id.bakar_img);

        campus_from = (TextView) itemView.findViewById(R.id.campus_from);
        campus_to = (TextView) itemView.findViewById(R.id.campus_to);
    }
}
