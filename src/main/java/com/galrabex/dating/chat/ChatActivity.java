package com.galrabex.dating.chat;

import android.content.Context;
import android.os.Bundle;

import com.galrabex.R;
import com.galrabex.bean.DatingProfiles;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.dating.DatingBaseActivity;
import com.galrabex.utils.LocalStoreUtil;
import com.solnevex.peppertalk.PepperTalk;

/**
 * The dating chat: the list of matched users. Opened with a DATING_PROFILES extra (from the match
 * dialog), it also opens the chat with that match.
 */
public class ChatActivity extends DatingBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dating_chat);
        setActivityTitle(R.string.dating_chat);

        if (savedInstanceState == null) {
            DatingUserProfile profile = getDatingUserDetails();
            UsersChatFragment fragment = UsersChatFragment.getInstance(profile.getUser_id(), profile.getName(), profile);
            // The fragment fetches the matches only when none are stored, so it starts from the stored ones.
            fragment.loadDataFromPrefs(getSharedPreferences(LocalStoreUtil.PREF_FILE_NAME, Context.MODE_PRIVATE));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

            DatingProfiles match = (DatingProfiles) getIntent().getSerializableExtra("DATING_PROFILES");
            if (match != null) {
                PepperTalk.getInstance(this).chatWithParticipant(match.getUser_id())
                        .activity(this)
                        .populateMessage("Hello")
                        .topicId(ChatListAdapter.TOPIC_ID)
                        .start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list goes back to the store it was loaded from, so an un-match or a new sender lasts.
        ((UsersChatFragment) getSupportFragmentManager().findFragmentById(R.id.container))
                .saveDataToSharedPrefs(getSharedPreferences(LocalStoreUtil.PREF_FILE_NAME, Context.MODE_PRIVATE));
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
