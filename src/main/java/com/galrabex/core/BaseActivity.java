/*
 * Shared activity base: on create it optionally shows the action-bar up arrow, initialises the
 * Facebook SDK and registers for push, and it switches Facebook app events on and off in onResume
 * and onPause. Session values (campus, nickname, points, access token) are read and written
 * through LocalStoreUtil against this context. A busy overlay is shown and removed through the
 * handler, and its view is kept in a field between the two calls.
 */
package com.galrabex.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galrabex.PushNotificationUtils;
import com.galrabex.R;
import com.galrabex.bean.Campus;
import com.galrabex.utils.LocalStoreUtil;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class BaseActivity extends AppCompatActivity {
    /**
     * Built with the no-argument constructor while the activity is created, so it posts to that
     * thread's looper, the main thread.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog = null;
    /**
     * The inflated busy overlay, or null when none is shown; showDialog sets it and closeDialog
     * clears it.
     */
    private View view = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses turn the up arrow on by overriding isDisplayHomeAsUpEnabled.
        if (isDisplayHomeAsUpEnabled()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FacebookSdk.sdkInitialize(this);
        PushNotificationUtils.registerForPushNotification(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The action-bar home item is handled here, and every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onActionBarHomeIconClicked();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    public void setActivityTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * ACTIVATE FACEBOOK EVENTS
         */
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }


    @Override
    protected void onPause() {
        super.onPause();

        /**
         * DEACTIVATE FACEBOOK EVENTS
         */
        AppEventsLogger.deactivateApp(this, "YOUR_FACEBOOK_APP_ID");
    }


    /**
     * The getters and setters below hold no state of their own; each reads or writes
     * LocalStoreUtil with this activity as the context.
     */
    public void setSessionCampus(Campus campus) {
        LocalStoreUtil.saveCampus(campus, this);
    }

    public Campus getSessionCampus() {
        return LocalStoreUtil.getCampus(this);
    }

    public void setNickname(String nickname) {
        LocalStoreUtil.saveNickname(nickname, this);
    }

    public String getNickname() {
        return LocalStoreUtil.getNickname(this);
    }

    public String getMyPoints()
    {

        // The stored points value is turned into text with String.valueOf for display.
        return String.valueOf(LocalStoreUtil.getmypoints(this));
    }

    public void setAccess(String access) {


        LocalStoreUtil.setAccessToken(access, this);

    }

    public  String getAccess() {
        return LocalStoreUtil.getAccessToken(this);
    }

    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    /**
     * With the up arrow on, home acts like the back button; otherwise it ends the activity.
     */
    private void onActionBarHomeIconClicked() {
        if (isDisplayHomeAsUpEnabled()) {
            onBackPressed();
        } else {
            finish();
        }
    }

    private static final int DIALOG_LOADING = 1000;

    @SuppressLint("InlinedApi")
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        // Builds a non-cancelable, transparent-backed progress dialog for DIALOG_LOADING; any
        // other id goes to the default handling.
        if (id == DIALOG_LOADING) {
            progressDialog = new ProgressDialog(this,
                    android.R.style.Theme_Holo_Light_Dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            progressDialog.setMessage("Please Wait..");
            progressDialog.setCancelable(false);
            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The id is not read; this removes whatever overlay view showDialog added and clears the
     * field, and does nothing if none is shown.
     */
    public void closeDialog(int id) {
        if (view != null) {
            ViewGroup vg = (ViewGroup) (view.getParent());
            vg.removeView(view);
            view = null;

        }
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Posted rather than run directly, so it can be called from a background thread and the view
     * is still added on the main thread.
     */
    public void showBusy() {
        post(new Runnable() {

            @Override
            public void run() {
                showDialog();
            }
        });
    }

    /**
     * Also posted, so it runs after any showBusy posted earlier on the same handler.
     */
    public void stopBusy() {
        post(new Runnable() {

            @Override
            public void run() {
                closeDialog(DIALOG_LOADING);
            }
        });

    }

    private void showDialog() {
        // Inflated with no parent, then added over the content at full width and height, covering
        // the screen.
        view = LayoutInflater.from(this).inflate(
                R.layout.layout_progress_bar_indeterminate, null);
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, lay);
    }

}
