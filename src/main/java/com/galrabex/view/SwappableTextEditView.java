/*
 * A layout that inflates a text label and an edit field from one XML layout and shows one of them
 * at a time. It switches between read and edit modes without swapping views.
 */
package com.galrabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrabex.R;

public class SwappableTextEditView extends RelativeLayout{

    private TextView mTextView;
    private EditText mEditText;

    public SwappableTextEditView(Context context) {
        super(context);
        init();
    }

    public SwappableTextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwappableTextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.swappable_text_edit_view, this, true);
        mTextView = (TextView)view.findViewById(R.id.text_view);
        mEditText = (EditText)view.findViewById(R.id.edit_text);
    }

    public void showEditText() {
        mEditText.setVisibility(VISIBLE);
        mTextView.setVisibility(GONE);
    }

    public void showTextView() {
        mEditText.setVisibility(GONE);
        mTextView.setVisibility(VISIBLE);
    }

    public String getText() {
        // The visible view decides the source. While editing, the live typed text is returned, and
        // otherwise the label's text is returned. Switching back with showTextView does not copy
        // edits into the label, so unsaved edits are then no longer returned.
        return mEditText.getVisibility() == VISIBLE ? mEditText.getText().toString() : mTextView.getText().toString();
    }

    /**
     * Writing both views keeps them in step, so either mode shows the same text after a set.
     */
    public void setText(String text) {
        mEditText.setText(text);
        mTextView.setText(text);
    }
}
