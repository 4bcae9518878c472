/*
 * Caches the views of a comment row: message, user name, time, three separator texts, an op label,
 * a flag checkbox and a campus name. Each one is found once in the constructor, so an adapter can
 * rebind recycled rows by reading fields. An id that is absent from the inflated layout leaves its
 * field null.
 */
package com.galrabex.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrabex.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public TextView message;
    public TextView userName;
    public TextView time;
    public TextView separator;
    public TextView separator1;
    public TextView separator2;
    public TextView op;
    public CheckBox flag;
    public TextView comment_campus;

    public CommentViewHolder(View itemView) {
        super(itemView);
        message = (TextView) itemView.findViewById(R.id.message);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        time = (TextView) itemView.findViewById(R.id.time);
        separator = (TextView) itemView.findViewById(R.id.separator);
        separator1 = (TextView) itemView.findViewById(R.id.separator_1);

        op = (TextView) itemView.findViewById(R.id.op);
        // The flag is a CheckBox, so a recycled row keeps its checked state until the binding code
        // sets it again.
        flag = (CheckBox) itemView.findViewById(R.id.comment_flag);

        separator2 = (TextView) itemView.findViewById(R.id.separator_2);
        comment_campus = (TextView) itemView.findViewById(R.id.comment_campus_name);
    }
}
