/*
 * Shows a countdown until a temporary ban ends, then opens the dashboard and closes itself.
 * onCreate reads the ban start time and duration from LocalStoreUtil and takes the end as start
 * plus duration. It then starts a one-second CountDownTimer for the time left between now and that
 * end. Each tick refills the progress bar and the hour, minute and second views, and onDestroy
 * cancels the timer.
 */
package com.galrabex.ui.userban;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.core.BaseActivity;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.utils.LocalStoreUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserBanActivity extends BaseActivity {

    //region View Binders

    private ProgressBar progressBar;
    private TextView textView_seconds;
    private TextView textView_minutes;
    private TextView textView_hours;
    //endregion

    //region Vars

    private String currentDateandTime,ban_start_time;
    private Date current,ban_start;
    private long ban_end_time;
    private CountDownTimer timer;
    //endregion

    //region Lifecycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banuser);

        progressBar = (ProgressBar) findViewById(R.id.circularProgressBar);
        textView_seconds=(TextView)findViewById(R.id.sec);
        textView_minutes=(TextView)findViewById(R.id.min);
        textView_hours=(TextView)findViewById(R.id.hour);

        setTitle("Temporarily Banned");

        // Formatting now and parsing it back with the same pattern drops the milliseconds, so
        // current has the same whole-second precision as the stored start time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentDateandTime = sdf.format(new Date());


        try {
            current = sdf.parse(currentDateandTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ban_start_time = LocalStoreUtil.getBanStartTime(this);

        // ban duration is stored in hours; convert to milliseconds
        ban_duration=(LocalStoreUtil.getBanDuration(this))*60*60*1000L;

        // The bar's maximum is the whole ban in seconds, so a 2-hour ban gives 7200; Math.abs
        // keeps it non-negative even if the stored duration is negative.
        int max_time=(int)(Math.abs(ban_duration)/1000);

        try {
            ban_start = sdf.parse(ban_start_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ban_end_time=ban_start.getTime()+ban_duration;

        // Time left in ms: a 2-hour ban started at 10:00:00 and checked at 11:30:00 leaves
        // 1,800,000 ms, so the bar starts at 1800 of 7200. If the result is zero or negative,
        // CountDownTimer.start calls onFinish at once.
        long diff_of_cur_and_block=ban_end_time-current.getTime();

        progressBar.setMax(max_time);

        timer = new CountDownTimer(diff_of_cur_and_block, 1000) {
            public void onTick(long millisUntilFinished) {

                progressBar.setProgress((int)(millisUntilFinished/1000));
                // Splits the remaining seconds into units: 90,061 s gives 1 day, 1 hour, 1 minute
                // and 1 second, so the views show 25, 1 and 1.
                mDisplayDays = (int) (millisUntilFinished / 1000 / 86400);
                mDisplayHours = (int) (((millisUntilFinished / 1000) - (mDisplayDays * 86400)) / 3600);
                mDisplayMinutes = (int) (((millisUntilFinished / 1000) - (mDisplayDays * 86400) - (mDisplayHours * 3600)) / 60);
                mDisplaySeconds = (int) ((millisUntilFinished / 1000) % 60);

                textView_seconds.setText(String.valueOf(mDisplaySeconds));
                textView_minutes.setText(String.valueOf(mDisplayMinutes));
                // There is no days view, so the hours view counts the whole days too.
                textView_hours.setText(String.valueOf(mDisplayDays * 24 + mDisplayHours));
            }

            public void onFinish() {
                Intent mainIntent = new Intent(UserBanActivity.this, DashBoardActivity.class);
                startActivity(mainIntent);
                finish();

            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks against this destroyed activity and keeps onFinish from opening
        // the dashboard afterwards.
        timer.cancel();
        super.onDestroy();
    }

    private int mDisplayHours;

    private int mDisplayDays;

    private int mDisplayMinutes;

    private int mDisplaySeconds;

    private long ban_duration;

    //endregion

}
