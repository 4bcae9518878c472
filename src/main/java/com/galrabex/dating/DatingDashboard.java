/*
 * Runs the dating screen: it loads a stack of candidate profiles from the server, shows them as
 * cards, and lets the user rate the top card with a star bar, which posts a match action and
 * slides the card out left or right. Profile responses arrive in onResponse, which refills
 * cardList and adds one card view per profile; renderCards then binds and raises the top three,
 * and removeTopCard pops the top view and the head of cardList together, so list position 0 always
 * matches the topmost view. Match additions and deletions from a second request are stored as JSON
 * strings in shared preferences, and their user ids are sent back on the next start. Three panels
 * (cards, out of daily profiles, out of profiles) are switched by showComponent according to the
 * last stored profile response, and a Facebook share is offered to unlock more profiles.
 */
package com.galrabex.dating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.BakarApplication;
import com.galrabex.IntentRequestCodes;
import com.galrabex.R;
import com.galrabex.api.dto.DatingMatchResponse;
import com.galrabex.api.dto.DatingProfilesResponse;
import com.galrabex.api.dto.MatchActionResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.DatingProfiles;
import com.galrabex.bean.DatingUserProfile;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.view.FrescoCircularProgressDrawable;
import com.galrabex.core.view.SquaredImageView;
import com.galrabex.dating.chat.ChatActivity;
import com.galrabex.dating.chat.ChatGcmUtil;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;
import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.PepperTalkError;
import com.solnevex.peppertalk.User;
import com.solnevex.peppertalk.UserCallback;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.ConnectionStateEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for both profile requests (plain and after a Facebook share), so onResponse
 * and onErrorResponse below handle either one.
 */
public class DatingDashboard extends DatingBaseActivity implements ResponseListener<DatingProfilesResponse> {

    /**
     * Shown or hidden against mProgressBar by showLoading while a profile request is pending.
     */
    private View mContentLayout;
    private ProgressBar mProgressBar;
    private RelativeLayout scContainer;
    /**
     * Its own touch handling is replaced by the listener set in onCreate, so its rating moves only
     * through the animator in sendRating and the resets to 0.
     */
    private RatingBar myRatingBar;
    /**
     * The card view at the top of the stack, set by renderCards; the like and nope animations and
     * removeTopCard all act on it.
     */
    View currentTopView;
    private MaterialDialog dialog;
    private ViewConfiguration viewConfig;
    private float mScreenHeight, mScreenWidth;
    private Button getMoreConnects;
    private PepperTalk mPepperTalk;
    /**
     * cardList holds the profiles whose card views are still in scContainer, head first;
     * datingProfiles is the raw list of the last successful response.
     */
    private List<DatingProfiles> cardList, datingProfiles;
    private DatingUserProfile datingUserProfile;
    private Campus campus;
    /**
     * The last profile response, kept because showComponent and removeTopCard read its message and
     * has_shared fields after the request has finished.
     */
    DatingProfilesResponse mCurrentDatingProfileResponse;
    /**
     * The rating read once in onCreate, used as the start value of every rating animation.
     */
    float current;
    /**
     * The running rating animation, checked by the touch listener so that a second tap is ignored
     * until it ends.
     */
    private ObjectAnimator anim;
    /**
     * Static, and replaced on each onCreate; it routes Facebook activity results from
     * onActivityResult to the share dialog callback.
     */
    private static CallbackManager fbManager;
    ShareDialog shareDialog;

