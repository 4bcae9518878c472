/*
 * Shows the signed-in user's dating matches as a chat list and starts chats, profile views and
 * un-matching from it. onCreateView builds the list over the shared mUsers list, sends the user's
 * display name and picture to PepperTalk, and asks the backend for matches unless a stored user
 * set already exists. Each backend response can replace the stored access token and then rebuilds
 * the adapter over mUsers. Un-matching runs in a fixed chain: confirm dialog, PepperTalk block,
 * backend un-match, and then either removal from the list or a PepperTalk unblock to undo the
 * block. user_to_be_deleted and itemPosition carry the target between these asynchronous steps.
 */
package com.galrabex.dating.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.DatingMatchResponse;
import com.galrabex.api.dto.DatingProfilesResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.dto.UnMatchResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingProfiles;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.ResponseListener;
import com.galrabex.dating.ProfileViewActivity;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;
import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.PepperTalkError;
import com.solnevex.peppertalk.User;
import com.solnevex.peppertalk.UserCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for the match list request and for the adapter's row clicks, option taps
 * and new-message events.
 */
public class UsersChatFragment extends Fragment implements ResponseListener<DatingMatchResponse>, ChatListAdapter.Callbacks {
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private ChatListAdapter mAdapter;
    /**
     * Every adapter here is built over this list, and matches are added to it in place;
     * loadDataFromPrefs swaps it for a new list.
     */
    private List<DatingProfiles> mUsers = new ArrayList<>();
    private String mUserName;
    private PepperTalk mPepperTalk;
    private List<DatingProfiles> users;
    private String mRegisteredUser;
    /**
     * This and itemPosition hold only the most recent un-match target, because each call to
     * onUnMatch overwrites them before the block and un-match callbacks read them.
     */
    private DatingProfiles user_to_be_deleted;
    private int itemPosition;
    private DatingUserProfile mDatingUserProfile;
    private String image_url,name;
    private Campus campus;
    private String PREF_USERS = "prefs_users";
    /**
     * Kept in a field so onPause can close the dialog if it is still open.
     */
    private MaterialDialog dialog;

    /**
     * The fields are set straight on the new instance; a null datingUserProfile makes onCreateView
     * load the stored profile.
     */
    public static UsersChatFragment getInstance(String registeredUserId, String name, final DatingUserProfile datingUserProfile) {
        UsersChatFragment fragment = new UsersChatFragment();
        fragment.mRegisteredUser = registeredUserId;
        fragment.mUserName = name;
        fragment.mDatingUserProfile = datingUserProfile;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_users, container, false);

        // Fetched before the adapter is built, because the adapter takes this instance.
        mPepperTalk = PepperTalk.getInstance(view.getContext());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        LinearLayoutManager manager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(manager);

        // mUsers is still empty here, so the list starts blank until a response fills it.
        mAdapter = new ChatListAdapter(mPepperTalk, mUsers, mRegisteredUser, getActivity());
        mAdapter.setCallbacks(this);
        mRecyclerView.setAdapter(mAdapter);

        campus = LocalStoreUtil.getCampus(getActivity());

        //user datingProfile mDatingUserProfile
        if (mDatingUserProfile == null) {
            mDatingUserProfile = LocalStoreUtil.getUserDatingProfile(getActivity());
        }

        // If the picture is empty or dp_visible is not "1", a fixed default image is picked by
        // gender. Only "male" picks the first one; any other gender picks the second. For example,
        // dp "a.jpg" with dp_visible "0" and gender "female" gives the second default. A null dp
        // leaves image_url null.
        if(mDatingUserProfile.getDp() != null){
            if(TextUtils.isEmpty(mDatingUserProfile.getDp()) || !mDatingUserProfile.getDp_visible().equals("1")){
                if(mDatingUserProfile.getGender().equals("male")){
                    image_url = "http://cdn.chatapp.example/ProfilePics/default_boy.png";
                }else {
                    image_url = "http://cdn.chatapp.example/ProfilePics/default_girl.png";

                }
            }else{
                image_url = mDatingUserProfile.getDp();
            }
        }
        // The display name is the first word of the name plus the campus name. For example, "Sam
        // Roe" on campus "North" gives "Sam, North", and a null or empty name gives "Anonymous,
        // North".
        if(mDatingUserProfile.getName() != null){
            if(TextUtils.isEmpty(mDatingUserProfile.getName())){
                name ="Anonymous, "+campus.getName();
            }else{
                // The split is on single spaces, so a name with a leading space gives an empty
                // first word and a result such as ", North".
                String[] first_name = mDatingUserProfile.getName().split(" ");
                name = first_name[0] +", "+ campus.getName();
            }
        }else{
            name ="Anonymous, "+campus.getName();
        }

