/*
 * Decides at launch whether the stored campus session can be reused or whether the device must
 * locate itself and ask the server for a campus. onCreate sends a valid stored campus through
 * campusValid, which checks the days since the last validation and the ban state before opening
 * the welcome screen; otherwise it shows the intro layout. Pressing start, or the "update" extra,
 * asks the fused location provider for a fix once the GoogleApiClient is connected. The first fix
 * is sent to the server, and onResponse either stores the returned campus or routes to campus
 * selection or the no-campus screen.
 */
package com.galrabex.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.ui.userban.UserBanActivity;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.ViewUtils;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResponseListener<CampusResponse> {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to true only after a successful campus response; from then on makeCampusApiRequest sends
     * nothing, so further location fixes cannot trigger another request.
     */
    private boolean mIsExecutedOnce;

    /**
     * Static, so it is shared by every instance of this activity; it stays true while a Play
     * services resolution or error dialog is open, which stops onConnectionFailed from starting a
     * second one.
     */
    private static boolean mResolvingError = false;
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Matched in onActivityResult; the location settings dialog uses request code 3 instead, which
     * that method does not handle.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * The fix that was sent with the campus request, passed on to the campus selection and
     * no-campus screens.
     */
    private Location mLocation;

    /**
     * Records a start press that arrived before onConnected; onConnected replays it.
     */
    private boolean mLocationRequestPending;
    private boolean mIsGoogleClientConnected;
    private TelephonyManager telephonyManager;
    private String IEMEI;
    private String last_validation_time;
    /**
     * Number of whole days a stored validation stays usable when the user is not p-validated.
     */
    private int detach_time;
    private String currentDateandTime;
    private Date current;
    private Date last;
    private Campus campus;
    /**
     * Value of the "update" extra, set to "" when absent so the later equals("yes") checks never
     * run on null.
     */
    private String intentExtra;
    private Button startButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.ScreenTracking(this.getClass().getName(), getSessionCampus().getUser_id(), this);

        // Cached so that onNoCampusFound can name the stored campus and campusValid can reuse it.
        campus = getSessionCampus();
        try {
            intentExtra = getIntent().getStringExtra("update");
            if(intentExtra==null){
                intentExtra="";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With "update" set to "yes", the intro path runs even when the stored campus is valid,
        // forcing a new lookup; onNoCampusFound then falls back to campusValid.
        if (intentExtra.equals("yes")) {
            initialise();
        } else {
            if(campus.isValid()){
                campusValid();
            } else {
                initialise();
            }
        }

        // Runs on every path, including the campusValid path that has already started another
        // activity.
        buildGoogleApiClient();
    }

    private void initialise() {
        setContentView(R.layout.activity_intro);

        // telephonyManager is set only here, and location requests start only from the button
        // created here, so makeCampusApiRequest can rely on it.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        TextView termsAndCondition = (TextView) findViewById(R.id.terms_and_condition);
        termsAndCondition.setText(Html.fromHtml(getString(R.string.terms_and_conditions)));
        // Without LinkMovementMethod, the links in the HTML text would render but could not be
        // tapped.
        termsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());

        startButton = (Button) findViewById(R.id.button_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.EventTracking(HomeActivity.this.getClass().getName(), getSessionCampus().getUser_id(), "Login", HomeActivity.this);
                startLocationRequest();
            }
        });
        // In update mode the button is hidden and clicked in code. Because initialise runs before
        // buildGoogleApiClient in onCreate, the client is not connected yet, so the click only
        // sets mLocationRequestPending and onConnected starts the real request.
        if (intentExtra.equals("yes")) {
            startButton.setVisibility(View.INVISIBLE);
            startButton.performClick();
        }

    }

    private void campusValid() {
        last_validation_time = LocalStoreUtil.getLastLastValidationTime(HomeActivity.this);
        int isPValidated = LocalStoreUtil.getisPValidated(HomeActivity.this);
        try {
            // The limit is stored as a string; a value that fails to parse falls back to 10 days.
            detach_time = Integer.parseInt(LocalStoreUtil.getDetachTime(HomeActivity.this));
        } catch (NumberFormatException e) {
            detach_time = 10;
            e.printStackTrace();
        }

        // Formatting the current time and parsing it back drops the milliseconds, so both dates
        // have the same one-second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentDateandTime = sdf.format(new Date());
        try {
            current = sdf.parse(currentDateandTime);
            last = sdf.parse(last_validation_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long difference_in_milliseconds = current.getTime() - last.getTime();
        // Integer division truncates to whole days: a validation 36 hours ago gives 129600000 /
        // 86400000 = 1 day.
        long days = difference_in_milliseconds / (24 * 60 * 60 * 1000);

        // && binds tighter than ||, so a p-validated user (value 1) always passes, while anyone
        // else passes only within detach_time days. Example: detach_time 10, days 12, isPValidated
        // 0 leads to the logout branch.
        if (days < detach_time && isPValidated != 1 || isPValidated == 1) {

            // A ban still in force wins over a valid session; this activity finishes so that back
            // does not return to it.
            if (isbanned()) {
                Intent intent = new Intent(HomeActivity.this, UserBanActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = IntentHelper.getIntentForWelcomeActivity(HomeActivity.this);
                // Unlike the ban branch, this branch does not finish HomeActivity.
                intent.putExtra("flag", "yes");
                startActivity(intent);
            }
        } else {
            Toast.makeText(HomeActivity.this, "Logging Out, Re-Validate Campus", Toast.LENGTH_SHORT).show();
            // Clears the stored campus, then starts a fresh HomeActivity without the update extra
            // so that its onCreate takes the intro path.
            LocalStoreUtil.ClearCampusDetails(HomeActivity.this);
            Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResponse(CampusResponse campusResponse) {
        stopBusy();
        // Treated as failure when the response is null, has an empty info list, or reports fail
        // status; the toast is shown only when there is a response whose message can be read.
        if (campusResponse == null || CollectionUtils.isEmpty(campusResponse.getInfo()) || com.galrabex.api.dto.Status.fail.equals(campusResponse.getStatus())) {
            if (campusResponse != null)
                Toast.makeText(HomeActivity.this, campusResponse.getMessage(), Toast.LENGTH_LONG).show();
            // After five seconds the task is moved back, the activity finished and the process
            // killed; onTick is left empty because only the final callback matters.
            new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    moveTaskToBack(true);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }.start();

        } else {
            // Only the first campus in the info list is used.
            Campus campus = campusResponse.getInfo().get(0);
            if (campus.getStatus() == com.galrabex.api.dto.Status.fail) {
                // A fail status with no message sends the user to pick from the campus_select list
                // along with the fix; a fail status with a message is shown and treated as no
                // campus found.
                if (TextUtils.isEmpty(campus.getMessage())) {
                    final Intent intent = new Intent(HomeActivity.this, CampusSelectActivity.class);
                    intent.putExtra("CAMPUS_SELECT_TAG", (ArrayList) campus.getCampus_select());
                    intent.putExtra("location", mLocation);
                    startActivity(intent);

                } else {
                    Toast.makeText(HomeActivity.this, campus.getMessage(), Toast.LENGTH_LONG).show();
                    onNoCampusFound();
                }
            } else {
                // These stored values (detach time, last validation time, p-validated flag) are
                // what campusValid reads on the next launch.
                setSessionCampus(campus);
                setNickname(campusResponse.getDbNickName());
                LocalStoreUtil.savemypoints(campusResponse.getMypoints(), HomeActivity.this);
                LocalStoreUtil.saveDetachTime(campus.getDetach_time(), HomeActivity.this);
                LocalStoreUtil.saveLastValidationTime(campus.getLast_validation_time(), HomeActivity.this);
                LocalStoreUtil.saveisPValidated(campus.getIsPValidated(), HomeActivity.this);

                if (campusResponse.getDelta() != null && !TextUtils.isEmpty(campusResponse.getDelta())) {
                    setAccess(campusResponse.getDelta());
                }
                // Blocks any further campus request from later location updates.
                mIsExecutedOnce = true;

                Analytics.EventTracking(HomeActivity.this.getClass().getName(), getSessionCampus().getUser_id(), "Set Campus", HomeActivity.this, getSessionCampus().getName());

                startActivity(IntentHelper.getIntentForWelcomeActivity(this));
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        stopBusy();
        // A network error only shows a note and leaves the intro screen in place for another try;
        // any other error counts as no campus found.
        if (volleyError instanceof NetworkError) {
            ViewUtils.showDebugNote(this, R.string.no_network_found_warning);
        } else {
            onNoCampusFound();
        }
    }

    //Location Listener
    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored and updates keep running; the first non-null fix sends the request
        // and removes the listener, so one press leads to one request.
        if (null != location) {
            makeCampusApiRequest(location);

            // controlling the Google API client from making repeating requests
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private void onNoCampusFound() {
        // In update mode the user already has a campus, so it is reused through campusValid
        // instead of opening the no-campus screen.
        if (intentExtra.equals("yes")) {
            Toast toast = Toast.makeText(HomeActivity.this, "No New Campus Found! \n" + "Logging back to " + campus.getName(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            toast.show();
            campusValid();
        } else {
            Intent intent = IntentHelper.getIntentForNoCampusFoundActivity(mLocation, HomeActivity.this);
            startActivity(intent);
        }
    }

    //Google Play Services
    private synchronized void buildGoogleApiClient() {
        // The activity itself receives the connection callbacks; connect() is asynchronous and
        // ends in onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Only RESOLUTION_REQUIRED is handled: it opens the system dialog to enable location. Success
     * and other codes do nothing here because location updates were already requested.
     */
    private ResultCallback<LocationSettingsResult> mLocationSettingsCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            final Status status = locationSettingsResult.getStatus();
            switch (status.getStatusCode()) {

                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied. But could be fixed by showing the user
                    // a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(
                                HomeActivity.this,
                                3);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Safe to call at any time: before the client connects it only records the request, and
     * onConnected calls it again.
     */
    private void startLocationRequest() {
        if (!mIsGoogleClientConnected) {
            mLocationRequestPending = true;
        } else {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // High accuracy with a 30-second interval, but fixes are accepted as often as every 5
            // seconds.
            locationRequest.setInterval(30000);
            locationRequest.setFastestInterval(5000);

            // Updates are requested before the settings check, so a fix arrives once the user
            // enables location through the dialog.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

            result.setResultCallback(mLocationSettingsCallback);

            // Cleared only after the request is issued, so a deferred press is replayed exactly
            // once.
            mLocationRequestPending = false;
        }
    }

    private void makeCampusApiRequest(Location location) {
        if (!mIsExecutedOnce) {
            showBusy();
            // Kept so that later screens receive the same fix that was sent to the server.
            mLocation = location;
            IEMEI = telephonyManager.getDeviceId();
            String deviceid = getDeviceId_2();
            BakarService bakarService = new BakarService();
            bakarService.fetchCampus(location, IEMEI, deviceid, getNickName(), this);
        }
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, sent as a second device identifier next to IEMEI.
     */
    private String getDeviceId_2() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" when the stored nickname is null or reading it throws, so the request always has
     * a non-null nickname.
     */
    private String getNickName() {
        String returnNickName = "";
        try {
            String tempNickName = super.getNickname();
            returnNickName = (null != tempNickName) ? tempNickName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnNickName;
    }

    @Override
    public void onConnected(Bundle bundle) {
        mIsGoogleClientConnected = true;
        // Replays a start press that happened before the connection existed.
        if (mLocationRequestPending) {
            startLocationRequest();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Called by ErrorDialogFragment on dismiss so that a later connection failure can show a
     * dialog again.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // DIALOG_ERROR is the argument key that ErrorDialogFragment reads back in onCreateDialog.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        try {
            // show() can throw if the activity state has already been saved; the exception is only
            // logged.
            dialogFragment.show(getSupportFragmentManager(), "errordialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * An empty public constructor lets the framework recreate the fragment; the error code
         * travels in its arguments instead.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);

            // Uses request code 1001, the same value as REQUEST_RESOLVE_ERROR.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast fails if the host is not a HomeActivity, so the static flag is also cleared
            // directly, which resets it in either case.
            try {
                ((HomeActivity) getActivity()).onDialogDismissed();
                mResolvingError = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // While a resolution or dialog is in progress, further failures are ignored.
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    // The flag is set before launching so that a second failure during the
                    // resolution is ignored; onActivityResult clears it.
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.getErrorDialog()
                showErrorDialog(connectionResult.getErrorCode());
                // Set after showing the dialog; the fragment clears it again when dismissed.
                mResolvingError = true;
            }
        }
    }

    /**
     * Returns true only when the stored ban flag is 1 and the ban has not yet ended.
     */
    public boolean isbanned() {
        boolean isbanned = false;
        if (LocalStoreUtil.getisbanned(this) == 1) {
            long ban_end_time = 0;
            // Hours times 3,600,000 gives the ban length in milliseconds, computed as a long.
            long ban_duration = LocalStoreUtil.getBanDuration(this) * 60 * 60 * 1000L;// convert duration from hr to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());
            Date current = null;
            Date ban_start = null;
            try {
                current = sdf.parse(currentDateandTime);//get the currrent date & time
                ban_start = sdf.parse(LocalStoreUtil.getBanStartTime(this));//get ban start date & time stored in pref

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Example: a ban starting at 10:00:00 with a 24-hour duration adds 86400000 ms and
            // ends at 10:00:00 the next day; until then the difference is positive.
            ban_end_time = ban_start.getTime() + ban_duration;
            long difference = ban_end_time - current.getTime();
            if (difference > 0)
                isbanned = true;
        }
        return isbanned;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Play services resolution is handled here; other request codes are left alone.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }
}
