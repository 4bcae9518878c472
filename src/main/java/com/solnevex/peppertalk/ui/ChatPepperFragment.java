/*
 * Shows a chat with one user or group about one topic. It lists the stored messages, sends text,
 * location and image messages, and sends and shows typing status. getInstance calls chatWith,
 * which builds the Conversation, Participant and TalkTopic, starts a participant lookup and asks
 * loadData to restart a cursor loader; onLoadFinished hands each cursor to ChatPepperAdapter.
 * Outgoing messages and typing states are posted on the event bus as TalkMessageEvent.Outgoing.
 * TypingEvent and StateUpdate events come back through the onEventMainThread methods once onCreate
 * has registered the fragment.
 */
package com.solnevex.peppertalk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.Group;
import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.PepperTalk;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.Settings;
import com.solnevex.peppertalk.User;
import com.solnevex.peppertalk.events.BusProvider;
import com.solnevex.peppertalk.events.TalkMessageEvent;
import com.solnevex.peppertalk.events.TypingEvent;
import com.solnevex.peppertalk.io.AbstractTalkContract;
import com.solnevex.peppertalk.io.IOUtils;
import com.solnevex.peppertalk.io.TalkContract;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.solnevex.peppertalk.io.model.TalkPayload;
import com.solnevex.peppertalk.io.model.TalkTopic;
import com.solnevex.peppertalk.ui.views.ChatRecycleItemAnimator;
import com.solnevex.peppertalk.ui.views.PepperPopupMenu;
import com.solnevex.peppertalk.ui.views.RecyclerViewPositionHelper;
import com.solnevex.peppertalk.util.ImageUtils;
import com.solnevex.peppertalk.util.Logger;
import com.solnevex.peppertalk.util.Utils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatPepperFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code for the place picker; onActivityResult matches it to route the result to
     * sendLocation, while the image chooser uses 1002.
     */
    public static final int REQUEST_LOCATION_CODE = 1001;

    View mViewErrorFillScreen;
    View mViewMessage;
    /**
     * Built in loadRecycleView; loadAdapter asks it for the last visible row to decide whether to
     * scroll to new messages.
     */
    RecyclerViewPositionHelper mPositionHelper;

    protected final String TAG = "ChatPepper.class";
    Context mContext;
    View mViewMain;
    TextView mTextViewUserStatus;
    RecyclerView mRecyclerView;
    ChatPepperAdapter mChatsAdapter;
    private Conversation mConversation;
    /**
     * Encoded id of the local user, set in loadConversation; loadData, sendMessage and
     * setTypingStatus do nothing while it is null.
     */
    private String mRegisteredUserId;
    /**
     * The other party, keyed by its encoded id; participant lookups replace it with a filled-in
     * object, and mDecodedParticipant holds the decoded copy that the public getters return.
     */
    private Participant mParticipant;
    private TalkTopic mTopic = null;
    /**
     * Stays true until the first lookup result after loadConversation, so the found and not-found
     * callbacks act at most once per conversation load.
     */
    private boolean isFetchParticipantInfo = true;
    /**
     * Cache of looked-up participants by id, so typing events from a known sender need no new
     * lookup.
     */
    Map<String, Participant> mParticipants = new HashMap<>();
    final ParticipantHandler mParticipantHandler = new ParticipantHandler();
    Uri mMessagesUri;
    EditText mEditTextMessage;
    /**
     * True after a typing-on status has been sent; onTypingOn and onTypingOff send only when it
     * changes, so each keystroke does not post a status.
     */
    boolean mTypeStatus = false;
    ImageButton mImageButtonSend;
    ImageButton mImageButtonAttach;

    Animation mAnimationFadeOut, mAnimationFadeIn;
    PepperPopupMenu mPopShareMenu;
    private ImageUtils mImageUtils;
    private Participant mDecodedParticipant;
    private ChatFragmentListener mChatFragmentListener;

    /**
     * chatWith runs before the fragment is attached, so isAdded() is false and loadData skips the
     * query here; onResume loads the messages once the fragment is added.
     */
    public static ChatPepperFragment getInstance(Context context, final String userId, String topicId, String topicTitle) {
        ChatPepperFragment fragment = new ChatPepperFragment();
        fragment.chatWith(context, userId, topicId, topicTitle);
        return fragment;
    }

    /**
     * A null target raises NullPointerException; a null encoded local user id raises
     * IllegalArgumentException, meaning PepperTalk has no user yet.
     */
    private void validateData(String to, String from) {
        if (to == null) {
            throw new NullPointerException("User is Null");
        }
        if (from == null) {
            throw new IllegalArgumentException("PepperTalk not initialized");
        }
    }

    public void chatWith(Context context, String to, String topicId, String topicTitle) {
        String from = Utils.encode(PepperTalk.getInstance(context).getUserId());
        validateData(to, from);
        // The target id is encoded before use. Without a topic, the hash of that encoded id
        // becomes the default one-to-one topic, which setTypingStatus and onEventMainThread
        // recognise by computing the same hash.
        to = Utils.getParticipantIdEncoded(to);
        if (topicId == null) {
            topicId = IOUtils.getHash(to);
        }
        loadConversation(context, to, from, topicId, topicTitle);
    }

    private void loadConversation(Context context, String to, String from, String topicId, String topicTitle) {
        UiDataHandler uiDataHandler = new UiDataHandler(context, from);
        // The stored conversation is looked up by the decoded id. A new one gets the encoded id
        // and zero unread; an existing one keeps its state but takes the given title, even when
        // that title is null.
        mConversation = uiDataHandler.getConversation(Utils.getParticipantIdDecoded(to), topicId);
        if (mConversation == null) {
            mConversation = new Conversation();
            mConversation.setUserId(to);
            mConversation.setTopicId(topicId);
            mConversation.setTopicTitle(topicTitle);
            mConversation.setUnRead(0);
        } else {
            mConversation.setTopicTitle(topicTitle);
        }
        mRegisteredUserId = from;
        // Reset so that the first result of the lookup started below is handled, even if an
        // earlier conversation already cleared the flag.
        isFetchParticipantInfo = true;
        // Group or User is chosen from the encoded id; only the id is set until the lookup fills
        // in the details.
        if (Utils.isGroupId(to)) {
            mParticipant = new Group();
        } else {
            mParticipant = new User();
        }
        mParticipant.setId(to);
        mDecodedParticipant = Utils.getParticipantDecoded(mParticipant);
        mConversation.setParticipant(mParticipant);
        mTopic = new TalkTopic();
        mTopic.setId(topicId);
        mTopic.setTitle(topicTitle);
        mConversation.setTopic(mTopic);

        // The bus is registered before the lookup so update events can reach the callback;
        // onDestroy unregisters it.
        mParticipantHandler.registerBus();
        mParticipantHandler.getParticipant(context, mConversation.getUserId(), new ParticipantHandler.ParticipantCallback() {

            @Override
            public void onParticipantFound(Participant participant) {
                // Acts only on the first result. hideError is guarded by isAdded because the
                // lookup can answer before the view exists.
                if (isFetchParticipantInfo) {
                    if (isAdded()) {
                        hideError();
                    }
                    mParticipants.put(participant.getId(), participant);
                    updateParticipant(participant);
                    isFetchParticipantInfo = false;
                }
            }

            @Override
            public void onParticipantUpdated(Participant participant) {
                // The handler may report updates for other participants, so only the current one
                // is taken. This path is not gated by the flag, so later profile changes still
                // refresh the rows.
                if (participant.getId().equals(mParticipant.getId())) {
                    mParticipants.put(participant.getId(), participant);
                    updateParticipant(participant);
                    updateChatBubbles(participant);
                    isFetchParticipantInfo = false;
                }
            }

            @Override
            public void onParticipantNotFound() {
                // Shows the invalid-user screen once; showError does nothing while the view is not
                // yet created.
                if (isFetchParticipantInfo) {
                    showError();
                    isFetchParticipantInfo = false;
                }
            }

            // Keeps mParticipant, the conversation and the decoded copy in step, then passes the
            // decoded form to the listener, if one is set.
            private void updateParticipant(Participant participant) {
                mParticipant = participant;
                mConversation.setParticipant(mParticipant);
                mDecodedParticipant = Utils.getParticipantDecoded(participant);
                if (mChatFragmentListener != null) {
                    mChatFragmentListener.onParticipantInfo(mDecodedParticipant);
                }
            }

            private void updateChatBubbles(Participant participant) {
                // Every row is rebound so it shows the updated participant; this is skipped when
                // no view or adapter exists yet.
                if (isAdded() && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        // Marks this conversation as the active one; onPause clears it and onResume sets it again.
        Utils.setActiveConversation(context, mConversation);
        loadData(context);
    }

    public Participant getParticipant() {
        // Each getter returns the decoded form, or null before loadConversation has run.
        return mParticipant == null ? null : mDecodedParticipant;
    }

    public String getParticipantId() {
        return mParticipant == null ? null : mDecodedParticipant.getId();
    }

    public String getParticipantName() {
        return mParticipant == null ? null : mDecodedParticipant.getName();
    }

    public String getTopicTitle() {
        return mConversation == null ? null : mConversation.getTopicTitle();
    }

    public String getTopicId() {
        return mConversation == null ? null : mConversation.getTopicId();
    }

    /**
     * Pushes the content down by pt_error_height; networkAvailable removes the padding again. Both
     * do nothing before the view exists.
     */
    public void noNetwork() {
        if (mViewMain != null) {
            mViewMain.setPadding(0, mViewMain.getContext().getResources().getDimensionPixelSize(R.dimen.pt_error_height), 0, 0);
        }
    }

    public void networkAvailable() {
        if (mViewMain != null) {
            mViewMain.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Replaces the message list and the input bar with the invalid-user picture and texts.
     */
    private void showError() {
        if (mViewErrorFillScreen != null) {
            mViewErrorFillScreen.setVisibility(View.VISIBLE);
            ImageView imageViewError = (ImageView) mViewErrorFillScreen.findViewById(R.id.pt_imageView_error);
            TextView textViewErrorTitle = (TextView) mViewErrorFillScreen.findViewById(R.id.pt_textView_error_title);
            TextView textViewErrorText = (TextView) mViewErrorFillScreen.findViewById(R.id.pt_textView_error_text);
            imageViewError.setImageResource(R.drawable.pt_male_large);
            textViewErrorTitle.setText(R.string.pt_invalid_user_title);
            textViewErrorText.setText(R.string.pt_invalid_user_text);
            mRecyclerView.setVisibility(View.GONE);
            mViewMessage.setVisibility(View.GONE);
        }
    }

    public void hideError() {
        if (mViewErrorFillScreen != null) {
            mViewErrorFillScreen.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new adapter, replacing the one from loadRecycleView, which may have been
     * built without a user id. getMessages then restarts the loader, whose result reaches this
     * adapter through onLoadFinished. Nothing happens while detached or without a user id.
     */
    private void loadData(Context context) {
        if (isAdded() && mRegisteredUserId != null) {
            mChatsAdapter = new ChatPepperAdapter(context, null, mRegisteredUserId);
            mChatsAdapter.setCurrentUser(mRegisteredUserId);
            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mChatsAdapter);
            }
            getMessages();
        }
    }

    /**
     * Sends PepperTalk an intent with reset, who and what extras, holding the conversation's user
     * and topic, so notifications for this chat are reset.
     */
    private void resetNotification() {
        if (mConversation == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("reset", true);
        intent.putExtra("who", mConversation.getUserId());
        intent.putExtra("what", mConversation.getTopicId());
        PepperTalk.getInstance(getActivity()).handleNotification(intent);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The retained instance keeps the conversation fields set by chatWith when the activity is
        // recreated; onAttach runs again and points mContext at the new activity.
        setRetainInstance(true);
        mContext = activity;
        mImageUtils = new ImageUtils(activity.getApplicationContext());
        mAnimationFadeIn = AnimationUtils.loadAnimation(activity, R.anim.pt_scale_fade_in);
        mAnimationFadeOut = AnimationUtils.loadAnimation(activity, R.anim.pt_scale_fade_out);
    }

    public void setChatFragmentListener(ChatFragmentListener chatFragmentListener) {
        this.mChatFragmentListener = chatFragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the onEventMainThread handlers; onDestroy unregisters only if still
        // registered.
        BusProvider.getEventBus().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order is: mark the chat active, clear its notifications, then reload the messages
        // now that the fragment is added.
        Utils.setActiveConversation(this.getActivity(), mConversation);
        resetNotification();
        loadData(this.getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the active conversation while the chat is not in the foreground.
        Utils.setActiveConversation(this.getActivity(), null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BusProvider.getEventBus().isRegistered(this)) {
            BusProvider.getEventBus().unregister(this);
        }
        // Stops participant update events reaching the lookup callbacks after the fragment is
        // gone.
        mParticipantHandler.unregisterBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewMain = inflater.inflate(R.layout.pt_fragment_chat, container, false);
        loadRecycleView(mViewMain);
        return mViewMain;
    }

    private void loadRecycleView(View v) {
        mViewErrorFillScreen = v.findViewById(R.id.pt_layout_error);
        mViewMessage = v.findViewById(R.id.pt_layout_message);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.pt_recycle_chats);
        // Placeholder adapter so the list has one from the start; loadData replaces it once the
        // user id is known.
        mChatsAdapter = new ChatPepperAdapter(v.getContext(), null, mRegisteredUserId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false);
        // The list fills from the bottom, so the newest messages sit at the bottom edge.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mChatsAdapter);
        mRecyclerView.setItemAnimator(new ChatRecycleItemAnimator());
        mPositionHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextMessage = (EditText) view.findViewById(R.id.pt_editText_message);
        mImageButtonAttach = (ImageButton) view.findViewById(R.id.pt_imageButton_attach);
        mPopShareMenu = new PepperPopupMenu(view.getContext(), mImageButtonAttach, Gravity.BOTTOM);
        mPopShareMenu.inflate(R.menu.pt_menu_attach);
        validateMoreOptionsMenu(mPopShareMenu);
        mImageButtonSend = (ImageButton) view.findViewById(R.id.pt_button_send);
        mTextViewUserStatus = (TextView) view.findViewById(R.id.pt_textView_user_status);
        // Hidden until a typing event for this chat arrives.
        mTextViewUserStatus.setVisibility(View.GONE);
        setListeners();
    }

    private void validateMoreOptionsMenu(PepperPopupMenu menu) {
        // If image and location feature is not available, hide those buttons
        final Settings settings = Utils.getSettings();

        // Fetch Google Places API Key
        String placesApiKey = null;
        try {
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle, metaData is null and the
            // NullPointerException is caught below, so the key stays null.
            placesApiKey = ai.metaData.getString("com.google.android.geo.API_KEY", null);
        } catch (PackageManager.NameNotFoundException nf) {
            Logger.D("Failed to load meta-data, NameNotFound: " + nf.getMessage());
        } catch (NullPointerException np) {
            Logger.D("Failed to load meta-data, NullPointer: " + np.getMessage());
        }

        boolean isLocationEnabled = settings.isLocationsEnabled(getActivity());
        boolean isImageEnabled = settings.isImagesEnabled(getActivity());
        // Starts at the item count and drops by one per item hidden by settings. For example, with
        // an image item and a location item both disabled it reaches 0 and the attach button
        // becomes invisible.
        int menuCount = menu.getMenu().size();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            final int id = item.getItemId();

            if (id == R.id.pt_share_image && !isImageEnabled) {
                item.setVisible(false);
                menuCount--;
            } else if (id == R.id.pt_share_location && !isLocationEnabled) {
                item.setVisible(false);
                menuCount--;
            }
            // Apart from the settings, location sharing is hidden when no Places key was found in
            // the meta-data.
            if (id == R.id.pt_share_location && placesApiKey == null) {
                item.setVisible(false);
            }
        }
        if (menuCount == 0) {
            mImageButtonAttach.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs participant, topic and conversation, which loadConversation sets.
     */
    private void getMessages() {
        if (mParticipant == null || mTopic == null || mConversation == null) {
            return;
        }
        // The URI joins messages for this participant and topic with their users, and carries the
        // caller-is-sync-adapter parameter.
        mMessagesUri = AbstractTalkContract.Messages.with(mContext).buildMessageParticipantTopicJoinUser(mParticipant.getId(), mTopic.getId());
        mMessagesUri = TalkContract.addCallerIsSyncAdapterParameter(mMessagesUri);
        // Restarting drops any loader with this id, so onCreateLoader runs again with the new
        // mMessagesUri.
        getLoaderManager().restartLoader(MessageQuery._TOKEN, null, this);
    }

    private void setListeners() {
        mPopShareMenu.setOnMenuItemClickListener(new PepperPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuShareItemClick(item);
            }
        });

        mImageButtonAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopShareMenu.show();
            }
        });

        // Acts only when the text switches between empty and non-empty, based on the send button's
        // visibility. The first character fades the button in and sends typing-on; clearing the
        // text fades it out and sends typing-off.
        mEditTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // Nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    if (mImageButtonSend.getVisibility() == View.INVISIBLE || mImageButtonSend.getVisibility() == View.GONE) {
                        // The listener is set before the animation starts, so the button turns
                        // visible as the fade-in begins; the fade-out hides it only at the end so
                        // the animation can be seen.
                        mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mImageButtonSend.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Nothing
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // Nothing
                            }
                        });
                        mImageButtonSend.startAnimation(mAnimationFadeIn);
                        onTypingOn();
                    }
                } else {
                    if (mImageButtonSend.getVisibility() == View.VISIBLE) {
                        mAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                //Nothing
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mImageButtonSend.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                // Nothing
                            }
                        });
                        mImageButtonSend.startAnimation(mAnimationFadeOut);
                        onTypingOff();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Nothing
            }
        });

        mImageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = mEditTextMessage.getText().toString();
                sendText(text);
                // Clearing the field calls onTextChanged with empty text, which hides the send
                // button and sends typing-off.
                TextKeyListener.clear(mEditTextMessage.getText());
            }
        });
    }

    /**
     * Every item counts as handled; items other than image and location just close the popup.
     */
    private boolean onMenuShareItemClick(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.pt_share_image) {
            onImageClicked();
        } else if (id == R.id.pt_share_location) {
            onLocationClicked();
        } else {
            mPopShareMenu.dismiss();
        }
        return true;
    }

    private void onImageClicked() {
        Intent chooserIntent = mImageUtils.getIntents("Select Image");
        // 1002 is the request code that onActivityResult uses for the image chooser result.
        startActivityForResult(chooserIntent, 1002);
    }

    private void onLocationClicked() {
        // Construct an intent for the place picker
        PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
        try {
            // If Play services are missing or need repair, only the stack trace is printed and no
            // picker opens.
            Intent intent = intentBuilder.build(getActivity().getApplicationContext());
            startActivityForResult(intent, REQUEST_LOCATION_CODE);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_LOCATION_CODE:
                        sendLocation(data);
                        break;
                    case 1002:
                        // A returned intent gives code 1004; a null intent gives code 1003 and the
                        // URI remembered by mImageUtils. getBitmapFromCameraData receives that
                        // code.
                        int requestCodeFrom;
                        if (data != null) {
                            // Picked from gallery
                            requestCodeFrom = 1004;
                        } else {
                            // Taken with the camera
                            Uri cameraImageUri = mImageUtils.getSelectedUri();
                            data = new Intent();
                            data.setData(cameraImageUri);
                            requestCodeFrom = 1003;
                        }
                        sendImage(data, requestCodeFrom);
                }
                break;
        }
    }

    /**
     * Returns silently until participant, user id and topic exist. The payload is built and sent
     * by MessageBuilder; only when isToSave is true is it also posted as an Outgoing event. The
     * image flow calls this twice with one uuid: first unsaved, then saved.
     */
    private void sendMessage(String uuid, String message, JsonObject data, boolean isToSave) {
        if (mParticipant == null || mRegisteredUserId == null || mTopic == null) {
            return;
        }
        TalkPayload payload = new MessageBuilder(mContext).uuid(uuid).text(message).to(mParticipant.getId())
                .from(mRegisteredUserId).topicId(mTopic.getId()).topicTitle(mTopic.getTitle()).data(data).send();
        if (isToSave) {
            BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
        }
    }

    /**
     * Empty quotes are ignored; the cursor is put after the inserted text.
     */
    public void populateText(String quote) {
        if (!TextUtils.isEmpty(quote)) {
            mEditTextMessage.setText(quote);
            mEditTextMessage.setSelection(mEditTextMessage.getText().length());
        }
    }

    /**
     * Empty or null text sends nothing; each message gets a new UUID.
     */
    public void sendText(String text) {
        if (!TextUtils.isEmpty(text)) {
            String messageUuid = IOUtils.getUUID();
            sendMessage(messageUuid, text, null, true);
        }
    }

    private void sendLocation(Intent data) {
        // Reads the picked place from the picker result and wraps it as one location with a static
        // map URL as thumbnail, sent with fixed text.
        Place place = PlacePicker.getPlace(data, mContext);

        TalkMessage.Location location = new TalkMessage.Location();
        location.setName(place.getName().toString());
        location.setGooglePlacesID(place.getId());
        location.setLat(place.getLatLng().latitude);
        location.setLng(place.getLatLng().longitude);
        location.setMapThumbnail(IOUtils.getStaticMapUrl(place.getLatLng(), place.getName().toString()));

        List<TalkMessage.Location> locations = new ArrayList<>();
        locations.add(location);

        String messageUuid = IOUtils.getUUID();
        sendMessage(messageUuid, "Sending a location", getLocationsData(locations), true);
    }

    /**
     * Produces {"locations": [...]}, one element per location, as the message data.
     */
    private JsonObject getLocationsData(List<TalkMessage.Location> locations) {
        JsonObject data = new JsonObject();
        JsonArray locationArray = new JsonArray();
        for (TalkMessage.Location location : locations) {
            locationArray.add(location.getJsonElement());
        }
        data.add("locations", locationArray);
        return data;
    }

    /**
     * The UUID is made once, so the local-path send and the uploaded-URL send in getImageBitmap
     * refer to the same message.
     */
    private void sendImage(Intent data, int requestFrom) {
        String messageUuid = IOUtils.getUUID();
        List<TalkMessage.Image> images = new ArrayList<>();
        getImageBitmap(data, requestFrom, messageUuid, images);
    }

    /**
     * Produces {"images": [...]}, one element per image, as the message data.
     */
    private JsonObject getImagesData(final List<TalkMessage.Image> images) {
        JsonObject data = new JsonObject();
        JsonArray imagesArray = new JsonArray();
        for (TalkMessage.Image image : images) {
            imagesArray.add(image.getAsJsonElement());
        }
        data.add("images", imagesArray);
        return data;
    }

    /**
     * Null data stops silently, a null URI shows a toast, and a bitmap that cannot be decoded
     * stops silently. Otherwise the image is written as a JPEG at quality 80 to an internal file
     * and uploaded.
     */
    private void getImageBitmap(Intent data, int requestCodeFrom, final String messageUuid, final List<TalkMessage.Image> images) {
        if (data == null) {
            return;
        }

        Uri selectedImageUri = data.getData();
        if (selectedImageUri == null) {
            Toast.makeText(mContext, "Sharing failed. Image cannot be accessed", Toast.LENGTH_SHORT).show();
            return;
        }

        final Bitmap bitmap = ImageUtils.getBitmapFromCameraData(mContext, selectedImageUri, requestCodeFrom);
        if (bitmap == null) {
            return;
        }

        try {
            final File file = ImageUtils.createImageFileInternal(mContext);
            // Opening the FileOutputStream can throw FileNotFoundException, which is caught below
            // so no upload starts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
            ImageUtils.postImageOnServer(file, new ImageUtils.Callback() {
                // One Image object per upload, shared by onStart and onSuccess, so both sends
                // describe the same entry.
                TalkMessage.Image image = new TalkMessage.Image();

                @Override
                public void onStart() {
                    //Send with the local file path, not yet to the server
                    image.setImgSrc(file.getPath());
                    // Put at index 0, the slot onSuccess replaces.
                    images.add(0, image);
                    // isToSave is false, so this send is not posted as an Outgoing event.
                    sendMessage(messageUuid, "Sending an Image", getImagesData(images), false);
                }

                @Override
                public void onSuccess(String url) {
                    //Send the uploaded image URL to the server
                    file.delete();
                    // Only an entry that onStart added has its source switched to the uploaded
                    // URL; the saved send follows either way.
                    if (images.contains(image)) {
                        image.setImgSrc(url);
                        images.set(0, image);
                    }
                    sendMessage(messageUuid, "Sending an Image", getImagesData(images), true);
                }

                @Override
                public void onFail(String message) {
                    //Upload Failed
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(TypingEvent event) {
        final TalkPayload payload = event.getPayload();
        String from = payload.getFrom();
        // In a group the payload's to is the group id, so that is compared, and the user's own
        // typing is ignored. Example: member A types in group G, so to=G and from=A; G matches the
        // participant and A's name is shown.
        if (Utils.isGroupId(mParticipant.getId())) {
            from = payload.getTo();
            if (payload.getFrom().equals(mRegisteredUserId)) {
                return;
            }
        }
        String topicId = payload.getTopicId();
        // A null topic means the default one-to-one topic, the same hash setTypingStatus strips
        // before sending.
        if (topicId == null) {
            topicId = IOUtils.getHash(mParticipant.getId());
        }
        if (from.equals(mParticipant.getId()) && topicId.equals(mTopic.getId())) {
            if (event.isTyping()) {
                // The name shown is that of the actual sender, not the group.
                fetchParticipantAndShowTyping(payload.getFrom());
            } else {
                mTextViewUserStatus.setVisibility(View.GONE);
            }
        }
    }

    private void showTyping(final Participant participant) {
        if (isAdded()) {
            // Posts to the UI thread, so it can be called from the lookup callbacks as well as
            // from the event handler.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextViewUserStatus.setVisibility(View.VISIBLE);
                    mTextViewUserStatus.setText(Utils.getParticipantName(participant) + " is typing..");
                }
            });
        }
    }

    private void removeTyping() {
        if (isAdded()) {
            mTextViewUserStatus.setVisibility(View.GONE);
        }
    }

    private void fetchParticipantAndShowTyping(final String participantId) {
        // A cached sender is shown at once; otherwise a one-off lookup runs, and its callback
        // removes itself after the first result.
        if (mParticipants.containsKey(participantId)) {
            showTyping(mParticipants.get(participantId));
        } else {
            mParticipantHandler.getParticipant(mContext.getApplicationContext(), participantId, new ParticipantHandler.ParticipantCallback() {
                @Override
                public void onParticipantFound(Participant participant) {
                    // An entry already in the cache is kept; the typing line is shown either way.
                    if (!mParticipants.containsKey(participant.getId())) {
                        mParticipants.put(participant.getId(), participant);
                    }
                    showTyping(participant);
                    mParticipantHandler.removeCallback(this);
                }

                @Override
                public void onParticipantUpdated(Participant participant) {
                    // An update only refreshes the cache and shows nothing.
                    mParticipants.put(participant.getId(), participant);
                    mParticipantHandler.removeCallback(this);
                }

                @Override
                public void onParticipantNotFound() {
                    // An unknown sender hides the typing line.
                    removeTyping();
                    mParticipantHandler.removeCallback(this);
                }
            });
        }
    }

    private void onTypingOn() {
        if (!mTypeStatus) {
            // The status body is {"command":"typing","state":true}; onTypingOff sends the same
            // with false.
            JsonObject status = new JsonObject();
            status.addProperty("command", "typing");
            status.addProperty("state", true);
            String text = "Typing on..";
            setTypingStatus(status, text);
            mTypeStatus = true;
        }
    }

    private void onTypingOff() {
        if (mTypeStatus) {
            JsonObject status = new JsonObject();
            status.addProperty("command", "typing");
            status.addProperty("state", false);
            String text = "Typing off..";
            setTypingStatus(status, text);
            mTypeStatus = false;
        }
    }

    private void setTypingStatus(JsonObject status, String text) {
        if (mParticipant == null || mRegisteredUserId == null || mTopic == null) {
            return;
        }
        // A "status" payload with its own UUID and timestamp, addressed like a chat message.
        TalkPayload payload = new TalkPayload.Builder()
                .setType("status").setStatus(status)
                .setTimeStamp(IOUtils.getCurrentTimeInMillis()).setText(text).setUuid(IOUtils.getUUID())
                .setTo(mParticipant.getId()).setFrom(mRegisteredUserId).setTopicId(mTopic.getId())
                .setTopicTitle(mTopic.getTitle()).build();
        // Receivers fill a null topic back in with the same participant hash, as onEventMainThread
        // does.
        if (mTopic.getId().equals(IOUtils.getHash(mParticipant.getId()))) {
            //Set topicId to null and topicTitle is null so that in case of single user messaging, it doesn't store a topic id
            payload.setTopicTitle(null);
            payload.setTopicId(null);
        }
        // Posted as Outgoing so the event bus subscribers handle its delivery.
        BusProvider.getEventBus().post(new TalkMessageEvent.Outgoing(payload));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // Only loader id MessageQuery._TOKEN, the one getMessages restarts, is served, and only
        // after a messages URI has been built. Otherwise null is returned.
        if (id == MessageQuery._TOKEN && mMessagesUri != null) {
            loader = new CursorLoader(mContext, mMessagesUri, MessageQuery.PROJECTION, null, null, MessageQuery.SORT);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (isAdded()) {
            switch (loader.getId()) {
                case MessageQuery._TOKEN:
                    // loadAdapter needs at least one row, because getLastMessage moves to the
                    // last row. An empty cursor is swapped in alone, so no rows of the cursor the
                    // loader closes stay behind.
                    if (cursor != null && cursor.getCount() > 0) {
                        loadAdapter(cursor);
                    } else if (cursor != null) {
                        mChatsAdapter.swapCursor(cursor);
                        mChatsAdapter.setLastMessageUuid(null);
                        mChatsAdapter.notifyDataSetChanged();
                    }
                    break;
                // Cursors from other loaders are closed here, since nothing uses them.
                default:
                    cursor.close();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (isAdded()) {
            // The adapter stops using the cursor the loader is resetting.
            mChatsAdapter.swapCursor(null);
        }
    }

    private void loadAdapter(Cursor cursor) {
        // Taken before the swap, because the inserted range starts at the old count.
        int sizeCurrent = mChatsAdapter.getItemCount();
        mChatsAdapter.swapCursor(cursor);

        String[] last = getLastMessage(cursor);

        final String lastCurrent = mChatsAdapter.getLastMessageUuid();
        // The same last message means nothing was added at the end, so only row states are
        // refreshed.
        if (last[0].equals(lastCurrent)) {
            mChatsAdapter.notifyItemsUpdated();
        } else {
            // The inserted range starts at the item count before the swap. For example, if the
            // adapter had 10 items and now has 12, two items are inserted at position 10.
            int diff = mChatsAdapter.getItemCount() - sizeCurrent;
            mChatsAdapter.notifyItemRangeInserted(sizeCurrent, diff);
            // Rows whose state changed before this load are refreshed too.
            mChatsAdapter.notifyItemsUpdated();

            //Find last item and take necessary action
            int itemCount = mChatsAdapter.getItemCount();
            // With 20 items and row 17 as the last visible one, the difference is 3, so the list
            // scrolls to the end. A bigger gap keeps the position unless the newest message came
            // from the local user.
            int lastVisible = mPositionHelper.findLastVisibleItemPosition();
            int difference = itemCount - lastVisible;
            if (difference <= 3) {
                mRecyclerView.smoothScrollToPosition(mChatsAdapter.getItemCount());
            } else if (last[1].equals(mRegisteredUserId)) {
                mRecyclerView.smoothScrollToPosition(mChatsAdapter.getItemCount());
            }
        }
        // Stored so the next load can tell whether a new message arrived.
        mChatsAdapter.setLastMessageUuid(last[0]);
    }

    private String[] getLastMessage(Cursor cursor) {
        cursor.moveToLast();
        // The message uuid and the sender id, the two values loadAdapter compares.
        return new String[]{cursor.getString(MessageQuery.MESSAGE_UUID), cursor.getString(MessageQuery.MESSAGE_FROM)};
    }

    public void onEventMainThread(TalkMessageEvent.StateUpdate event) {
        // State changes go to the adapter, which updates the matching rows.
        if (mChatsAdapter != null) {
            mChatsAdapter.updateState(event);
        }
    }

    /**
     * Optional listener; the method is a no-op by default so subclasses override it. It receives
     * the decoded participant each time the lookup fills it in.
     */
    public static abstract class ChatFragmentListener {
        void onParticipantInfo(Participant participant) {
        }
    }
}
