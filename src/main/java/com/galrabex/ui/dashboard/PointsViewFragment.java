/*
 * Dialog showing a user's points and level badge and, for the signed-in user's own points, how
 * many points remain to the next level. Its arguments carry either a serialized Message under
 * "MESSAGE", whose author nickname, points and id are used, or a bare nickname and points for the
 * session user. onCreateView reads them, picks the level from four fixed thresholds and fills
 * every view in one pass.
 */
package com.galrabex.ui.dashboard;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.bean.Message;

public class PointsViewFragment extends DialogFragment {

    private Message message;
    private String session_user_id;
    private TextView textView_nickname, textView_title, textView_points, textview_endmessage;
    private ImageView imageView_points;
    /**
     * Level bands: below 500 is Newbie, up to 2999 is Master, up to 11999 is Legend, up to 29999
     * is RockStar, and 30000 and above is God.
     */
    private int points, first_limit = 500, second_limit = 3000, third_limit = 12000, fourth_limit = 30000;
    private String end_message, level,user_id,nickname;
    private Drawable pointsDrawable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pointsview, container, false);
        // requestFeature must run before the dialog's content view is installed, which has not yet
        // happened during onCreateView; the transparent window background then leaves only the
        // inflated layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        textView_nickname = (TextView) view.findViewById(R.id.nickname);
        textView_title = (TextView) view.findViewById(R.id.title);
        textView_points = (TextView) view.findViewById(R.id.points);
        textview_endmessage = (TextView) view.findViewById(R.id.message_end);
        imageView_points = (ImageView) view.findViewById(R.id.imageView3);

        // getArguments must not be null here; without a "MESSAGE" entry the dialog describes the
        // session user from the loose arguments, where a missing nickname becomes an empty string
        // and missing points read as 0.
        message = (Message) getArguments().getSerializable("MESSAGE");
        session_user_id = getArguments().getString("session_user_id");
        if ((message == null)){
            if(getArguments().getString("nickname") != null) {
                nickname = getArguments().getString("nickname");
            }else{
                nickname = "";
            }
            points = getArguments().getInt("points");
            user_id  = session_user_id;
        }
        else{
            nickname = message.getNickname();
            points = message.getPoints();
            user_id  = message.getUser_id();
        }

        // A null or empty nickname from either source is shown as Anonymous.
        if(nickname == null || nickname.equals("")) {
            textView_nickname.setText("Anonymous");
        } else {
            textView_nickname.setText(nickname);
        }

        // For example, 2800 points fails the first test and passes the second, so the level is
        // Master and the text reads 200 more points to Level Up.
        if (points < first_limit) {
            level = "Newbie";
            end_message = String.valueOf(first_limit - points) + " more points to Level Up";
            pointsDrawable = getActivity().getResources().getDrawable(R.drawable.ic_newbie);
        } else if ((points >= first_limit) && (points < second_limit)){
            level = "Master";
            end_message = String.valueOf(second_limit - points) + " more points to Level Up";
            pointsDrawable = getActivity().getResources().getDrawable(R.drawable.ic_master);
        } else if ((points >= second_limit) && (points < third_limit)) {
            level = "Legend";
            end_message = String.valueOf(third_limit - points) + " more points to Level Up";
            pointsDrawable = getActivity().getResources().getDrawable(R.drawable.ic_legend);
        } else if ((points >= third_limit) && (points < fourth_limit)) {
            level = "RockStar";
            end_message = String.valueOf(fourth_limit - points) + " more points to Level Up";
            pointsDrawable = getActivity().getResources().getDrawable(R.drawable.ic_rockstar);
        } else if (points >= fourth_limit) {
            // God is the top band, so no remaining-points text is built.
            level = "God";
            end_message = "";
            pointsDrawable = getActivity().getResources().getDrawable(R.drawable.ic_god);
        }

        imageView_points.setImageDrawable(pointsDrawable);
        textView_title.setText("Level : " + level);
        textView_points.setText(Integer.toString(points) + " BP");
        // The level-up hint only appears when the dialog is about the session user's own points.
        if (user_id.equals(session_user_id)) {

            textview_endmessage.setText("Post Good, Funny Bakar.\n" + end_message);
        }
        else {
            textview_endmessage.setText("Post Good, Funny Bakar.");
        }

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
