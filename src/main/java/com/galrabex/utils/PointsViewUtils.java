/*
 * Picks a rank badge image for a points total and puts it into an ImageView. The ranges are
 * half-open with rising limits, so each total matches exactly one branch.
 */
package com.galrabex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galrabex.R;

public class PointsViewUtils {

    private Context context;
    private Drawable pointsDrawable;
    private int first_limit = 500, second_limit = 3000, third_limit = 12000, fourth_limit = 30000;

    public PointsViewUtils(Context context) {
        this.context = context;
    }

    /**
     * For example, 499 gets the newbie icon, 500 and 2999 get master, 3000 gets legend, 12000 gets
     * rockstar, 30000 up to 999999 get god, and 1000000 or more get admin. Negative totals fall
     * into the first branch.
     */
    public void setPointsView(int points, ImageView imageView){

        if (points < first_limit) {
            pointsDrawable = context.getResources().getDrawable(R.drawable.ic_newbie_dark);
        } else if (points >= first_limit && points < second_limit){
            pointsDrawable = context.getResources().getDrawable(R.drawable.ic_master_dark);
        } else if (points >= second_limit && points < third_limit){
            pointsDrawable = context.getResources().getDrawable(R.drawable.ic_legend_dark);
        }  else if (points >= third_limit && points < fourth_limit){
            pointsDrawable = context.getResources().getDrawable(R.drawable.ic_rockstar_dark);
        } else if (points >= fourth_limit && points < 1000000){
            pointsDrawable = context.getResources().getDrawable(R.drawable.ic_god_dark);
        } else if (points >= 1000000){
            pointsDrawable = context.getResources().getDrawable(R.drawable.ic_admin_dark);
        }

        imageView.setImageDrawable(pointsDrawable);
    }
}
