/*
 * Shows a scrolling list of messages for the signed-in campus user and handles the row actions the
 * adapter reports. A subclass supplies the first load through loadMessages; onResponse then
 * replaces the shared mMessages list and attaches a new adapter over it, while the scroll listener
 * fetches further pages from the feed matching the ViewPager's current tab and appends them.
 * Trigger positions, the last-seen tab, the point delta and the access token are kept in
 * LocalStoreUtil storage, so they persist between calls. Votes, sharing, editing and deleting go
 * through BakarService, and replies that carry a non-empty delta have it stored as the access
 * token.
 */
package com.galrabex.ui.dashboard;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.ShareBakar;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.dto.UpdateMessageResponse;
import com.galrabex.api.dto.VoteResponse;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.materialdesign.views.ProgressBarCircularIndeterminate;
import com.galrabex.ui.ImageViewerActivity;
import com.galrabex.ui.userban.UserBanActivity;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.ImageUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;
import com.galrabex.view.animation.FloatingActionButtonAnim;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for message-list tabs: it is its own listener for the first page, for pull-to-refresh and
 * for the adapter's row callbacks. Subclasses only supply loadMessages, while paging beyond the
 * first page picks its feed from the ViewPager's current item rather than from the subclass.
 */
public abstract class AbstractBaseMessageFragment extends Fragment implements ResponseListener<MessageResponse>,
        SwipeRefreshLayout.OnRefreshListener, MessageAdapter.Callbacks {
    private static final String TAG_DURATION = "duration";
    private static final float SHOW_THRESHOLD = 2f;
    private static final String TAG_BAN_START_TIME = "starttime";
    private static final float HIDE_THRESHOLD = 2f;
    /**
     * Holds the list from the most recent response, whether a first load or an appended page; the
     * rows actually shown live in mMessages.
     */
    List<Message> messages;
    int scrollDist = 0;
    boolean isVisible = true;

    /**
     * PULL_TO_REFRESH makes replies and errors stop the swipe spinner and keeps a network error
     * from showing the offline view; NORMAL is set for the first load and the retry.
     */
    enum RequestMode {
        PULL_TO_REFRESH, NORMAL
    }

    /**
     * The one dialog last opened by share, delete or edit, kept so onPause can dismiss it.
     */
    private MaterialDialog dialog = null;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * View for the progress bar.
     */
    private ProgressBarCircularIndeterminate mProgressBar;

    private RecyclerView mRecyclerView;

    private MessageAdapter adapter;

    private Campus campus;

    private FloatingActionButton floatingActionButton;

    private FloatingActionButtonAnim animFloat;

    /**
     * Row chosen for editing; the edit reply writes the new text into this object and then
     * notifies the adapter.
     */
    private Message editedMessage;

    /**
     * Adapter position of the row chosen for deletion, read back by deleteResponseListener to
     * remove that row.
     */
    private int itemPosition;

    /**
     * Subtitle view owned by the host activity; the vote handlers write the real-time point total
     * into it with a bp suffix.
     */
    private TextView toolbar_subtitle;

    private View mNoInternetFound;

    private ImageView mRetryImageView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MessageResponse messageResponse;

    /**
     * Called by the vote handlers with the keys upvote and downvote before the toolbar total is
     * redrawn.
     */
    private Points points;

    /**
     * Read once from resources; each page request moves the tab's trigger point forward by this
     * value plus one, and a failed request moves it back by the same amount.
     */
    private int triggerPointFirst;

    /**
     * Backing list handed to every adapter this fragment builds, so clear, add and addAll here
     * change what the adapter shows once it is notified.
     */
    private List<Message> mMessages = new ArrayList<>();

    private RequestMode mRequestMode = RequestMode.NORMAL;

    /**
     * Pager owned by the host activity; its current item, 0 to 3, chooses which feed the scroll
     * listener pages.
     */
    private ViewPager viewPager;

    /**
     * Latest text typed in the edit dialog, updated by its input callback and sent when Submit is
     * pressed.
     */
    private String new_bakar;

    private int internet_flag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and wires the list, but also looks up the pager, floating button and toolbar
     * subtitle in the host activity, so the activity's layout must contain them for the later
     * calls on them to work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate a new view hierarchy from the specified xml resource.
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        viewPager = (ViewPager) getActivity().findViewById(R.id.view_pager);

        points = new Points();

        triggerPointFirst = getResources().getInteger(R.integer.first_trigger_point);

        messageResponse = new MessageResponse();

        // Kept for the user id given to the adapters; the action handlers call getCampus again
        // each time instead.
        campus = getCampus();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color,
                R.color.app_secondary_color);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mProgressBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.progress_bar);

        mNoInternetFound = view.findViewById(R.id.no_internet_found);

        mRetryImageView = (ImageView) view.findViewById(R.id.retry_image_view);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Drives both the floating-button animation and the paging requests defined further down.
        mRecyclerView.setOnScrollListener(mScrollListener);

        floatingActionButton = (FloatingActionButton) getActivity().findViewById(
                R.id.buttton_float);

        animFloat = new FloatingActionButtonAnim(getActivity());

        toolbar_subtitle = (TextView) getActivity().findViewById(R.id.toolbarSubTitle);

        // Retry Button On Touch Event
        mNoInternetFound.setOnTouchListener(new View.OnTouchListener() {
            // Each touch event delivered here, not only a finished tap, spins the retry icon and
            // starts a normal first-page load; returning true consumes the events.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate);
                mRetryImageView.startAnimation(rotateAnimation);
                mRequestMode = RequestMode.NORMAL;
                loadMessages(getCampus(), AbstractBaseMessageFragment.this);
                return true;
            }
        });

        // Built over mMessages so the first reply can fill the same list; campus must be non-null
        // because its user id is read here.
        adapter = new MessageAdapter(mMessages, campus.getUser_id(), getActivity());

        adapter.setCallbacks(this);

        mRecyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Starts the first page in NORMAL mode and hides the list behind the progress bar until
     * onResponse or onErrorResponse calls showLoading(false).
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRequestMode = RequestMode.NORMAL;
        loadMessages(getCampus(), this);
        showLoading(true);
    }

    @Override
    public void onResponse(MessageResponse response) {
        showLoading(false);
        showNoInternetFound(false);
        if (response != null && response.getDelta() != null
                && !TextUtils.isEmpty(response.getDelta())) {
            setAccess(response.getDelta());
        }
        if (response != null && !Status.fail.equals(response.getStatus())) {
            // Last-seen, point and ban details are saved to shared preferences first, so they are
            // stored even when the ban screen follows.
            response.setSharedPrefsLastSeen(getActivity());
            response.setSharedPrefsUserPoints(getActivity());
            response.setSharedPrefsBanDetails(getActivity());
            // A showScreen of 1 opens the ban screen and finishes the host activity; the return
            // skips the list update because the activity is closing.
            if (response.showScreen == 1) {
                startActivity(new Intent(getActivity(), UserBanActivity.class));
                getActivity().finish();
                return;
            }
            // Clearing first makes a refresh replace the rows instead of appending; an empty or
            // null message list leaves the screen empty.
            mMessages.clear();
            messages = response.getMessages();
            if (!CollectionUtils.isEmpty(messages)) {
                mMessages.addAll(messages);
            }
            // A new adapter over the same mMessages list is attached, and setAdapter makes the
            // view bind every row again.
            adapter = new MessageAdapter(mMessages, campus.getUser_id(), getActivity());

            adapter.setCallbacks(this);

            adapter.notifyDataSetChanged();

            mRecyclerView.setAdapter(adapter);
            if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showLoading(false);
        if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (volleyError instanceof NetworkError) {
            showNoInternetFound(true);
        }
        LocalStoreUtil.savemypointsdelta(0, getActivity());
    }


    /**
     * Puts the message at index 0 so it shows first; a null message is ignored.
     */
    protected void addMessage(Message message) {
        if (message != null) {
            mMessages.add(0, message);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessageClicked(Message message) {
        Intent intent = IntentHelper.getIntentForMessageDetail(message, getActivity());
        startActivity(intent);
    }

    @Override
    public void onMessageUpvote(Message message, int voted) {
        Campus campus = getCampus();
        if(voted != 1){
            points.updatePoints("upvote", getActivity());
            try {
                // getMyRealTimePoints throws if the stored points are not a number, and the catch
                // lets the vote continue; with stored points of 120 and a delta of 3 this shows
                // 123 bp.
                toolbar_subtitle.setText(getMyRealTimePoints() + " bp");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        Analytics.EventTracking("com.galrabex.ui.dashboard.DashBoardActivity",campus.getUser_id(),"Up voted", getActivity());
        new BakarService().upvoteMessage(campus.getUser_id(), message, mResponseListener);
    }

    @Override
    public void onMessageDownvote(Message message, int voted) {
        Campus campus = getCampus();
        if(voted != 1){
            points.updatePoints("downvote", getActivity());
            try {
                toolbar_subtitle.setText(getMyRealTimePoints() + " bp");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        Analytics.EventTracking("com.galrabex.ui.dashboard.DashBoardActivity",campus.getUser_id(),"Down voted", getActivity());
        new BakarService().downvoteMessage(campus.getUser_id(), message, mResponseListener);
    }

    @Override
    public void onShare(final Message message) {
        if(TextUtils.isEmpty(message.getImage_url())){
            if(message.getVotes() >= 3){
                // ShareBakar is given the message text and receives a file path in onPostExecute,
                // where a bottom sheet lets the user pick the target app.
                ShareBakar shareBakar = new ShareBakar(getActivity()){
                    @Override
                    protected void onPostExecute(final String imagePath){
                        new BottomSheet.Builder(AbstractBaseMessageFragment.this.getActivity()).title("Share with Friends via ").sheet(R.menu.menu_share_message).listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each menu entry maps to one app package; an id not listed here
                                // does nothing.
                                switch (which) {
                                    case R.id.google:
                                        AbstractBaseMessageFragment.this.share(imagePath, "com.google.android.apps.plus");
                                        break;
                                    case R.id.facebook:
                                        AbstractBaseMessageFragment.this.share(imagePath, "com.facebook.katana");
                                        break;
                                    case R.id.whatsapp:
                                        AbstractBaseMessageFragment.this.share(imagePath, "com.whatsapp");
                                        break;
                                    case R.id.twitter:
                                        AbstractBaseMessageFragment.this.share(imagePath, "com.twitter.android");
                                        break;
                                }
                            }
                        }).show();

                    }
                };

                shareBakar.execute(message.getBakar());
            } else {
                dialog = new MaterialDialog.Builder(getActivity())
                        .content("This Bakar isn't Popular enough to be shared")
                        .positiveText("Ok")
                        .autoDismiss(true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            ImageUtils.share(getActivity(), message);
        }
    }

    /**
     * Sends the image to one named app with a fixed link as text; if that app is not installed,
     * startActivity throws ActivityNotFoundException and a toast reports it instead of crashing.
     */
    private void share(String path, String packagename){
        Intent intentshare = new Intent(Intent.ACTION_SEND);
        intentshare.setType("image/*");
        intentshare.setPackage(packagename);
        intentshare.putExtra(Intent.EXTRA_TEXT, "www.shareapp.example/app/");
        intentshare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));

        try {
            startActivity(intentshare);
        }catch(ActivityNotFoundException e){
            Toast.makeText(getActivity(),"Application have not been installed.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMenuOptions(final Message message, TextView textView, final int position) {
        final PopupMenu popup = new PopupMenu(getActivity(), textView);

        popup.getMenuInflater().inflate(R.menu.menu_options, popup.getMenu());

        popup.show();

        // Setting the listener after show still works because items can only be picked once this
        // method has returned and the menu is on screen.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.delete) {
                    onDelete(message, position);
                }
                if (item.getItemId() == R.id.edit) {
                    onEdit(message);
                }
                return true;
            }
        });
    }

    /**
     * Asks in a non-cancelable dialog; Yes sends the delete only when a network is connected,
     * otherwise a note is shown, and either button closes the dialog.
     */
    public void onDelete(final Message message, int position) {
        // Saved here because deleteResponseListener has no other way to know which row to remove.
        itemPosition = position;
        dialog = new MaterialDialog.Builder(getActivity())
                .content("Do you want to Delete this Bakar?\nBakar will be deleted from Everywhere")
                .cancelable(false)
                .positiveText("Yes")
                .negativeText("No")
                .autoDismiss(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (!NetworkUtils.isNetworkConnected(getActivity())) {
                            ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                        } else {
                            new BakarService().deleteBakar(message.getBakar_id(), getCampus().getUser_id(), getAccess(), deleteResponseListener);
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
     * Opens a text dialog prefilled with the message, limited to 200 characters and not accepting
     * empty input; Submit sends new_bakar only when a network is connected.
     */
    private void onEdit(final Message message){
        editedMessage = message;
        dialog = new MaterialDialog.Builder(getActivity())
                .title("Edit BAKAR")
                .autoDismiss(true)
                .alwaysCallInputCallback()
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .inputMaxLength(200)
                .input("", message.getBakar(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        new_bakar = input.toString();
                    }
                })
                .positiveText("Submit")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (!NetworkUtils.isNetworkConnected(getActivity())) {
                            ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                        } else {
                            new BakarService().editBakar(new_bakar, message.getBakar_id(), getCampus().getUser_id(), getAccess(), editResponseListener);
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

    @Override
    public void onPoints(Message message) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PointsViewFragment pointsViewFragment = new PointsViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("MESSAGE", message);
        args.putString("session_user_id", getCampus().getUser_id());
        pointsViewFragment.setArguments(args);
        pointsViewFragment.show(fm, "");
    }

    @Override
    public void onImageClicked(Message message) {
        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("activity", "dashboard");
        startActivity(intent);
    }

    /**
     * Hides the floating button while the list moves and shows it when scrolling stops, and on
     * every scroll step checks whether the last visible row has entered the current tab's trigger
     * window to fetch the next page.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState){
            super.onScrollStateChanged(recyclerView, newState);
            switch(newState){
                case RecyclerView.SCROLL_STATE_IDLE:
                    animFloat.scrollShowAnim(floatingActionButton);
                    break;
                default:
                    animFloat.scrollHideAnim(floatingActionButton);
                    break;
            }
        }
        // Trigger value for which the offline note was last shown, so repeated scroll steps in one
        // window show it once; all four tabs share this one value.
        private int executeOnce = 0;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Pull-to-refresh is enabled only when the first laid-out child's top is not above the
            // list's top edge; an empty list counts as 0, so it stays enabled.
            int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
            mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            // The tab index 0 to 3 is saved as 1 to 4 so the page error handler knows which
            // trigger point to roll back.
            if(viewPager.getCurrentItem() == 0){
                    LocalStoreUtil.saveSwitchLastSeen(1,getActivity());
                    int triggerPointNew = LocalStoreUtil.getValueOfTriggerPointNew(getActivity());
                    // The window covers the trigger position and the five before it: with a
                    // trigger of 20, a last visible row from 15 to 20 fires a request.
                    if((mLinearLayoutManager.findLastVisibleItemPosition() <= triggerPointNew) && (mLinearLayoutManager.findLastVisibleItemPosition() >= triggerPointNew - 5)){
                        if (!NetworkUtils.isNetworkConnected(getActivity())) {
                            if (executeOnce != triggerPointNew){
                                try{
                                    ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                executeOnce = triggerPointNew;
                            }
                        } else {
                            // The trigger moves forward before the request, so further scroll
                            // steps in the old window send nothing; with a trigger of 20 and
                            // triggerPointFirst of 19 the next window ends at 40.
                            LocalStoreUtil.setValueOfTriggerPointNew(LocalStoreUtil.getValueOfTriggerPointNew(getActivity()) + triggerPointFirst + 1, getActivity());
                            int last_bakar_id = LocalStoreUtil.getLastSeenNew(getActivity());
                            mSwipeRefreshLayout.setRefreshing(true);
                            Log.i("Sending delta points", String.valueOf(LocalStoreUtil.getmypointsdelta(getActivity())));
                            // Only this New feed request also sends the stored point delta, which
                            // the log line above records.
                            new BakarService().fetchNewMessages(getCampus(), last_bakar_id, LocalStoreUtil.getmypointsdelta(getActivity()), getAccess(), responseListener);
                        }
                    }
            }else if(viewPager.getCurrentItem() == 1){
                LocalStoreUtil.saveSwitchLastSeen(2,getActivity());
                // Same windowing as the New tab, using the Hot trigger point and last-seen id,
                // with no delta sent.
                int triggerPointHot = LocalStoreUtil.getValueOfTriggerPointHot(getActivity());
                if((mLinearLayoutManager.findLastVisibleItemPosition() <= triggerPointHot) && (mLinearLayoutManager.findLastVisibleItemPosition() >= triggerPointHot - 5)){
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        if (executeOnce != triggerPointHot){
                            try{
                                ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            executeOnce = triggerPointHot;
                        }
                    } else {
                        LocalStoreUtil.setValueOfTriggerPointHot(LocalStoreUtil.getValueOfTriggerPointHot(getActivity()) + triggerPointFirst + 1, getActivity());
                        int last_bakar_id = LocalStoreUtil.getLastSeenHot(getActivity());
                        mSwipeRefreshLayout.setRefreshing(true);
                        new BakarService().fetchHotMessages(getCampus(), last_bakar_id, getAccess(), responseListener);
                    }
                }
            }else if(viewPager.getCurrentItem() == 2){
                LocalStoreUtil.saveSwitchLastSeen(3,getActivity());
                // Same windowing again for the My tab, with its own trigger point and last-seen
                // id.
                int triggerPointMy = LocalStoreUtil.getValueOfTriggerPointMy(getActivity());
                if((mLinearLayoutManager.findLastVisibleItemPosition() <= triggerPointMy) && (mLinearLayoutManager.findLastVisibleItemPosition() >= triggerPointMy - 5)){
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        if (executeOnce != triggerPointMy){
                            try{
                                ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            executeOnce = triggerPointMy;
                        }
                    } else {
                        LocalStoreUtil.setValueOfTriggerPointMy(LocalStoreUtil.getValueOfTriggerPointMy(getActivity()) + triggerPointFirst + 1, getActivity());
                        int last_bakar_id = LocalStoreUtil.getLastSeenMy(getActivity());
                        mSwipeRefreshLayout.setRefreshing(true);
                        new BakarService().fetchMyMessages(getCampus(), last_bakar_id, getAccess(), responseListener);
                    }
                }
            } else if(viewPager.getCurrentItem() == 3){
                LocalStoreUtil.saveSwitchLastSeen(4,getActivity());
                // Same windowing for the All tab; its request takes the listener before the
                // last-seen id and sends neither an access token nor a delta.
                int triggerPointAll = LocalStoreUtil.getValueOfTriggerPointAll(getActivity());
                if((mLinearLayoutManager.findLastVisibleItemPosition() <= triggerPointAll) && (mLinearLayoutManager.findLastVisibleItemPosition() >= triggerPointAll - 5)){
                    if (!NetworkUtils.isNetworkConnected(getActivity())) {
                        if (executeOnce != triggerPointAll){
                            try{
                                ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            executeOnce = triggerPointAll;
                        }
                    } else {
                        LocalStoreUtil.setValueOfTriggerPointAll(LocalStoreUtil.getValueOfTriggerPointAll(getActivity()) + triggerPointFirst + 1, getActivity());
                        int last_bakar_id = LocalStoreUtil.getLastSeenAll(getActivity());
                        mSwipeRefreshLayout.setRefreshing(true);
                        new BakarService().fetchAllMessages(getCampus(), responseListener,last_bakar_id);
                    }
                }
            }
        }
    };

    /**
     * Receives the extra pages from scrolling and appends them to mMessages instead of replacing
     * them, after storing a non-empty delta as the access token and saving last-seen and point
     * values.
     */
    private ResponseListener<MessageResponse> responseListener = new ResponseListener<MessageResponse>() {
        @Override
        public void onResponse(MessageResponse messageResponse) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (messageResponse.getDelta() != null && !TextUtils.isEmpty(messageResponse.getDelta())) {
                setAccess(messageResponse.getDelta());
            }
            messageResponse.setSharedPrefsLastSeen(getActivity());
            messageResponse.setSharedPrefsUserPoints(getActivity());
            messages = messageResponse.getMessages();
            if (!CollectionUtils.isEmpty(messages)) {
                mMessages.addAll(messages);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The page did not come: the spinner stops and the trigger point of the page that
            // asked for it goes back, so the next scroll asks again.
            mSwipeRefreshLayout.setRefreshing(false);
            switch (LocalStoreUtil.getSwitchLastSeen(getActivity())) {
                case 1:
                    // For example a New trigger of 40 with triggerPointFirst of 19 returns to 20,
                    // undoing the forward step made before the request.
                    LocalStoreUtil.setValueOfTriggerPointNew(LocalStoreUtil.getValueOfTriggerPointNew(getActivity()) - triggerPointFirst - 1, getActivity());
                    break;
                case 2:
                    LocalStoreUtil.setValueOfTriggerPointHot(LocalStoreUtil.getValueOfTriggerPointHot(getActivity()) - triggerPointFirst - 1, getActivity());
                    break;
                case 3:
                    LocalStoreUtil.setValueOfTriggerPointMy(LocalStoreUtil.getValueOfTriggerPointMy(getActivity()) - triggerPointFirst - 1, getActivity());
                    break;
                case 4:
                    LocalStoreUtil.setValueOfTriggerPointAll(LocalStoreUtil.getValueOfTriggerPointAll(getActivity()) - triggerPointFirst - 1, getActivity());
                    break;
            }
        }
    };

    /**
     * Vote replies are not read; results and errors are both dropped.
     */
    private ResponseListener<VoteResponse> mResponseListener = new ResponseListener<VoteResponse>() {
        @Override
        public void onResponse(VoteResponse response) {
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };

    private ResponseListener<UpdateMessageResponse> deleteResponseListener = new ResponseListener<UpdateMessageResponse>() {
        // A non-empty delta replaces the stored access token; on success the row at itemPosition
        // is removed through the adapter, while a failed status shows the server's message and a
        // null reply does nothing.
        @Override
        public void onResponse(UpdateMessageResponse updateMessageResponse) {
            if (updateMessageResponse != null && updateMessageResponse.getDelta() != null
                    && !TextUtils.isEmpty(updateMessageResponse.getDelta())) {
                setAccess(updateMessageResponse.getDelta());
            }
            if (updateMessageResponse != null && !Status.fail.equals(updateMessageResponse
                    .getStatus())) {
                Toast.makeText(getActivity(), "Successfully Deleted", Toast.LENGTH_SHORT).show();
                adapter.onItemDismiss(itemPosition);
            } else if (updateMessageResponse != null) {
                Toast.makeText(getActivity(), updateMessageResponse.getMessage(), Toast
                        .LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            //Do Nothing
        }
    };

    private ResponseListener<UpdateMessageResponse> editResponseListener = new ResponseListener<UpdateMessageResponse>() {
        // On success writes new_bakar into editedMessage and redraws the list; a failed status
        // shows the server's message, and network errors are silent.
        @Override
        public void onResponse(UpdateMessageResponse updateMessageResponse) {
            if (updateMessageResponse != null && updateMessageResponse.getDelta() != null
                    && !TextUtils.isEmpty(updateMessageResponse.getDelta())) {
                setAccess(updateMessageResponse.getDelta());
            }
            if (updateMessageResponse != null && !Status.fail.equals(updateMessageResponse
                    .getStatus())) {
                Toast.makeText(getActivity(), "Successfully Edited", Toast.LENGTH_SHORT).show();
                editedMessage.setBakar(new_bakar);
                adapter.notifyDataSetChanged();
            } else if (updateMessageResponse != null) {
                Toast.makeText(getActivity(), updateMessageResponse.getMessage(), Toast
                        .LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    };

    /**
     * These helpers cast the host to BaseActivity, so the fragment works only inside one and only
     * while attached, since getActivity is otherwise null.
     */
    private Campus getCampus() {
        return ((BaseActivity) getActivity()).getSessionCampus();
    }

    private String getAccess(){
        return ((BaseActivity) getActivity()).getAccess();
    }

    /**
     * The token is written to LocalStoreUtil, while getAccess reads it back through the activity.
     */
    private void setAccess(String access) {
        LocalStoreUtil.setAccessToken(access, getActivity());
    }

    private String getMyPoints(){
        return ((BaseActivity) getActivity()).getMyPoints();
    }

    /**
     * Adds the stored point delta to the activity's points string; a non-numeric string makes
     * parseInt throw NumberFormatException.
     */
    private String getMyRealTimePoints(){
        int new_points = Integer.parseInt(((BaseActivity) getActivity()).getMyPoints()) + LocalStoreUtil.getmypointsdelta(getActivity());
        return String.valueOf(new_points);
    }

    /**
     * Subclasses start the first-page request here and report to the given listener; the first
     * load, the retry and pull-to-refresh all pass this fragment.
     */
    protected abstract void loadMessages(Campus campus, ResponseListener<MessageResponse> responseListener);

    /**
     * Shows either the list or the progress bar, never both.
     */
    private void showLoading(boolean isLoading) {
        int contentVisibility = isLoading ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(contentVisibility);
        int progressVisibility = isLoading ? View.VISIBLE : View.GONE;
        mProgressBar.setVisibility(progressVisibility);
    }

    /**
     * Swaps the list for the offline view or back, and clears the retry icon's rotation 800 ms
     * later through a Handler on the calling thread.
     */
    private void showNoInternetFound(boolean noInternetFound) {
        int contentVisibility = noInternetFound ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(contentVisibility);
        int noInternetVisibility = noInternetFound ? View.VISIBLE : View.GONE;
        mNoInternetFound.setVisibility(noInternetVisibility);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRetryImageView.clearAnimation();
            }
        }, 800);
    }

    @Override
    public void onRefresh() {
        // This mode is kept for later responses until a load or retry sets NORMAL, and it changes
        // how onResponse and onErrorResponse treat the spinner.
        mRequestMode = RequestMode.PULL_TO_REFRESH;
        // Offline, the spinner is stopped at once and a note shown, while the mode stays
        // PULL_TO_REFRESH.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mSwipeRefreshLayout.setRefreshing(false);
            ViewUtils.showDebugNote(getActivity(),
                    R.string.no_network_found_warning);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            loadMessages(getCampus(), this);
        }
    }

    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        super.onPause();
    }
}
