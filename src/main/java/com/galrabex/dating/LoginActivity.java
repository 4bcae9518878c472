/*
 * Entry point of the dating login. It records the screen view and forwards users who already have
 * a stored dating profile to DatingDashboard, passing the is_connect extra along; everyone else
 * sees the intro fragment.
 */
package com.galrabex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.galrabex.Analytics;
import com.galrabex.R;

public class LoginActivity extends DatingBaseActivity {
    private String is_connect;
    public LoginActivity() {
        is_connect = "false";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.ScreenTracking("com.galrabex.dating.LoginActivity", getSessionCampus().getUser_id(), this);
        try{is_connect = getIntent().getStringExtra("is_connect");}catch (Exception e){e.printStackTrace();}

        if (isDatingUserValid()) {

            Intent i = new Intent(this, DatingDashboard.class);
            i.putExtra("is_connect",is_connect);
            startActivity(i);
            finish();
        }

        setContentView(R.layout.activity_dating_login);
        setActivityTitle(R.string.login_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = LoginIntroFragment.getInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isDatingUserValid() {
        // TextUtils.isEmpty treats both null and empty as missing, so either case counts as not
        // yet logged in to dating.
        String userid = getDatingUserDetails().getUser_id();
        if(TextUtils.isEmpty(userid)){
            return false;
        }
        return true;
    }
}
