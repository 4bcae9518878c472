/*
 * Shows the conversations held by the talk content provider, loaded by a CursorLoader from a URI
 * chosen by one of the show* methods. Each show* method, only while the fragment is attached,
 * stores the URI, installs a fresh adapter and restarts the loader under ConversationQuery._TOKEN.
 * onCreateLoader queries that URI with ConversationQuery's projection and sort order, and
 * onLoadFinished swaps the cursor into the adapter and toggles the empty-state view. Row clicks
 * travel from the adapter to this fragment and on to the host activity, if it implements
 * OnConversationSelected. The instance is retained across configuration changes, which onAttach
 * requests.
 */
package com.solnevex.peppertalk.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevex.peppertalk.Conversation;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.io.AbstractTalkContract;
import com.solnevex.peppertalk.io.TalkContract;
import com.solnevex.peppertalk.ui.views.DividerItemDecoration;

public class ConversationsPepperFragment extends Fragment implements ConversationPepperAdapter
        .OnConversationSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {


    ConversationPepperAdapter mConversationAdapter;
    RecyclerView mRecyclerView;
    View mErrorView;
    /**
     * Stays null until a show* method runs; while it is null, onCreateLoader returns no loader.
     */
    Uri mConversationsUri;

    private OnConversationSelected mConversationSelected;

    public static ConversationsPepperFragment getInstance() {
        return new ConversationsPepperFragment();
    }


    public void showAllConversations() {
        // Skipped while not attached, since building the URI needs the activity.
        if (isAdded())
            initiate(AbstractTalkContract.Conversations.with(getActivity()).getContentUri());
    }

    public void showConversationsByTopicId(String topicId) {
        if (isAdded())
            initiate(AbstractTalkContract.Conversations.with(getActivity()).buildConversationJoinTopic
                    (topicId));
    }

    public void showConversationsByParticipantId(String participantId) {
        if (isAdded())
            initiate(AbstractTalkContract.Conversations.with(getActivity()).buildConversationJoinUser
                    (participantId));
    }

    public void showConversationByParticipantTopic(String participantId, String topicId) {
        if (isAdded())
            initiate(AbstractTalkContract.Conversations.with(getActivity()).buildConversationJoinUserTopic
                    (participantId, topicId));
    }

    private void initiate(Uri conversationUri) {
        // Stored before the loader restarts because onCreateLoader reads it.
        mConversationsUri = conversationUri;
        if (isAdded()) {
            // A fresh adapter with no cursor means rows from the previous filter are not shown
            // while the new query loads.
            mConversationAdapter = new ConversationPepperAdapter(getActivity(), null);
            mConversationAdapter.setOnConversationSelectedListener(this);
            // If the view does not exist yet, loadRecyclerView installs its own adapter once it
            // does.
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(mConversationAdapter);
        }

        getConversations();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cl = null;
        // Any other loader id, or no URI yet, yields no loader.
        if (id == ConversationQuery._TOKEN && mConversationsUri != null) {
            // The URI is passed through TalkContract.addCallerIsSyncAdapterParameter before being
            // queried.
            Uri uri = TalkContract.addCallerIsSyncAdapterParameter(mConversationsUri);
            cl = new CursorLoader(getActivity(), uri, ConversationQuery.PROJECTION, null, null, ConversationQuery.SORT);
        }

        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (isAdded()) {
            if (loader != null && data != null) {
                // Results from loaders with other ids are ignored.
                if (loader.getId() == ConversationQuery._TOKEN) {
                    int count = data.getCount();
                    // An empty result shows the empty state and is swapped in too, so no rows of
                    // the cursor the loader closes stay behind.
                    if (count > 0) {
                        hideEmpty(mErrorView);
                        mConversationAdapter.swapCursor(data);
                    } else {
                        showEmpty(mErrorView);
                        mConversationAdapter.swapCursor(data);
                    }
                }
            } else {
                // A null loader or cursor only shows the empty state; the adapter keeps whatever
                // cursor it had.
                showEmpty(mErrorView);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (isAdded())
            mConversationAdapter.swapCursor(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Retaining the instance keeps the fields here, including the current URI, across
        // configuration changes.
        setRetainInstance(true);

        // A host that does not implement OnConversationSelected leaves this null, so row clicks go
        // nowhere.
        if (activity instanceof OnConversationSelected) {
            mConversationSelected = (OnConversationSelected) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pt_fragment_conversations, container, false);
        loadRecyclerView(view);
        return view;
    }

    private void loadRecyclerView(View view) {
        mRecyclerView = ((RecyclerView) view.findViewById(R.id.pt_recycle_conversations));
        // Starts empty; rows appear only once a load finishes and swaps in a cursor.
        mConversationAdapter = new ConversationPepperAdapter(view.getContext(), null);
        mConversationAdapter.setOnConversationSelectedListener(this);

        // vertical list divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Vertical, not reversed, so rows follow the cursor's newest-first order from the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mConversationAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showEmpty and hideEmpty both act on this view.
        mErrorView = view.findViewById(R.id.pt_layout_error);

    }

    private void showEmpty(View errorView) {
        // The image and both texts are set on every call, so the empty state always shows the
        // no-conversations content.
        errorView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) errorView.findViewById(R.id.pt_imageView_error);
        TextView textErrorTitle = (TextView) errorView.findViewById(R.id.pt_textView_error_title);
        TextView textErrorText = (TextView) errorView.findViewById(R.id.pt_textView_error_text);
        imageView.setImageResource(R.drawable.pt_no_conversation);
        textErrorTitle.setText(R.string.pt_no_conversations_title);
        textErrorText.setText(R.string.pt_no_conversations_text);
    }

    private void hideEmpty(View errorView) {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void getConversations() {
        // restartLoader drops any existing loader with this id, so the newly stored URI is queried
        // rather than an older result being reused.
        getLoaderManager().restartLoader(ConversationQuery._TOKEN, null, this);
    }

    @Override
    public void onConversationSelected(Conversation conversation) {
        // Forwards the adapter's click to the host activity, if one was captured in onAttach.
        if(mConversationSelected!= null){
            mConversationSelected.onConversationSelected(conversation);
        }
    }

    public interface OnConversationSelected{
        void onConversationSelected(Conversation conversation);
    }

}
