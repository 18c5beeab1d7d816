package com.almero.app.calculator.savelist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.almero.app.calculator.R;
import com.almero.app.calculator.common.SkyEngCalc_Value;

/**
 * Shown in place of a list that has no rows. "FromWhere" INTENT_HISTORY_ID is the history view;
 * any other caller is a saved list.
 */
public class SkyEngCalc_EmptyList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView mEmptyTextView = new TextView(this);
        mEmptyTextView.setText(getIntent().getIntExtra("FromWhere", 0) == SkyEngCalc_Value.INTENT_HISTORY_ID ? R.string.HISTORY_EMPTY : R.string.LIST_EMPTY);
        setContentView(mEmptyTextView);
    }
}
