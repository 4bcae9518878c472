/*
 * Shows the full detail screen for one profile passed as the "DATING_PROFILES" intent extra. It
 * titles the action bar with the name, or "Anonymous" when there is none, and logs the screen view
 * to Analytics under the session user's id. The photo loads from dp with a progress ring, or falls
 * back to a gender placeholder. Name, age, gender, college, distance, last-active time and
 * description fill the text fields; empty fields are hidden or replaced by defaults. The action
 * bar's up arrow finishes the activity.
 */
package com.galrabex.dating;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrabex.Analytics;
import com.galrabex.R;
import com.galrabex.bean.DatingProfiles;
import com.galrabex.core.view.FrescoCircularProgressDrawable;
import com.galrabex.utils.DateUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Date;

public class ProfileViewActivity extends DatingBaseActivity {
    private DatingProfiles datingProfiles;
    private TextView description, activeTime, distance, college, name, gender, age;
    private SimpleDraweeView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_profileview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imageView = (SimpleDraweeView) findViewById(R.id.details_image);
        name = (TextView) findViewById(R.id.details_name);
        age = (TextView) findViewById(R.id.details_age);
        college = (TextView) findViewById(R.id.details_college);
        distance = (TextView) findViewById(R.id.details_distance);
        activeTime = (TextView) findViewById(R.id.details_lastseen);
        description = (TextView) findViewById(R.id.details_desc);
        gender =(TextView) findViewById(R.id.details_gender);
        // The sender must put a DatingProfiles under this key; everything below reads from it.
        datingProfiles = (DatingProfiles) getIntent().getSerializableExtra("DATING_PROFILES");
        if (TextUtils.isEmpty(datingProfiles.getName()))
            getSupportActionBar().setTitle("Anonymous");
        else
            getSupportActionBar().setTitle(datingProfiles.getName());
        // Records this screen against the session campus's user id, not the id of the profile
        // being viewed.
        Analytics.ScreenTracking("com.galrabex.dating.ProfileViewActivity", getSessionCampus().getUser_id(), this);
        if (!TextUtils.isEmpty(datingProfiles.getDp()) && datingProfiles.getDp() != null) {
            FrescoCircularProgressDrawable circularProgressDrawable = new FrescoCircularProgressDrawable.Builder()
                    .setRingWidth(getResources().getDimensionPixelSize(R.dimen.dp_2))
                    .setOutlineColor(getResources().getColor(R.color.thumbColor))
                    .setRingColor(getResources().getColor(R.color.app_primary_color))
                    .setSize(getResources().getDimensionPixelSize(R.dimen.dp_75)).create();


            // No rounding is set here, so this picture keeps its layout shape, unlike the circles
            // in the match dialog.
            GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources()).setProgressBarImage(circularProgressDrawable).build();
            imageView.setHierarchy(gdh);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(datingProfiles.getDp()))
                    .setProgressiveRenderingEnabled(true).build();

            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .build();

            imageView.setController(draweeController);

        } else {
            // Compared constant-first, so a null gender falls to the girl icon.
            if ("male".equals(datingProfiles.getGender())) {
                GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_boy), ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build();
                imageView.setHierarchy(gdh);
            } else {
                GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources())
                        .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_girl)).build();
                imageView.setHierarchy(gdh);
            }
        }

        if(TextUtils.isEmpty(datingProfiles.getName())) {
            name.setVisibility(View.GONE);
        }
        else {
            // The trailing ", " chains the name, age and gender into one line, for example "Name,
            // 25, Female"; when the age is hidden the result is "Name, Female".
            name.setText(datingProfiles.getName() + ", ");
        }
        // An age of "0" is treated like a missing age and the field is hidden.
        if(!TextUtils.isEmpty(datingProfiles.getAge()) && !datingProfiles.getAge().equals("0"))
        age.setText(datingProfiles.getAge()+", ");
        else
            age.setVisibility(View.GONE);

        String gen;

        // Only an exact "male" shows Male; anything else, including null or an empty value, shows
        // Female.
        if("male".equals(datingProfiles.getGender())){
            gen = "Male";
        }else gen = "Female";

        gender.setText(gen);

        // With a city the line reads "College, City"; without one, only the college is shown.
        if (!TextUtils.isEmpty(datingProfiles.getCity()) && datingProfiles.getCity() != null)
            college.setText(datingProfiles.getCollege() + ", " + datingProfiles.getCity());
        else
            college.setText(datingProfiles.getCollege());


        // The distance is a string compared exactly with "0", so "0" shows the campus text and,
        // for example, "3" shows "3 KM away"; a distance is expected on every profile.
        if (datingProfiles.getDistance().equals("0"))
            distance.setText("Within your Campus");
        else
            distance.setText(datingProfiles.getDistance() + " KM away");
        // Elapsed time runs from the last login to now, formatted by DateUtils. Without a last
        // login time nothing is shown.
        String active_time = getDifferenceString(datingProfiles.getLast_login_time());
        // When there is no last login time the field keeps whatever text the layout gave it.
        if (active_time != null)
            activeTime.setText("Active " + active_time + " ago");
        description.setText(datingProfiles.getDescription());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in onCreate; finishing returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                // All other items go to the base handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Now is read once when this is called from onCreate, so the shown time is fixed when the
     * screen opens and does not update while it stays open.
     */
    private String getDifferenceString(Date lastLoginTime) {
        if (lastLoginTime == null) {
            return null;
        }
        Date date = new Date();
        return DateUtils.getTimeElapseDating(lastLoginTime, date);

    }


}
