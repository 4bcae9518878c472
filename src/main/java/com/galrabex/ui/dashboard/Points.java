/*
 * Adds a fixed reward for a user action to the points delta kept in local storage. It reads the
 * stored delta, picks an increment by action name and saves the sum.
 */
package com.galrabex.ui.dashboard;

import android.content.Context;

import com.galrabex.utils.LocalStoreUtil;

public class Points {

    private int points;
    private int increment = 0;

    public Points(){

    }

    public void updatePoints(String action, Context context){

        points = LocalStoreUtil.getmypointsdelta(context);
        try {
            // For example, a stored delta of 5 and the action "bakar" saves 8, while an unknown
            // action saves the delta unchanged.
            switch (action) {
                case "upvote":
                    increment = 2;
                    break;
                case "downvote":
                    increment = 1;
                    break;
                case "flag":
                    increment = 2;
                    break;
                case "comment":
                    increment = 2;
                    break;
                case "bakar":
                    increment = 3;
                    break;
                default:
                    increment = 0;
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        LocalStoreUtil.savemypointsdelta(points+increment, context);
    }


}