        // Sends the display name and picture to the chat service. Success needs no action, and a
        // failure is only logged.
        mPepperTalk.updateUser(name, image_url, new UserCallback() {
            @Override
            public void onSuccess(com.solnevex.peppertalk.User user) {

            }

            @Override
            public void onFail(PepperTalkError pepperTalkError) {
                pepperTalkError.printStackTrace();
            }
        });

        //load users
        if(!isDataInSharedPrefs()) {
            // The progress bar hides the list until either callback calls showLoading(false).
            showLoading(true);
            String access = LocalStoreUtil.getAccessToken(getActivity());
            new BakarService().getMatches(mRegisteredUser, "", access, this);
        }

        return view;
    }

    //-- Get Users from Backend
    @Override public void onErrorResponse(VolleyError volleyError) {
        // A failed request only hides the spinner and leaves the list as it was.
        showLoading(false);
    }

    @Override public void onResponse(DatingMatchResponse datingMatchResponse) {
        showLoading(false);

        // A non-empty delta in any response replaces the stored access token, so later requests
        // read the newest token. Every listener here repeats this step.
        if (datingMatchResponse != null && datingMatchResponse.getDelta() != null
                && !TextUtils.isEmpty(datingMatchResponse.getDelta()))
            LocalStoreUtil.setAccessToken(datingMatchResponse.getDelta(), getActivity());

        // Any status other than fail counts as success, and that includes a null status, because
        // Status.fail.equals(null) is false.
        if (datingMatchResponse != null && !Status.fail.equals(datingMatchResponse.getStatus())) {
            // Clearing first makes the response replace the list, so an empty or null add list
            // leaves it empty.
            mUsers.clear();

            users = datingMatchResponse.getAdd();
            if(!CollectionUtils.isEmpty(users)) {
                mUsers.addAll(users);
            }

            // A new adapter is built and attached instead of only notifying the old one, and it is
            // wired back to this fragment for callbacks.
            mAdapter = new ChatListAdapter(mPepperTalk, mUsers, mRegisteredUser, getActivity());
            mAdapter.setCallbacks(this);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    //-- Util methods to save data in shared prefs
    public void saveDataToSharedPrefs(SharedPreferences prefs) {

        // Each profile is stored as its Gson JSON in a string set, so profiles with identical JSON
        // collapse into one entry and their order is lost.
        Gson gson = new Gson();
        SharedPreferences.Editor editor = prefs.edit();

        Set<String> set = new HashSet<String>();
        for (DatingProfiles user: mUsers) {
            set.add(gson.toJson(user));
        }

        editor.putStringSet(PREF_USERS, set).apply();
    }

    public void loadDataFromPrefs(SharedPreferences prefs) {
        // mUsers becomes a new list filled from the stored set in the set's iteration order, which
        // need not be the saved order.
        Gson gson = new Gson();
        DatingProfiles user;

        mUsers = new ArrayList<>();
        Set<String> set = prefs.getStringSet(PREF_USERS, Collections.<String>emptySet());
        if (!set.isEmpty()) {
            for (String s : set) {
                user = gson.fromJson(s, DatingProfiles.class);
                mUsers.add(user);
            }
        }
    }

    private boolean isDataInSharedPrefs() {
        // The save and load methods use whatever prefs the caller passes. Their data is seen here
        // only if the caller passes this same PREF_FILE_NAME file.
        SharedPreferences prefs = getActivity().getSharedPreferences(LocalStoreUtil.PREF_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty set, so it counts as no stored data.
        Set<String> set = prefs.getStringSet(PREF_USERS, Collections.<String>emptySet());
        return !set.isEmpty();
    }

    //-- Chat methods
    private ResponseListener<DatingProfilesResponse> matchInfoListener = new ResponseListener<DatingProfilesResponse>() {
        // Handles the profile fetched for a sender of a new message and adds it to the list once.
        @Override public void onResponse(DatingProfilesResponse datingProfilesResponse) {
            if (datingProfilesResponse != null && datingProfilesResponse.getDelta() != null
                    && !TextUtils.isEmpty(datingProfilesResponse.getDelta()))
                LocalStoreUtil.setAccessToken(datingProfilesResponse.getDelta(), getActivity());

            if (datingProfilesResponse != null && !Status.fail.equals(datingProfilesResponse.getStatus())) {
                DatingProfiles user = null;
                // Any exception while reading the first info entry, such as a null or empty info
                // list, is printed and leaves user null, so nothing is added.
                try{
                    user = datingProfilesResponse.getInfo().get(0);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(user != null) {
                    // only add the user if not already in the list
                    boolean isKnownUser = false;
                    // The new profile is compared by user id against each listed profile, so a
                    // sender who is already in the list is not added again.
                    for (DatingProfiles listedUser : mUsers) {
                        if (listedUser.getUser_id().equals(user.getUser_id())){
                            isKnownUser = true;
                            break;
                        }
                    }
                    if (!isKnownUser) {
                        mUsers.add(user);
                        mAdapter = new ChatListAdapter(mPepperTalk, mUsers, mRegisteredUser, getActivity());
                        mAdapter.setCallbacks(UsersChatFragment.this);
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.setAdapter(mAdapter);
                    }
                }
            }
        }

        // A failed lookup is ignored, so the sender simply stays out of the list.
        @Override public void onErrorResponse(VolleyError volleyError) {
        }
    };

    /**
     * Final step of the un-match chain, which runs only after the PepperTalk block has succeeded.
     */
    private ResponseListener<UnMatchResponse> unMatchListener = new ResponseListener<UnMatchResponse>() {
        @Override public void onResponse(UnMatchResponse unMatchResponse) {
            if (unMatchResponse != null && unMatchResponse.getDelta() != null
                    && !TextUtils.isEmpty(unMatchResponse.getDelta()))
                LocalStoreUtil.setAccessToken(unMatchResponse.getDelta(), getActivity());

            if (unMatchResponse != null && !Status.fail.equals(unMatchResponse.getStatus())) {
                // The row at the stored position is dismissed in the adapter, and then the profile
                // is removed from mUsers.
                mAdapter.onItemDismiss(itemPosition);
                removeUserFromList(user_to_be_deleted);

                ViewUtils.showErrorInToast("Un-matched & Blocked!", getActivity());
            }else{
                // The backend refused the un-match, so the chat block is undone and the chat
                // service again matches the backend.
                unblockPepperTalkUser(user_to_be_deleted.getUser_id()); // unblock pepper talk id
            }
        }

        @Override public void onErrorResponse(VolleyError volleyError) {
            // A failed request undoes the chat block in the same way.
            unblockPepperTalkUser(user_to_be_deleted.getUser_id());
        }
    };

    public void removeUserFromList(DatingProfiles user) {
        // Removes the first list element that equals the given profile.
        mUsers.remove(user);
    }

    @Override
    public void onUserClicked(DatingProfiles user) {
        // A null id is ignored. The user's own id opens all conversations, and any other id opens
        // a chat with that person, filled in with "Hello" under the adapter's topic id.
        if(user.getUser_id() != null) {
            if(user.getUser_id().equals(mRegisteredUser)){
                mPepperTalk.showAllConversations();
            }else {
                mPepperTalk.chatWithParticipant(user.getUser_id())
                        .activity(getActivity())
                        .populateMessage("Hello")
                        .topicId(ChatListAdapter.TOPIC_ID)
                        .start();
            }
        }
    }

    /**
     * Shows the row's popup menu for un-matching or viewing a profile.
     */
    @Override
    public void onOptionsClicked(final DatingProfiles user, ImageButton imageButton, final int itemPosition) {
        final PopupMenu popup = new PopupMenu(getActivity(), imageButton);

        popup.getMenuInflater().inflate(R.menu.menu_user_item, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_unmatch) {
                    UsersChatFragment.this.onUnMatch(user,itemPosition);
                }
                if (item.getItemId() == R.id.action_viewprofile) {
                    Intent i = new Intent(getActivity(), ProfileViewActivity.class);
                    // The profile is passed whole to ProfileViewActivity under the
                    // "DATING_PROFILES" key.
                    i.putExtra("DATING_PROFILES", user);
                    startActivity(i);
                }
                // Returning true marks every item click as handled.
                return true;
            }
        });
    }

    /**
     * A message from a sender starts a fetch of that sender's match info, and matchInfoListener
     * adds the sender to the list if they are new.
     */
    @Override
    public void onNewUserMessage(String user_id) {
        //fetch the sender's match info
        String access = LocalStoreUtil.getAccessToken(getActivity());
        new BakarService().getMatchInfo(user_id, mDatingUserProfile, access, matchInfoListener);
    }

    /**
     * Stores the target and row position first, because the callbacks that run after the dialog
     * read those fields.
     */
    public void onUnMatch(final DatingProfiles user, int itemPosition) {
        user_to_be_deleted = user;
        this.itemPosition = itemPosition;

        // The dialog cannot be cancelled, so only the buttons close it. "No" just closes it. "Yes"
        // without a network shows a note and stops there, and "Yes" with a network starts the
        // block.
        dialog = new MaterialDialog.Builder(getActivity())
                                                    .content("Do you want to Un-Match & Block this user")
                                                    .cancelable(false)
                                                    .positiveText("Yes")
                                                    .negativeText("No")
                                                    .autoDismiss(true)
                                                    .callback(new MaterialDialog.ButtonCallback() {
                                                @Override
                                                public void onPositive(MaterialDialog dialog) {
                                                    if (!NetworkUtils.isNetworkConnected(getActivity()))
                                                        ViewUtils.showDebugNote(getActivity(), (R.string.no_network_found_warning));
                                                    else {
                                                        blockPepperTalkUser(user.getUser_id());
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).show();


    }

    /**
     * The block must succeed before the backend un-match is sent, and unblocking is used only to
     * undo a block.
     */
    public void blockPepperTalkUser(String userId) {
        mPepperTalk.blockParticipant(userId, new UserBlockCallback());
    }
    public void unblockPepperTalkUser(String userId) {
        mPepperTalk.unblockParticipant(userId, new UserUnBlockCallback());
    }


    /**
     * Runs only when the backend un-match failed. On success it tells the user the block did not
     * hold; on failure the chat block stays in place without a backend un-match.
     */
    class UserUnBlockCallback extends UserCallback {

        @Override
        public void onSuccess(User user) {
           ViewUtils.showErrorInToast("Not Blocked! Server Issues, please retry!", getActivity());
        }

        @Override
        public void onFail(PepperTalkError pepperTalkError) {
            ViewUtils.showErrorInToast("Block Failed! Please contact admin!", getActivity());
        }
    }

    /**
     * Once the chat block succeeds, the backend un-match is sent for user_to_be_deleted, not for
     * the user passed to this callback.
     */
    class UserBlockCallback extends UserCallback {

        @Override
        public void onSuccess(User user) {
            String access = LocalStoreUtil.getAccessToken(getActivity());
            new BakarService().postUnMatch(mRegisteredUser, user_to_be_deleted.getUser_id(), access, unMatchListener);
        }

        @Override
        public void onFail(PepperTalkError pepperTalkError) {
            ViewUtils.showErrorInToast("Chat server issue, please retry!", getActivity());
        }
    }

    /**
     * Shows either the list or the progress bar, never both.
     */
    private void showLoading(boolean isLoading) {
        mRecyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        // Closing and clearing the dialog here means no confirmation stays open after the pause.
        // Requests that have already started still deliver to their listeners.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = null;
        super.onPause();
    }
}
