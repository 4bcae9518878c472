/*
 * Shows a full-screen, untitled, transparent dialog placing the signed-in user's picture and name
 * beside those of a matched profile. The user's profile comes from local storage and the match
 * from the "DATING_PROFILES" argument. Each picture loads from its dp URL with a progress ring
 * inside a circular bordered frame, or falls back to a boy or girl placeholder by gender. The
 * send-message button opens ChatActivity with the match and closes the dialog, while the
 * keep-connecting button only closes it.
 */
package com.galrabex.dating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.bean.DatingProfiles;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.view.FrescoCircularProgressDrawable;
import com.galrabex.dating.chat.ChatActivity;
import com.galrabex.utils.LocalStoreUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class MatchFragment extends DialogFragment {
    private Button connect, chat;
    private TextView match_name, user_name;
    private DatingProfiles datingProfiles;
    private DatingUserProfile datingUserProfile;
    private SimpleDraweeView user, match;

    public MatchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {

            // Done in onStart, once the dialog window exists; stretching it to MATCH_PARENT both
            // ways makes the dialog fill the screen instead of wrapping its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dating_match, container, false);
        // A window feature must be requested before content is set, which DialogFragment does
        // after onCreateView returns, so this call has to stay here and not move later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show around the two
        // pictures.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        datingUserProfile = LocalStoreUtil.getUserDatingProfile(getActivity());

        chat = (Button) view.findViewById(R.id.send_message);
        connect = (Button) view.findViewById(R.id.keep_connecting);
        user = (SimpleDraweeView) view.findViewById(R.id.user_profile_image);
        match = (SimpleDraweeView) view.findViewById(R.id.match_profile_image);
        user_name = (TextView) view.findViewById(R.id.user_name);
        match_name = (TextView) view.findViewById(R.id.match_name);
        // The caller must set arguments holding a DatingProfiles under exactly this key;
        // ChatActivity later receives the same object under the same key.
        datingProfiles = (DatingProfiles) getArguments().getSerializable("DATING_PROFILES");
        // The 5-unit corner radius is overridden by setRoundAsCircle below, so both pictures are
        // circles with a 4-pixel border in the primary color; this one object is shared by every
        // hierarchy built here.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setBorder(getResources().getColor(R.color.app_primary_color), 4);
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchy gdh;
        // The user's own photo is loaded only when dp is non-empty and dp_visible is exactly "1";
        // a hidden photo gets the gender placeholder even when a URL exists.
        if (!TextUtils.isEmpty(datingUserProfile.getDp()) && datingUserProfile.getDp() != null && datingUserProfile.getDp_visible().equals("1")) {
            FrescoCircularProgressDrawable circularProgressDrawable = new FrescoCircularProgressDrawable.Builder()
                    .setRingWidth(getResources().getDimensionPixelSize(R.dimen.dp_2))
                    .setOutlineColor(getResources().getColor(R.color.thumbColor))
                    .setRingColor(getResources().getColor(R.color.app_primary_color))
                    .setSize(getResources().getDimensionPixelSize(R.dimen.dp_75)).create();


            // The circular progress drawable is shown in the picture's place while the image
            // downloads.
            gdh = new GenericDraweeHierarchyBuilder(getResources()).setProgressBarImage(circularProgressDrawable).setRoundingParams(roundingParams).build();
            user.setHierarchy(gdh);
            // Progressive rendering lets a progressive JPEG appear in rough passes before the full
            // image arrives.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(datingUserProfile.getDp()))
                    .setProgressiveRenderingEnabled(true).build();

            // Passing the view's current controller lets Fresco reuse it instead of building a new
            // one.
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(user.getController())
                    .build();

            user.setController(draweeController);
        } else {
            // Any gender other than exactly "male" gets the girl icon.
            if (datingUserProfile.getGender().equals("male")) {
                 gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setRoundingParams(roundingParams)
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_boy))
                        .build();
                user.setHierarchy(gdh);
            } else {
                 gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setRoundingParams(roundingParams)
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_girl))
                        .build();
                user.setHierarchy(gdh);
            }

        }

        // Unlike the user's picture, the match's photo is loaded whenever dp is non-empty, with no
        // visibility flag checked.
        if (!TextUtils.isEmpty(datingProfiles.getDp()) && datingProfiles.getDp() != null) {
            FrescoCircularProgressDrawable circularProgressDrawable = new FrescoCircularProgressDrawable.Builder()
                    .setRingWidth(getResources().getDimensionPixelSize(R.dimen.dp_2))
                    .setOutlineColor(getResources().getColor(R.color.thumbColor))
                    .setRingColor(getResources().getColor(R.color.app_primary_color))
                    .setSize(getResources().getDimensionPixelSize(R.dimen.dp_75)).create();


            gdh = new GenericDraweeHierarchyBuilder(getResources()).setProgressBarImage(circularProgressDrawable).setRoundingParams(roundingParams).build();
            this.match.setHierarchy(gdh);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(datingProfiles.getDp()))
                    .setProgressiveRenderingEnabled(true).build();

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(this.match.getController())
                    .build();

            match.setController(draweeController);
        } else {
            // Written constant-first, so a null gender on the match falls to the girl icon rather
            // than failing.
            if ("male".equals(datingProfiles.getGender())) {
                gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setRoundingParams(roundingParams)
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_boy))
                        .build();
                match.setHierarchy(gdh);
            } else {
                gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setRoundingParams(roundingParams)
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_girl))
                        .build();
                match.setHierarchy(gdh);
            }
        }

        if (!TextUtils.isEmpty(datingUserProfile.getName())) {
            // Splits on single spaces and keeps the first word, so a two-word name such as "first
            // last" shows as "first"; an empty name shows "You".
            String names[] = datingUserProfile.getName().split(" ");
            user_name.setText(names[0]);
        } else
            user_name.setText("You");

        // The match's full name is shown, not just the first word, and an empty one becomes
        // "Anonymous".
        if (!TextUtils.isEmpty(datingProfiles.getName()))
            match_name.setText(datingProfiles.getName());
        else
            match_name.setText("Anonymous");


        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("DATING_PROFILES", datingProfiles);
                startActivity(intent);
                // Dismissed after starting the chat so the dialog is gone when the user comes back
                // from ChatActivity.
                dismiss();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog is all this does, returning the user to the screen
                // underneath.
                MatchFragment.this.dismiss();
            }
        });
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
