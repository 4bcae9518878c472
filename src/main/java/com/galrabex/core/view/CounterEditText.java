/*
 * Extends the app's edit text with a remaining-character counter painted in its top-right corner
 * and a list of after-change listeners. A max count of UNLIMITED_CHAR_COUNT (0) hides the counter;
 * any other value makes onDraw paint max minus current length, grey while non-negative and red
 * below zero. The internal TextWatcher passes each edit to the listeners and then invalidates so
 * the counter redraws; the limit is only shown, never enforced.
 */
package com.galrabex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galrabex.utils.CollectionUtils;
import com.galrabex.utils.Utils;
import com.galrabex.view.BakarEditText;

import java.util.ArrayList;
import java.util.List;

public class CounterEditText extends BakarEditText {

	public static final int UNLIMITED_CHAR_COUNT = 0;
	
	private static final int COUNTER_COLOR_VALID = Color.GRAY;
	private static final int COUNTER_COLOR_INVALID = Color.RED;
	private static final int COUNTER_PADDING_DP = 15;
	
	private int mMaxCharacterCount;
	private int mPadding;
    private Paint mCounterPaint;
	private List<TextChangeListener> mTextChangeListeners;
	
	public static interface TextChangeListener {
		public void afterTextChanged(CounterEditText view, String text);
	}

	public CounterEditText(Context context) {
		super(context);
		init(context);
	}

	public CounterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CounterEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mMaxCharacterCount = UNLIMITED_CHAR_COUNT;
		mPadding = Utils.dpToPx(COUNTER_PADDING_DP, getContext());
		mCounterPaint = new Paint();
		mCounterPaint.setColor(COUNTER_COLOR_VALID);
        // The size is copied once, so a later setTextSize leaves the counter's size unchanged.
        mCounterPaint.setTextSize(getTextSize());
        addTextChangedListener(mTextWatcher);
        
        setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
			    	Utils.hideKeyboardFromView(context, CounterEditText.this);
			    }
			    // Returning false leaves the action unconsumed, so TextView's default IME handling
			    // still runs after the keyboard is hidden.
			    return false;
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
		if (mMaxCharacterCount != UNLIMITED_CHAR_COUNT) {
			int remainingChars = getRemainingCharacters();
			int color = COUNTER_COLOR_VALID;
			if (remainingChars < 0) {
				color = COUNTER_COLOR_INVALID;
			}
			mCounterPaint.setColor(color);
	        
			String remainingText = String.valueOf(remainingChars);
			int textWidth = (int) mCounterPaint.measureText(remainingText);
	        // Adding getScrollX keeps the counter on the visible right edge while text scrolls,
	        // and y adds the vertical scroll offset so the baseline sits padding below the visible
	        // top. E.g. max 150 with 160 chars draws -10 in red.
	        int x = getWidth() + getScrollX() - textWidth - mPadding;
	        int y = computeVerticalScrollOffset() + mPadding;
	        canvas.drawText(remainingText, x, y, mCounterPaint);
		}
		
    }
	
	public void setMaxCharacterCount(int maxCharacterCount) {
		this.mMaxCharacterCount = maxCharacterCount;
	}
	
	public int getMaxCharacterCount() {
		return mMaxCharacterCount;
	}
	
	public int getRemainingCharacters() {
		return mMaxCharacterCount - getCharacterCount();
	}

	public int getCharacterCount() {
		return getText().length();
	}
	
	/**
	 * Moves the limit so the counter reads length right now: max 150 with 20 chars gives remaining
	 * 130, offset 30, new max 120, remaining 100. From unlimited, max becomes length, so remaining
	 * is length minus the current text; a resulting max of 0 turns the counter off.
	 */
	public void forceSetRemainingCharacter(int length) {
		if (mMaxCharacterCount == UNLIMITED_CHAR_COUNT) {
			// Set max character count when there was no restrictions in initial length
			mMaxCharacterCount = length;
		}
		else {
			int offset = getRemainingCharacters() - length;
			mMaxCharacterCount = mMaxCharacterCount - offset;
		}
		
		invalidate();
	}
	
	public void forceSetText(String text) {
		// With the watcher detached, TextChangeListeners are not told about this programmatic
		// text.
		removeTextChangedListener(mTextWatcher);
		setText(text);
		addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * The list is created on first use; a listener added twice is called twice, and null entries
	 * are skipped at dispatch.
	 */
	public void addTextChangeListener(TextChangeListener textChangeListener) {
		if (mTextChangeListeners == null) {
			mTextChangeListeners = new ArrayList<TextChangeListener>();
		}
		mTextChangeListeners.add(textChangeListener);
	}
	
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Don't do anything
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Don't do anything
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!CollectionUtils.isEmpty(mTextChangeListeners)) {
				for (TextChangeListener listener : mTextChangeListeners) {
					if (listener != null) {
						listener.afterTextChanged(CounterEditText.this, s.toString());
					}
				}
			}
			
			CounterEditText.this.invalidate();
		}
	};

}
