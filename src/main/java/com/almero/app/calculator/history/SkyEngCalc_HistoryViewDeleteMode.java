/*
 * Shows the saved calculation history as a multi-choice list and deletes the rows the user checks
 * from the SQLite history table. onCreate sets up the layout, opens the database and cursor,
 * connects the adapter and the multi-check listener, then starts an action mode whose custom title
 * button shows the checked count and a select all / deselect all popup. Check changes come back
 * through updateActionBar, which enables Done only while at least one row is checked. Done deletes
 * the checked rows and returns RESULT_OK. Ending the action mode, whether through Done, Cancel or
 * Back, finishes the activity. onPause stores the row count so that onResume can detect history
 * changed elsewhere.
 */
package com.almero.app.calculator.history;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.almero.app.calculator.R;
import com.almero.app.calculator.adapter.SkyEngCalc_MultiCheckAdapter;
import com.almero.app.calculator.adapter.SkyEngCalc_MultiCheckListener;
import com.almero.app.calculator.common.SkyEngCalc_Util;
import com.almero.app.calculator.db.SkyEngCalc_SaveHistorySQL;

public class SkyEngCalc_HistoryViewDeleteMode extends Activity implements 
SkyEngCalc_MultiCheckListener.Callback, OnClickListener {

    private ListView mListView;
    /**
     * The helper, database and cursor are opened together in initList and closed together in
     * onDestroy.
     */
    private SQLiteDatabase mSqlDb = null;
    private SkyEngCalc_SaveHistorySQL mCalcHistorySQL = null;
    private Cursor mCursor = null;
    private SkyEngCalc_MultiCheckAdapter mAdapter; // listveiw adapter
    private SelectionModeCallBack mSelectionModeCallBack = null;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; updateActionBar,
     * updateCheckBoxView and deleteSelectedItem do nothing while it is null.
     */
    private ActionMode mSelectionMode;
    private SkyEngCalc_MultiCheckListener mListener;
    private Button DoneButton, CancelButton;
    /**
     * Its toasts depend on initToastPopup having been called in onCreate.
     */
    SkyEngCalc_Util PCalcUtil = new SkyEngCalc_Util();
    /**
     * Stays -1 until initList or onPause stores a real row count; onResume compares the requeried
     * count against it.
     */
    private int mCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        // The content view must be set before initList looks up the list, and runDeleteMode runs
        // last so onCreateActionMode can read the list's checked count.
        setResources();
        initList();
        PCalcUtil.initToastPopup(this);
        runDeleteMode();
    }

    public void setResources() {
        setContentView(R.layout.deletemode_list);
        DoneButton = (Button) findViewById(R.id.action_button_done);
        CancelButton = (Button) findViewById(R.id.action_button_cancel);
        // Done starts disabled in the same grey used everywhere Done is disabled; updateActionBar
        // turns it white once a row is checked.
        DoneButton.setEnabled(false);
        DoneButton.setTextColor(0xFF6B6B6B);
        DoneButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);
        DoneButton.setText(R.string.MENU_DELETE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        // If the utility reports less than 5 free, the screen closes with a toast and the list is
        // not refreshed.
        if (SkyEngCalc_Util.getFreeSpace() < 5) { //if free space is less than 5
            PCalcUtil.showToast(R.string.NOTENOUGH_SPACE);
            finish();
        }
        else {
           // The cursor is requeried on every resume, and the list is rebuilt only when that
           // succeeds and the count differs from the count saved at pause. For example, 10 rows at
           // pause and 7 now means a refresh. If no rows remain, the action mode ends and the
           // activity with it.
           if(mCursor!=null && mCursor.requery() && mCount != mCursor.getCount()) {
           		if(mCursor.getCount()==0){
           			if(mSelectionMode!=null){
           				mSelectionMode.finish();
           			}
           		}
           		else refreshListView();
           }
            else {
                // With the count unchanged, the checked positions still apply, so only the title,
                // the Done state and the checkboxes are resynced.
                updateActionBar();
                updateCheckBoxView();
            }
        }
    }

    public void updateCheckBoxView() { //Sync the checkbox views with the list's checked positions
        if(mSelectionModeCallBack != null && mSelectionMode !=null){
            // Positions never checked read as false, so every row gets an explicit state.
            SparseBooleanArray sb = mListView.getCheckedItemPositions();
            for (int i = 0; i < mListView.getCount(); i++) {
                mAdapter.refreshCheckBoxView(i, sb.get(i));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
        if(mCursor!=null){
            // Saved so onResume can notice rows added or removed while this screen was hidden.
            mCount = mCursor.getCount();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // The cursor is closed before its database, and the database before the helper that opened
        // it.
        mCursor.close();
        mSqlDb.close();
        mCalcHistorySQL.close();
        mCursor = null;
        mAdapter = null;
        mListView = null;
        mSelectionModeCallBack = null;
    }

    public void runDeleteMode() {
        log("runDeleteMode");
        mSelectionModeCallBack = new SelectionModeCallBack();
        startActionMode(mSelectionModeCallBack);
    }

    private void initList() {
        // The guard builds the list only once. If the query returns no cursor, the list, adapter
        // and listener stay unset.
        if (mListView == null) { //to get the information from SQL
            mCalcHistorySQL = new SkyEngCalc_SaveHistorySQL(this);
            mSqlDb = mCalcHistorySQL.getWritableDatabase();
            mCursor = mCalcHistorySQL.select_AllData(mSqlDb);
            if (mCursor != null) {
                mListView = (ListView) findViewById(R.id.deletemode_listview);
                // The history columns numeric_function and disp_result fill the name and result
                // text views of each row.
                mAdapter = new SkyEngCalc_MultiCheckAdapter(this,R.layout.listview_history, mCursor,
                		new String[] {"numeric_function", "disp_result"}, new int[] { R.id.ListItemName, R.id.ListItemResult });

                // One listener serves both as the list's touch listener and as the adapter's
                // check-change listener, and it receives this activity as its Callback, so check
                // changes reach updateActionBar.
                mListener = new SkyEngCalc_MultiCheckListener(this, mListView, mAdapter);
                 
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //Allow multiple choice
                mListView.setAdapter(mAdapter);
                mListView.setDivider(getResources().getDrawable(
                        R.drawable.pt_list_divider_holo_dark_multi));
                // With item click handlers cleared, checking is driven only by the touch listener
                // and the focusable row checkboxes.
                mListView.setOnItemLongClickListener(null);
                mListView.setOnItemClickListener(null);
                mListView.setItemsCanFocus(true); //Enable the checkbox touch
                mListView.setOnTouchListener(mListener);
                mAdapter.setOnChangedCheckStateListener(mListener);
                mAdapter.setListCheckItem(mListView.getCount());
                mCount = mCursor.getCount();
            }
        }
    } 
    
 // Multi-check callback: updates the ActionBar title and the done button.
    @Override
    public void updateActionBar() {
        if(mSelectionModeCallBack!=null&&mSelectionMode!=null){
        // The plural form is chosen by the checked count and then formatted with that same number,
        // so 3 checked rows give the plural message with 3 in it.
        String title = String.format(getResources().getQuantityString(R.plurals.selected_message_count, mListView.getCheckedItemCount()), mListView.getCheckedItemCount());
	    mSelectionModeCallBack.setTitleUpdate(title);
        if (mListView.getCheckedItemCount() > 0) {
            DoneButton.setEnabled(true);
            DoneButton.setTextColor(Color.WHITE);
        }
        else {
            DoneButton.setEnabled(false);
            DoneButton.setTextColor(0xFF6B6B6B);
        }
        }
    }

    public void refreshListView() {
        // Choices are cleared before the requery so old positions are not applied to a changed row
        // set. Afterwards the title shows zero and Done is disabled.
        mListView.clearChoices();
        mAdapter.getCursor().requery();
        mAdapter.setListCheckItem(mListView.getCount());
        mAdapter.notifyDataSetChanged();
        updateActionBar();
    }

    public void log(String string) {
        Log.i("SkyEngCalc_HistoryViewDeleteMode", string);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.action_button_done:
                // Each button detaches the other's handler, so a second tap while the screen
                // closes cannot also start the opposite action.
                CancelButton.setOnClickListener(null);
                deleteSelectedItem();
                break;
            case R.id.action_button_cancel:
                DoneButton.setOnClickListener(null);
                finish();
                break;
            default:
                break;
        }
    }
    
    private void deleteSelectedItem() {
        if(mSelectionMode!=null){
            // Positions are walked from last to first, and the _id of each checked row is read
            // from the cursor. Because the cursor is not requeried inside the loop, positions keep
            // matching the rows shown: with 5 rows and positions 1 and 3 checked, the row at 3 is
            // deleted, then the row at 1. The array can hold entries that were unchecked again, so
            // sb.get filters them out.
            int count = mListView.getCount();
            long mID = 0;
            SparseBooleanArray sb = mListView.getCheckedItemPositions();
            if (sb.size() > 0) {
                mCursor.moveToFirst();
                for (int i = count - 1; i >= 0; i--) {
                    if (sb.get(i) == true) {
                        mCursor.moveToPosition(i);
                        mID = mCursor.getLong(mCursor
                                .getColumnIndexOrThrow("_id"));
                        mCalcHistorySQL.selItem_Delete(mSqlDb, mID);
                        mCursor.moveToNext();
                    }
                }
            }
            PCalcUtil.showToast(R.string.POPUP_DELETED);
            Intent mIntent= getIntent();
            // The caller receives its own launch intent back with RESULT_OK.
            setResult(Activity.RESULT_OK,mIntent);
            // Finishing the mode triggers onDestroyActionMode, which closes the activity.
            mSelectionMode.finish();
        }
    }
    /**
     * Owns the action mode's custom title button and its popup menu. It reaches the outer list,
     * adapter and Done button directly.
     */
    private class SelectionModeCallBack implements ActionMode.Callback, 
    PopupMenu.OnMenuItemClickListener,OnClickListener {
        
        private Menu mDropDownMenu;
        private Button mButton;
        private PopupMenu mPopupMenu;
        private Menu mDeleteButton;

        private void deleteSelectedItem() {
            int count = mListView.getCount();
            long mID = 0;
            SparseBooleanArray sb = mListView.getCheckedItemPositions();
            if (sb.size() > 0) {
                mCursor.moveToFirst();
                for (int i = count - 1; i >= 0; i--) {
                    if (sb.get(i) == true) {
                        mCursor.moveToPosition(i);
                        mID = mCursor.getLong(mCursor
                                .getColumnIndexOrThrow("_id"));
                        mCalcHistorySQL.selItem_Delete(mSqlDb, mID);
                        mCursor.moveToNext();
                    }
                }
            }
            PCalcUtil.showToast(R.string.POPUP_DELETED);
            Intent mIntent= getIntent();
            setResult(Activity.RESULT_OK,mIntent);
            mSelectionMode.finish();
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            log("onDestroyActionMode");
            // Clearing the mode first stops later check callbacks from touching the title.
            // Finishing here ties every way of leaving selection mode to closing the screen.
            mSelectionMode = null;
            mDropDownMenu.close();
            mDropDownMenu = null;
            finish();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes between invalidations, so false is returned.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No action-bar items are handled here; Done and Cancel are plain buttons in the
            // layout.
            return false;
        }

        public void setTitleUpdate(String title) {
            // Guards against title updates arriving before onCreateActionMode has inflated the
            // button.
            if(mButton!=null){
            mButton.setText(title);
            mButton.setTextColor(Color.WHITE);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is stored before anything else so the outer checks on mSelectionMode pass
            // from here on.
            mSelectionMode = mode;
            getActionBar().setHomeButtonEnabled(false);
            View view = LayoutInflater.from(SkyEngCalc_HistoryViewDeleteMode.this).inflate(R.layout.selectmode_dropdown_view, null);
            mButton = (Button) view.findViewById(R.id.selection_menu);
            mPopupMenu = new PopupMenu(SkyEngCalc_HistoryViewDeleteMode.this, mButton);
            mDropDownMenu = mPopupMenu.getMenu();
            mPopupMenu.getMenuInflater().inflate(R.menu.selectionmode_dropdown_action, mDropDownMenu);
            mPopupMenu.setOnMenuItemClickListener(this);
            mButton.setOnClickListener(this);
            // The custom title view is attached only when the list exists, and starts with the
            // current count, normally zero.
            if (mListView != null) {
                mode.setCustomView(view);
                String title = String.format(getResources().
                        getQuantityString(R.plurals.selected_message_count, mListView.getCheckedItemCount()), mListView.getCheckedItemCount());
                setTitleUpdate(title);
            }
            return true;
        }

        @Override
        public void onClick(View v) { //Show the select all / deselect all popup
            if (mDropDownMenu != null) {
                // Only when every row is checked does the popup offer deselect all. Otherwise it
                // offers select all, including on an empty list, where 0 checked fails the first
                // test.
                if(mListView.getCheckedItemCount() > 0 && mListView.getCheckedItemCount() == mListView.getCount()){
                    mDropDownMenu.findItem(R.id.action_select_all).setVisible(false);
                    mDropDownMenu.findItem(R.id.action_deselect_all).setVisible(true);
                }
                else {
                    mDropDownMenu.findItem(R.id.action_select_all).setVisible(true);
                    mDropDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
                }
                mPopupMenu.show();
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    for(int i=0;i<mListView.getCount();i++){
                        // Each position is checked in turn through the adapter rather than the
                        // ListView.
                        mAdapter.setChecked(i,true, true);
                    }
                    break;
                case R.id.action_deselect_all:
                    for(int i=0;i<mListView.getCount();i++){
                        mAdapter.setChecked(i,false, true);
                    }
                    // With nothing checked, Done is disabled in the same grey as at startup.
                    DoneButton.setEnabled(false);
                    DoneButton.setTextColor(0xFF6B6B6B);
                    break;
                default:
                    // Items other than the two selection entries are reported as unhandled.
                    handled = false;
                    break;
            }
            return handled;
        }
    }
}
