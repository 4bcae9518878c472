/*
 * Fills the controls from the stored dating profile, then sends either a profile update or a
 * logout. On success, an update stores the returned profile and a logout clears it; either way the
 * activity finishes with RESULT_OK. On any failure, the loading state is undone and an error toast
 * is shown, so the user can retry. Every reply with a non-empty delta replaces the stored access
 * value before its status is checked.
 */
package com.galrabex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;

/**
 * Dating settings: whom to be shown, whether one's picture and college are visible, and log out.
 * The result's "type" extra tells the dashboard what changed: "pref" or "logout".
 */
public class SettingsActivity extends DatingBaseActivity {
    private RadioButton prefMale, prefFemale;
    private CheckBox showPicture, showCollege;
    private View mContentLayout;
    private ProgressBar mProgressBar;
    private DatingUserProfile datingUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_settings);
        setActivityTitle(R.string.dating_settings);
        prefMale = (RadioButton) findViewById(R.id.settings_pref_male);
        prefFemale = (RadioButton) findViewById(R.id.settings_pref_female);
        showPicture = (CheckBox) findViewById(R.id.settings_show_picture);
        showCollege = (CheckBox) findViewById(R.id.settings_show_college);
        mContentLayout = findViewById(R.id.settings_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        datingUserProfile = getDatingUserDetails();
        prefMale.setChecked("male".equals(datingUserProfile.getPreference()));
        // Any preference other than exactly "male", including null, shows the female option as
        // checked.
        prefFemale.setChecked(!"male".equals(datingUserProfile.getPreference()));
        // The server flags are strings, where "1" means visible; any other value leaves the box
        // unchecked.
        showPicture.setChecked("1".equals(datingUserProfile.getDp_visible()));
        showCollege.setChecked("1".equals(datingUserProfile.getOwn_campus_visible()));

        findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(SettingsActivity.this)) {
                    ViewUtils.showDebugNote(SettingsActivity.this, R.string.no_network_found_warning);
                    return;
                }
                // Hiding the content while the request runs keeps the buttons from being pressed
                // again until a reply or error arrives.
                showLoading(true);
                // The current description is sent back unchanged, so only the preference and the
                // two visibility choices change here.
                new BakarService().postUpdateDatingProfile(datingUserProfile.getUser_id(), null,
                        showPicture.isChecked() ? "1" : "0", showCollege.isChecked() ? "1" : "0",
                        prefMale.isChecked() ? "male" : "female", datingUserProfile.getDescription(),
                        getAccess(), updateListener);
            }
        });
        findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(SettingsActivity.this)) {
                    ViewUtils.showDebugNote(SettingsActivity.this, R.string.no_network_found_warning);
                    return;
                }
                showLoading(true);
                new BakarService().postLogoutDatingUser(datingUserProfile.getUser_id(), getAccess(), logoutListener);
            }
        });
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * The "type" extra is the only data in the result; leaving by the up button sets no result, so
     * the caller gets the default RESULT_CANCELED.
     */
    private void finishWith(String type) {
        Intent data = new Intent();
        data.putExtra("type", type);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Restores the content so the user can try again after a network error or a failed reply.
     */
    private void failed() {
        showLoading(false);
        ViewUtils.showErrorInToast("Something went wrong, Please Try Again later", this);
    }

    private final ResponseListener<DatingUserProfileResponse> updateListener = new ResponseListener<DatingUserProfileResponse>() {
        @Override
        public void onResponse(DatingUserProfileResponse response) {
            // The delta is stored before the status check, so even a failed reply updates the
            // access value used by the next request.
            if (response != null && !TextUtils.isEmpty(response.getDelta())) {
                setAccess(response.getDelta());
            }
            // Success needs a non-fail status and at least one profile. The first profile is taken
            // as the user's updated profile.
            if (response == null || Status.fail.equals(response.getStatus()) || response.getInfo() == null || response.getInfo().isEmpty()) {
                failed();
            } else {
                saveDatingUserDetails(response.getInfo().get(0));
                finishWith("pref");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            failed();
        }
    };

    private final ResponseListener<VoteResponse> logoutListener = new ResponseListener<VoteResponse>() {
        @Override
        public void onResponse(VoteResponse response) {
            // As with the update, a non-empty delta is stored whether or not the logout succeeded.
            if (response != null && !TextUtils.isEmpty(response.getDelta())) {
                setAccess(response.getDelta());
            }
            if (response == null || Status.fail.equals(response.getStatus())) {
                failed();
            } else {
                // The stored profile is cleared before the dashboard is told to handle the logout.
                clearDatingUserProfile();
                finishWith("logout");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            failed();
        }
    };

    /**
     * Content and spinner are always in opposite states, so exactly one of them is visible.
     */
    private void showLoading(boolean isLoading) {
        mContentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
