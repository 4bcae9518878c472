/*
 * Shows a nickname-entry dialog, checks the typed text as the user types, sends an accepted
 * nickname to the server, and handles the reply. Each of the two dialog methods builds its own
 * dialog and stores that dialog, its error label and a mode flag in fields. The network callbacks
 * on this same object then read those fields, so one of the dialog methods must run before a reply
 * arrives. Opening a second dialog on the same instance replaces the stored references. On success
 * the nickname is saved locally, and in publish mode it is also written into a caller-supplied
 * TextView.
 */
package com.galrabex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.NicknameResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.api.service.BakarService;
import com.galrabex.bean.Campus;
import com.galrabex.core.ResponseListener;

public class NicknameUtils implements ResponseListener<NicknameResponse> {
    private Context context;
    private String nickname;
    private TextView textView_nickname;
    private MaterialDialog dialog;
    private TextView textview_error;
    /**
     * Inclusive bounds on the trimmed input length. They are static, so every instance shares
     * them. For example, 0 or 21 trimmed characters keep SUBMIT disabled, while 1 to 20 enable it.
     */
    private static int min = 1, max = 20;
    // 0 for nickname(), 1 for nickname_publish(), which also updates the given TextView
    private int type;

    public NicknameUtils(Context context) {
        this.context = context;
    }

    /**
     * Plain mode: the mode flag stays 0, so a successful reply only saves the nickname. CANCEL
     * hides the keyboard and dismisses the dialog without leaving the screen.
     */
    public void nickname() {
        type = 0;
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Choose Nickname First!")
                .customView(R.layout.layout_nickname_dialog, true)
                .positiveText("SUBMIT")
                .negativeText("CANCEL")
                .build();

        final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        final View negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);

        final EditText inputText = (EditText) dialog.getCustomView().findViewById(R.id.input);
        final TextView countText = (TextView) dialog.getCustomView().findViewById(R.id.minMax);
        final TextView error_text = (TextView) dialog.getCustomView().findViewById(R.id.error_message);

        // These are kept in fields because onErrorResponse and onResponse run later and have no
        // other way to reach this dialog's error label or to dismiss it.
        textview_error = error_text;
        this.dialog = dialog;

