/*
 * Holds the single campus-name text view of a list row, looked up once so recycled rows can be
 * rebound without searching the layout again.
 */
package com.galrabex.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrabex.R;

public class CampusSelectViewHolder extends RecyclerView.ViewHolder {
    public TextView college_name;

    public CampusSelectViewHolder(View itemView) {
        super(itemView);
        college_name = (TextView) itemView.findViewById(R.id.college_name);
    }
}
