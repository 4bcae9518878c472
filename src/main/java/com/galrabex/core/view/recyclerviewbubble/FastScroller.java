/*
 * A side strip holding a circular bubble and a bar-shaped handle. While the list scrolls on its
 * own, the handle follows the list's scroll share. While the strip is touched, the finger's height
 * picks an adapter position and the bubble shows text for that position. The bubble's visibility
 * is the shared state between the two paths: a visible bubble means a drag is in progress, and the
 * scroll listener then leaves the handle alone.
 */
package com.galrabex.core.view.recyclerviewbubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrabex.R;
import com.galrabex.utils.Utils;

/**
 * Drag handle beside a RecyclerView. Dragging it scrolls the list to the same share of its length
 * and shows a bubble with the text the adapter gives (when it is a BubbleTextGetter).
 */
public class FastScroller extends LinearLayout {

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Lets the bubble and handle be moved by setY without being clipped at this layout's
        // edges.
        setClipChildren(false);
        int colour = Utils.getColorFromResource(R.color.app_primary_color);
        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(24);
        bubble.setGravity(Gravity.CENTER);
        bubble.setBackground(shape(colour, GradientDrawable.OVAL));
        bubble.setVisibility(INVISIBLE);
        // The bubble is 48 dp square and the handle 8 dp by 40 dp, converted to pixels for this
        // screen.
        int bubbleSize = Utils.dpToPx(48, context);
        addView(bubble, new LayoutParams(bubbleSize, bubbleSize));
        handle = new View(context);
        handle.setBackground(shape(colour, GradientDrawable.RECTANGLE));
        addView(handle, new LayoutParams(Utils.dpToPx(8, context), Utils.dpToPx(40, context)));
    }

    private static GradientDrawable shape(int colour, int kind) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(kind);
        drawable.setColor(colour);
        return drawable;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // setRecyclerView must be called before a drag can scroll anything; scrollTo returns early
        // while recyclerView is null.
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While a drag shows the bubble, scroll callbacks are ignored so they do not move
                // the handle away from the finger.
                if (bubble.getVisibility() == VISIBLE) {
                    return;
                }
                // Scrollable distance is the content height minus the visible height. With range
                // 5000 - 1000 = 4000 and offset 1000, share is 0.25; in an 800-pixel strip the
                // handle is centred at 200. A list that fits on screen gives range 0 and share 0.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                float share = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                setPosition(share * getHeight());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A press that starts left of the handle, over the bubble or the empty part of the strip,
        // is declined so it can reach the views underneath.
        if (action == MotionEvent.ACTION_DOWN && event.getX() < handle.getX()) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            setPosition(event.getY());
            scrollTo(event.getY());
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Hiding the bubble ends the drag state, so list scrolling moves the handle again.
            bubble.setVisibility(INVISIBLE);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollTo(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        // Turns the finger's height into a share of the strip, clamped to 0..1 so drags above or
        // below the strip stay in range.
        float share = getHeight() == 0 ? 0f : Math.max(0f, Math.min(1f, y / getHeight()));
        // For 50 items in a 1000-pixel strip, y 500 gives position 25. y 1000 gives 50, which is
        // capped to the last index, 49.
        int position = Math.min(count - 1, (int) (share * count));
        recyclerView.scrollToPosition(position);
        // The bubble only appears for adapters that implement BubbleTextGetter; others still
        // scroll without a bubble.
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
            bubble.setVisibility(VISIBLE);
        }
    }

    private void setPosition(float y) {
        int height = getHeight();
        // Centres the handle on y but keeps it inside the strip. With a 100-pixel handle, y 20
        // gives 20 - 50 = -30, which is clamped to 0.
        float handleTop = Math.max(0, Math.min(height - handle.getHeight(), y - handle.getHeight() / 2f));
        handle.setY(handleTop);
        // The bubble sits directly above the handle and is clamped into the strip, so near the top
        // it overlaps the handle instead of leaving the view.
        bubble.setY(Math.max(0, Math.min(height - bubble.getHeight(), handleTop - bubble.getHeight())));
    }
}
