/*
 * Shows a searchable list of colleges and sends the one the user picks to the server as their
 * campus. The list starts as the nearby colleges passed in the launching Intent; when that is
 * empty, or when the user taps the more-colleges button, the full list is fetched through
 * mResponseListener and replaces it. Typing in the SearchView filters mCampusSelect by name and
 * animates the adapter's own copy toward the result. Choosing a college, after a confirmation
 * dialog, or tapping the no-college button posts a confirmation whose reply reaches onResponse,
 * which opens the welcome or no-campus screen or shows the server's error.
 */
package com.galrabex.ui.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.galrabex.Analytics;
import com.galrabex.IntentHelper;
import com.galrabex.R;
import com.galrabex.api.dto.AllCampusResponse;
import com.galrabex.api.dto.CampusResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.bean.CampusSelect;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.view.recyclerviewbubble.FastScroller;
import com.galrabex.ui.dashboard.DividerItemDecoration;
import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CampusSelectActivity extends BaseActivity implements SearchView.OnQueryTextListener, ResponseListener<CampusResponse>, CampusSelectAdapter.Callbacks {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private CampusSelectAdapter adapter;
    private ProgressBar mProgressBar;
    private View mNoInternetFound;
    private ImageView mRetryImageView;
    private Button more_college,no_college;
    /**
     * Read from the "location" Intent extra; sent with every campus confirmation and passed on to
     * the no-campus screen. It stays null when the extra is absent.
     */
    private Location mLocation;

    /**
     * The list from the last full-list reply; mCampusSelect is the unfiltered master list that
     * filter always reads from.
     */
    private List<CampusSelect> campusSelect;
    private List<CampusSelect> mCampusSelect = new ArrayList<>();
    private MaterialDialog.Builder builder;
    private TelephonyManager telephonyManager;
    /**
     * Receives the full college list, both for the first load when no nearby list was given and
     * for the retry and more-colleges taps.
     */
    private ResponseListener<AllCampusResponse> mResponseListener = new ResponseListener<AllCampusResponse>() {
        @Override
        public void onResponse(AllCampusResponse response) {
            stopBusy();
            showLoading(false);
            showNoInternetFound(false);

            // A null reply, an empty list or a fail status leaves the current list and buttons
            // unchanged, though loading is still hidden.
            if (response != null && !CollectionUtils.isEmpty(response.getInfo()) && !Status.fail.equals(response.getStatus())) {
                // Replace the current list (possibly the nearby colleges) with all colleges
                if (!CollectionUtils.isEmpty(mCampusSelect)) {
                    mCampusSelect.clear();
                }
                campusSelect = response.getInfo();
                if (!CollectionUtils.isEmpty(campusSelect)) {
                    mCampusSelect.addAll(campusSelect);
                }

                // A new adapter is needed because the adapter copies the list in its constructor,
                // so filling mCampusSelect alone would not change what is shown.
                adapter = new CampusSelectAdapter(mCampusSelect);
                adapter.setCallbacks(CampusSelectActivity.this);
                adapter.notifyDataSetChanged();
                mRecyclerView.setAdapter(adapter);
                // Once the full list is shown, more-colleges is hidden (INVISIBLE, so it keeps its
                // space) and only the no-college option stays.
                no_college.setVisibility(View.VISIBLE);
                more_college.setVisibility(View.INVISIBLE);
                toolbarTitle.setText("Search All Colleges");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            stopBusy();
            showLoading(false);
            // Only a NetworkError swaps the list for the retry view; other errors just hide the
            // progress bar and leave the list as it was.
            if (volleyError instanceof NetworkError) {
                showNoInternetFound(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_campus_select);

        toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        mSearchView = (SearchView) findViewById(R.id.search);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        more_college = (Button) findViewById(R.id.more_college);
        no_college = (Button) findViewById(R.id.no_college);

        mNoInternetFound = findViewById(R.id.no_internet_found);
        mRetryImageView = (ImageView) findViewById(R.id.retry_image_view);
        mLinearLayoutManager = new LinearLayoutManager(this);

        mSearchView.setOnQueryTextListener(this);

        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint("Type a College Name");

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchView.setFocusable(true);
                mSearchView.setFocusableInTouchMode(true);
            }
        });

        // The nearby list from the caller; it can be empty or missing when the activity is opened
        // without one.
        mCampusSelect = (List<CampusSelect>) getIntent().getSerializableExtra("CAMPUS_SELECT_TAG");


        if (CollectionUtils.isEmpty(mCampusSelect)) {
            toolbarTitle.setText("Search All Colleges");
        } else {
            toolbarTitle.setText("Search from Nearby");
        }

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            mLocation = bd.getParcelable("location");
        }

        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // Shown on every onCreate, including after a configuration change.
        showInitDialog();

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(mRecyclerView);

        // With no nearby list, the full list is fetched right away and the adapter below starts
        // empty until the reply replaces it.
        if (CollectionUtils.isEmpty(mCampusSelect)) {

            showBusy();
            no_college.setVisibility(View.VISIBLE);
            more_college.setVisibility(View.GONE);
            // Replaces a possibly null extra with an empty list, since the adapter constructor
            // copies it and filter iterates it.
            mCampusSelect = new ArrayList<>();
            new BakarService().getAllCampuses(mResponseListener);
        } else{
            more_college.setVisibility(View.VISIBLE);
            no_college.setVisibility(View.GONE);
        }
        adapter = new CampusSelectAdapter(mCampusSelect);
        adapter.setCallbacks(this);
        mRecyclerView.setAdapter(adapter);

        mNoInternetFound.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Retry only issues a request when connected; otherwise it shows a toast and the
                // retry view stays up.
                if (!NetworkUtils.isNetworkConnected(CampusSelectActivity.this)) {
                    ViewUtils.showErrorInToast("No Internet Connection",CampusSelectActivity.this);
                } else {

                    Animation rotateAnimation = AnimationUtils.loadAnimation(CampusSelectActivity.this, R.anim.rotate);
                    mRetryImageView.startAnimation(rotateAnimation);
                    showLoading(true);

                    new BakarService().getAllCampuses(mResponseListener);
                }

                return true;
            }
        });
        more_college.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(CampusSelectActivity.this)) {
                    ViewUtils.showErrorInToast("No Internet Connection",CampusSelectActivity.this);
                }
                else{

                    showLoading(true);
                    new BakarService().getAllCampuses(mResponseListener);
                }
            }
        });

        // Posting "0" as the campus id means none of the listed colleges; its reply comes to
        // onResponse like a normal choice, with no connectivity check or loading state.
        no_college.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceid = getImei();
                String uniqueid = getDeviceUniqueId();
                new BakarService().postConfirmCampus(deviceid, uniqueid,"0", mLocation, CampusSelectActivity.this);
            }
        });
    }

    /**
     * Error path of a campus confirmation; the full-list request has its own handler in
     * mResponseListener.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        showLoading(false);
        ViewUtils.showErrorInToast("Network Error, Please Try Again",CampusSelectActivity.this);
    }

    /**
     * Reply to postConfirmCampus, whether from a list choice or the no-college button.
     */
    @Override
    public void onResponse(CampusResponse response) {
        showLoading(false);

        if (response != null && !CollectionUtils.isEmpty(response.getInfo()) && !Status.fail.equals(response.getStatus())) {
            // Stores the access value only when it is non-empty.
            if (response.getDelta() != null && !TextUtils.isEmpty(response.getDelta()))
                setAccess(response.getDelta());

            // Only the first entry of the info list is used.
            Campus campus = response.getInfo().get(0);

            if(campus.getStatus() == Status.fail) {
                // A fail with no message but with campus choices gives a generic retry toast;
                // otherwise the server's message is shown, even when empty.
                if(TextUtils.isEmpty(campus.getMessage()) && !CollectionUtils.isEmpty(campus.getCampus_select())){
                    ViewUtils.showErrorInToast("Please Try Again", CampusSelectActivity.this);
                }else{
                    Toast.makeText(CampusSelectActivity.this, campus.getMessage(), Toast.LENGTH_LONG).show();
                }
            }else if (campus.getCampus_id().equals("0")){
                Intent intent = IntentHelper.getIntentForNoCampusFoundActivity(mLocation, CampusSelectActivity.this);
                startActivity(intent);
                finish();
            } else {
                // Success: the campus, nickname and the point and validation values are stored
                // before the welcome screen opens and this screen finishes.
                setSessionCampus(campus);
                setNickname(response.getDbNickName());
                LocalStoreUtil.savemypoints(response.getMypoints(), CampusSelectActivity.this);
                LocalStoreUtil.saveDetachTime(campus.getDetach_time(), CampusSelectActivity.this);
                LocalStoreUtil.saveLastValidationTime(campus.getLast_validation_time(), CampusSelectActivity.this);
                LocalStoreUtil.saveisPValidated(campus.getIsPValidated(), CampusSelectActivity.this);
                // Reads the campus back through getSessionCampus, so it relies on setSessionCampus
                // having run first.
                Analytics.EventTracking("com.galrabex.ui.home.CampusSelectActivity", getSessionCampus().getUser_id(),"Set Campus",CampusSelectActivity.this,getSessionCampus().getName());
                startActivity(IntentHelper.getIntentForWelcomeActivity(CampusSelectActivity.this));
                finish();

            }
        }
    }

    @Override
    public void onItemClicked(final CampusSelect campusSelect) {
        // Confirmation guards an irreversible choice; only the positive button posts the campus
        // id.
        builder = new MaterialDialog.Builder(this);
        builder.content("Are you sure this is your campus. You won't be able to change later.");
        builder.positiveText("Yes");
        builder.negativeText("No");
        builder.autoDismiss(true);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                postCampus(campusSelect.getCSCampus_id());
                dialog.dismiss();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering always starts from the full mCampusSelect, so deleting characters brings
        // entries back.
        final List<CampusSelect> filteredModelList = filter(mCampusSelect, s);
        adapter.animateTo(filteredModelList);
        mRecyclerView.scrollToPosition(0);
        return true;
    }

    private List<CampusSelect> filter(List<CampusSelect> models, String query) {
        // Case-insensitive substring match: the query "tech" keeps a college named "City Technical
        // College" because its lowercased name contains "tech".
        query = query.toLowerCase();

        final List<CampusSelect> filteredModelList = new ArrayList<>();
        for (CampusSelect model : models) {
            final String text = model.getCSName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public void postCampus(String campus_id) {
        // Both ids are read before the connectivity check and either may be null. getImei returns
        // null when there is no telephony service.
        String deviceid = getImei();
        String uniqueid = getDeviceUniqueId();
        // Without a connection the choice is dropped with a toast and the user has to pick again.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ViewUtils.showErrorInToast("No Internet Connection", this);
        } else {
            showLoading(true);
            new BakarService().postConfirmCampus(deviceid, uniqueid, campus_id, mLocation, this);
        }

    }

    /**
     * Returns TelephonyManager.getDeviceId when a telephony service exists, else null.
     */
    private String getImei() {
        String m_szImei = null;
        if (telephonyManager != null) {
            m_szImei = telephonyManager.getDeviceId();
        }
        return m_szImei;
    }

    /**
     * The per-device ANDROID_ID string from system secure settings.
     */
    private String getDeviceUniqueId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void showInitDialog() {

        builder = new MaterialDialog.Builder(this);
        builder.content("Looks like you are outside your college. Please choose your college.");
        builder.positiveText("Ok");
        builder.autoDismiss(true);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showNoInternetFound(boolean showNoInternetFound) {
        // The list and the no-internet view are shown in turn, never both.
        final int contentVisibility = showNoInternetFound ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(contentVisibility);

        final int noInternetVisibility = showNoInternetFound ? View.VISIBLE : View.GONE;
        mNoInternetFound.setVisibility(noInternetVisibility);

        // Stops the retry icon's rotation 800 ms later, so a tap on retry spins it briefly even
        // when the reply comes fast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRetryImageView.clearAnimation();
            }
        }, 800);
    }

    /**
     * Only the list and the progress bar are toggled; the no-internet view keeps whatever state it
     * had.
     */
    private void showLoading(boolean showLoading) {

        final int contentVisibility = showLoading ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(contentVisibility);

        final int progressVisibility = showLoading ? View.VISIBLE : View.GONE;
        mProgressBar.setVisibility(progressVisibility);

    }
}