        // SUBMIT starts disabled and red while the input is empty, because the text watcher only
        // re-enables it after the first edit.
        if (inputText.getText().length() <= 0) {

            countText.setTextColor(context.getResources().getColor(R.color.error));
            inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.error), PorterDuff.Mode.SRC_ATOP);
            positiveAction.setEnabled(false); // disabled by default
        }

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length against the maximum, so typing "  ab "
                // displays "2/20". Each edit also clears any earlier server or validation error.
                countText.setText(String.valueOf(s.toString().trim().length()) + "/" + String.valueOf(max));
                error_text.setText("");
                if (s.toString().trim().length() >= min && s.toString().trim().length() <= max) {
                    countText.setTextColor(context.getResources().getColor(R.color.app_primary_color));
                    inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.app_primary_color), PorterDuff.Mode.SRC_ATOP);
                    positiveAction.setEnabled(true);
                } else {
                    countText.setTextColor(context.getResources().getColor(R.color.error));
                    inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.error), PorterDuff.Mode.SRC_ATOP);
                    positiveAction.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        positiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboardFromView(context, inputText);
                // The raw text is submitted, not the trimmed text the counter measured, so
                // surrounding spaces are sent to the server and saved with the nickname.
                nickname = inputText.getText().toString();
                // The check is case-insensitive because of toLowerCase. A match only shows an
                // inline error, so the dialog stays open and no request is made.
                if (nickname.toLowerCase().contains("bakar")) {
                    error_text.setText("Nickname cannot contain \"Bakar\"");
                } else {
                    // This object is passed as the listener, so the reply reaches onResponse or
                    // onErrorResponse below. The campus and access token are read from local
                    // storage at click time.
                    new BakarService().postNickname(getCampus(context), nickname, getAccess(), NicknameUtils.this);
                }
            }
        });
        negativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboardFromView(context, inputText);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Publish mode: the mode flag is 1, and the given view is kept so that a successful reply can
     * show the new nickname in it. Apart from that, the text checks and the submit handling match
     * nickname().
     */
    public void nickname_publish(TextView nicknameView) {
        type = 1;
        textView_nickname = nicknameView;
        // Because the dialog is not cancelable, back or an outside tap cannot close it. The user
        // leaves only through a successful submit or CANCEL.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Choose Nickname First!")
                .cancelable(false)
                .customView(R.layout.layout_nickname_dialog, true)
                .positiveText("SUBMIT")
                .negativeText("CANCEL")
                .build();

        final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        final View negativeAction = dialog.getActionButton(DialogAction.NEGATIVE);

        final EditText inputText = (EditText) dialog.getCustomView().findViewById(R.id.input);
        final TextView countText = (TextView) dialog.getCustomView().findViewById(R.id.minMax);
        final TextView error_text = (TextView) dialog.getCustomView().findViewById(R.id.error_message);

        textview_error = error_text;
        this.dialog = dialog;

        if (inputText.getText().length() <= 0) {

            countText.setTextColor(context.getResources().getColor(R.color.error));
            inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.error), PorterDuff.Mode.SRC_ATOP);
            positiveAction.setEnabled(false); // disabled by default
        }

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(String.valueOf(s.toString().trim().length()) + "/" + String.valueOf(max));
                error_text.setText("");
                if (s.toString().trim().length() >= min && s.toString().trim().length() <= max) {
                    countText.setTextColor(context.getResources().getColor(R.color.app_primary_color));
                    inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.app_primary_color), PorterDuff.Mode.SRC_ATOP);
                    positiveAction.setEnabled(true);
                } else {
                    countText.setTextColor(context.getResources().getColor(R.color.error));
                    inputText.getBackground().setColorFilter(context.getResources().getColor(R.color.error), PorterDuff.Mode.SRC_ATOP);
                    positiveAction.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        positiveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboardFromView(context, inputText);
                nickname = inputText.getText().toString();
                if (nickname.toLowerCase().contains("bakar")) {
                    error_text.setText("Nickname cannot contain \"Bakar\"");
                } else {
                    new BakarService().postNickname(getCampus(context), nickname, getAccess(), NicknameUtils.this);
                }
            }
        });
        negativeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // CANCEL here closes the whole screen, so the context passed to the constructor
                // must be an Activity, or this cast throws.
                Activity activity = (Activity) context;
                activity.finish();
            }
        });
        dialog.show();
    }

    //region helper methods
    private static Campus getCampus(Context context) {
        return LocalStoreUtil.getCampus(context);
    }

    private void setNickname(String nickname) {
        LocalStoreUtil.saveNickname(nickname, context);
    }

    private void setTextViewNickname(TextView textView, String nick) {
        textView.setText(nick);
    }

    private String getAccess() {
        return LocalStoreUtil.getAccessToken(context);
    }
    //endregion

    //region callbacks
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A network or server error only shows a retry message. The dialog stays open with the
        // same input so the user can submit again.
        textview_error.setText("Unable to save Nickname, Please Retry");
    }

    @Override
    public void onResponse(NicknameResponse nicknameResponse) {
        // A non-empty delta in the reply is stored as the new access token. This happens before
        // the status is checked, so it also happens when the status is fail.
        if (nicknameResponse != null) {
            if (nicknameResponse.getDelta() != null && !TextUtils.isEmpty(nicknameResponse.getDelta())) {
                LocalStoreUtil.setAccessToken(nicknameResponse.getDelta(), context);
            }
        }

        // On a null reply or a fail status nothing else happens: no message is shown and the
        // dialog stays open.
        if (nicknameResponse == null || Status.fail.equals(nicknameResponse.getStatus())) {
        }
        else {
            // The reply message "exists" means the name is taken. An inline error is shown and the
            // dialog stays open, and any other message is treated as success.
            if (nicknameResponse.getMessage().equals("exists")) {
                textview_error.setText("Nickname Already Exists");
            } else {
                setNickname(nickname);
                // Only publish mode has a target view. In plain mode textView_nickname may be
                // unset, so it is not touched.
                if (type == 1)
                    setTextViewNickname(textView_nickname, nickname);
                ViewUtils.showErrorInToast("Nickname Updated", context);
                dialog.dismiss();
            }
        }
    }
    //endregion
}
