/*
 * Shows one posted message with its comments in a list and lets the user comment on it, vote on
 * it, flag it, edit it, delete it and share it. The screen starts from either a
 * "bakar_id"/"is_public" pair, from which a bare Message is built, or a serialized "MESSAGE"
 * extra. Either way, the detail fetch ends in onResponse, which rebuilds the message field and the
 * comment list, and updateAdapter then gives both to a fresh MessageCommentAdapter. Fetch,
 * publish, edit, delete and flag replies with a non-empty delta are stored through setAccess, so
 * the next request carries the value from getAccess. The commentAdded marker makes back and up
 * navigation restart the dashboard in a cleared task.
 */
package com.galrabex.ui.message.detail;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.IntentHelper;
import com.galrabex.IntentRequestCodes;
import com.galrabex.R;
import com.galrabex.ShareBakar;
import com.galrabex.api.dto.FlagResponse;
import com.galrabex.api.dto.MessageDetailResponse;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.dto.UpdateMessageResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Comment;
import com.galrabex.bean.Message;
import com.galrabex.bean.MessageDetail;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.materialdesign.views.ButtonFloat;
import com.galrabex.core.view.CounterEditText;
import com.galrabex.ui.ImageViewerActivity;
import com.galrabex.ui.dashboard.DashBoardActivity;
import com.galrabex.ui.dashboard.Points;
import com.galrabex.ui.dashboard.PointsViewFragment;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.DataBaseHelper;
import com.galrabex.utils.ImageUtils;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.NicknameUtils;
import com.galrabex.utils.Utils;
import com.galrabex.utils.ViewUtils;
import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for the detail fetch, the pull-to-refresh handler and the callback target
 * of the comment adapter, so list rows report votes, flags, edits, deletes, point taps and image
 * taps back here.
 */
