package com.galrabex.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrabex.Analytics;
import com.galrabex.R;
import com.galrabex.core.BaseActivity;
import com.galrabex.dating.LoginActivity;

/**
 * Shown once, instead of the dashboard, to introduce Connect. Either choice lands on the
 * dashboard; "Try Connect" opens the dating login on top of it.
 */
public class DemoDatingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.ScreenTracking(getClass().getName(), getSessionCampus().getUser_id(), this);
        setContentView(R.layout.activity_demo_dating);

        findViewById(R.id.demo_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(DemoDatingActivity.this, LoginActivity.class);
                login.putExtra("is_connect", "false");
                startActivities(new Intent[]{new Intent(DemoDatingActivity.this, DashBoardActivity.class), login});
                finish();
            }
        });
        findViewById(R.id.demo_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DemoDatingActivity.this, DashBoardActivity.class));
                finish();
            }
        });
    }
}
