/*
 * Base for the dating screens. onCreate optionally shows the up arrow and initialises the Facebook
 * SDK, a home tap either goes back or finishes, and thin wrappers read and write the stored dating
 * profile, campus and access token through LocalStoreUtil. Subclasses opt into up navigation by
 * overriding isDisplayHomeAsUpEnabled.
 */
package com.galrabex.dating;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.utils.LocalStoreUtil;
import com.facebook.FacebookSdk;

public class DatingBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isDisplayHomeAsUpEnabled()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // This runs inside super.onCreate, so subclasses that call super first can then use
        // Facebook SDK classes such as CallbackManager.
        FacebookSdk.sdkInitialize(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onActionBarHomeIconClicked();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public void setActivityTitle(int title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Hook for subclasses; with the default false, onCreate skips the up arrow and a home tap
     * finishes the activity instead of calling onBackPressed.
     */
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    private void onActionBarHomeIconClicked() {
        if (isDisplayHomeAsUpEnabled()) {
            onBackPressed();
        } else {
            finish();
        }
    }

    public void clearDatingUserProfile() {
        LocalStoreUtil.ClearDatingUserProfile(this);
    }

    public DatingUserProfile getDatingUserDetails() {
        return LocalStoreUtil.getUserDatingProfile(this);
    }

    public void saveDatingUserDetails( DatingUserProfile datingUserProfile) {
        LocalStoreUtil.saveUserDatingProfile(datingUserProfile,this);
    }
    public Campus getSessionCampus() {
        return LocalStoreUtil.getCampus(this);
    }
    /**
     * The token stored here is sent with profile posts and is replaced when a profile response
     * carries a new one.
     */
    public void setAccess(String access){LocalStoreUtil.setAccessToken(access,this);}
    public String getAccess(){return LocalStoreUtil.getAccessToken(this);}

}
