/*
 * Builds an alert dialog with the publish info title and text and a single OK button. The button's
 * null listener only lets the dialog close. As a DialogFragment, its dialog is rebuilt through
 * onCreateDialog whenever the fragment is recreated.
 */
package com.galrabex.ui.publish;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.galrabex.R;

/**
 * Explains the posting options next to the audience spinner.
 */
public class InfoFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.publish_info_title)
                .setMessage(R.string.publish_info_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
