/*
 * Runs as a screen whose only visible content is a dialog for typing a new or changed title, and
 * returns that title to the caller. onCreate takes the starting text from saved state or the
 * "Name_Info" extra, picks a create or rename caption from "FromWhere", then builds and shows the
 * dialog before wiring up its edit field. Done puts the title (or a date if it is empty or
 * rejected) back into the launching intent as an OK result. Any dismissal of the dialog finishes
 * the activity, and a text watcher enables Done only while the text is empty or differs from the
 * starting title.
 */
package com.almero.app.calculator.savelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.almero.app.calculator.R;
import com.almero.app.calculator.common.SkyEngCalc_Util;
import com.almero.app.calculator.common.SkyEngCalc_Value;
import com.almero.widget.SkyEditText;

import java.util.Calendar;

public class SkyEngCalc_EditTitle extends Activity implements TextWatcher, DialogInterface.OnDismissListener {
    private String mTitleString = "";
    private String mDialogTitle = "";
    private Dialog renameDialog = null;
    private boolean mOnDestroy = false;
    private Button mDone;
    private SkyEditText mTitleEditText;
    private boolean mKeyLock;
    /**
     * Bundle key under which onSaveInstanceState stores the typed text and onCreate reads it back.
     */
    private String BUNDLE_TitleEditText = "BUNDLE_TITLE_EDIT_TEXT";
    SkyEngCalc_Util PCalcUtil = new SkyEngCalc_Util();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mSaveEditText = null;

        // Text restored after recreation takes priority over the intent extra, so a partly typed
        // title survives.
        if (savedInstanceState != null) {
            mSaveEditText = savedInstanceState.getString(BUNDLE_TitleEditText);
        }

        // The order matters: getIntentConfig fills mDialogTitle for the dialog, and setResources
        // looks up views inside the dialog, so it needs the dialog to exist and be shown first.
        getIntentConfig(mSaveEditText);

        createRenameDialog();
        setResources();
        mKeyLock = false;

        if (mSaveEditText == null) {
            // setResources has just put mTitleString into the field, so the two strings match and
            // Done ends up enabled only for an empty title; "Loan" gives disabled and "" gives
            // enabled.
            setConfirmDoneButton(mTitleString.length() == 0
                    || !mTitleString.equals(mTitleEditText.getText().toString()) ? true : false);
        }

    }

    private void getIntentConfig(String title) {
        // "FromWhere" == 0 means a new entry is being created
        int mFromWhere = getIntent().getIntExtra("FromWhere", 0);
        // Only the calculator main screen gets the create caption; any other value, including the
        // default of 0 when the extra is missing, gets the rename caption.
        if (mFromWhere == SkyEngCalc_Value.INTENT_CALC_MAIN_ID) {
            mDialogTitle = getString(R.string.CREATE_TITLE);
        } else {
            mDialogTitle = getString(R.string.RENAME_TITLE);
        }

        if (title != null) {
            mTitleString = title;
        } else {
            mTitleString = getIntent().getStringExtra("Name_Info");
        }

    }

    private void createRenameDialog() {
        LayoutInflater inflator_Renamedialog = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflator_Renamedialog.inflate(R.layout.edit_title, null);

        renameDialog = new AlertDialog.Builder(this).setTitle(mDialogTitle)
                .setPositiveButton(R.string.BUTTON_DONE, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = getIntent();
                        mTitleString = mTitleEditText.getText().toString();

                        // Fall back to the current date when the title is empty or invalid
                        if (mTitleString.length() == 0
                                || PCalcUtil.checkTitleString(mTitleString) == false) {
                            Calendar mCalendar = Calendar.getInstance();
                            // Calendar.MONTH is zero-based, hence the +1; month index 2, day 5
                            // formats as "03/05/yyyy".
                            mTitleString = String.format("%02d/%02d/%04d",
                                    mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DATE),
                                    mCalendar.get(Calendar.YEAR));
                        }

                        // The title goes back under the same key it was read from, inside the
                        // intent that started this activity, so the caller's other extras come
                        // back too.
                        mIntent.putExtra("Name_Info", mTitleString);
                        setResult(Activity.RESULT_OK, mIntent);

                        // Both buttons post a message that clears mKeyLock 200 ms later.
                        keyUnlockHandler.sendEmptyMessageDelayed(0, 200);
                    }
                }).setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        keyUnlockHandler.sendEmptyMessageDelayed(0, 200);
                    }
                }).setView(layout).create();

        renameDialog.show();

        // Asks for the soft keyboard to stay visible while the dialog is up.
        renameDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // With this listener, closing the dialog by a button, back or an outside tap reaches
        // onDismiss, which ends the activity.
        renameDialog.setOnDismissListener(this);

    }

    private void setResources() {
        // The positive button is fetched from the shown dialog so its enabled state and colour can
        // be toggled.
        mDone = ((AlertDialog) renameDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        mTitleEditText = (SkyEditText) renameDialog.findViewById(R.id.input_rename);
        mTitleEditText.setSkyEditTextId(1);
        mTitleEditText.setText(mTitleString);
        // Places the cursor after the last character.
        mTitleEditText.setSelection(mTitleEditText.getText().toString().length());
        mTitleEditText.addTextChangedListener(this);

        InputFilter[] inputFilterArray = new InputFilter[1];
        // The filter is installed after setText, so it caps later edits at 40 characters and does
        // not trim the starting title; setFilters replaces any filters already on the field.
        inputFilterArray[0] = new InputFilter.LengthFilter(40);
        mTitleEditText.setFilters(inputFilterArray);
        mTitleEditText.requestFocus();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // References are cleared before dismissing; mOnDestroy is set first so the resulting
        // onDismiss skips finish.
        mTitleEditText = null;
        mTitleString = null;
        mDone = null;
        mKeyLock = false;
        keyUnlockHandler = null;

        if (renameDialog != null) {
            mOnDestroy = true;
            renameDialog.dismiss();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When SkyEngCalc_Util.getFreeSpace() reports less than 5, the screen shows a toast and
        // closes without returning a result.
        if (SkyEngCalc_Util.getFreeSpace() < 5) {
            PCalcUtil.showToast(R.string.NOTENOUGH_SPACE);
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.e("edit title", "afterTexChanged");

        if (mDone != null) {
            // Typing "Loan2" over an original "Loan" enables Done, and erasing back to "Loan"
            // disables it again; an empty field stays enabled because Done then supplies a date.
            setConfirmDoneButton(editable.length() == 0
                    || !mTitleString.equals(mTitleEditText.getText().toString()) ? true : false);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * An enabled button shows opaque white text, and a disabled one shows grey text.
     */
    public void setConfirmDoneButton(Boolean bEanbled) {
        if (bEanbled) {
            mDone.setEnabled(true);
            mDone.setTextColor(0xFFFFFFFF);
        } else {
            mDone.setEnabled(false);
            mDone.setTextColor(0xFF6B6B6B);
        }
    }

    /**
     * Created while the activity is constructed, so its messages run on the main thread.
     */
    public Handler keyUnlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("SkyEngCalc_EditTitle", "keyUnlockHandler: handleMessage ");
            mKeyLock = false;
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismiss caused by onDestroy must not finish the activity again
        if (mOnDestroy) {
            mOnDestroy = false;
        } else {
            finish();
        }
        // Clearing the reference stops onDestroy from dismissing an already closed dialog.
        renameDialog = null;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the live field text, which onCreate passes to getIntentConfig on recreation.
        if (mTitleEditText != null && mTitleEditText.getText() != null)
            outState.putString(BUNDLE_TitleEditText, mTitleEditText.getText().toString());
    }

}
