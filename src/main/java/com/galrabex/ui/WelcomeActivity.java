/*
 * Shows a campus-branded splash screen, then after a fixed delay sends the user to a demo screen
 * or to the dashboard, or goes to the dashboard at once when launched from a notification.
 * onCreate resets stored counters, reads intent extras and posts the delayed navigation. A Handler
 * holds that pending navigation, and both the notification path and the update link clear it so
 * that only one destination is launched. Alongside this, a GoogleApiClient connects for the
 * location API, and a location request made before the connection is held in a flag and repeated
 * from onConnected. The first location fix is sent to a validation call, and the values in its
 * response are stored locally.
 */
package com.galrabex.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.R;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.dashboard.DemoDatingActivity;
import com.galrabex.ui.home.HomeActivity;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.ViewUtils;
import com.galrabex.view.BakarTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Acts as its own Google API connection callback, fused-location listener and response listener
 * for the campus validation request.
 */
public class WelcomeActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResponseListener<CampusResponse> {

    private Campus campus;
    private String user_id;
    /**
     * Runs the delayed navigation; removing its callbacks cancels that navigation.
     */
    private Handler handler;
    /**
     * Set by the back button; the delayed navigation checks it so no new screen opens after the
     * user has left.
     */
    private boolean mIsExited;
    private BakarTextView mTextView;
    public int flag = 1;
    private TextView update;
    private SharedPreferences prefs;
    private MediaPlayer mediaPlayer;
    /**
     * Stored first-run value read in onCreate: 0 means no earlier launch has completed the
     * redirect.
     */
    private int firstRun;
    // Google client to interact with Google API
    private GoogleApiClient mGoogleApiClient;

    // whether the Google API client is connected
    private boolean mIsGoogleClientConnected;
    /**
     * True when startLocationRequest ran before the client connected; onConnected then repeats the
     * request.
     */
    private boolean mLocationRequestPending;
    /**
     * Keeps onConnectionFailed to one resolution attempt at a time; cleared in onActivityResult or
     * onDialogDismissed.
     */
    private boolean mResolvingError = false;
    /**
     * Request code matched in onActivityResult for results of a connection resolution, also given
     * to the error dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";
    private int datingdemo;
    private Location mLocation;
    private RippleView ripple;
    /**
     * Delay before the automatic navigation: 3000 ms, that is 3 seconds.
     */
    private static final int TIMEOUT_IN_MILLISECONDS = 3000;
    private String bakar_id, is_public, isConnect;


