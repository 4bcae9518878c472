/*
 * Collects a campus name and a contact and posts them through BakarService together with the
 * location from the launching intent. sendRequest checks both fields and the network, then
 * disables the button and shows the busy state. Any reply closes the screen with a confirmation,
 * while an error re-enables the button for another try.
 */
package com.galrabex.ui;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.R;
import com.galrabex.api.service.BakarService;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;

/**
 * Asks for a new campus at the user's location: the campus name and a way to reach the user go
 * to the backend, which records the request.
 */
public class NearbyCampuses extends BaseActivity implements ResponseListener<NetworkResponse> {

    private EditText mName;
    private EditText mContact;
    private Button mSend;
    /**
     * Taken from the "location" extra and sent unchanged with the request; it is null if the
     * intent carries no such extra.
     */
    private Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.ScreenTracking(getClass().getName(), "0", this);
        setContentView(R.layout.activity_nearby_campuses);
        setActivityTitle(R.string.campus_request_title);

        mLocation = getIntent().getParcelableExtra("location");
        mName = (EditText) findViewById(R.id.campus_name);
        mContact = (EditText) findViewById(R.id.campus_contact);
        mSend = (Button) findViewById(R.id.campus_request_send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private void sendRequest() {
        // Both fields are trimmed, so input of only spaces counts as empty.
        String name = mName.getText().toString().trim();
        String contact = mContact.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(contact)) {
            ViewUtils.showErrorInToast(getString(R.string.campus_request_empty), this);
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            ViewUtils.showDebugNote(this, R.string.no_network_found_warning);
        } else {
            // Send stays disabled while a request is pending, and only onErrorResponse enables it
            // again.
            mSend.setEnabled(false);
            showBusy();
            new BakarService().requestBakarNetwork(name, contact, mLocation, this);
        }
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // The reply body is not read: any successful reply counts as the request being recorded.
        stopBusy();
        Toast.makeText(this, R.string.campus_request_sent, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        stopBusy();
        mSend.setEnabled(true);
        // A NetworkError, such as a lost connection, gets the no-network note; any other error,
        // such as a server error status, gets a retry toast.
        if (volleyError instanceof NetworkError) {
            ViewUtils.showDebugNote(this, R.string.no_network_found_warning);
        } else {
            ViewUtils.showErrorInToast("Network Error, Please Try Again", this);
        }
    }
}
