/*
 * Shows the dating intro screen and, when its next button is pressed, asks the server for the
 * signed-in user's dating profile, with this fragment as the listener for the reply. onResponse
 * first stores any refreshed access token. It then either saves the found profile and opens
 * DatingDashboard, or swaps LoginFragment into the host container so a profile can be made, or
 * shows a retry toast. The campus read when the view is built supplies the user id for the
 * request, and the access token is read from local storage at click time.
 */
package com.galrabex.dating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.DatingUserProfileResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.ResponseListener;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;

public class LoginIntroFragment extends Fragment implements ResponseListener<DatingUserProfileResponse> {
    private Button next;
    private Campus campus;

    public LoginIntroFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fresh instance with no arguments; the fragment needs nothing passed in.
     */
    public static LoginIntroFragment getInstance() {
        return new LoginIntroFragment();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dating_intro, container, false);
        next = (Button) view.findViewById(R.id.next_button);
        // Read once, when the view is built; the click below takes the user id from this value, so
        // a session campus is expected to be stored before the button is pressed.
        campus = getSessionCampus();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection only a note is shown and no request is sent, so pressing
                // again after reconnecting is the way to retry.
                if (!NetworkUtils.isNetworkConnected(getActivity()))
                    ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                else {
                    // Read on every click rather than cached, so a token refreshed by an earlier
                    // reply's delta is the one sent.
                    String access = LocalStoreUtil.getAccessToken(getActivity());
                    BakarService bakarService = new BakarService();
                    // The reply comes back on onResponse or onErrorResponse of this same fragment.
                    bakarService.getDatingProfile(campus.getUser_id(), access, LoginIntroFragment.this);
                }
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public Campus getSessionCampus() {
        return LocalStoreUtil.getCampus(getActivity());
    }

    @Override
    public void onResponse(DatingUserProfileResponse datingUserProfileResponse) {
        // A reply that arrives after the user has left finds no activity to act on.
        if (getActivity() == null) {
            return;
        }
        // The delta token is saved before the status is checked, so even a reply marked fail
        // refreshes the stored token when it carries one.
        if (datingUserProfileResponse != null) {
            if (datingUserProfileResponse.getDelta() != null && !TextUtils.isEmpty(datingUserProfileResponse.getDelta())) {
                LocalStoreUtil.setAccessToken(datingUserProfileResponse.getDelta(), getActivity());
            }
        }
        // Only an explicit fail status is rejected; a reply whose status is null counts as success
        // and goes on.
        if (datingUserProfileResponse != null && !Status.fail.equals(datingUserProfileResponse.getStatus())) {

            // The message is compared exactly, so any text other than "found" leads to the login
            // form, and a non-fail reply is expected to carry a message.
            if (datingUserProfileResponse.getMessage().equals("found")) {
                // Only the first entry of info is kept as the user's profile.
                DatingUserProfile mDatingUserProfile = datingUserProfileResponse.getInfo().get(0);
                saveDatingUserDetails(mDatingUserProfile);
                Intent i = new Intent(getActivity(), DatingDashboard.class);
                startActivity(i);
                // Finishing the host removes the intro from the back stack, so Back from the
                // dashboard does not return here.
                getActivity().finish();
            } else {
                LoginFragment loginFragment = new LoginFragment();
                FragmentTransaction ft = getHostFragmentManager().beginTransaction();
                // Replaces whatever is in R.id.container; the tag lets the login fragment be
                // looked up later by that name.
                ft.replace(R.id.container, loginFragment, "LoginFragmentTag");
                // Added to the back stack so Back returns to this intro screen.
                ft.addToBackStack(null);
                // The reply can arrive after the host has saved its state, when a plain commit
                // throws IllegalStateException; this commit goes ahead and accepts that the change
                // may be lost on restore.
                ft.commitAllowingStateLoss();
            }
        } else {
            ViewUtils.showErrorInToast("Please Try Again", getActivity());
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    public void saveDatingUserDetails(DatingUserProfile datingUserProfile) {
        LocalStoreUtil.saveUserDatingProfile(datingUserProfile, getActivity());
    }

    /**
     * Falls back to the activity's support manager when getFragmentManager gives null while the
     * fragment is added; if neither applies, null is returned.
     */
    public FragmentManager getHostFragmentManager() {
        FragmentManager fm = getFragmentManager();
        if (fm == null && isAdded()) {
            fm = getActivity().getSupportFragmentManager();
        }
        return fm;
    }

}