    /**
     * Initializes the Facebook SDK only if it is not already initialized, then returns a new
     * callback manager for the caller to keep.
     */
    public static CallbackManager init(Activity c) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(c);
        }
        return CallbackManager.Factory.create();
    }

    private final int INVALID_POINTER_ID =-1337;
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * Shared-preference key under which matched users are kept as a set of JSON strings.
     */
    private String PREF_USERS = "prefs_users";
    /**
     * Comma-separated ids of the stored matched users, read once in onCreate and sent with the
     * matches request.
     */
    private String mUserIds;
    /**
     * Only the users added during this activity's life; saveDataToSharedPrefs merges them into the
     * stored set, so entries saved earlier are kept.
     */
    private List<DatingProfiles> mUsers = new ArrayList<>();
    private String is_connect = "false";

    /**
     * Starts the chat layer and the event bus, pushes the user's chat name and picture, then
     * issues two requests at once: the profile stack (to onResponse) and the match delta (to
     * matchesListener).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.ScreenTracking("com.galrabex.dating.DatingDashboardActivity", getSessionCampus().getUser_id(),this);

        // getStringExtra returns null when the extra is absent, and the null check below covers
        // that case.
        try {
            is_connect = getIntent().getStringExtra("is_connect");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When launched with is_connect set to "true", the chat screen is opened on top at once,
        // while this screen is still built underneath so that going back lands here.
        if(is_connect != null && is_connect.equals("true")){
            Intent i = new Intent(this, ChatActivity.class);
            i.putExtra("is_connect", is_connect);
            startActivity(i);
        }

        // The layout must be set before any findViewById below, or each lookup would return null.
        setContentView(R.layout.activity_dating_dashboard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActivityTitle(R.string.dating_dashboard);

        campus = getSessionCampus();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // find the views
        mContentLayout = findViewById(R.id.container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        scContainer = (RelativeLayout) findViewById(R.id.swipeable_cards_container);
        myRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Taken before any rating is sent, so sendRating always animates from this starting value.
        current = myRatingBar.getRating();

        // The chat instance is initialized with the dating user id only if this has not already
        // been done, and the same check is repeated in isMatched.
        if (!PepperTalk.getInstance(this).isInitialized()) {
            ((BakarApplication) getApplicationContext()).initPepperTalk(getDatingUserDetails().getUser_id());
        }
        if (!ChatGcmUtil.isGcmRegistered(this)) {
            ChatGcmUtil.registerInBackground(this);
        }
        // Must be assigned before updatePepperTalkUser runs a few lines below, because that method
        // calls updateUser on it.
        mPepperTalk = PepperTalk.getInstance(this);

        // The registration check avoids registering twice; isMatched runs the same check, and
        // onDestroy unregisters.
        if (!BusProvider.getEventBus().isRegistered(this)) {
            BusProvider.getEventBus().register(this);
        }

        cardList = new ArrayList<DatingProfiles>();   // Our cardList list that is populated with data to create views.
        datingUserProfile = getDatingUserDetails();
        updatePepperTalkUser(datingUserProfile, campus);
        // The bar stays hidden until a successful response with at least one profile makes
        // showComponent(BASE_LAYOUT) show it.
        myRatingBar.setVisibility(View.GONE);
        loadData(datingUserProfile);
        mUserIds = getUserFromPref();
        // The stored ids tell the server which matches the device already has, and matchesListener
        // applies the add or delete lists it returns.
        new BakarService().getMatches(datingUserProfile.getUser_id(), mUserIds, getAccess(), matchesListener);

        // Turns a tap on the bar into a star count from the touch position and always consumes the
        // event, so the bar never sets its own rating from touches.
        myRatingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_UP) {

                    float xpos = event.getX();
                    float width = myRatingBar.getWidth();
                    // Maps the tap position across the bar's width onto 0 to 5 and rounds down,
                    // then adds one: on a 500 px wide bar a tap at x = 320 gives 3.2, then 3, then
                    // 4 stars, and a tap at x = 40 gives 0.4, then 0, then 1 star.
                    float starsf = ( xpos/ width)*5.0f;
                    int stars = (int)starsf + 1;

                    // With no cards there is no top profile, and cardList.get(0) in sendRating
                    // would throw. A tap while the last rating animates, or while its card slides
                    // out and waits for removal, would rate that card again.
                    if (cardList.size() > 0 && (anim == null || !anim.isRunning())
                            && currentTopView.getAnimation() == null && currentTopView.getVisibility() == View.VISIBLE) {
                        sendRating(stars);
                    }

                    // The pressed state is set on DOWN and cleared on UP or CANCEL by hand,
                    // because returning true keeps the bar's own handler from managing it.
                    v.setPressed(false);
                }
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }

                if(event.getAction()==MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }

                return true;
            }

        });

        // Facebook share
        fbManager = init(this);
        // A successful share loads more profiles through getPotentialMatchesFbShare, and the
        // result is handled by this activity's onResponse like a normal load.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(fbManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // The cards panel and spinner are shown first so that the refilled stack appears
                // in place of the out-of-profiles panel.
                showComponent(BASE_LAYOUT);
                showLoading(true);
                new BakarService().getPotentialMatchesFbShare(datingUserProfile,getAccess(),DatingDashboard.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        });

        // The button sits on the out-of-daily-profiles panel; showComponent hides it when the
        // server reports the user has already shared.
        getMoreConnects = (Button) findViewById(R.id.get_more_connects);
        getMoreConnects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on a tap when the share dialog cannot show link content.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("Bakar: Anonymous Campus Gossip")
                            .setContentDescription(
                                    "Bakar is the coolest app to chat with your entire college! Anonymously!\nTroll friends, share gossip, find out what's REALLY happening on your campus!")
                            .setContentUrl(Uri.parse("http://www.campus-app.example/app/"))
                            .setImageUrl(Uri.parse("https://lh3.googleusercontent.com/DcoM3RNfNjp2KOgkvqqvLfryeRQFxd32Hiiv5gnSDwMiFfHwBklVnLOwRJRN0Zyc=w300"))
                            .build();

                    shareDialog.show(linkContent);
                }
            }
        });
    }

    /**
     * Shows the spinner and asks for a fresh batch of profiles; the reply comes back to onResponse
     * or onErrorResponse on this activity.
     */
    private void loadData(DatingUserProfile datingUserProfile) {
        showLoading(true);
        new BakarService().getPotentialMatches(datingUserProfile,getAccess(),DatingDashboard.this);
    }

    /**
     * Animates the bar from the starting value to the chosen stars over 500 ms, and only when the
     * animation ends posts the match action for the card at the head of cardList and slides that
     * card out.
     */
    private void sendRating(final int stars) {

        // The profile is captured now, so the action posted after the animation and any dialog
        // refers to the card that was on top at the time of the tap.
        final DatingProfiles datingProfiles = cardList.get(0);
        myRatingBar.setClickable(false);
        // The "rating" property name makes the animator call setRating on the bar for each frame.
        anim = ObjectAnimator.ofFloat(myRatingBar, "rating", current, stars);
        anim.setDuration(500);
        anim.start();
        // The listener is added right after start, on the same thread, so it is in place before
        // onAnimationEnd can be delivered.
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // Four or five stars count as a like and slide the card right; one to three count
                // as a nope and slide it left.
                if (stars >= 4) {
                    // The flag is set before the dialog is shown, so the explanation appears only
                    // once, whichever button is chosen.
                    if (!LocalStoreUtil.getFirstRightSwipeShown(DatingDashboard.this)) {
                        LocalStoreUtil.setFirstRightSwipeShown(true, DatingDashboard.this);
                        // A positive answer posts the action and removes the card; a negative
                        // answer only resets the bar, so the same card stays on top and can be
                        // rated again.
                        dialog = new MaterialDialog.Builder(DatingDashboard.this)
                                .content("Rating 4/5 means you like this person.\n\nIf they 'like' you back, you will be connected. Continue?")
                                .cancelable(false)
                                .positiveText("Yes")
                                .negativeText("No")
                                .autoDismiss(true)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // With no network neither branch posts anything, and the
                                        // bar is not reset, so it keeps the tapped rating.
                                        if (!NetworkUtils.isNetworkConnected(DatingDashboard.this)) {
                                            ViewUtils.showDebugNote(DatingDashboard.this, R.string.no_network_found_warning);
                                        } else {
                                            // The action is posted and the slide-out started
                                            // together, without waiting for the reply from
                                            // matchActionListener.
                                            new BakarService().postMatchAction(datingUserProfile.getUser_id(), datingProfiles.getUser_id(), String.valueOf(stars), getAccess(), matchActionListener);
                                            topCardRight(datingProfiles);
                                            myRatingBar.setRating(0);
                                            myRatingBar.setClickable(true);
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        if (!NetworkUtils.isNetworkConnected(DatingDashboard.this)) {
                                            ViewUtils.showDebugNote(DatingDashboard.this, R.string.no_network_found_warning);
                                        } else {
                                            myRatingBar.setRating(0);
                                            myRatingBar.setClickable(true);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // The explanation has already been shown once, so the like goes straight
                        // through without a network check.
                        new BakarService().postMatchAction(datingUserProfile.getUser_id(), datingProfiles.getUser_id(), String.valueOf(stars), getAccess(), matchActionListener);
                        topCardRight(datingProfiles);
                        myRatingBar.setRating(0);
                        myRatingBar.setClickable(true);
                    }
                } else {
                    // Same flow as the like branch, with its own one-time flag, and the card
                    // slides left through topCardLeft.
                    if (!LocalStoreUtil.getFirstLeftSwipeShown(DatingDashboard.this)) {
                        LocalStoreUtil.setFirstLeftSwipeShown(true, DatingDashboard.this);
                        dialog = new MaterialDialog.Builder(DatingDashboard.this)
                                .content("Rating 1/2/3 means you don't like this person. Continue?")
                                .cancelable(false)
                                .positiveText("Yes")
                                .negativeText("No")
                                .autoDismiss(true)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        if (!NetworkUtils.isNetworkConnected(DatingDashboard.this)) {
                                            ViewUtils.showDebugNote(DatingDashboard.this, R.string.no_network_found_warning);
                                        } else {
                                            new BakarService().postMatchAction(datingUserProfile.getUser_id(), datingProfiles.getUser_id(), String.valueOf(stars), getAccess(), matchActionListener);
                                            topCardLeft();
                                            myRatingBar.setRating(0);
                                            myRatingBar.setClickable(true);
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        if (!NetworkUtils.isNetworkConnected(DatingDashboard.this)) {
                                            ViewUtils.showDebugNote(DatingDashboard.this, R.string.no_network_found_warning);
                                        } else {
                                            myRatingBar.setRating(0);
                                            myRatingBar.setClickable(true);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        new BakarService().postMatchAction(datingUserProfile.getUser_id(), datingProfiles.getUser_id(), String.valueOf(stars), getAccess(), matchActionListener);
                        topCardLeft();
                        myRatingBar.setRating(0);
                        myRatingBar.setClickable(true);
                    }
                }
            }
        });

    }

    /**
     * Holds the views of one card; renderCards stores it as the view's tag and fills it on the
     * first pass that reaches that card.
     */
    static class CardViewHolder {
        /**
         * Stays null until renderCards binds a profile, and renderCards uses that null to bind
         * each card only once.
         */
        public DatingProfiles data;
        public SquaredImageView imageView;
        public TextView name, college, age, gender, desc, like, nope;

        public CardViewHolder(View cardView) {
            imageView = (SquaredImageView) cardView.findViewById(R.id.card_image);
            name = (TextView) cardView.findViewById(R.id.card_name);
            college = (TextView) cardView.findViewById(R.id.card_college);
            age = (TextView) cardView.findViewById(R.id.card_age);
            gender = (TextView) cardView.findViewById(R.id.card_gender);
            desc = (TextView) cardView.findViewById(R.id.card_desc);
            like = (TextView) cardView.findViewById(R.id.like);
            nope = (TextView) cardView.findViewById(R.id.nope);

        }
    }

    /**
     * Passes every result to the Facebook callback manager first so the share callback in onCreate
     * fires, then handles the settings result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The request code used by startSettings.
            case IntentRequestCodes.REQUEST_SETTINGS:
                if (resultCode == RESULT_OK) {
                    // The settings screen reports "logout", which closes this screen, or "pref",
                    // which rebuilds the stack; any other value is ignored.
                    String type = data.getStringExtra("type");
                    switch (type) {
                        case "logout":
                            finish();
                            break;
                        case "pref":
                            ViewUtils.showErrorInToast("Preferences Updated", this);
                            // All card views and profiles are dropped; since cardList is now
                            // empty, addCards adds no views and renderCards finds no child to
                            // bind.
                            scContainer.removeAllViews();
                            cardList.clear();
                            addCards(0, cardList.size());
                            renderCards();
                            // The profile is read again so the new preferences are sent with the
                            // next profile request.
                            datingUserProfile = getDatingUserDetails();
                            loadData(datingUserProfile);
                            break;
                    }
                }
                break;
        }
    }

    public static final String BASE_LAYOUT = "base_layout";
    public static final String OUT_OF_BP = "out_of_bp";
    public static final String OUT_OF_PROFILES = "out_of_profiles";

    /**
     * Shows one of three panels and hides the other two, and shows the rating bar only with the
     * cards panel; an unknown name changes nothing.
     */
    public void showComponent(String layoutName) {
        switch (layoutName) {

            case BASE_LAYOUT:
                showLayout(R.id.base_layout);
                myRatingBar.setVisibility(View.VISIBLE);
                hideLayout(R.id.out_of_bp);
                hideLayout(R.id.out_of_profiles);
                break;
            case OUT_OF_BP:
                showLayout(R.id.out_of_bp);
                myRatingBar.setVisibility(View.GONE);
                hideLayout(R.id.base_layout);
                hideLayout(R.id.out_of_profiles);
                TextView hoursForProfiles = (TextView) findViewById(R.id.hours_for_profiles);
                // In the out-of-daily-profiles case the message field holds the hours to wait,
                // shown with " hours" appended; this needs mCurrentDatingProfileResponse to have
                // been set.
                hoursForProfiles.setText(mCurrentDatingProfileResponse.getMessage() + " hours");
                Button moreConnectsButton = (Button) findViewById(R.id.get_more_connects);
                // The share button is hidden only when has_shared is exactly "yes", so a user who
                // shared cannot unlock more profiles again.
                if(mCurrentDatingProfileResponse.getHas_shared().equals("yes")){
                    moreConnectsButton.setVisibility(View.INVISIBLE);
                }
                break;
            case OUT_OF_PROFILES:
                showLayout(R.id.out_of_profiles);
                myRatingBar.setVisibility(View.GONE);
                hideLayout(R.id.base_layout);
                hideLayout(R.id.out_of_bp);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dating, menu);
        return true;
    }

    /**
     * Both the home arrow and action_bakar close this screen; any other item goes to the base
     * class and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_update:
                startUpdateProfile();
                break;
            case R.id.action_settings:
                startSettings();
                break;
            case R.id.action_chat:
                startChatScreen();
                break;
            case R.id.action_bakar:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Called only for failed profile requests; it removes the spinner and shows a toast, and the
     * panels are left as they were.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showLoading(false);
        ViewUtils.showErrorInToast("Something went wrong, Please Try Again later", this);
    }

    /**
     * Each successful reply replaces cardList with the new profiles and adds one fresh card view
     * per profile; a failed reply chooses a panel from its message instead.
     */
    @Override
    public void onResponse(DatingProfilesResponse datingProfilesResponse) {
        showLoading(false);

        // Any non-empty delta replaces the stored access token before anything else runs; the
        // match-action and matches listeners do the same with their replies.
        if (datingProfilesResponse != null && datingProfilesResponse.getDelta() != null && !TextUtils.isEmpty(datingProfilesResponse.getDelta())) {
            setAccess(datingProfilesResponse.getDelta());
        }
        // Stored even for a failed reply, because showComponent(OUT_OF_BP) and removeTopCard read
        // its message later.
        mCurrentDatingProfileResponse = datingProfilesResponse;
        // A reply that is not marked as failed counts as success, so an empty info list takes this
        // path with zero cards and leaves the panels unchanged.
        if (datingProfilesResponse != null && !Status.fail.equals(datingProfilesResponse.getStatus())) {
            cardList.clear();
            datingProfiles = datingProfilesResponse.getInfo();
            if (!CollectionUtils.isEmpty(datingProfiles)) {
                cardList.addAll(datingProfiles);
            }
            // New views are inserted from index 0, so they go below any card view still in
            // scContainer, and child index i holds the i-th new card.
            addCards(0, cardList.size());
            renderCards();
            // The cards panel is shown only when there is at least one profile.
            if (cardList.size() > 0) {
                showComponent(BASE_LAYOUT);
            }
        } else if (datingProfilesResponse.getMessage().equals("No") && cardList.size() <= 1) {
            // A message of "No" means the server has no more profiles, and the panel switches only
            // if at most one card remains.
            showComponent(OUT_OF_PROFILES);
        } else if (cardList.size() <= 1) {
            // Any other failure means the daily limit is reached, and showComponent reads the
            // waiting hours from the stored message.
            showComponent(OUT_OF_BP);
        }
    }

    /**
     * Inflates count empty card views into scContainer starting at index, each parked below the
     * screen at half size until renderCards raises it.
     */
    private void addCards(int index, int count) {

        for (int i = 0; i < count; i++) {
            RelativeLayout newCardViewToAdd = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.layout_dating_profiles, scContainer, false);
            scContainer.addView(newCardViewToAdd, index + i);
            // The card starts 200 px below the bottom edge, so cards beyond the top three stay off
            // screen until they move up the stack.
            newCardViewToAdd.setTranslationY(mScreenHeight + 200);
            newCardViewToAdd.setScaleX(.5f);
            newCardViewToAdd.setScaleY(.5f);
            newCardViewToAdd.setAlpha(1f);

            // The holder starts with null data, which marks the card as not yet bound.
            CardViewHolder holder = new CardViewHolder(newCardViewToAdd);
            newCardViewToAdd.setTag(holder);
        }

    }

    /**
     * How many cards from the top are bound and animated into view on each render.
     */
    private int MAX_RENDERED_COUNT = 3;

    /**
     * Walks the children from the last one (drawn on top) downward, pairing child count - 1 - x
     * with cardList.get(x), so the top view always shows the head of cardList; the first three are
     * raised and any of them still unbound is filled.
     */
    private void renderCards() {
        int renderedCount = -1;
        // The bound is inclusive, so with two children x runs 0, 1, 2 and the pass for x = 2
        // yields index -1, which the check below skips.
        for (int x = 0; x <= scContainer.getChildCount(); x++) {
            renderedCount++;
            if (renderedCount >= MAX_RENDERED_COUNT) {
                break;
            }

            // For three children, x = 0 reads child 2, the top view, which receives
            // cardList.get(0).
            View view = scContainer.getChildAt(scContainer.getChildCount() - x - 1);
            if (scContainer.getChildCount() - x - 1 >= 0) {

                CardViewHolder holder = (CardViewHolder) view.getTag();
                // Only the top card gets a click listener, and it reads cardList.get(0) at click
                // time, which is the profile shown on that card.
                if (renderedCount == 0) {
                    currentTopView = view;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            topCardClicked(cardList.get(0));
                        }
                    });
                }

                // All three positions start 150 px below their place and animate up to full size,
                // so a card that moves up to the top slides in again.
                if (renderedCount == 0) {
                    view.setTranslationY(150);
                    view.setAlpha(1f);
                    view.animate().translationY(0).scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator());
                } else if (renderedCount == 1) {
                    view.setTranslationY(150);
                    view.setAlpha(1f);
                    view.animate().translationY(0).scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator());
                } else if (renderedCount == 2) {
                    view.setTranslationY(150);
                    view.setAlpha(1f);
                    view.animate().translationY(0).scaleX(1f).scaleY(1f).setInterpolator(new LinearInterpolator());
                }

                // Cards already bound keep their content when they move up after a removal, so
                // images are not requested again.
                if (holder.data == null) {  // only if the view is not already rendered...

                    // cardList.get(x) holds the x-th card from the top, the same profile that the
                    // index pairing above assigns to this view.
                    holder.data = cardList.get(x);

                    if (TextUtils.isEmpty(holder.data.getName())) {
                        holder.name.setVisibility(View.GONE);
                    } else {
                        holder.name.setText(holder.data.getName() + ", ");
                    }
                    // An age of "0" is treated like a missing one and hidden; otherwise it is
                    // shown with "+, " appended, for example "21+, ".
                    if (TextUtils.isEmpty(holder.data.getAge()) || holder.data.getAge().equals("0")) {
                        holder.age.setVisibility(View.GONE);
                    } else {
                        holder.age.setText(holder.data.getAge() + "+, ");
                    }
                    if (TextUtils.isEmpty(holder.data.getGender())) {
                        holder.gender.setVisibility(View.GONE);
                    } else {
                        // Only the upper-cased first letter of the gender is shown, so "male"
                        // appears as "M, ".
                        String initial_gender = String.valueOf(holder.data.getGender().toUpperCase().charAt(0));
                        holder.gender.setText(initial_gender + ", ");
                    }
                    holder.college.setText(holder.data.getCollege());
                    if (TextUtils.isEmpty(holder.data.getDescription())) {
                        // The description is made INVISIBLE rather than GONE, so it keeps its
                        // space in the card layout.
                        holder.desc.setVisibility(View.INVISIBLE);
                    } else {
                        holder.desc.setText(holder.data.getDescription());
                    }


                    // A picture URL is loaded through Fresco with a circular progress ring and
                    // progressive rendering, and the old controller is handed over so it can be
                    // reused.
                    if (!TextUtils.isEmpty(holder.data.getDp()) && holder.data.getDp() != null) {
                        FrescoCircularProgressDrawable drawable = new FrescoCircularProgressDrawable.Builder()
                                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.dp_2))
                                .setOutlineColor(getResources().getColor(R.color.thumbColor))
                                .setRingColor(getResources().getColor(R.color.app_primary_color))
                                .setSize(getResources().getDimensionPixelSize(R.dimen.dp_75)).create();
                        GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources()).setProgressBarImage(drawable).build();
                        holder.imageView.setHierarchy(gdh);
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(holder.data.getDp()))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setOldController(holder.imageView.getController())
                                .build();
                        holder.imageView.setController(controller);

                    } else {
                        // With no picture, only a gender of exactly "male" gets the boy icon; any
                        // other value, empty included, gets the girl icon.
                        if ("male".equals(holder.data.getGender())) {
                            GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.drawable.icon_boy)).build();
                            holder.imageView.setHierarchy(gdh);
                        } else {
                            GenericDraweeHierarchy gdh = new GenericDraweeHierarchyBuilder(getResources()).setPlaceholderImage(getResources().getDrawable(R.drawable.icon_girl)).build();
                            holder.imageView.setHierarchy(gdh);
                        }

                    }
                }
            }
        }
    }

    /**
     * Removes the top view and the head of cardList 100 ms later, then re-renders so the next card
     * becomes the top; the counter and refill checks below run at once, before that removal.
     */
    private void removeTopCard() {
        currentTopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scContainer.removeView(currentTopView);
                cardList.remove(0);
                renderCards();
            }
        }, 100);

        // At 10 swipes with no profile picture the prompt is shown and the counter is not
        // increased, so it stays at 10 and the prompt appears on each later swipe until a picture
        // is set.
        int swipe_counter = LocalStoreUtil.getUserSwipeCounter(this);
        if (swipe_counter == 10 && TextUtils.isEmpty(datingUserProfile.getDp())) {
            dialog = new MaterialDialog.Builder(this)
                    .content("Not Getting Connects?\nTry adding your profile picture")
                    .cancelable(false)
                    .positiveText("Update")
                    .negativeText("Cancel")
                    .autoDismiss(true)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            Intent i = new Intent(DatingDashboard.this, UpdateUserDetailsActivity.class);
                            startActivity(i);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            swipe_counter++;
            LocalStoreUtil.setUserSwipeCounter(swipe_counter, this);
        }

        // cardList still holds the card being removed, so a size of 1 means this was the last
        // card.
        if (cardList.size() <= 1) {
            // "Yes" means more profiles are available and a new batch is fetched; "No" means there
            // are none left; any other message means the daily limit was reached.
            if (mCurrentDatingProfileResponse.getMessage().equals("Yes")) {
                loadData(datingUserProfile);
            } else if (mCurrentDatingProfileResponse.getMessage().equals("No")) {
                showComponent(OUT_OF_PROFILES);
            } else {
                showComponent(OUT_OF_BP);
            }
        }
    }

    /**
     * Opens the full profile of the tapped card; the profile must be serializable to go into the
     * intent.
     */
    private void topCardClicked(DatingProfiles datingProfiles) {
        Intent i = new Intent(this, ProfileViewActivity.class);
        i.putExtra("DATING_PROFILES", datingProfiles);
        startActivity(i);
    }

    /**
     * Shows the nope stamp and slides the top card out to the left, then removes it when the slide
     * ends.
     */
    private void topCardLeft() {
        RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_nope);
        CardViewHolder holder = (CardViewHolder) currentTopView.getTag();
        holder.nope.startAnimation(rotate);
        holder.nope.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeTopCard();
                // A view animation does not move the view itself, so it would be drawn back in
                // place after the slide; hiding it covers the 100 ms until removeTopCard takes it
                // out.
                currentTopView.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        currentTopView.startAnimation(animation);
    }

    /**
     * Handles the reply to a posted match action; it only stores the new access token, and
     * failures are not acted on.
     */
    final private ResponseListener<MatchActionResponse> matchActionListener = new ResponseListener<MatchActionResponse>() {
        @Override
        public void onResponse(MatchActionResponse matchActionResponse) {
            if (matchActionResponse != null && matchActionResponse.getDelta() != null && !TextUtils.isEmpty(matchActionResponse.getDelta())) {
                setAccess(matchActionResponse.getDelta());
            }
            if (matchActionResponse != null && Status.fail.equals(matchActionResponse.getStatus())) {  // If there is any failure from the server side
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }  // Once response from the server is error
    };

    /**
     * Applies the match delta from the server to the stored matched users: adds are saved, deletes
     * are removed, and if neither list has entries the user is marked as having matched before.
     */
    final private ResponseListener<DatingMatchResponse> matchesListener = new ResponseListener<DatingMatchResponse>() {
        @Override
        public void onResponse(DatingMatchResponse datingMatchResponse) {
            if (datingMatchResponse != null && datingMatchResponse.getDelta() != null && !TextUtils.isEmpty(datingMatchResponse.getDelta())) {
                setAccess(datingMatchResponse.getDelta());
            }
            if (datingMatchResponse != null && !Status.fail.equals(datingMatchResponse.getStatus())) {
                // Only one list is applied per reply: if both add and delete have entries, the
                // deletions are skipped.
                List<DatingProfiles> add = datingMatchResponse.getAdd();
                List<DatingProfiles> delete = datingMatchResponse.getDelete();
                if (!CollectionUtils.isEmpty(add)) {
                    // mUsers grows across replies, and the whole list is merged into the stored
                    // set each time, where identical JSON strings collapse into one entry.
                    mUsers.addAll(add);
                    saveDataToSharedPrefs(mUsers);
                } else if (!CollectionUtils.isEmpty(delete)) {
                    removeDataFromSharedPrefs(delete);
                } else {
                    // Reached when the reply has no additions and no deletions; ever_matched is
                    // set to "1" and saved once.
                    if (datingUserProfile.getEver_matched().equals("0")) {
                        datingUserProfile.setEver_matched("1");
                        saveDatingUserDetails(datingUserProfile);
                    }
                }

            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }  // Once response from the server is error
    };


    /**
     * Shows the like stamp and slides the top card out to the right; when the server had marked
     * this profile with match action "1", the match screen opens before the card is removed.
     */
    private void topCardRight(final DatingProfiles datingProfiles) {
        // Read before the animation, from the profile captured in sendRating, so the check at the
        // end uses the card that was liked.
        final String match_action = datingProfiles.getMatch_action();
        RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate_like);
        CardViewHolder holder = (CardViewHolder) currentTopView.getTag();
        holder.like.startAnimation(rotate);
        holder.like.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A match action of "1" on the profile means a like here completes a mutual match.
                if (match_action.equals("1")) {
                    isMatched(datingProfiles);
                }
                removeTopCard();
                // Hidden for the same reason as in topCardLeft: the view would reappear in place
                // until the delayed removal.
                currentTopView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        currentTopView.startAnimation(animation);
    }

    /**
     * Marks the user as having matched, makes sure chat, push registration and the event bus are
     * ready, then shows MatchFragment for the matched profile.
     */
    private void isMatched(DatingProfiles datingProfiles) {

        if (datingUserProfile.getEver_matched().equals("0")) {
            datingUserProfile.setEver_matched("1");
            saveDatingUserDetails(datingUserProfile);
        }

        // The chat setup is repeated here, with the same checks as in onCreate, before the match
        // screen offers a chat.
        if (!PepperTalk.getInstance(this).isInitialized()) {
            ((BakarApplication) getApplicationContext()).initPepperTalk(datingUserProfile.getUser_id());
        }
        if (!ChatGcmUtil.isGcmRegistered(this)) {
            ChatGcmUtil.registerInBackground(this);
        }
        if (!BusProvider.getEventBus().isRegistered(this)) {
            BusProvider.getEventBus().register(this);
        }
        FragmentManager fm = getSupportFragmentManager();
        MatchFragment matchFragment = new MatchFragment();
        Bundle args = new Bundle();
        args.putSerializable("DATING_PROFILES", datingProfiles);
        matchFragment.setArguments(args);
        // The profile goes into the fragment's arguments, so the fragment can read it back after
        // being recreated.
        matchFragment.show(fm, "");
    }

    /**
     * Receives connection-state events from the event bus and moves to the UI thread, where no
     * state has any action.
     */
    public void onEvent(final ConnectionStateEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.getState()) {
                    default:
                        return;
                }
            }
        });
    }

    private void startUpdateProfile() {
        Intent i = new Intent(this, UpdateUserDetailsActivity.class);
        startActivity(i);
    }

    private void startChatScreen() {
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }

    /**
     * Opens settings for a result so that logout or changed preferences can be handled here.
     */
    private void startSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // The result comes back to onActivityResult under REQUEST_SETTINGS.
        startActivityForResult(intent, IntentRequestCodes.REQUEST_SETTINGS);
    }

    /**
     * Expects the id to name a RelativeLayout in this layout; another view type would fail the
     * cast.
     */
    public void hideLayout(int layoutId) {
        RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
        layout.setVisibility(View.GONE);
    }

    public void showLayout(int layoutId) {
        RelativeLayout layout = (RelativeLayout) findViewById(layoutId);
        layout.setVisibility(View.VISIBLE);
    }

    /* Updates the user's PepperTalk details */
    private void updatePepperTalkUser(DatingUserProfile datingUserProfile, Campus campus) {
        // Builds the chat display name and picture from the dating profile and pushes them to
        // PepperTalk; a failure is only printed.
        String image_url;
        String name;

        // A picture that is empty or not marked visible with "1" is replaced by a default image
        // chosen by gender; a visible picture is used as is.
        if (datingUserProfile.getDp() != null) {
            if (TextUtils.isEmpty(datingUserProfile.getDp()) || !datingUserProfile.getDp_visible().equals("1")) {
                if (datingUserProfile.getGender().equals("male")) {
                    image_url = "http://www.campus-app.example/ProfilePics/default_boy.png";
                } else {
                    image_url = "http://www.campus-app.example/ProfilePics/default_girl.png";
                }

            } else {
                image_url = datingUserProfile.getDp();
            }

        } else {
            // A null picture is passed on as null, not replaced by a default.
            image_url = datingUserProfile.getDp();
        }
        // The display name is the first space-separated word of the name plus the campus name, for
        // example "first last" becomes "first, " followed by the campus name; a null or empty name
        // becomes "Anonymous, " with the campus name.
        if (datingUserProfile.getName() != null) {
            if (TextUtils.isEmpty(datingUserProfile.getName())) {
                name = "Anonymous, " + campus.getName();
            } else {
                String[] first_name = datingUserProfile.getName().split(" ");
                name = first_name[0] + ", " + campus.getName();
            }

        } else {
            name = "Anonymous, " + campus.getName();
        }
        mPepperTalk.updateUser(name, image_url, new UserCallback() {
            @Override
            public void onSuccess(User object) {
            }

            @Override
            public void onFail(PepperTalkError pepperTalkError) {
                pepperTalkError.printStackTrace();
            }
        });

    }

    /**
     * Parses each stored JSON entry and joins the user ids with commas, for example "12,40"; with
     * nothing stored it returns an empty string.
     */
    public String getUserFromPref() {
        SharedPreferences preferences = getSharedPreferences(LocalStoreUtil.PREF_FILE_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String user_ids = "";
        // The fallback is an empty set, so a missing key leads straight to the empty result.
        Set<String> set = preferences.getStringSet(PREF_USERS, Collections.<String>emptySet());
        if (!set.isEmpty()) {
            // The order of the ids follows the set's iteration order, which is not fixed.
            for (String s : set) {
                DatingProfiles user = gson.fromJson(s, DatingProfiles.class);
                if (TextUtils.isEmpty(user_ids)) {
                    user_ids = user.getUser_id();
                } else {
                    user_ids = user_ids + "," + user.getUser_id();
                }
            }
        }
        return user_ids;
    }

    /**
     * Adds the JSON form of each user to the stored set and writes it back asynchronously with
     * apply.
     */
    public void saveDataToSharedPrefs(List<DatingProfiles> users) {
        Gson gson = new Gson();
        SharedPreferences preferences = getSharedPreferences(LocalStoreUtil.PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A copy: a changed set that getStringSet returned would be seen as unchanged and not written.
        Set<String> set = new HashSet<>(preferences.getStringSet(PREF_USERS, Collections.<String>emptySet()));

        // Entries are whole JSON strings, so a user whose fields changed is added as a new string
        // next to the old one.
        for (DatingProfiles user : users) {
            set.add(gson.toJson(user));
        }
        editor.putStringSet(PREF_USERS, set).apply();
    }

    /**
     * Rebuilds the stored set, keeping only entries whose user id matches none of the given users,
     * and writes the result back.
     */
    public void removeDataFromSharedPrefs(List<DatingProfiles> users) {
        SharedPreferences preferences = getSharedPreferences(LocalStoreUtil.PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // Stored entries are parsed and serialized again, so each kept entry is written in the
        // JSON form Gson produces now.
        Set<String> newSet = new HashSet<>();
        Set<String> set = preferences.getStringSet(PREF_USERS, Collections.<String>emptySet());
        if (!set.isEmpty()) {
            for (String s : set) {
                DatingProfiles storedUser = gson.fromJson(s, DatingProfiles.class);
                boolean found = false;
                for (DatingProfiles user : users) {
                    // Matching is by user id only; the other fields of the deleted profiles are
                    // ignored.
                    if (user.getUser_id().equals(storedUser.getUser_id())) {
                        found = true;
                        break;
                    }
                }
                // When no entry is removed the set is still rewritten, with the same users.
                if (!found) {
                    newSet.add(gson.toJson(storedUser));
                }
            }
            set.clear();
            // The key is removed synchronously first, then the new set is written with apply
            // through the editor made earlier.
            preferences.edit().remove(PREF_USERS).commit();
            editor.putStringSet(PREF_USERS, newSet).apply();
        }
    }

    /**
     * The content and the spinner always have opposite visibility, so only one of them is on
     * screen.
     */
    public void showLoading(boolean isLoading) {
        int contentVisibility = isLoading ? View.GONE : View.VISIBLE;
        mContentLayout.setVisibility(contentVisibility);
        int progressBarVisibility = isLoading ? View.VISIBLE : View.GONE;
        mProgressBar.setVisibility(progressBarVisibility);
    }

    /**
     * Unregisters the event bus registration made in onCreate or isMatched.
     */
    @Override
    protected void onDestroy() {
        BusProvider.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Dismisses any open prompt before the activity pauses, since a dialog left showing when its
     * activity goes away leaks its window.
     */
    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onPause();
    }


}
