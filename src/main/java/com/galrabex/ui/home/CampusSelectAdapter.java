/*
 * Binds college entries to rows and supports animated filtering on its own copy of the list.
 * animateTo turns the current list into a target list with remove, add and move steps, each
 * reported to RecyclerView so the changes animate. Row taps go to a registered Callbacks, and
 * getTextToShowInBubble gives the fast scroller the first letter of a row's name.
 */
package com.galrabex.ui.home;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrabex.R;
import com.galrabex.bean.CampusSelect;
import com.galrabex.core.view.recyclerviewbubble.BubbleTextGetter;
import com.galrabex.view.viewholder.CampusSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CampusSelectAdapter extends RecyclerView.Adapter<CampusSelectViewHolder> implements BubbleTextGetter {

    private Callbacks mCallbacks;
    private List<CampusSelect> feedItemList;

    public CampusSelectAdapter(List<CampusSelect> feedItemList) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; a null
        // argument throws here.
        this.feedItemList = new ArrayList<>(feedItemList);
    }

    @Override
    public CampusSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the row layout's own layout parameters are not applied.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_campus_select, null);
        return new CampusSelectViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(CampusSelectViewHolder campusSelectViewHolder, int i) {
        final CampusSelect campusSelect = feedItemList.get(i);
        // Shows "Name, Address" when the address is non-empty and just the name otherwise.
        if (TextUtils.isEmpty(campusSelect.getCSAddress()) || campusSelect.getCSAddress() == null) {
            campusSelectViewHolder.college_name.setText(campusSelect.getCSName());
        } else {
            campusSelectViewHolder.college_name.setText(campusSelect.getCSName() + ", " + campusSelect.getCSAddress());
        }

        campusSelectViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onItemClicked(campusSelect);
                }
            }
        });
    }

    public interface Callbacks {
        void onItemClicked(CampusSelect campusSelect);
    }

    /**
     * Order matters: removals, then insertions, then moves. Example: current [A,B,C], target
     * [C,A]; B is removed giving [A,C], nothing is added, then A moves from 0 to 1 giving [C,A].
     */
    public void animateTo(List<CampusSelect> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CampusSelect> newModels) {
        // Runs backward so removing an item does not shift the indexes still to be checked.
        for (int i = feedItemList.size() - 1; i >= 0; i--) {
            final CampusSelect model = feedItemList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CampusSelect> newModels) {
        // Inserts at the item's target index; matching uses CampusSelect equality.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CampusSelect model = newModels.get(i);
            if (!feedItemList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CampusSelect> newModels) {
        // Runs from the end of the target list, moving each item that is present but out of place.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CampusSelect model = newModels.get(toPosition);
            final int fromPosition = feedItemList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public CampusSelect removeItem(int position) {
        final CampusSelect model = feedItemList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CampusSelect model) {
        feedItemList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final CampusSelect model = feedItemList.remove(fromPosition);
        feedItemList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public String getTextToShowInBubble(int pos) {
        if (feedItemList == null) {
            return "";
        }
        if (pos != -1 && pos < feedItemList.size()) {
            return Character.toString(feedItemList.get(pos).getCSName().charAt(0));
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList != null ? feedItemList.size() : 0;
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }
}