public class MessageDetailsActivity extends BaseActivity implements ResponseListener<MessageDetailResponse>,
        SwipeRefreshLayout.OnRefreshListener, MessageCommentAdapter.Callbacks {

    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private MessageCommentAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mNoInternetFound;
    /**
     * Starts at 0 and is set to 1 after a comment comes back from the publish screen or is posted
     * from this screen's own input; only the up and back handlers read it.
     */
    private int commentAdded = 0;
    /**
     * Starts as NORMAL and is switched to PULL_TO_REFRESH by onRefresh; nothing in this class sets
     * it back. That is harmless, because the reply handlers then only call setRefreshing(false) on
     * an idle layout.
     */
    private RequestMode mRequestMode = RequestMode.NORMAL;
    /**
     * The message being shown. It is replaced by a rebuilt Message on each successful fetch, and
     * its flag value drives the flag icon in flag_setter.
     */
    private Message message;
    /**
     * The Message passed to onEdit, kept so that editResponseListener can write the new text into
     * that same object once the server accepts the edit.
     */
    private Message editedMessage;
    private MessageDetail messageDetail;
    /**
     * The list handed to the adapter; addComment appends to this same list and then notifies the
     * adapter. It stays null until a fetch succeeds, unless the message arrived with zero
     * comments.
     */
    private List<Comment> comments;
    private ButtonFloat buttonFloat;
    private CounterEditText mCounterEditText;
    private Menu menu;
    /**
     * The most recently shown dialog, kept so that onPause can dismiss it; each new dialog
     * overwrites the reference.
     */
    private MaterialDialog dialog;
    private Campus campus;
    private Points points;
    /**
     * Intent extras; a non-null bakar_id selects the load-by-id path in onCreate, and is_public
     * must then be present and numeric.
     */
    private String bakar_id,is_public;
    /**
     * The text typed in the edit dialog. alwaysCallInputCallback refreshes it on every change, and
     * onPositive then submits it.
     */
    private String new_bakar;
    /**
     * Receives the forwarded onActivityResult calls so the share dialog can complete its flow.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Keeps pull-to-refresh from taking over a normal upward scroll of the list.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Reads the top of the first laid-out child: a top of -40 after scrolling down
            // disables refreshing, and a top of 0 or an empty list (which gives 0) keeps it
            // enabled.
            int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                    0 : recyclerView.getChildAt(0).getTop();
            mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the screen view together with the session user id.
        Analytics.ScreenTracking("com.galrabex.ui.message.detail.MessageDetailsActivity", getSessionCampus().getUser_id(), this);
        setContentView(R.layout.activity_message_detail);
        points = new Points();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        buttonFloat = (ButtonFloat) findViewById(R.id.button_send);
        mCounterEditText = (CounterEditText) findViewById(R.id.counter_edit_text);
        // The character limit comes from a resource and is applied to the counter field, which
        // enforces it.
        int maxLength = getResources().getInteger(R.integer.message_max_length);
        mCounterEditText.setMaxCharacterCount(maxLength);
        mCounterEditText.setHintTextColor(Color.GRAY);
        try{
            // getStringExtra returns null for absent keys, so a launch without these extras leaves
            // both fields null and falls to the "MESSAGE" path below.
            bakar_id=getIntent().getStringExtra("bakar_id");
            is_public=getIntent().getStringExtra("is_public");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        campus = getSessionCampus();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setOnScrollListener(mScrollListener);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_messages);
        // Set color scheme for SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color, R.color.app_secondary_color);
        // Set listener for SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Focus and click share the same gate: a user without a nickname is sent to the nickname
        // prompt and the keyboard stays hidden; otherwise the keyboard is shown.
        mCounterEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.hideKeyboardFromView(MessageDetailsActivity.this, mCounterEditText);
                if(TextUtils.isEmpty(getNickname())){
                    NicknameUtils nicknameUtils = new NicknameUtils(MessageDetailsActivity.this);
                    nicknameUtils.nickname();

                } else {
                    Utils.showKeyboard(MessageDetailsActivity.this, mCounterEditText);
                }
            }
        });


        mCounterEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboardFromView(MessageDetailsActivity.this, mCounterEditText);
                if(TextUtils.isEmpty(getNickname())){
                    NicknameUtils nicknameUtils = new NicknameUtils(MessageDetailsActivity.this);
                    nicknameUtils.nickname();
                } else {
                    Utils.showKeyboard(MessageDetailsActivity.this, mCounterEditText);
                }
            }
        });

        // The send button only triggers postComment, which does all the validation and the network
        // work.
        buttonFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                postComment( );
            }
        });

        setActivityTitle(R.string.message_detail_title);
        // Load by id. A missing is_public aborts with a toast before showLoading, so the list
        // stays visible and empty. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        if(bakar_id!=null){
            if(is_public==null){
                ViewUtils.showErrorInToast("There was some problem Loading Data", this);
                return;
            }
            // This Message holds only the id, the session user id and the public flag; every other
            // field is filled in when onResponse rebuilds it from the server detail.
            message = new Message(bakar_id, getSessionCampus().getUser_id(), Integer.parseInt(is_public));
            new BakarService().fetchMessageDetail(message, getSessionCampus().getUser_id(), getAccess(), this);
        }  else {
            // The message comes serialized from the previous screen; its getComments value is a
            // count, not a list.
            message = (Message) getIntent().getSerializableExtra("MESSAGE");
            int commentCount = message.getComments();
            // With zero comments no request is made: an empty list is shown, the title is chosen,
            // and the method returns before the progress bar is switched on.
            if (commentCount == 0) {
                comments = new ArrayList<Comment>();
                updateAdapter();
                if (message.getIsPublic() == 1)
                    setActivityTitle(R.string.message_detail_title3);
                else
                    setActivityTitle(R.string.message_detail_title2);
                return;
            }
            new BakarService().fetchMessageDetail(message, getSessionCampus().getUser_id(), getAccess(), this);
        }

        // The title depends on the public flag: 1 selects title3 and any other value title2,
        // replacing the generic title set earlier.
        if (message.getIsPublic() == 1)
            setActivityTitle(R.string.message_detail_title3);
        else
            setActivityTitle(R.string.message_detail_title2);

        // The list stays hidden behind the progress bar until onResponse or onErrorResponse calls
        // showLoading(false).
        showLoading(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is kept because flag_setter and showFlagDialog look up the flag item on it
        // later.
        this.menu = menu;
        inflater.inflate(R.menu.menu_flag, menu);
        // Sets the flag icon from the current message, which may still be the bare one built
        // before the fetch reply arrives.
        flag_setter("onCreate");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onActionBarHomeIconClicked();
                handled = true;
                break;

            // Opens the publish screen under PUBLISH_NEW_COMMENT; the result is added in
            // onActivityResult without refetching.
            case R.id.action_comment:
                startActivityForResult(IntentHelper.getIntentForPublishingComment(message, this), IntentRequestCodes.PUBLISH_NEW_COMMENT);
                handled = true;
                break;

            case R.id.action_flag:
                // After flag_setter runs, control continues into default, so the item is also
                // passed to super and its return value is what gets reported.
                flag_setter("onClick");
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * isDisplayHomeAsUpEnabled always returns true here, so the plain finish branch runs only in a
     * subclass that overrides it.
     */
    private void onActionBarHomeIconClicked() {
        if (isDisplayHomeAsUpEnabled()) {
            // commentAdded is 1 only after this screen added a comment. Leaving then starts the
            // dashboard in a new, cleared task instead of returning to the previous screen.
            if (commentAdded == 1) {
                Utils.hideKeyboardFromView(this, mCounterEditText);
                Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Utils.hideKeyboardFromView(this, mCounterEditText);
                onBackPressed();
            }
        } else {
            Utils.hideKeyboardFromView(this, mCounterEditText);
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // The mode is set before the network check, so later replies in this activity are treated
        // as refresh replies.
        mRequestMode = RequestMode.PULL_TO_REFRESH;
        if (!NetworkUtils.isNetworkConnected(this)) {
            // Without a network the spinner is stopped at once and only a note is shown; no
            // request is sent.
            mSwipeRefreshLayout.setRefreshing(false);
            ViewUtils.showDebugNote(this, R.string.no_network_found_warning);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            // Refetches with the current message, which after the first reply is the rebuilt one
            // carrying the same id.
            new BakarService().fetchMessageDetail(message, getSessionCampus().getUser_id(), getAccess(), this);
        }
    }

    @Override
    public void onResponse(MessageDetailResponse messageDetailResponse) {
        // Any reply, even one without data, hides the progress bar and shows the list again.
        showLoading(false);
        if (messageDetailResponse != null && messageDetailResponse.getDelta() != null && !TextUtils.isEmpty(messageDetailResponse.getDelta())) {
            setAccess(messageDetailResponse.getDelta());
        }
        // Only the first entry of info is used; a null reply or empty info leaves the message, the
        // comments and the adapter unchanged.
        if (messageDetailResponse != null && !CollectionUtils.isEmpty(messageDetailResponse.getInfo())) {
            messageDetail = messageDetailResponse.getInfo().get(0);
            comments = messageDetail.getComments();

            // Both branches build the same Message from the server detail and differ only in where
            // the id comes from: the intent extra, or the previous message.
            if(bakar_id!=null)
                message = new Message(bakar_id, messageDetail.getUser_id(), messageDetail.getNick_name(),
                        messageDetail.getBakar(), messageDetail.getVotes(), messageDetail.getTotalComments(),
                        messageDetail.getFlag(), messageDetail.getUpvote(), messageDetail.getDownvote(),
                        messageDetail.getPoints(), messageDetail.getImage_url(), messageDetail.getIsPublic(),
                        messageDetail.getCampus_from(), messageDetail.getCampus_to(), messageDetail.getAdd_date());
            else
                message = new Message(message.getBakar_id(), messageDetail.getUser_id(), messageDetail.getNick_name(),
                        messageDetail.getBakar(), messageDetail.getVotes(), messageDetail.getTotalComments(),
                        messageDetail.getFlag(), messageDetail.getUpvote(), messageDetail.getDownvote(),
                        messageDetail.getPoints(), messageDetail.getImage_url(), messageDetail.getIsPublic(),
                        messageDetail.getCampus_from(), messageDetail.getCampus_to(),messageDetail.getAdd_date());

            // A new adapter is built over the new list and message, so later calls to addComment
            // and notifyDataSetChanged act on this instance.
            updateAdapter();

            if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Refreshes the flag icon from the server flag value. If the menu does not exist yet,
            // the exception is caught inside flag_setter.
            flag_setter("onCreate");
        } else if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed fetch shows the list again (empty on first load) and no message to the user;
        // the spinner is stopped for a refresh.
        showLoading(false);
        if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void updateAdapter() {
        // Passes the message owner's id and the session user id, presumably so the adapter can
        // tell the author apart from other viewers.
        adapter = new MessageCommentAdapter(comments, message,
                message.getUser_id(), getSessionCampus().getUser_id(),this);
        adapter.setCallbacks(this);
        mRecyclerView.setAdapter(adapter);

    }

    private void showLoading(boolean isLoading) {
        // The list and the progress bar are always set to opposite visibility.
        int contentVisibility = isLoading ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(contentVisibility);
        int loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
        mProgressBar.setVisibility(loadingVisibility);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share dialog's callback manager before handling this
        // screen's own request codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A published comment comes back under "COMMENT_TAG", which is added here
            // without a new fetch.
            case IntentRequestCodes.PUBLISH_NEW_COMMENT:
                if (resultCode == RESULT_OK) {
                    Comment comment = (Comment) data.getSerializableExtra("COMMENT_TAG");
                    addComment(comment);
                    commentAdded = 1;
                }
                break;
        }
    }

    /**
     * A null comment is ignored. Otherwise the count rises and the comment is appended. If the
     * list or adapter was never set (for example after a failed fetch), the exception is caught
     * and a toast asks for a refresh.
     */
    private void addComment(Comment comment) {
        if (comment != null) {
            try {
                message.incrementCommentCount();
                comments.add(comment);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                ViewUtils.showErrorInToast("Please Refresh", this);
            }
        }
    }


    /**
     * Always true, which is why up navigation goes through the commentAdded check.
     */
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onMessageUpvote(Message message, int voted) {
        Campus campus = getSessionCampus();
        if (voted != 1)
            points.updatePoints("upvote", this);
        new BakarService().upvoteMessage(campus.getUser_id(), message, mResponseListener);
    }

    @Override
    public void onMessageDownvote(Message message, int voted) {
        Campus campus = getSessionCampus();
        if (voted != 1)
            points.updatePoints("downvote", this);
        new BakarService().downvoteMessage(campus.getUser_id(), message, mResponseListener);
    }

    /**
     * Vote replies and errors are ignored, so the list keeps whatever state the adapter set
     * locally.
     */
    private ResponseListener<VoteResponse> mResponseListener = new ResponseListener<VoteResponse>() {
        @Override
        public void onResponse(VoteResponse response) {
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }
    };

    @Override
    public void onMenuOptions(final Message message,TextView textView) {
        PopupMenu popup = new PopupMenu(this, textView);
        popup.getMenuInflater().inflate(R.menu.menu_options, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete) {
                    onDelete(message);
                }
                if (item.getItemId() == R.id.edit) {
                    onEdit(message);
                }

                return true;
            }
        });

    }

    /**
     * Asks for confirmation in a dialog that can't be cancelled by tapping outside; the request is
     * sent only if a network is found.
     */
    public void onDelete(final Message message){
        dialog=new MaterialDialog.Builder(this)
                .content("Do you want to Delete this Bakar?")
                .cancelable(false)
                .positiveText("Yes")
                .negativeText("No")
                .autoDismiss(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (!NetworkUtils.isNetworkConnected(MessageDetailsActivity.this)) {
                            ViewUtils.showDebugNote(MessageDetailsActivity.this, R.string.no_network_found_warning);

                        } else {
                            new BakarService().deleteBakar(message.getBakar_id(), getSessionCampus().getUser_id(), getAccess(), deleteResponseListener);
                        }
                        // The dialog closes whether or not the request was sent.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The input is prefilled with the current text and capped at 200 characters; false as the
     * third argument disallows empty input.
     */
    private void onEdit(final Message message) {
        editedMessage=message;
        dialog=new MaterialDialog.Builder(this)
                .title("Edit BAKAR")
                .autoDismiss(true)
                .alwaysCallInputCallback()
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .inputMaxLength(200)
                .input("", message.getBakar(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        new_bakar= input.toString();
                    }
                })
                .positiveText("Submit")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (!NetworkUtils.isNetworkConnected(MessageDetailsActivity.this)) {
                            ViewUtils.showDebugNote(MessageDetailsActivity.this, R.string.no_network_found_warning);

                        } else {
                            // Sends new_bakar, the latest text reported by the input callback, for
                            // this message's id.
                            new BakarService().editBakar(new_bakar, message.getBakar_id(), getSessionCampus().getUser_id(), getAccess(), editResponseListener);
                        }
                        dialog.dismiss();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * On a reply whose status is not fail, a toast confirms the delete and the dashboard restarts
     * in a cleared task, since the message no longer exists. A fail reply shows the server
     * message; null replies and errors are ignored.
     */
    private ResponseListener<UpdateMessageResponse> deleteResponseListener = new ResponseListener<UpdateMessageResponse>() {
        @Override
        public void onResponse(UpdateMessageResponse response) {
            if (response != null && response.getDelta() != null && !TextUtils.isEmpty(response.getDelta()))
                setAccess(response.getDelta());
            if (response != null && !Status.fail.equals(response.getStatus())) {
                Toast.makeText(MessageDetailsActivity.this,"Successfully Deleted",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(getApplicationContext(),DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (response != null) {
                Toast.makeText(MessageDetailsActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };

    /**
     * On success the new text is written into editedMessage and the adapter is redrawn, so no
     * refetch is needed. A fail reply shows the server message.
     */
    private ResponseListener<UpdateMessageResponse> editResponseListener = new ResponseListener<UpdateMessageResponse>() {
        @Override
        public void onResponse(UpdateMessageResponse response) {
            if (response != null && response.getDelta() != null && !TextUtils.isEmpty(response.getDelta()))
                setAccess(response.getDelta());
            if (response != null && !Status.fail.equals(response.getStatus())) {
                Toast.makeText(MessageDetailsActivity.this,"Successfully Edited",Toast.LENGTH_SHORT).show();
                editedMessage.setBakar(new_bakar);
                adapter.notifyDataSetChanged();
            } else if (response != null) {
                Toast.makeText(MessageDetailsActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };

    @Override
    public void onPoints(Message message) {
        FragmentManager fm = getSupportFragmentManager();
        PointsViewFragment pointsViewFragment = new PointsViewFragment();
        Bundle args=new Bundle();
        args.putSerializable("MESSAGE", message);
        args.putString("session_user_id", getSessionCampus().getUser_id());
        pointsViewFragment.setArguments(args);
        pointsViewFragment.show(fm, "");
    }

    /**
     * Shows the server's info text in an OK dialog only when the status is not fail and info is
     * non-empty. Any exception while handling the reply is printed and swallowed.
     */
    private ResponseListener<FlagResponse> mFlagResponseListener = new ResponseListener<FlagResponse>() {
        @Override
        public void onResponse(FlagResponse flagResponse) {
            try {
                if (flagResponse != null && flagResponse.getDelta() != null && !TextUtils.isEmpty(flagResponse.getDelta())) {
                    setAccess(flagResponse.getDelta());
                }

                if (flagResponse != null && !Status.fail.equals(flagResponse.getStatus())) {
                    if (!TextUtils.isEmpty(flagResponse.getInfo())) {
                        String info = flagResponse.getInfo();
                        dialog = new MaterialDialog.Builder(MessageDetailsActivity.this)
                                .content(info)
                                .autoDismiss(true)
                                .positiveText("Ok")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
        }

    };

    @Override
    public void onCommentFlag(Comment comment,int ispublic) {
            new BakarService().postFlag(campus.getUser_id(),comment.getComment_id(),"offensive_comment",ispublic,getAccess(),mFlagResponseListener);
            comment.setComment_flag(1);
            points.updatePoints("flag",this);
    }

    @Override
    public void onImageClicked(Message message) {
        // Opens the image viewer with the message and an "activity" extra of "details".
        Intent i = new Intent(this, ImageViewerActivity.class);
        i.putExtra("MESSAGE",message);
        i.putExtra("activity", "details");
        startActivity(i);
    }

    /**
     * The trimmed text is checked first for emptiness, then for a network, then against the stored
     * word list before anything is sent.
     */
    private void postComment( ) {
        final String comment = getComment().trim();
        if (TextUtils.isEmpty(comment)) {
            ViewUtils.showErrorInToast("Please enter a valid comment", this);
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            ViewUtils.showDebugNote(this, R.string.no_network_found_warning);
        } else {
            Utils.hideKeyboardFromView(MessageDetailsActivity.this, mCounterEditText);


            // Returns the first stored word found in the comment, or null when none match.
            String data_profanity= profanity(comment);
            if(data_profanity!=null){
                // Here "review" only closes the dialog and keeps the text for editing, while "yes"
                // posts the comment anyway.
                dialog = new MaterialDialog.Builder(this)
                        .title("Warning!!")
                        .content("Possible restricted word \" "+data_profanity+" \" detected.\nAbusive bakar may lead to a ban. Post Anyway?")
                        .cancelable(false)
                        .autoDismiss(true)
                        .positiveText("review")
                        .negativeText("yes")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Input and send are disabled while the request is in flight; both
                                // reply paths of mPublishResponseListener turn them back on.
                                mCounterEditText.setEnabled(false);
                                buttonFloat.setEnabled(false);
                                new BakarService().postComment(campus, message, getNickname(), comment, getAccess(), mPublishResponseListener);
                                dialog.dismiss();
                            }
                        })
                        .show();
        }
            else {
                mCounterEditText.setEnabled(false);
                buttonFloat.setEnabled(false);
                new BakarService().postComment(campus, message, getNickname(), comment, getAccess(), mPublishResponseListener);
            }
        }
    }

    /**
     * Reads the raw, untrimmed field text; the publish listener calls this again after the reply.
     */
    private String getComment() {
        return mCounterEditText.getText().toString();
    }

    private int getCommentCount() {
        return message.getComments();
    }

    /**
     * Runs the steps after a post in a fixed order.
     */
    private ResponseListener<PublishMessageResponse> mPublishResponseListener =
            new ResponseListener<PublishMessageResponse>(){
                @Override
                public void onResponse(PublishMessageResponse response) {
                    mCounterEditText.setEnabled(true);
                    buttonFloat.setEnabled(true);
                    if(response != null && response.getDelta() != null && !TextUtils.isEmpty(response.getDelta())) {
                        setAccess(response.getDelta());
                    }
                    if (response != null && !Status.fail.equals(response.getStatus())) {
                        // The local Comment is built from the session campus, the nickname and the
                        // field text, so getComment must run before the field is cleared two lines
                        // below.
                        Comment comment = new Comment(campus.getUser_id(),getNickname(),getComment(),response.getComment_id(),campus.getName());
                        addComment(comment);
                        mCounterEditText.setText("");
                        // Scrolls to the position equal to the new comment count; after the fourth
                        // comment, for example, this is position 4.
                        mRecyclerView.smoothScrollToPosition(getCommentCount());
                        commentAdded = 1;
                    } else if (response != null) {
                        ViewUtils.showErrorInToast(response.getMessage(), MessageDetailsActivity.this);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error, input is re-enabled and the typed text is kept so the
                    // user can retry.
                    mCounterEditText.setEnabled(true);
                    buttonFloat.setEnabled(true);
                    ViewUtils.showErrorInToast("Unable to Post Comment, Please Retry", MessageDetailsActivity.this);

                }
            };


    /**
     * With "onClick", acts on the current flag: 0 adds points and asks for confirmation, 1
     * explains that a flag can't be undone, and other values do nothing. Any other type only sets
     * the icon: solid for 1, outline otherwise. Exceptions, including a menu that is still null,
     * are printed and swallowed.
     */
    public void flag_setter(String type) {
        try {
            MenuItem item_flag = menu.findItem(R.id.action_flag);

            if(type.equals("onClick")){
                switch (message.getFlag()){
                    case 0:
                        points.updatePoints("flag", this);
                        showFlagDialog();
                        break;
                    case 1:
                        dialog = new MaterialDialog.Builder(this)
                                .content("Bakar once Flagged, cannot be unflagged!")
                                .cancelable(false)
                                .autoDismiss(true)
                                .positiveText("Ok")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;

                }
            }
            else {
                switch (message.getFlag()){
                    case 0:
                        item_flag.setIcon(R.drawable.ic_action_flag_outline);
                        break;

                    case 1:
                        item_flag.setIcon(R.drawable.ic_action_flag_solid);
                        break;

                    default:
                        item_flag.setIcon(R.drawable.ic_action_flag_outline);
                        break;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Points were already added in flag_setter before this dialog, so they count even if No is
     * chosen.
     */
    private void showFlagDialog(){
        dialog=new MaterialDialog.Builder(this)
                .content("Flag Bakar as Offensive ?")
                .autoDismiss(true)
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        Analytics.EventTracking("com.galrabex.ui.home.MessageDetailsActivity", getSessionCampus().getUser_id(), "Set Flag", MessageDetailsActivity.this);
                        // The icon and the local flag change before the request is sent, so they
                        // show flagged even if the request fails.
                        menu.findItem(R.id.action_flag).setIcon(R.drawable.ic_action_flag_solid);
                        message.setFlag(1);
                        new BakarService().postFlag(campus.getUser_id(),message.getBakar_id(),"offensive_bakar",message.getIsPublic(),getAccess(), mFlagResponseListener);

                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A text-only message can be shared only with at least 3 votes, so 2 votes shows the "not
     * popular enough" dialog. A message with an image goes to ImageUtils.share with no vote check.
     */
    public void onShare(){
        if(TextUtils.isEmpty(message.getImage_url())){
            if(message.getVotes()>=3) {
                ShareBakar shareBakar=new ShareBakar(this){

                    @Override
                    protected void onPostExecute(final String result) {
                        new BottomSheet.Builder(MessageDetailsActivity.this)
                                .title("Share with Friends via ")
                                .sheet(R.menu.menu_share_message)
                                .listener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A sheet id not listed here does nothing.
                                        switch (which) {

                                            case R.id.google:
                                                share( result,"com.google.android.apps.plus");
                                                break;

                                            case R.id.facebook:
                                                share( result,"com.facebook.katana");
                                                break;

                                            case R.id.whatsapp:
                                                share( result,"com.whatsapp");
                                                break;

                                            case R.id.twitter:
                                                share(result, "com.twitter.android");
                                                break;
                                        }
                                    }

                                }).show();
                    }
                };
                shareBakar.execute(message.getBakar());
            }
            else {
                dialog = new MaterialDialog.Builder(this)
                        .content("This Bakar isn't Popular enough to be shared")
                        .autoDismiss(true)
                        .positiveText("Ok")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();

                            }
                        })
                        .show();
            }
        }
        else {
            ImageUtils.share(this,message);
        }
    }

    private void share(String path,String packagename){

        Intent intentshare = new Intent(Intent.ACTION_SEND);
        intentshare.setType("image/*");
        intentshare.setPackage(packagename);
        intentshare.putExtra(Intent.EXTRA_TEXT, "www.sample-app.example/app/");
        intentshare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        try {
            startActivity(intentshare);
        } catch (ActivityNotFoundException ex){
            Toast.makeText(this,"Application have not been installed.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepares the word database and checks the comment against each stored row. An IOException
     * during creation is printed and checking continues; an SQLException while opening is thrown
     * on to postComment's caller.
     */
    private String profanity(String comment ){

        boolean found_value=false;
        String data=null;

        DataBaseHelper myDbHelper=new DataBaseHelper(this);

        try {
            myDbHelper.createDataBase();

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {

            myDbHelper.openDataBase();

        }catch(SQLException sqle){

            throw sqle;

        }

        Cursor c= myDbHelper.getData();
        if(c!=null){
            if ( c.moveToFirst ()) {
                // Stops at the first match, so data then holds the matched word; without a match,
                // data ends as the last row read and the method returns null.
                while ( !c.isAfterLast () && !found_value) {
                    data= c.getString(c.getColumnIndex("data"));
                    // The "(?is)" prefix makes the match case-insensitive and lets "." take line
                    // breaks, so the surrounding ".*" lets the stored word appear anywhere in the
                    // comment; for example, the word "abc" gives "(?is).*abc.*", which matches
                    // "xx ABC yy".
                    Boolean found = comment.matches("(?is).*" + data.toLowerCase() + ".*");
                    if(found){
                        found_value =true;
                        break;
                    }
                    else{
                        c.moveToNext ();
                    }
                }
            }
            c.close ();
        }

        myDbHelper.close();
        // Only a match returns a word; an empty table or a null cursor returns null.
        return found_value? data:null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // After a comment has been added, back replaces the task with the dashboard. The event
            // is taken here, so super does not act on it a second time.
            if(commentAdded==1) {
                Intent intent=new Intent(getApplicationContext(),DashBoardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            else
                onBackPressed();
            return true;
        }

        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Any dialog still on screen is closed and the reference cleared when the activity pauses.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        super.onPause();
    }

    /**
     * Tells the reply handlers whether a spinner from pull-to-refresh needs to be stopped.
     */
    enum RequestMode {
        PULL_TO_REFRESH,NORMAL
    }
}
