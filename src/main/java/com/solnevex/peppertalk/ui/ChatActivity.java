/*
 * Runs a single chat screen around a ChatPepperFragment. It reads the user, topic, title and an
 * optional text action from the intent extras, or from the bundle saved on recreation. It passes
 * them to the fragment and fills the toolbar from what the fragment reports. Connection and
 * network state arrive as event-bus events. They drive a "connecting" label and an error bar that
 * slides in and out and tells the fragment whether it may use the network. The layout must be set
 * before getDataFromBundle runs, because loadViews and the fragment lookup read views from it.
 */
package com.solnevex.peppertalk.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ConnectionStateEvent;
import com.solnevex.peppertalk.events.NetworkStateEvent;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class ChatActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Extras keys read by getDataFromBundle. CHAT_DO_TEXT carries SEND_TEXT or POPULATE_TEXT, and
     * any other value leaves CHAT_TEXT unused.
     */
    public static final String CHAT_USER_ID = "chat_user_id";
    public static final String CHAT_TOPIC_ID = "chat_topic_id";
    public static final String CHAT_TOPIC_TITLE = "chat_topic_title";
    public static final String CHAT_TEXT = "chat_text";
    public static final String CHAT_DO_TEXT = "chat_do_text";
    public static final int NOTIFICATION_REQUEST_CODE = 9001;
    public static final int SEND_TEXT = 1;
    public static final int POPULATE_TEXT = 2;
    public static final int REQUEST_LOCATION_CODE = 1001;
    private final String TAG = "ChatActivity.class";
    ChatPepperFragment mChatPepperFragment;
    private String mText;
    private int mDoText;

    TextView mTextTitle, mTextUserName, mTextConnecting, mTextError;
    ImageButton mButtonBack;
    View mViewError;

    /**
     * Runs the base handling first, then puts the participant's name, or its id when the name is
     * empty, into the toolbar.
     */
    private final ChatPepperFragment.ChatFragmentListener mChatListener =
            new ChatPepperFragment.ChatFragmentListener() {
                @Override
                void onParticipantInfo(Participant p) {
                    super.onParticipantInfo(p);
                    updateParticipant(p);
                }
            };

    /**
     * The bundle must be non-null. The listener is attached before chatWith so participant updates
     * from the new chat reach the toolbar. setupToolbar runs last because it reads the topic and
     * participant back from the fragment.
     */
    private void getDataFromBundle(Bundle b) {
        String user = b.getString(CHAT_USER_ID);
        String topic = b.getString(CHAT_TOPIC_ID);
        String title = b.getString(CHAT_TOPIC_TITLE);
        mText = b.getString(CHAT_TEXT);
        // getInt returns 0 when the key is absent, which matches neither SEND_TEXT (1) nor
        // POPULATE_TEXT (2), so nothing is sent or filled in.
        mDoText = b.getInt(CHAT_DO_TEXT);
        loadViews();
        mChatPepperFragment = (ChatPepperFragment) getSupportFragmentManager()
                .findFragmentById(R.id.pt_fragment_chat);
        mChatPepperFragment.setChatFragmentListener(mChatListener);
        mChatPepperFragment.chatWith(this, user, topic, title);
        if (mDoText == SEND_TEXT)
            mChatPepperFragment.sendText(mText);
        else if (mDoText == POPULATE_TEXT)
            mChatPepperFragment.populateText(mText);
        // Done once: a recreation from the saved extras must not send the text again.
        getIntent().removeExtra(CHAT_DO_TEXT);
        setupToolbar();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // up its attributes.
        setTheme(Utils.getSettings().getTheme(this));
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime until onDestroy, so events can arrive before views are
        // loaded or while the screen is stopped.
        BusProvider.getEventBus().register(this);
        setContentView(R.layout.pt_activity_chat);
        // The error views are looked up before checkForNetwork and before any bus event can call
        // showTopBarError or hideTopBarError.
        mViewError = findViewById(R.id.pt_layout_error);
        mTextError = (TextView) findViewById(R.id.pt_textView_error);
        final Bundle b;
        // On recreation, the bundle is the copy of the intent extras stored by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            b = savedInstanceState.getBundle("bundle");
            getDataFromBundle(b);
        } else {
            b = getIntent().getExtras();
            getDataFromBundle(b);
        }
        // Runs after getDataFromBundle, because showing or hiding the error bar calls into
        // mChatPepperFragment.
        checkForNetwork();
    }

    private void loadViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.pt_toolbar_chat);
        mTextUserName = (TextView) toolbar.findViewById(R.id.pt_textView_user_name);
        mTextTitle = (TextView) toolbar.findViewById(R.id.pt_textView_topic_title);
        mTextConnecting = (TextView) toolbar.findViewById(R.id.pt_textView_connecting);
        mButtonBack = (ImageButton) toolbar.findViewById(R.id.pt_button_back);
    }

    private void setupToolbar() {
        String title = mChatPepperFragment.getTopicTitle();
        String name = mChatPepperFragment.getParticipantName();
        if (TextUtils.isEmpty(name))
            name = mChatPepperFragment.getParticipantId();
        mTextUserName.setText(name);
        // Without a topic the title line is removed and the name is enlarged to fill the toolbar.
        // With one both are restored, as a new intent may bring a topic to a chat without one.
        if (TextUtils.isEmpty(title)) {
            mTextUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.text_size_xmedium));
            mTextTitle.setVisibility(View.GONE);
        } else {
            mTextUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.text_size_medium));
            mTextTitle.setVisibility(View.VISIBLE);
            mTextTitle.setText(title);
        }

        // Tint toolbar text and back button for contrast with the theme color
        if (Utils.isColorDark(Utils.getThemePrimaryColor(this))) {
            mTextUserName.setTextColor(Color.WHITE);
            mTextConnecting.setTextColor(Color.WHITE);
            Drawable wrappedDrawable = DrawableCompat.wrap(mButtonBack.getDrawable());
            DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
            DrawableCompat.unwrap(wrappedDrawable);
            mButtonBack.setImageDrawable(wrappedDrawable);
        } else {
            mTextUserName.setTextColor(Color.BLACK);
            mTextConnecting.setTextColor(Color.BLACK);
            Drawable wrappedDrawable = DrawableCompat.wrap(mButtonBack.getDrawable());
            DrawableCompat.setTint(wrappedDrawable, Color.BLACK);
            DrawableCompat.unwrap(wrappedDrawable);
            mButtonBack.setImageDrawable(wrappedDrawable);
        }
        // The back button goes through onBackPressed, so it follows the same parent-intent
        // navigation as the system back key.
        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls act on the new extras: removeExtra,
        // onSaveInstanceState and the parent intent in onBackPressed.
        setIntent(intent);
        final Bundle b = intent.getExtras();
        getDataFromBundle(b);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current intent extras under "bundle", the key onCreate reads back after
        // recreation.
        outState.putBundle("bundle", getIntent().getExtras());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.setActiveConversation(ChatActivity.this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getEventBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        View view = getCurrentFocus();
        Utils.setImeVisibility(view, false);
        // A parent intent may be carried in EXTRA_INTENT. Without one, back behaves normally. With
        // one, the parent is either rebuilt as a new task or started, and this screen then
        // finishes through super.onBackPressed.
        Intent parentIntent = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);

        if (parentIntent == null) {
            super.onBackPressed();
        } else {
            if (NavUtils.shouldUpRecreateTask(this, parentIntent)) {
                NavUtils.navigateUpTo(this, parentIntent);
            } else
                startActivity(parentIntent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the bar when user or topic is null and otherwise hides it, but hideTopBarError only
     * slides the bar away if it shows this same message.
     */
    private void validateData(String user, String topic) {
        if (user == null) {
            showTopBarError(getString(R.string.pt_error_invalid_user));
        } else if (topic == null) {
            showTopBarError(getString(R.string.pt_error_invalid_user));
        } else {
            hideTopBarError(getString(R.string.pt_error_invalid_user));
        }
    }

    private void checkForNetwork() {
        if (!IOUtils.isNetworkAvailable(this)) {
            showTopBarError(getString(R.string.pt_error_no_internet));
        } else {
            hideTopBarError(getString(R.string.pt_error_no_internet));
        }
    }

    /**
     * Does nothing while the bar is already visible, so a second error never replaces the first
     * message. Any error shown here also calls noNetwork on the fragment. The view becomes visible
     * when the 800 ms animation starts.
     */
    private void showTopBarError(String msg) {
        if (!(mViewError.getVisibility() == View.VISIBLE)) {
            mChatPepperFragment.noNetwork();
            mTextError.setText(msg);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mViewError, "translationY", 0, 1);
            animator.setDuration(800);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mViewError.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Calls networkAvailable on the fragment whenever the bar is visible. The bar only slides
     * away, and becomes GONE when the animation ends, if its text equals msg. Example: with the
     * invalid-user message showing, a no-internet hide leaves the bar up.
     */
    private void hideTopBarError(String msg) {
        if (mViewError.getVisibility() == View.VISIBLE) {
            mChatPepperFragment.networkAvailable();
            if (mTextError.getText().toString().equals(msg)) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mViewError, "translationY", 1, 0);
                animator.setDuration(800);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mViewError.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    // region google api client
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    // endregion

    public void onEvent(ConnectionStateEvent event) {
        if (mTextConnecting != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event.getState()) {
                        case 0:
                            mTextConnecting.setVisibility(View.GONE);
                            mTextConnecting.setText("Connection Failed");
                            break;
                        case 1:
                            mTextConnecting.setVisibility(View.VISIBLE);
                            mTextConnecting.setText(R.string.pt_connecting);
                            break;
                        case 2:
                            mTextConnecting.setVisibility(View.GONE);
                            mTextConnecting.setText("Connected");
                            break;
                    }
                }
            });
    }

    /**
     * Either Wi-Fi or mobile hides the no-internet bar. Having no connection shows it.
     */
    public void onEvent(NetworkStateEvent event) {
        switch (event.getStatus()) {
            case TYPE_NOT_CONNECTED:
                showTopBarError(getString(R.string.pt_error_no_internet));
                break;
            case TYPE_WIFI:
                hideTopBarError(getString(R.string.pt_error_no_internet));
                break;
            case TYPE_MOBILE:
                hideTopBarError(getString(R.string.pt_error_no_internet));
                break;
        }
    }

    /**
     * Skipped while the toolbar views are not loaded yet. An empty name falls back to the
     * participant id, the same rule setupToolbar uses.
     */
    public void updateParticipant(Participant user) {
        if (mTextUserName != null) {
            String nameTitle = user.getName();
            if (TextUtils.isEmpty(nameTitle))
                nameTitle = user.getId();
            mTextUserName.setText(nameTitle);
        }
    }
}
