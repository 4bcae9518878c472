/*
 * Lets the signed-in dating user rewrite the description and optionally attach their Facebook
 * profile picture, then posts the profile back. The picture path runs from the Facebook login
 * callback to fetchPicture, which sets pictureUrl. Done sends that URL, or null when none was
 * fetched, along with the stored profile's other settings and the access value from getAccess. The
 * reply refreshes the access value, saves the first returned profile and closes the screen. Any
 * failure brings the form back and shows a toast, and showLoading swaps the form and the spinner
 * while the request is pending.
 */
package com.galrabex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.view.CounterEditText;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Edits one's dating profile: the "about you" text and the Facebook profile picture, which is then
 * shown on the card.
 */
public class UpdateUserDetailsActivity extends DatingBaseActivity implements ResponseListener<DatingUserProfileResponse> {
    private CounterEditText about;
    private View mContentLayout;
    private ProgressBar mProgressBar;
    private CallbackManager callbackManager;
    /**
     * Read once in onCreate; its user id, campus visibility and preference are sent back unchanged
     * on Done.
     */
    private DatingUserProfile datingUserProfile;
    /**
     * Stays null until fetchPicture finds a real picture, and whether it is null decides the
     * picture-visibility flag sent on Done.
     */
    private String pictureUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_update_profile);
        setActivityTitle(R.string.dating_update_profile);
        about = (CounterEditText) findViewById(R.id.update_about_you);
        mContentLayout = findViewById(R.id.update_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        datingUserProfile = getDatingUserDetails();
        // Sets the counter's 150-character limit before the stored description is put in the box.
        about.setMaxCharacterCount(150);
        about.setText(datingUserProfile.getDescription());

        // This manager only delivers the login callbacks below if onActivityResult forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Logging in only provides a token; the picture itself is read by a separate Graph
                // request.
                fetchPicture();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                ViewUtils.showErrorInToast("Please Try Again", UpdateUserDetailsActivity.this);
            }
        });
        findViewById(R.id.update_fb_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(UpdateUserDetailsActivity.this)) {
                    ViewUtils.showDebugNote(UpdateUserDetailsActivity.this, R.string.no_network_found_warning);
                } else {
                    // Only public_profile is requested, which is what the id and picture fields
                    // read in fetchPicture come from.
                    LoginManager.getInstance().logInWithReadPermissions(UpdateUserDetailsActivity.this, Arrays.asList("public_profile"));
                }
            }
        });
        findViewById(R.id.update_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = about.getText().toString();
                // The network check comes first, so when offline an empty description gets the
                // no-network note rather than the missing-text toast.
                if (!NetworkUtils.isNetworkConnected(UpdateUserDetailsActivity.this)) {
                    ViewUtils.showDebugNote(UpdateUserDetailsActivity.this, R.string.no_network_found_warning);
                } else if (TextUtils.isEmpty(description)) {
                    ViewUtils.showErrorInToast("About You Missing", UpdateUserDetailsActivity.this);
                } else {
                    // Hides the form until onErrorResponse restores it; a successful reply closes
                    // the screen instead.
                    showLoading(true);
                    // A new picture is meant to be seen, so it turns picture visibility on.
                    new BakarService().postUpdateDatingProfile(datingUserProfile.getUser_id(), pictureUrl,
                            pictureUrl != null ? "1" : datingUserProfile.getDp_visible(),
                            datingUserProfile.getOwn_campus_visible(), datingUserProfile.getPreference(),
                            description, getAccess(), UpdateUserDetailsActivity.this);
                }
            }
        });
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in onCreate would not fire
        // after the login screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchPicture() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A null object means the request failed. An is_silhouette of "true" means
                    // Facebook has only its default image, which is not used. A missing picture or
                    // data key throws the JSONException handled below.
                    if (object == null || object.getJSONObject("picture").getJSONObject("data").getString("is_silhouette").equals("true")) {
                        ViewUtils.showErrorInToast("No Facebook picture found", UpdateUserDetailsActivity.this);
                    } else {
                        // The URL is built from the account id at a fixed 500 by 500 size; for
                        // example, id 42 gives graph.facebook.com/42/picture?width=500&height=500.
                        pictureUrl = "http://graph.facebook.com/" + object.getString("id") + "/picture?width=500&height=500";
                        ViewUtils.showErrorInToast("Picture added", UpdateUserDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    ViewUtils.showErrorInToast("Please Try Again", UpdateUserDetailsActivity.this);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onResponse(DatingUserProfileResponse response) {
        // A non-empty delta replaces the stored access value even when the update itself failed,
        // so the next request uses the new value.
        if (response != null && !TextUtils.isEmpty(response.getDelta())) {
            setAccess(response.getDelta());
        }
        // A null reply, status fail and an empty or missing profile list all count as failure.
        // Each goes through onErrorResponse with a null error, which only restores the form and
        // shows a toast.
        if (response == null || Status.fail.equals(response.getStatus()) || response.getInfo() == null || response.getInfo().isEmpty()) {
            onErrorResponse(null);
        } else {
            // Only the first profile in the reply is kept, and it becomes the stored profile other
            // dating screens read.
            saveDatingUserDetails(response.getInfo().get(0));
            ViewUtils.showErrorInToast("Profile Updated", this);
            finish();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showLoading(false);
        ViewUtils.showErrorInToast("Error Submitting Data", this);
    }

    /**
     * The form and the spinner are always shown in opposite states.
     */
    private void showLoading(boolean isLoading) {
        mContentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
