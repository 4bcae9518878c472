/*
 * Hosts the conversation list fragment and, both when created and when a new intent reaches the
 * running activity, tells it which conversations to show based on the intent's extras. Each load
 * also clears notifications through PepperTalk and restyles the toolbar to contrast with the
 * theme's primary color. When the fragment reports a picked conversation, the activity starts a
 * chat with that participant and topic through PepperTalk.
 */
package com.solnevex.peppertalk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.Topic;
import com.solnevex.peppertalk.util.Utils;

public class ConversationsActivity extends AppCompatActivity implements ConversationsPepperFragment.OnConversationSelected {
    /**
     * Holds one of the Const filter values; when absent it reads as -1, which falls to the default
     * case and shows all conversations.
     */
    public static final String KEY_FILTER = "key_conversations_filter";
    public static String KEY_PARTICIPANT_ID = "key_conversations_participant_id";
    public static String KEY_TOPIC_ID = "key_conversations_topic_id";
    public static final int NOTIFICATION_REQUEST_CODE = 9002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the views created from then on use the chosen theme.
        setTheme(Utils.getSettings().getTheme(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_activity_conversations);
        loadData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this newer one.
        setIntent(intent);
        loadData(intent);
    }

    private void loadData(Intent intent) {

        // The fragment is declared in the activity layout, so it is found by its id rather than
        // added here.
        ConversationsPepperFragment fragment = (ConversationsPepperFragment) getSupportFragmentManager().findFragmentById(R.id.pt_fragment_conversations);
        Bundle bundle = intent.getExtras();
        int filter = bundle.getInt(KEY_FILTER, -1);

        String participantId = bundle.getString(KEY_PARTICIPANT_ID);

        String topicId = bundle.getString(KEY_TOPIC_ID);

        // Notifications are reset on every load, including when a new intent arrives.
        resetNotification();

        setupToolbar();

        switch (filter) {
            // all conversations
            case Const.ALL:
                fragment.showAllConversations();
                break;
            // by participant
            case Const.FILTER_PARTICIPANT:
                fragment.showConversationsByParticipantId(participantId);
                break;

            // by topic
            case Const.FILTER_TOPIC:
                fragment.showConversationsByTopicId(topicId);
                break;

            // by participant and topic
            case Const.FILTER_PARTICIPANT_TOPIC:
                fragment.showConversationByParticipantTopic(participantId, topicId);
                break;
            default:
                fragment.showAllConversations();
        }
    }

    private void resetNotification() {
        Intent intent = new Intent();
        // The handler receives the extras reset=true and what="all".
        intent.putExtra("reset", true);
        intent.putExtra("what", "all");
        PepperTalk.getInstance(this).handleNotification(intent);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.pt_toolbar_conversations);
        setSupportActionBar(toolbar);
        ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.pt_button_back);
        TextView title = (TextView) toolbar.findViewById(R.id.pt_conversations);

        // Title and back icon are white on a dark primary color and black otherwise, keeping them
        // readable.
        if (Utils.isColorDark(Utils.getThemePrimaryColor(this))) {
            title.setTextColor(Color.WHITE);
            // The icon is wrapped so the compat tint call can apply the color.
            Drawable backIcon = DrawableCompat.wrap(backButton.getDrawable());
            DrawableCompat.setTint(backIcon, Color.WHITE);
            DrawableCompat.unwrap(backIcon);
            backButton.setImageDrawable(backIcon);
        } else {
            title.setTextColor(Color.BLACK);
            Drawable backIcon = DrawableCompat.wrap(backButton.getDrawable());
            DrawableCompat.setTint(backIcon, Color.BLACK);
            DrawableCompat.unwrap(backIcon);
            backButton.setImageDrawable(backIcon);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button behaves like the system back action.
                onBackPressed();
            }
        });
    }

    @Override
    public void onConversationSelected(Conversation conversation) {
        Participant p = conversation.getParticipant();
        Topic t = conversation.getTopic();
        // Topic id and title stay null when the conversation has no topic.
        String topicId = null;
        String topicTitle = null;

        if (t != null) {
            topicId = t.getId();
            topicTitle = t.getTitle();
        }

        // No chat is started for a conversation without a participant.
        if (p != null) {

            // The stored participant id is decoded through Utils before the chat is started with
            // the topic id and title.
            PepperTalk.getInstance(this)
                    .chatWithParticipant(Utils.getParticipantIdDecoded(p.getId())).topicId
                    (topicId).topicTitle(topicTitle).start();

        }
    }
}
