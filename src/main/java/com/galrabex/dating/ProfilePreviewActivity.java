/*
 * Shows the signed-in user a preview card built from the stored dating profile and the session
 * campus: age with a "+" suffix (21 becomes "21+"), a fixed ", F", ", " plus the campus name, and
 * the description. The profile comes from getDatingUserDetails in DatingBaseActivity. Its single
 * button opens DatingDashboard and finishes this screen.
 */
package com.galrabex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.utils.LocalStoreUtil;

public class ProfilePreviewActivity extends DatingBaseActivity {
    private TextView age, college, desc, gender;
    private DatingUserProfile datingUserProfile;
    private Campus campus;
    private Button cool_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_preview);
        getSupportActionBar().setTitle("Your Profile Preview");
        age = (TextView) findViewById(R.id.card_age);
        college = (TextView) findViewById(R.id.card_college);
        desc = (TextView) findViewById(R.id.card_desc);
        gender = (TextView) findViewById(R.id.card_gender);
        cool_button = (Button) findViewById(R.id.cool_button);
        campus = LocalStoreUtil.getCampus(this);
        datingUserProfile = getDatingUserDetails();
        // The age is followed by a "+", so 21 is shown as "21+".
        age.setText(datingUserProfile.getAge() + "+");
        gender.setText(", "+ "F");
        // The leading ", " lets this line read as a continuation of the age and gender text.
        college.setText(", "+ campus.getName());
        desc.setText(datingUserProfile.getDescription());
        cool_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfilePreviewActivity.this, DatingDashboard.class);
                startActivity(i);
                // Finishing here keeps the preview off the back stack, so Back from the dashboard
                // skips it.
                finish();
            }
        });
    }
}
