/*
 * Collects and submits the dating profile. Login starts a Facebook login with the public_profile
 * permission; the result reaches the registered callback through callbackManager in
 * onActivityResult, and success triggers a Graph "me" request that fills the fb_* fields. Done
 * combines those fields with the about text and the college checkbox, posts them through
 * BakarService and hides the form behind a spinner; onResponse or onErrorResponse then restores
 * the form or saves the profile and moves on. The fb_* fields are shared between the asynchronous
 * Graph callback and Done, which refuses to post until fb_gender is set.
 */
package com.galrabex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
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

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDetailsActivity extends DatingBaseActivity  implements ResponseListener<DatingUserProfileResponse> {
    private Button login_button, done_button;
    /**
     * Profile values are kept as strings, flags included as "1" or "0", in the form
     * postDatingProfile receives them.
     */
    private String fb_id, fb_gender, fb_name, fb_age, fb_picture_url, about_you, show_picture,show_college,preference,intent_gender;
    private CounterEditText about;
    private TextView female_disclaimer;
    private CheckBox showMyCollege;

    private Campus campus;
    private CallbackManager callbackManager;

    private RelativeLayout mContentLayout;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_login_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActivityTitle(R.string.login_activity);

        login_button = (Button) findViewById(R.id.login);
        female_disclaimer = (TextView)findViewById(R.id.disclaimer_female);
        about = (CounterEditText) findViewById(R.id.counter_about_you);
        showMyCollege = (CheckBox) findViewById(R.id.show_mycollege);
        done_button = (Button) findViewById(R.id.done_button);
        mContentLayout = (RelativeLayout)findViewById(R.id.container1);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Gender picked in LoginFragment, "male" or "female"; it also serves as the fallback when
        // Facebook's gender is neither.
        intent_gender = getIntentData("gender");
        campus = getSessionCampus();
        callbackManager = CallbackManager.Factory.create();

        // The counter shows 150 minus the typed length and turns red past it, but typing is not
        // blocked and Done checks only for empty text.
        int maxLength = 150;
        about.setMaxCharacterCount(maxLength);
        about.setHint(getHint());

        // For any value other than "male", the layout's own disclaimer and button text stay.
        if(intent_gender.equals("male")){
            female_disclaimer.setVisibility(View.INVISIBLE);
            login_button.setText("Sign in with Facebook");
        }

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkConnected(LoginDetailsActivity.this)) {
                    ViewUtils.showDebugNote(LoginDetailsActivity.this, R.string.no_network_found_warning);
                } else {
                    // The login result comes back through onActivityResult and callbackManager and
                    // reaches the callback registered below.
                    LoginManager.getInstance().logInWithReadPermissions(LoginDetailsActivity.this, Arrays.asList("public_profile"));

                }
            }
        });
        done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkConnected(LoginDetailsActivity.this)) {
                    ViewUtils.showDebugNote(LoginDetailsActivity.this, R.string.no_network_found_warning);
                } else {

                    // fb_gender is set only by a parsed Graph reply, so this blocks posting until
                    // the Facebook step has finished.
                    if (TextUtils.isEmpty(fb_gender) || fb_gender == null) {
                        ViewUtils.showErrorInToast("Please Login with Facebook First", LoginDetailsActivity.this);
                    } else {
                        about_you = about.getText().toString();
                        if (TextUtils.isEmpty(about_you)) {
                            ViewUtils.showErrorInToast("About You Missing", LoginDetailsActivity.this);
                        } else {
                            if (showMyCollege.isChecked()){
                                show_college = "1";
                            }
                            else{ show_college = "0";}

                            // Male profiles ask for female matches and share their picture; every
                            // other gender asks for male matches with the picture flag off.
                            if(fb_gender.equals("male")){
                                preference = "female";
                                show_picture = "1";
                            }
                            else{preference = "male";
                                show_picture = "0";}

                            BakarService bakarservice = new BakarService();
                            // This activity is the response listener, so the reply lands in
                            // onResponse or onErrorResponse; the stored access token travels with
                            // the request.
                            bakarservice.postDatingProfile(campus.getUser_id(), fb_id, fb_name, fb_gender, fb_age, fb_picture_url, show_picture,show_college,preference,about_you,getAccess(), LoginDetailsActivity.this);
                            // The content stays hidden behind the spinner until a reply or an
                            // error arrives.
                            showLoading(true);
                        }
                    }
                }
            }
        });


        // Cancel and error do nothing, so the login button stays enabled and the user can simply
        // try again.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        makeGraphApiCall();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result would never reach the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private String getHint() {
        return "Say something interesting about yourself...";
    }
    /**
     * Returns null when the extra is absent.
     */
    private String getIntentData(String key){
        return getIntent().getStringExtra(key);
    }
    private void makeGraphApiCall() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            try {
                                // Each getString or getJSONObject throws JSONException for a
                                // missing key, so a reply without picture or age_range ends in the
                                // catch's retry toast.
                                fb_id = object.getString("id");
                                fb_gender = object.getString("gender");
                                JSONObject json_picture = object.getJSONObject("picture").getJSONObject("data");
                                JSONObject json_age = object.getJSONObject("age_range");
                                // Only the lower bound of the age range is kept as the age; e.g. a
                                // range with min 21 gives "21".
                                fb_age = json_age.getString("min");

                                // Fall back to the gender chosen in the app if Facebook returns another value
                                if(!fb_gender.equals("male") && !fb_gender.equals("female") ){
                                    fb_gender = intent_gender;
                                }

                                // Male profiles keep the Facebook name and a 500 by 500 picture
                                // URL, or an empty URL for the default silhouette; female profiles
                                // send neither name nor picture.
                                if (fb_gender.equals("male")) {
                                    if (json_picture.getString("is_silhouette").equals("true")) {
                                        fb_picture_url = "";
                                    } else {
                                        fb_picture_url = "http://graph.facebook.com/" + fb_id + "/picture?width=500&height=500";
                                    }
                                    fb_name = object.getString("name");
                                } else if (fb_gender.equals("female")) {
                                    fb_picture_url = "";
                                    fb_name = "";
                                }


                                // On success the toast echoes the gender that will be posted, and
                                // disabling login keeps that account for the rest of the form.
                                if (TextUtils.isEmpty(fb_id) && TextUtils.isEmpty(fb_gender)) {
                                    ViewUtils.showErrorInToast("Please Try Again", LoginDetailsActivity.this);
                                } else {

                                    String gen;
                                    if (fb_gender.equals("male")) {
                                        gen = "Male";
                                    } else {
                                        gen = "Female";
                                    }
                                    String error = "Gender Confirmed : " + gen;
                                    ViewUtils.showErrorInToast(error, LoginDetailsActivity.this);
                                    login_button.setEnabled(false);
                                }
                            } catch (JSONException e) {
                                ViewUtils.showErrorInToast("Please Try Again", LoginDetailsActivity.this);
                            }
                        } else {
                            ViewUtils.showErrorInToast("Please Try Again", LoginDetailsActivity.this);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Requests only the fields that onCompleted parses.
        parameters.putString("fields", "id,name,gender,age_range,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }



    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ViewUtils.showErrorInToast("Error Submitting Data", LoginDetailsActivity.this);
        // Brings the form back so the user can correct it and press Done again.
        showLoading(false);
    }

    @Override
    public void onResponse(DatingUserProfileResponse datingUserProfileResponse) {

        // A new token in delta is stored before the status is checked, so it is kept even when the
        // submission fails.
        if(datingUserProfileResponse!=null && datingUserProfileResponse.getDelta()!=null && !TextUtils.isEmpty(datingUserProfileResponse.getDelta())){
            setAccess(datingUserProfileResponse.getDelta());
        }

        // Any status other than Status.fail counts as success.
        if (datingUserProfileResponse == null || Status.fail.equals(datingUserProfileResponse.getStatus())) {
            ViewUtils.showErrorInToast("Error Submitting Data", LoginDetailsActivity.this);
            showLoading(false);

        } else {

            // The first profile in info is saved locally. Female users go to
            // ProfilePreviewActivity and everyone else to DatingDashboard, and finishing removes
            // this form from the back stack.
            DatingUserProfile datingUserProfile = datingUserProfileResponse.getInfo().get(0);
            saveDatingUserDetails(datingUserProfile);
            if(datingUserProfile.getGender().equals("female")){

                Intent i = new Intent(this, ProfilePreviewActivity.class);
                startActivity(i);
                finish();
            }
            else{

                Intent i = new Intent(this, DatingDashboard.class);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * The content and the spinner are always shown in opposite states.
     */
    public void showLoading(boolean isLoading){

        mContentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

    }


}
