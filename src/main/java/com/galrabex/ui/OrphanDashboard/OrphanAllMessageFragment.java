/*
 * Shows a feed of messages from all campuses, using a placeholder Campus whose ids are "0", and
 * pages in more rows as the user scrolls. The first load and pull-to-refresh go through
 * loadMessages with the fragment itself as listener, and onResponse replaces the shared list.
 * Scrolling into a window just before a stored trigger position requests the next page through
 * responseListener, which appends to the list instead. The adapter holds the same mMessages list,
 * and LocalStoreUtil holds the paging state (trigger position and last-seen cursor) across
 * requests. mRequestMode decides whether the swipe spinner must be stopped and whether errors may
 * show the offline view.
 */
package com.galrabex.ui.OrphanDashboard;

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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.ShareBakar;
import com.galrabex.api.dto.MessageResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.Message;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.materialdesign.views.ProgressBarCircularIndeterminate;
import com.galrabex.ui.ImageViewerActivity;
import com.galrabex.ui.dashboard.DividerItemDecoration;
import com.galrabex.ui.dashboard.PointsViewFragment;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.ImageUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;
import com.galrabex.view.animation.FloatingActionButtonAnim;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;

public class OrphanAllMessageFragment extends Fragment implements ResponseListener<MessageResponse>, SwipeRefreshLayout.OnRefreshListener,
        OrphanAllMessageAdapter.Callbacks {

    /**
     * Paging step read from resources in onCreateView. The scroll listener adds it (plus one) to
     * the stored trigger each time a page is requested.
     */
    private int triggerPointFirst;
    /**
     * NORMAL is used for the first load and offline retries, PULL_TO_REFRESH for swipe refreshes.
     * The response handlers check it to stop the swipe spinner and to skip the offline view.
     */
    enum RequestMode {
        PULL_TO_REFRESH,
        NORMAL
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private OrphanAllMessageAdapter adapter;
    private ProgressBarCircularIndeterminate mProgressBar;
    private View mNoInternetFound;
    private ImageView mRetryImageView;


    private LinearLayoutManager mLinearLayoutManager;
    private ViewPager viewPager;

    /**
     * The same instance is handed to the adapter, so it must be changed in place (clear/addAll)
     * and never reassigned.
     */
    private List<Message> mMessages = new ArrayList<>();

    private MaterialDialog dialog;

    private MessageResponse messageResponse;

    private FloatingActionButton floatingActionButton;
    private FloatingActionButtonAnim animFloat;

    private Campus campus;

    private RequestMode mRequestMode = RequestMode.NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        // The pager and floating button are looked up in the host activity's layout, not this
        // fragment's view, so the host must contain these ids.
        viewPager = (ViewPager) getActivity().findViewById(R.id.view_pager);

        // The placeholder campus with user and campus id "0" is passed to every fetch this
        // fragment makes.
        campus = new Campus();
        campus.setUser_id("0");
        campus.setCampus_id("0");

        triggerPointFirst = getResources().getInteger(R.integer.first_trigger_point);

        messageResponse = new MessageResponse();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_primary_color, R.color.app_secondary_color);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mProgressBar = (ProgressBarCircularIndeterminate) view.findViewById(R.id.progress_bar);
        mNoInternetFound = view.findViewById(R.id.no_internet_found);
        mRetryImageView = (ImageView) view.findViewById(R.id.retry_image_view);


        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // mScrollListener is a field initializer, so it already exists when onCreateView runs.
        mRecyclerView.setOnScrollListener(mScrollListener);


        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.buttton_float);
        animFloat = new FloatingActionButtonAnim(getActivity());

        // Touching the offline view spins the retry icon and restarts a full NORMAL load, so a new
        // error can bring this view back.
        mNoInternetFound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.rotate);

                mRetryImageView.startAnimation(rotateAnimation);
                mRequestMode = RequestMode.NORMAL;
                loadMessages(campus, OrphanAllMessageFragment.this);

                return true;
            }
        });


        // Shares mMessages with the adapter; the response handlers change that list and then
        // notify the adapter.
        adapter = new OrphanAllMessageAdapter(mMessages, getActivity());
        adapter.setCallbacks(this);
        mRecyclerView.setAdapter(adapter);


        // Not cancelable, so only OK closes it. It is kept in the dialog field so onPause can
        // dismiss it, and it is rebuilt each time the view is created.
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.bargh)
                .content("No campus found in your area.\nShowing BAKAR from other campuses.")
                .cancelable(false)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(true)
                .show();


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs in NORMAL mode with the progress bar shown; both response paths call
        // showLoading(false) to hide it.
        mRequestMode = RequestMode.NORMAL;
        loadMessages(campus, this);
        showLoading(true);
    }

    @Override
    public void onResponse(MessageResponse response) {
        showLoading(false);
        showNoInternetFound(false);
        // On a null response or a fail status, the current rows stay as they are and only a
        // running swipe spinner is stopped.
        if (response != null && !Status.fail.equals(response.getStatus())) {

            LocalStoreUtil.saveSwitchLastSeen(4, getActivity());
            response.setSharedPrefsLastSeen(getActivity());
            // A full load replaces the rows: clearing first means a refresh never duplicates them,
            // and a null or empty message list leaves the feed empty.
            mMessages.clear();

            // The messages field is overwritten here and by the paging listener; it only holds the
            // latest page.
            messages = response.getMessages();
            if (!CollectionUtils.isEmpty(messages)) {
                mMessages.addAll(messages);
            }
            adapter.notifyDataSetChanged();

            if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(false);
        }


    }

    List<Message> messages;


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        showLoading(false);
        // Refresh errors just stop the swipe spinner and keep the old rows; the offline view is
        // never shown for them.
        if (mRequestMode == RequestMode.PULL_TO_REFRESH) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Only NetworkError and its Volley subclasses show the offline view. Other errors leave
        // the list visible, possibly empty.
        if (volleyError instanceof NetworkError) {
            showNoInternetFound(true);
        }
    }

    @Override
    public void onRefresh() {
        // The mode is set before the connectivity check, so the next response of any kind is
        // treated as a refresh.
        mRequestMode = RequestMode.PULL_TO_REFRESH;
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            mSwipeRefreshLayout.setRefreshing(false);
            ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            loadMessages(campus, this);
        }
    }

    protected void loadMessages(Campus campus, ResponseListener<MessageResponse> responseListener) {
        // Reset order matters: the stored cursor is set to 0 and the trigger to the first step
        // before the cursor is read back. Every full load therefore starts from cursor 0 with a
        // fresh paging window.
        int triggerPointFirst = getResources().getInteger(R.integer.first_trigger_point);
        LocalStoreUtil.saveLastSeenAll(0, getActivity());
        LocalStoreUtil.setValueOfTriggerPointAll(triggerPointFirst, getActivity());
        int last_seen_all = LocalStoreUtil.getLastSeenAll(getActivity());

        new BakarService().fetchAllMessages(campus, responseListener, last_seen_all);
    }


    private void showLoading(boolean isLoading) {
        // This and showNoInternetFound both set the list's visibility, so the later call wins; in
        // onResponse that is showNoInternetFound(false), which shows the list.
        mRecyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void showNoInternetFound(boolean noInternetFound) {
        mRecyclerView.setVisibility(noInternetFound ? View.GONE : View.VISIBLE);
        mNoInternetFound.setVisibility(noInternetFound ? View.VISIBLE : View.GONE);

        // The retry icon's rotation is cleared 800 ms later, giving a retry started by touch a
        // visible spin. The Handler binds to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRetryImageView.clearAnimation();
            }
        }, 800);

    }


    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                // The floating button is shown when scrolling stops and hidden during drag or
                // settle.
                case RecyclerView.SCROLL_STATE_IDLE:
                    animFloat.scrollShowAnim(floatingActionButton);
                    break;
                default:
                    animFloat.scrollHideAnim(floatingActionButton);
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Swipe refresh is enabled only while the first attached child has not scrolled above
            // the top edge; an empty list counts as the top.
            int topRowVerticalPosition =
                    (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
            mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);

            LocalStoreUtil.saveSwitchLastSeen(4, getActivity());
            // The trigger stored by loadMessages or a previous page decides the window checked
            // just below.
            final int triggerPointAll = LocalStoreUtil.getValueOfTriggerPointAll(getActivity());

            // Load the next page only when the last visible row is within five rows before the trigger point
            if (mLinearLayoutManager.findLastVisibleItemPosition() > triggerPointAll || mLinearLayoutManager.findLastVisibleItemPosition() < triggerPointAll - 5) {
                return;
            }

            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                // Offline, the warning appears once per trigger value: executeOnce remembers the
                // trigger it was shown for, so repeated scroll events at that spot stay quiet.
                if (executeOnce != triggerPointAll) {
                    try {
                        // Any exception from showing the note is printed, and scrolling carries
                        // on.
                        ViewUtils.showDebugNote(getActivity(), R.string.no_network_found_warning);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    executeOnce = triggerPointAll;
                }
            } else {
                // The trigger advances before the request, so further scroll events in the same
                // window fail the range check. Only one page request goes out per window; with a
                // step of 10, the window 5..10 moves to 16..21.
                LocalStoreUtil.setValueOfTriggerPointAll(LocalStoreUtil.getValueOfTriggerPointAll(getActivity()) + triggerPointFirst + 1, getActivity());
                int last_bakar_id = LocalStoreUtil.getLastSeenAll(getActivity());
                // The cursor is whatever LocalStoreUtil holds as last-seen-all at this moment. The
                // page goes to responseListener, not the fragment.
                new BakarService().fetchAllMessages(campus, responseListener, last_bakar_id);
                // The swipe spinner doubles as the paging indicator; both paths of
                // responseListener turn it off.
                mSwipeRefreshLayout.setRefreshing(true);
            }


        }

    };
    private int internet_flag = 0;
    private int executeOnce = 0;

    /**
     * Paging responses are appended rather than replacing the list, then the adapter is notified.
     */
    private ResponseListener<MessageResponse> responseListener = new ResponseListener<MessageResponse>() {
        @Override
        public void onResponse(MessageResponse response) {
            mSwipeRefreshLayout.setRefreshing(false);

            LocalStoreUtil.saveSwitchLastSeen(4, getActivity());
            response.setSharedPrefsLastSeen(getActivity());
            messages = response.getMessages();
            if (!CollectionUtils.isEmpty(messages)) {
                // New rows go after the existing ones, so visible rows keep their positions.
                mMessages.addAll(messages);
            }

            adapter.notifyDataSetChanged();

        }


        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The page did not come: the spinner stops and the trigger point goes back, so the
            // next scroll asks again.
            mSwipeRefreshLayout.setRefreshing(false);
            // Undoes the advance made before the request, e.g. a trigger of 21 goes back to 10
            // with a step of 10.
            LocalStoreUtil.setValueOfTriggerPointAll(LocalStoreUtil.getValueOfTriggerPointAll(getActivity()) - triggerPointFirst - 1, getActivity());
        }

    };

    @Override
    public void onShare(final Message message) {
        // Messages with an image are shared through ImageUtils whatever their votes. Text-only
        // messages need at least 3 votes; below that, a dialog refuses.
        if (TextUtils.isEmpty(message.getImage_url())) {
            if (message.getVotes() >= 3) {
                // ShareBakar runs with the message text and passes a file path to onPostExecute,
                // which opens a sheet of target apps for that file.
                ShareBakar shareBakar = new ShareBakar(getActivity()) {

                    @Override
                    protected void onPostExecute(final String imagePath) {

                        new BottomSheet.Builder(getActivity()).title("Share with Friends via ").sheet(R.menu.menu_share_message)
                                .listener(new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each sheet item maps to one app package; any other id
                                        // does nothing.
                                        switch (which) {
                                            case R.id.google:
                                                share(imagePath, "com.google.android.apps.plus");
                                                break;

                                            case R.id.facebook:
                                                share(imagePath, "com.facebook.katana");
                                                break;
                                            case R.id.whatsapp:
                                                share(imagePath, "com.whatsapp");
                                                break;
                                            case R.id.twitter:
                                                share(imagePath, "com.twitter.android");
                                                break;
                                        }
                                    }
                                }).show();


                    }
                };
                shareBakar.execute(message.getBakar());

            } else {

                // Replaces the dialog field, so onPause also dismisses this dialog.
                dialog = new MaterialDialog.Builder(getActivity())
                        .content("This Bakar isn't Popular enough to be shared").positiveText("Ok")
                        .autoDismiss(true)
                        .show();
            }

        } else {
            ImageUtils.share(getActivity(), message);

        }
    }


    private void share(String path, String packagename) {

        Intent intentshare = new Intent(Intent.ACTION_SEND);
        intentshare.setType("image/*");
        // Limiting the intent to one package makes startActivity throw ActivityNotFoundException
        // when that app is absent; that case becomes a toast.
        intentshare.setPackage(packagename);

        intentshare.putExtra(Intent.EXTRA_TEXT, "www.campusfeed.example/app/");
        intentshare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        try {
            startActivity(intentshare);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Application have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoints(Message message) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PointsViewFragment pointsViewFragment = new PointsViewFragment();
        Bundle args = new Bundle();
        // The tapped message is passed serialized, with session user "0", the same id the
        // placeholder campus uses.
        args.putSerializable("MESSAGE", message);
        args.putString("session_user_id", "0");
        pointsViewFragment.setArguments(args);
        pointsViewFragment.show(fm, "");
    }

    @Override
    public void onImageClicked(Message message) {
        String url = message.getImage_url();
        // The extension runs from the last dot inclusive, e.g. "pics/a.gif" gives ".gif". That
        // returns without opening the viewer, and the match is case-sensitive, so ".GIF" still
        // opens it.
        String extension = url.substring(url.lastIndexOf("."));
        if (extension.equals(".gif"))
            return;

        Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("activity", "details");
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // The dialog is dismissed so it is not left attached to a pausing activity. Nulling the
        // field makes a later pause skip this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onPause();
    }
}
