/*
 * Shows one saved calculation from the intent extras: the expression with comma grouping, the
 * display result, and a total label that is hidden when that result is empty. Action bar items
 * return to the caller by writing an "action" extra ("edit", "rename" or "delete") into the
 * launching intent, setting RESULT_OK and finishing. Edit also sends back the expression, the
 * current, previous and display results, and an edit-mode flag. The home button finishes without
 * setting a result.
 */
package com.almero.app.calculator.savelist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.almero.app.calculator.R;
import com.almero.app.calculator.common.SkyEngCalc_Util;
import com.almero.app.calculator.common.SkyEngCalc_Value;

public class SkyEngCalc_SaveDetailView extends Activity {
    private TextView mNumFuncTextView;
    private TextView mResultTextView;
    private TextView mTotalText;
    private long mDetailID = 0;
    private String mTitleString = "";
    private String mNumFuncString = "";
    private String mCurrResultString = "";
    private String mPrevResultString = "";
    private String mNumFuncDisString = "";
    private String mResultDisString = "";

    SkyEngCalc_Util PCalcUtil = new SkyEngCalc_Util();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);

        setContentView(R.layout.listview_detail);

        mDetailID = getIntent().getLongExtra("ID_Info", 0);
        mTitleString = getIntent().getStringExtra("Name_Info");
        mNumFuncString = getIntent().getStringExtra("NumFunc_Info");
        // Only the display copy gets commas; the raw mNumFuncString is what callEditFunc sends
        // back.
        mNumFuncDisString = PCalcUtil.addComma(mNumFuncString, SkyEngCalc_Value.CALC_NOR_MODE);

        mCurrResultString = getIntent().getStringExtra("CurrResult_Info");
        mPrevResultString = getIntent().getStringExtra("PrevResult_Info");
        mResultDisString = getIntent().getStringExtra("DispResult_Info");

        mNumFuncTextView = (TextView) findViewById(R.id.DetailNumFuncView);
        mNumFuncTextView.setText(mNumFuncDisString);

        mResultTextView = (TextView) findViewById(R.id.DetailResultView);
        mResultTextView.setText(mResultDisString);

        mTotalText = (TextView) findViewById(R.id.TextTotal);

        // With no display result there is nothing to total, so the label is hidden but still keeps
        // its space.
        if (mResultDisString.length() == 0)
            mTotalText.setVisibility(View.INVISIBLE);

        setTitle(mTitleString);

        PCalcUtil.initToastPopup(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions, menu);

        // Edit sits in the action bar when there is room, while delete always stays in the
        // overflow menu.
        menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_edit: {
                callEditFunc();
                break;
            }
            case R.id.action_rename: {
                // Reusing the starting intent returns its original extras, such as "ID_Info",
                // together with the chosen action.
                Intent mIntent = getIntent();
                mIntent.putExtra("action", "rename");
                setResult(Activity.RESULT_OK, mIntent);

                finish();
                break;
            }
            case R.id.action_delete: {
                Intent mIntent = getIntent();
                mIntent.putExtra("action", "delete");
                setResult(Activity.RESULT_OK, mIntent);

                finish();
                break;
            }
        }
        // finish has already been requested, so the superclass call only supplies the return
        // value.
        return super.onOptionsItemSelected(item);
    }

    private void callEditFunc() {
        Intent mIntent = getIntent();
        mIntent.putExtra("action", "edit");
        // Marks the returned data as a request to reopen the calculation for editing.
        mIntent.putExtra("Calculator.EditMode", SkyEngCalc_Value.CALC_EDIT_STATE);
        mIntent.putExtra("NumFunc_Info", mNumFuncString);
        mIntent.putExtra("CurrResult_Info", mCurrResultString);
        mIntent.putExtra("PrevResult_Info", mPrevResultString);
        // The unformatted expression goes back alongside the stored result strings, so the
        // receiver gets the same data this screen was given.
        mIntent.putExtra("DispResult_Info", mResultDisString);

        setResult(Activity.RESULT_OK, mIntent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same free-space check as the title editor: below 5, a toast is shown and the screen
        // closes.
        if (SkyEngCalc_Util.getFreeSpace() < 5) {
            PCalcUtil.showToast(R.string.NOTENOUGH_SPACE);
            finish();
        }
    }

}