    /**
     * Callback with the result of the location settings check
     */
    private ResultCallback<LocationSettingsResult> mLocationSettingsCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            // Only the SUCCESS code is matched, and it leads to no further action.
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    break;
            }
        }
    };

    @Override
    protected void

    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen tracking uses the user id of the session campus supplied by BaseActivity.
        Analytics.ScreenTracking("com.galrabex.ui.WelcomeActivity", getSessionCampus().getUser_id(), this);
        setContentView(R.layout.activity_welcome);

        // The sound is created on every launch but only played on a first run; it is released in
        // onDestroy.
        mediaPlayer = MediaPlayer.create(WelcomeActivity.this, R.raw.bakarsound);



        // Every launch resets the last-seen counters of the three lists to 0 and their trigger
        // points to the configured first trigger point.
        int triggerPointFirst =  getResources().getInteger(R.integer.first_trigger_point);
        LocalStoreUtil.saveLastSeenMy(0, this);
        LocalStoreUtil.saveLastSeenHot(0, this);
        LocalStoreUtil.saveLastSeenNew(0, this);
        LocalStoreUtil.setValueOfTriggerPointHot(triggerPointFirst, this);
        LocalStoreUtil.setValueOfTriggerPointNew(triggerPointFirst, this);
        LocalStoreUtil.setValueOfTriggerPointMy(triggerPointFirst, this);

        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        firstRun = LocalStoreUtil.getFirstRun(this);
        datingdemo = LocalStoreUtil.getDatingDemo(this);

        mTextView = (BakarTextView) findViewById(R.id.college_name);

        // Re-reads the stored first-run value instead of using the cached firstRun; nothing
        // changes it in between, so both agree.
        if (LocalStoreUtil.getFirstRun(this) == 0) {
            mediaPlayer.start();
        }

        handler = new Handler();
        campus = getSessionCampus();
        user_id = campus.getUser_id();
        // A campus named A is shown as "A Bakar Network".
        mTextView.setText(campus.getName() + " "+ "Bakar Network");



        try {
            // These extras come from a notification launch; a non-null bakar_id selects the
            // immediate redirect further down.
            bakar_id = getIntent().getStringExtra("gcm_data");
            is_public = getIntent().getStringExtra("gcm_isPublic");
            isConnect = getIntent().getStringExtra("gcm_isConnect");

        } catch (Exception e) {
            e.printStackTrace();
        }
        /*When launched with flag "yes", request the location and offer the campus update option*/
        try {
            // When the "flag" extra is absent, getStringExtra returns null and equals throws a
            // NullPointerException; the catch absorbs it, so there is then no location request and
            // no update link.
            if (getIntent().getStringExtra("flag").equals("yes")) {
                startLocationRequest();
                update = (TextView) findViewById(R.id.textview_update);
                ripple = (RippleView) findViewById(R.id.updateripple);
                ripple.setVisibility(View.VISIBLE);

                update.setText(Html.fromHtml("Not Your Campus? <u>Update</u>"));
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showUpdateDialog();
                        // Cancels the pending 3-second navigation so the splash stays while the
                        // dialog is open; the dialog buttons then choose the next screen.
                        handler.removeCallbacksAndMessages(null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted on every launch; the notification branch below removes it again when it redirects
        // at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsExited) {
                    /*On App first run store value in SharedPreferences and redirect to DemoDatingActivity or DashBoardActivity*/
                    if (firstRun == 0) {
                        // Also writes boolean "firstRun" = false into the "prefs" file, separate
                        // from the int value that LocalStoreUtil keeps.
                        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("firstRun", false);
                        editor.commit();

                        firstRun = LocalStoreUtil.getFirstRun(WelcomeActivity.this);
                        // Storing 1 sends later launches to the else branch and stops the sound
                        // from playing again.
                        LocalStoreUtil.setFirstRun(1, WelcomeActivity.this);

                        // datingdemo 0 means the demo has not been shown; it is set to 1 before
                        // launching, so the demo opens only once.
                        if (datingdemo == 0) {
                            LocalStoreUtil.setDatingDemo(1, WelcomeActivity.this);
                            Intent mainIntent = new Intent(WelcomeActivity.this, DemoDatingActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            Intent mainIntent = new Intent(WelcomeActivity.this, DashBoardActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                    /*Redirection on later launches, excluding the first run */
                    else {
                        // Same choice as the first-run branch, without touching first-run state.
                        if (datingdemo == 0) {
                            LocalStoreUtil.setDatingDemo(1, WelcomeActivity.this);
                            Intent mainIntent = new Intent(WelcomeActivity.this, DemoDatingActivity.class);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            Intent mainIntent = new Intent(WelcomeActivity.this, DashBoardActivity.class);
                            startActivity(mainIntent);
                            finish();
                        }
                    }
                }
            }
        }, TIMEOUT_IN_MILLISECONDS);

        /*Redirection from Notification*/
        if (bakar_id != null) {
            // Resets the stored counters and cancels all of the app's notifications before opening
            // the dashboard for the notified item.
            LocalStoreUtil.saveMax(0,this);
            LocalStoreUtil.saveThreadCount(1, this);
            LocalStoreUtil.saveCounter(0, this);
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                nMgr.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LocalStoreUtil.ClearNotificationDetails(this);
            // Passes the three notification extras on, renamed to bakar_id, is_public and
            // is_connect.
            Intent i = new Intent(this, DashBoardActivity.class);
            i.putExtra("bakar_id", bakar_id);
            i.putExtra("is_public", is_public);
            i.putExtra("is_connect", isConnect);
            startActivity(i);
            finish();
            // Removes the delayed navigation posted above, so the dashboard is not opened a second
            // time.
            handler.removeCallbacksAndMessages(null);
        }

        // Built after the possible startLocationRequest call above; the client is not connected
        // yet at that point, so the request is only flagged and is replayed from onConnected.
        buildGoogleApiClient();


    }

    @Override
    public void onResponse(CampusResponse campusResponse) {

        // Ends the busy state on success as well as in onErrorResponse.
        stopBusy();
        // Returns without change on a null response, an empty info list or a fail status, leaving
        // the stored validation values as they were.
        if (campusResponse == null || CollectionUtils.isEmpty(campusResponse.getInfo())
                || com.galrabex.api.dto.Status.fail.equals(campusResponse.getStatus())) return;


        // Only the first entry of the info list is used.
        Campus campus = (Campus) campusResponse.getInfo().get(0);

        if (campus.getStatus() != com.galrabex.api.dto.Status.fail) {

            LocalStoreUtil.saveLastValidationTime(campus.getLast_validation_time(), this);
            LocalStoreUtil.saveisPValidated(campus.getIsPValidated(), this);

        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        stopBusy();
        // Only network errors show a note; other errors are dropped after stopBusy.
        if (volleyError instanceof NetworkError)
            ViewUtils.showDebugNote(this, R.string.no_network_found_warning);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            // Sends the fix for validation with the user id taken in onCreate; the response
            // arrives in onResponse or onErrorResponse.
            new BakarService().updateValidation(user_id, location, this);
            // Stops updates after the first non-null fix, so later fixes do not start further
            // validation calls.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

        }
    }

    /**
     * Creating google api client object
     */
    private synchronized void buildGoogleApiClient() {
        // connect() is asynchronous and reports back through onConnected or onConnectionFailed on
        // this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Starting the location updates
     */
    private void startLocationRequest() {
        // Location calls need a connected client, so before onConnected the request is only
        // flagged.
        if (!mIsGoogleClientConnected) {
            mLocationRequestPending = true;
        } else {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // High-accuracy updates about every 30 seconds, and no faster than every 5 seconds.
            locationRequest.setInterval(30000);
            locationRequest.setFastestInterval(5000);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            // Also checks the device location settings for this request; the result goes to
            // mLocationSettingsCallback.
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(mLocationSettingsCallback);
            mLocationRequestPending = false;
        }

    }


    @Override
    public void onConnected(Bundle bundle) {

        // Once connected, a request flagged earlier is issued now, and that call clears the flag.
        mIsGoogleClientConnected = true;
        if (mLocationRequestPending) {
            startLocationRequest();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    // The literal 1001 equals REQUEST_RESOLVE_ERROR, so the result of this
                    // resolution arrives in onActivityResult.
                    connectionResult.startResolutionForResult(this, 1001);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, the connection is retried at once.
                    mGoogleApiClient.connect();
                }
            } else {
                // With no resolution the flag stays true, so later failures are ignored until it
                // is reset.
                mResolvingError = true;
            }
        }
    }


    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // The error code goes into the fragment arguments, which the framework keeps when it
        // recreates the fragment.
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }


    /* Clears the error resolution state. */
    public void onDialogDismissed() {
        // Allows onConnectionFailed to start a new resolution.
        mResolvingError = false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            // Reconnects only when the user completed the resolution and the client is neither
            // connecting nor connected.
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /**
     * Static with a public no-argument constructor, as the framework needs to recreate the
     * fragment.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // Builds the Google Play services dialog for the code; its result comes back with
            // REQUEST_RESOLVE_ERROR.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }

  /*Method to Open Update Screen*/
    private void showUpdateDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("Update your Campus?");
        // Not cancelable, so the user must choose Yes or No, and both buttons leave this screen.
        builder.cancelable(false);
        builder.positiveText("Yes");
        builder.negativeText("No");
        builder.autoDismiss(true);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                Analytics.EventTracking("com.galrabex.ui.home.WelcomeActivity", getSessionCampus().getUser_id(), "Update campus request", WelcomeActivity.this);
                Intent mainIntent = new Intent(WelcomeActivity.this, HomeActivity.class);
                mainIntent.putExtra("update", "yes");
                // NEW_TASK with CLEAR_TASK empties the back stack, so HomeActivity starts fresh
                // with extra "update" = "yes".
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                // Keeps the current campus and goes to the dashboard, where the cancelled timer
                // would otherwise have gone when the demo was already shown.
                Intent mainIntent = new Intent(WelcomeActivity.this, DashBoardActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
        builder.show();

    }

    @Override
    protected void onDestroy() {
        // Releases the player created in onCreate, whether or not it played.
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Set before finishing so a delayed navigation that is still pending does nothing.
        mIsExited = true;
        super.onBackPressed();
    }



}
