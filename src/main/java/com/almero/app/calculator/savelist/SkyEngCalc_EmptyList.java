package com.almero.app.calculator.savelist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.almero.app.calculator.R;

/**
 * Shown in place of a list that has no rows. "FromWhere" 5 is the history view; any other caller
 * is a saved list.
 */
public class SkyEngCalc_EmptyList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView mEmptyTextView = new TextView(this);
        mEmptyTextView.setText(getIntent().getIntExtra("FromWhere", 0) == 5 ? R.string.HISTORY_EMPTY : R.string.LIST_EMPTY);
        setContentView(mEmptyTextView);
    }
}
