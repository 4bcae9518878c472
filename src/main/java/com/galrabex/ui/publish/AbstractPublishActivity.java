/*
 * Runs the shared compose-and-send screen for publishing. onCreate wires the counter edit text,
 * the anonymous checkbox, the nickname label, the posting-option spinner and the campus
 * autocomplete. It also shows a rules dialog on the first run and a warning when the stored points
 * are below 10. The send menu item calls onSendButtonClicked, which checks the network, maps the
 * spinner label to a 0/1 public flag, resolves the typed campus name to an id through
 * campus_name_data and scans the text against a stored word table before handing off to the
 * subclass's postMessage. The request reports back through onResponse or onErrorResponse. Both
 * re-enable the send item; on success the subclass fills the result intent through
 * addDataToFinishingIntent and the activity finishes.
 */
package com.galrabex.ui.publish;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.galrabex.R;
import com.galrabex.api.dto.PublishMessageResponse;
import com.galrabex.api.dto.Status;
import com.galrabex.bean.Campus;
import com.galrabex.core.BaseActivity;
import com.galrabex.core.ResponseListener;
import com.galrabex.core.materialdesign.views.ProgressBarCircularIndeterminate;
import com.galrabex.core.view.CounterEditText;
import com.galrabex.utils.DataBaseHelper;
import com.galrabex.utils.DataBaseHelperCampus;
import com.galrabex.utils.LocalStoreUtil;
import com.galrabex.utils.NetworkUtils;
import com.galrabex.utils.NicknameUtils;
import com.galrabex.utils.Utils;
import com.galrabex.utils.ViewUtils;
import com.galrabex.view.SwappableTextEditView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractPublishActivity extends BaseActivity implements ResponseListener<PublishMessageResponse>, AdapterView.OnItemSelectedListener{

    private CheckBox mAnonymousCheckBox;
    private CounterEditText mCounterEditText;
    private TextView textViewNickname;
    private View mContentLayout;
    private ProgressBarCircularIndeterminate mProgressBar;
    private LinearLayout mFocusThief;
    /**
     * Set in onCreateOptionsMenu and null until then, so every use checks for null before enabling
     * the send item.
     */
    private Menu menu;
    private AutoCompleteTextView auto_campus_name;
    private Spinner post_options;
    /**
     * Maps campus name to campus id as text. campus_name() fills it, and both the Validator and
     * the send path read it to turn typed text into a target id.
     */
    private HashMap<String,String> campus_name_data;

    private ImageButton info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_new_message);

        mContentLayout = findViewById(R.id.content_layout);
        mProgressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progress_bar);
        mCounterEditText = (CounterEditText) findViewById(R.id.counter_edit_text);
        mAnonymousCheckBox = (CheckBox) findViewById(R.id.button_anonymous);
        textViewNickname = (TextView) findViewById(R.id.button_nickname);
        auto_campus_name = (AutoCompleteTextView) findViewById(R.id.auto_campus_name);
        post_options = (Spinner) findViewById(R.id.is_public);
        info = (ImageButton) findViewById(R.id.info);
        campus_name_data = new HashMap<String, String>();
        // The campus field stays hidden until "All Campus" is picked in the spinner.
        auto_campus_name.setVisibility(View.INVISIBLE);
        // The stored count is incremented and saved before the check, so the rules dialog appears
        // only when the stored count was 0 (0 + 1 == 1).
        int runCount = LocalStoreUtil.getFirstRunMessage(this)+1;
        LocalStoreUtil.setFirstRunMesage(runCount,this);
        mFocusThief = (LinearLayout) findViewById(R.id.focus_thief);
        if(runCount == 1)
            showFlagDialog();
        textViewNickname.setSelected(true);

        // With no stored nickname, NicknameUtils fills the label; otherwise the stored nickname is
        // shown.
        if (TextUtils.isEmpty(getNickname())) {
            NicknameUtils nicknameUtils = new NicknameUtils(this);
            nicknameUtils.nickname_publish(textViewNickname);
        } else {
            textViewNickname.setText(getNickname());
        }

        if( LocalStoreUtil.getmypoints( this ) < 10 )
            showWarningDialog();
        int maxLength = getResources().getInteger(R.integer.message_max_length);
        mCounterEditText.setMaxCharacterCount(maxLength);
        mCounterEditText.setHint(getHint());

        // The checkbox and the label mirror each other. Checking anonymous deselects the label and
        // moves focus to mFocusThief so the label loses focus.
        mAnonymousCheckBox.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textViewNickname.setSelected(false);
                    textViewNickname.clearFocus();
                    mFocusThief.requestFocus();
                } else {
                    textViewNickname.setSelected(true);
                }
            }
        } );

        info.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                InfoFragment fragment = new InfoFragment();
                try {
                    fragment.show(fm, "");
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } );

        // Each tap flips the label's selected state and sets the checkbox to the opposite value.
        // That fires the checkbox listener above, which sets the same selection again.
        textViewNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textViewNickname.isSelected()) {
                    textViewNickname.setSelected(false);
                    mAnonymousCheckBox.setChecked(true);
                } else {
                    textViewNickname.setSelected(true);
                    mAnonymousCheckBox.setChecked(false);
                }
            }
        });

        // Runs after the listener is attached, so the screen starts anonymous and the label's
        // earlier setSelected(true) is undone.
        mAnonymousCheckBox.setChecked(true);

        post_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
            // Each time "All Campus" is picked, the map is reloaded from the database and the
            // adapter is rebuilt from its keys. Repeated loads overwrite equal keys rather than
            // adding entries.
            if (parent.getItemAtPosition(position).toString().equals("All Campus")) {
                    auto_campus_name.setVisibility(View.VISIBLE);
                    campus_name();
                    setCampusData(campus_name_data.keySet().toArray(new String[0]));
                } else
                    auto_campus_name.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
         });
    }

    /**
     * Returns null when posting anonymously; otherwise returns the stored nickname.
     */
    private String getSelectedNickname() {
        return mAnonymousCheckBox.isChecked() ? null : getNickname();
    }

    private String getMessage() {
        return mCounterEditText.getText().toString();
    }


    @Override
    public void onResponse(PublishMessageResponse response) {
        // Re-enables the send item, which onSendButtonClicked's caller may have left in use; it is
        // skipped if the menu was never created.
        if (menu != null) {
            menu.findItem(R.id.send).setEnabled(true);
        }

        // A null response or a fail status keeps the activity open with the form visible again. A
        // toast appears only when a response carrying a server message exists.
        if (response == null || Status.fail.equals(response.getStatus())) {
            showLoading(false);
            if (response != null) {
                ViewUtils.showErrorInToast(response.getMessage(), this);
            }
            return;
        }

        Intent intent = new Intent();

        // The result uses the current, untrimmed editor text, while the text that was sent was
        // trimmed.
        addDataToFinishingIntent(intent, response,
                getSessionCampus(), getSelectedNickname(), getMessage());

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (menu != null) {
            menu.findItem(R.id.send).setEnabled(true);
        }

        // Network or server errors restore the form and keep the typed text so the user can retry.
        showLoading(false);
        Toast.makeText(this, "Unable to post due to internet issues, Please retry", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any position other than 0 switches the selected row into edit mode. The row view must be
        // a SwappableTextEditView or the cast throws.
        if (view != null && position != 0) {
            final SwappableTextEditView swappableView = (SwappableTextEditView) view;
            swappableView.showEditText();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Keeps the menu so later responses can re-enable the send item.
        this.menu = menu;
        inflater.inflate(R.menu.menu_publish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the send item is handled here; other items, such as home-up (enabled by
        // isDisplayHomeAsUpEnabled), go to the base class.
        switch (item.getItemId()) {
            case R.id.send:
                onSendButtonClicked();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*--------------------------------------------------------------------
    | Submits data in the form
    -------------------------------------------------------------------*/
    private void onSendButtonClicked() {
        // The campus and the trimmed text are captured now and reused even if posting waits on the
        // warning dialog.
        Campus campus = getSessionCampus();
        final String message = getMessage().trim();


        // When offline, only a note is shown and nothing is sent.
        if( !NetworkUtils.isNetworkConnected( this ) )
        {
            ViewUtils.showDebugNote( this, R.string.no_network_found_warning );
        }
        else {
            Utils.hideKeyboardFromView(this, mCounterEditText);
            String nickname = getSelectedNickname();
            int is_public;
            int position = post_options.getSelectedItemPosition();
            // A negative position means the spinner has no selection.
            if(position < 0)
            {
                ViewUtils.showErrorInToast("Please select Posting Option",this);
                return;
            }
            // Labels map to the flag: "All Campus" gives 1, while "My Campus" or any other label
            // gives 0.
            switch (post_options.getItemAtPosition(position).toString())
            {
                case "My Campus":
                    is_public = 0;
                    break;

                case "All Campus":
                    is_public = 1;
                    break;

                default:is_public = 0;
            }

            final int target_campus_id;
            String campus_name = auto_campus_name.getText().toString();
            // The field text is read whatever the spinner choice. Empty text means target 0;
            // non-empty text must be an exact key in campus_name_data, or a toast is shown and
            // nothing is sent.
            if(TextUtils.isEmpty(campus_name))
                target_campus_id = 0;
            else {
                if (campus_name_data.get(campus_name) == null) {
                    ViewUtils.showErrorInToast("Please select a valid campus", this);
                    return;
                } else
                    target_campus_id = Integer.parseInt(campus_name_data.get(campus_name));
            }

            {
                // A final copy is needed so the dialog callback can use the flag.
                final int publicFlag = is_public;

                String data_profanity = profanity(message);
                if(data_profanity != null) {
                    // Stored in the dialog field so onPause can dismiss it. "yes" (negative)
                    // posts. "review" (positive) only closes the dialog through autoDismiss and
                    // leaves the text for editing.
                    dialog = new MaterialDialog.Builder(this)
                            .title("Warning!!")
                            .content("Possible restricted word \" "+data_profanity+" \" detected.\nAbusive bakar may lead to a ban. Post Anyway?")
                            .cancelable(false)
                            .autoDismiss(true)
                            .positiveText("review")
                            .negativeText("yes")
                            .callback(new MaterialDialog.ButtonCallback(){
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    postMessage(campus, nickname, message, publicFlag, target_campus_id);
                                    dialog.dismiss();
                                }
                            } )
                            .show();
                }
                else
                    postMessage(campus, nickname, message, is_public, target_campus_id);
            }
        }
    }

    /**
     * Swaps the form and the progress bar; true hides the form and shows the spinner.
     */
    public void showLoading(boolean isLoading) {
        int contentVisibility = (isLoading) ? View.GONE : View.VISIBLE;
        mContentLayout.setVisibility(contentVisibility);

        int progressVisibility = (isLoading) ? View.VISIBLE : View.GONE;
        mProgressBar.setVisibility(progressVisibility);
    }

    private void showFlagDialog(){

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title( "BAKAR Rules" )
                .content( "1. Don't bully\n\n2. Don't spam\n\nViolators will be banned!\n\nKeep Bakar clean & fun " )
                .build();
        dialog.show();
        // TimerTask runs on the timer's own thread after 3500 ms, dismisses the dialog and cancels
        // the timer so its thread ends.
        final Timer t = new Timer();
        t.schedule( new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                t.cancel();
            }
        }, 3500 );
    }

    /**
     * Same pattern with a 2000 ms delay. This dialog is local, so onPause does not dismiss it.
     */
    private void showWarningDialog(){

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("You're seeing this because you have less than 10bp\n" +
                        "Bakar Rules\n" +
                        "1. Don't bully\n\n" +
                        "2. Don't spam\n\n" +
                        "Violators will be banned!\n\nKeep Bakar clean & fun ")
                .build();
        dialog.show();
        final Timer t = new Timer();
        t.schedule( new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                t.cancel();
            }
        }, 2000 );
    }

    /**
     * Supplies the editor hint text.
     */
    protected abstract String getHint();

    /**
     * Sends the request. is_public is 0 or 1, and target_campus is 0 when no campus was typed. The
     * implementation must report to this activity's onResponse or onErrorResponse for the send
     * item and loading state to recover.
     */
    protected abstract void postMessage(Campus campus, String nickName, String message, int is_public, int target_campus);

    /**
     * Puts the subclass's result data into the intent returned with RESULT_OK.
     */
    protected abstract void addDataToFinishingIntent(Intent intent, PublishMessageResponse response, Campus campus,
                                                     String nickname, String message);

    // Returns the first restricted word found in the message, or null if there is none
    private String profanity(String message)
    {
        boolean found_value = false;
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        try {
            // A creation IOException is only printed and opening still goes ahead; a SQLException
            // from opening propagates.
            dataBaseHelper.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {
            dataBaseHelper.openDataBase();
        }catch(SQLException sqle){throw sqle;}
        Cursor c = dataBaseHelper.getData();
        String data = null;
        if(c != null) {
            if (c.moveToFirst()) {
                // Walks the rows in cursor order and stops at the first hit, so the earliest
                // matching word is returned.
                while (!c.isAfterLast() && !found_value)
                {
                    data = c.getString(c.getColumnIndex("data"));
                    // Each stored word is lowercased and placed inside (?is).*word.*, which
                    // matches case-insensitively anywhere in the text, across line breaks. For
                    // example, the word "abc" matches "xx\nABCyy".
                    Boolean found = message.matches("(?is).*"+data.toLowerCase()+".*");
                    if(found) {
                        found_value = true;
                        break;
                    }

                    c.moveToNext();
                }
            }
            c.close();
        }
        dataBaseHelper.close();

        // data holds the last word read, so it is returned only when a match set found_value.
        return found_value == true ? data : null;
    }

    private void campus_name() {
        DataBaseHelperCampus dataBaseHelper = new DataBaseHelperCampus(this);
        try {
            dataBaseHelper.createDataBase();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {
            dataBaseHelper.openDataBase();
        }catch(SQLException sqle){throw sqle;}
        Cursor c = dataBaseHelper.getData();
        if(c != null){
            if(c.moveToFirst()){
                while(c.isAfterLast() == false)
                {
                    // Skips the session's own campus so it never appears as a target. Rows with a
                    // repeated name overwrite the earlier id.
                    if(c.getString(c.getColumnIndex("campus_name")).equals(getSessionCampus().getName()) == false)
                        campus_name_data.put(c.getString(c.getColumnIndex("campus_name")),c.getString(c.getColumnIndex("campus_id")));
                    c.moveToNext();
                }
            }
            c.close();
        }
        dataBaseHelper.close();
    }

    private void setCampusData(String[] cData) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, cData);
        // Suggestions appear after one typed character.
        auto_campus_name.setThreshold(1);
        auto_campus_name.setAdapter(adapter);
        // The validator and focus listener work together: leaving the field runs
        // performValidation, and text that is not a map key is replaced by "" with a toast.
        auto_campus_name.setValidator(new Validator());
        auto_campus_name.setOnFocusChangeListener(new FocusListener());
    }

    class Validator implements AutoCompleteTextView.Validator {

        @Override
        public boolean isValid(CharSequence text) {
            // Valid only for an exact, case-sensitive campus name key in campus_name_data.
            String code = campus_name_data.get(text.toString());
            return code != null;
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            ViewUtils.showErrorInToast("Please select a valid campus",AbstractPublishActivity.this);
            return "";
        }
    }

    class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Validates only on focus loss of the campus field.
            if(v.getId() == R.id.auto_campus_name && hasFocus == false)
            {
                ((AutoCompleteTextView)v).performValidation();
            }
        }
    }

    /**
     * Holds only the word-warning dialog. onPause dismisses and clears it so it does not stay
     * shown across a pause.
     */
    private MaterialDialog dialog;
    @Override
    public void onPause() {
        if (dialog != null && dialog.isShowing() == true) {
            dialog.dismiss();
        }
        dialog = null;
        super.onPause();
    }
}
