/*
 * Lists the rows returned by the save-data helper's select_AllData query in a multi-select list
 * and deletes the checked rows from the database. onCreate opens the database, binds the cursor to
 * a checkbox adapter, and starts an action mode. That mode's custom title button shows the checked
 * count and opens a select-all or deselect-all popup. Check changes reach the activity through the
 * multi-check listener, which calls updateActionBar to refresh the title and the Done button. Done
 * deletes the checked rows by _id, sets RESULT_OK and ends the action mode; ending the action mode
 * in any way finishes the activity.
 */
package com.almero.app.calculator.savelist;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.almero.app.calculator.R;
import com.almero.app.calculator.adapter.SkyEngCalc_MultiCheckAdapter;
import com.almero.app.calculator.adapter.SkyEngCalc_MultiCheckListener;
import com.almero.app.calculator.common.SkyEngCalc_Util;
import com.almero.app.calculator.db.SkyEngCalc_SaveDataSQL;

public class SkyEngCalc_SaveListViewDeleteMode extends Activity implements SkyEngCalc_MultiCheckListener.Callback, View.OnClickListener{
	
	private SkyEngCalc_MultiCheckAdapter mAdapter;
	private ListView mListView;
	private ActionMode mSelectionMode;
	private Button DoneButton;
	private Button CancelButton;
	
	private SkyEngCalc_SaveDataSQL mCalcDataSQL = null; 
	private SkyEngCalc_MultiCheckListener mListener;
	private SQLiteDatabase mSqlDb = null;
	private Cursor mCursor = null;
	private SelectionModeCallBack mSelectionModeCallBack = null;
	SkyEngCalc_Util PCalcUtil = new SkyEngCalc_Util ();
	
	/**
	 * Row count at list load or at the last onPause. onResume compares it with a requeried count
	 * to tell whether rows changed. It stays -1 if the cursor was never loaded.
	 */
	private int mCount = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initList, which looks up the list view inside it.
		setResources();
		
		initList ();
		
		PCalcUtil.initToastPopup(this);
		// Started after the list is bound so that onCreateActionMode can read the checked count
		// for the title.
		runDeleteMode();
	}
	
	public void setResources() {
		
		setContentView(R.layout.deletemode_list);
		
		DoneButton = (Button) findViewById(R.id.action_button_done);
		CancelButton = (Button) findViewById(R.id.action_button_cancel);				
		
		// Done starts disabled and grey because nothing is checked yet; updateActionBar toggles it
		// later.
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
		
		// requery refreshes the cursor in place. A count different from the one saved in onPause
		// means rows were added or removed while paused.
		if (mCursor != null && mCursor.requery() && mCount != mCursor.getCount()) {  // 데이터가 수정된 경우 액션모드 상태에 따라 리스트 업데이트 
			// Finishing the action mode also finishes the activity through onDestroyActionMode, so
			// a list that became empty closes the screen.
			if (mCursor.getCount() == 0) {            // 데이터가 0개 이면 액션모드를 종료한다.
				if (mSelectionMode != null) {
					mSelectionMode.finish();
				}
			} else {
				refreshListView();
			}
		} else {
			// With an unchanged count, only the title, the Done button and the checkbox views are
			// brought back in line with the list's checked positions.
			updateActionBar();
			updateCheckBoxView(); 
		}
	}
	
	public void updateCheckBoxView() {
		
		if (mSelectionModeCallBack != null && mSelectionMode != null) {
		
			// Copies each position's checked state from the list to the adapter's checkbox views.
			// Positions absent from the sparse array read as false.
			SparseBooleanArray sb = mListView.getCheckedItemPositions();
		    for(int i = 0;i < mListView.getCount();++i){
		    	mAdapter.refreshCheckBoxView(i, sb.get(i));
		    }
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
		if (mCursor != null) { 
			// Saved so that onResume can detect a change in row count.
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
    	
        // The cursor is closed before the database and the helper that opened it.
        mCursor.close();
        mSqlDb.close();
        mCalcDataSQL.close();
        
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
	
	private void initList () {
		
		// Setup runs only while no list view is bound.
		if(this.mListView == null){
			mCalcDataSQL = new SkyEngCalc_SaveDataSQL(this);
			mSqlDb = mCalcDataSQL.getWritableDatabase();
			// If the query returns null, the list stays unbound and mCount keeps -1.
			this.mCursor = mCalcDataSQL.select_AllData(mSqlDb);
			if(this.mCursor != null){
				this.mListView = (ListView) findViewById(R.id.deletemode_listview);
				
				// Maps the listname, numeric_function and disp_result columns, in that order, to
				// each row's name, function and result views.
				this.mAdapter = new SkyEngCalc_MultiCheckAdapter(this, R.layout.listview_main, mCursor,
						new String[] { "listname", 
								 	   "numeric_function", 
								 	   "disp_result",
								 	   }, 
						new int[] { R.id.ListItemName, 
								    R.id.ListItemFunc, 
								    R.id.ListItemResult,
								    });
								
				mListener = new SkyEngCalc_MultiCheckListener(this, mListView, mAdapter);
				this.mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				this.mListView.setAdapter(mAdapter);      
				this.mListView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_dark_multi));
				// Item click and long-click handlers are cleared. Checking is driven by the
				// listener attached as the touch listener, the scroll listener and the adapter's
				// check-state listener.
				this.mListView.setOnItemLongClickListener(null);
				this.mListView.setOnItemClickListener(null);
				this.mListView.setItemsCanFocus(true);
				this.mListView.setOnTouchListener(mListener);
				this.mListView.setOnScrollListener(mListener);
				this.mAdapter.setOnChangedCheckStateListener(mListener);
				// Sizes the adapter's check tracking to the current row count.
				this.mAdapter.setListCheckItem(mListView.getCount());
				
				mCount = mCursor.getCount();
			}
		}
	}
	
	// 리스너 콜백 인터페이스
	@Override
	public void updateActionBar() {
		
		// 화면처리시 null 에러 회피
		if (mSelectionModeCallBack != null && mSelectionMode != null) {
			// The plural form is chosen by the checked count and then filled with the same count.
			// For example, 2 checked rows pick the form for 2 and insert 2.
			String selectMsg = String.format(getResources().getQuantityString(
					R.plurals.selected_message_count, mListView.getCheckedItemCount()),
					mListView.getCheckedItemCount());
			
			mSelectionModeCallBack.setTitleUpdate(selectMsg);
			
			// Done is enabled and white only while at least one row is checked.
			if (mListView.getCheckedItemCount() > 0) {
				DoneButton.setEnabled(true);
				DoneButton.setTextColor(Color.WHITE);
			} else {
				DoneButton.setEnabled(false);
				DoneButton.setTextColor(0xFF6B6B6B);
			}
		}
	}
	
    public void refreshListView() {
		// Old choices are cleared before the requery because the same positions can hold different
		// rows afterwards. The adapter's check tracking is then resized to the new count.
		mListView.clearChoices();
		mAdapter.getCursor().requery();
		mAdapter.setListCheckItem(mListView.getCount());
		mAdapter.notifyDataSetChanged();
		updateActionBar();
    }
    
    public void log(String s) {
    	Log.i("SkyEngCalc_SaveListViewDeleteMode", s);
    }

	private void deleteSelectedItem() {
		if (mSelectionMode != null) {
			SparseBooleanArray sb = mListView.getCheckedItemPositions();
			if (sb.size() > 0) {
				mCursor.moveToFirst();
				// Walks the positions from last to first, reads the _id of each checked row at
				// that cursor position and deletes it by id. Example: with three rows and
				// positions 0 and 2 checked, row 2's id is deleted first, then row 0's.
				for (int i = mListView.getCount() - 1; i >= 0; i--) {
					if (sb.get(i)) {
						mCursor.moveToPosition(i);
						long mID = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
						mCalcDataSQL.selItem_Delete(mSqlDb, mID);
						mCursor.moveToNext();
					}
				}
			}
			// Returns RESULT_OK with the starting intent, then ends the action mode, which
			// finishes the activity.
			PCalcUtil.showToast(R.string.POPUP_DELETED);
			Intent mIntent = getIntent();
        	setResult(RESULT_OK, mIntent);
			mSelectionMode.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.action_button_cancel:
			// The other button's listener is removed first, so a tap on Done after Cancel, or on
			// Cancel after Done, does nothing.
			DoneButton.setOnClickListener(null);
			finish();
			break;

		case R.id.action_button_done:
			CancelButton.setOnClickListener(null);
			deleteSelectedItem();
			break;
		}
	}
	
	/**
	 * Callback for the action mode. Its custom view is a button that shows the checked count;
	 * tapping it opens a popup offering select-all or deselect-all.
	 */
	private class SelectionModeCallBack implements ActionMode.Callback, PopupMenu.OnMenuItemClickListener, View.OnClickListener {

		private Button mButton;

		private PopupMenu mPopupMenu;
		private Menu mDropDownMenu;
		private Menu mDeleteButton;

		/**
		 * Repeats the outer deleteSelectedItem's steps: deleting checked rows by _id, the toast,
		 * the result and ending the mode.
		 */
		private void deleteSelectedItem() {
			SparseBooleanArray sb = mListView.getCheckedItemPositions();
			if (sb.size() > 0) {
				mCursor.moveToFirst();
				for (int i = mListView.getCount() - 1; i >= 0; i--) {
					if (sb.get(i)) {
						mCursor.moveToPosition(i);
						long mID = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
						mCalcDataSQL.selItem_Delete(mSqlDb, mID);
						mCursor.moveToNext();
					}
				}
			}
			PCalcUtil.showToast(R.string.POPUP_DELETED);
			Intent mIntent = getIntent();
			setResult(RESULT_OK, mIntent);
			mSelectionMode.finish();
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	
			return false;
		}

		/**
		 * Does nothing until onCreateActionMode has built the button.
		 */
		public void setTitleUpdate(String title) {
			if (mButton != null) {
				mButton.setText(title);
				mButton.setTextColor(Color.WHITE);
			}
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Stored so the activity can read and finish the mode. updateActionBar and
			// updateCheckBoxView do nothing while it is null.
			mSelectionMode = mode;
			getActionBar().setHomeButtonEnabled(false);
			
			LayoutInflater inflater = LayoutInflater.from(SkyEngCalc_SaveListViewDeleteMode.this);
			View customActionView = inflater.inflate(R.layout.selectmode_dropdown_view, null);
			mButton = (Button) customActionView.findViewById(R.id.selection_menu);
			mPopupMenu = new PopupMenu(SkyEngCalc_SaveListViewDeleteMode.this, mButton);
			mDropDownMenu = mPopupMenu.getMenu();
			MenuInflater inflate = mPopupMenu.getMenuInflater();
			inflate.inflate(R.menu.selectionmode_dropdown_action, mDropDownMenu);
			mPopupMenu.setOnMenuItemClickListener(this);
			
			mButton.setOnClickListener(this);

			// The custom view and the initial title are set only when a list exists.
			if (mListView != null) {
				mode.setCustomView(customActionView);
				String title = String.format(getResources().getQuantityString(
						R.plurals.selected_message_count, mListView.getCheckedItemCount()),
						mListView.getCheckedItemCount());
				setTitleUpdate(title);
			}

			return true;
		}

		@Override
		public void onClick(View v) {
			if(mDropDownMenu != null){
				// Example: with 3 rows all checked, only deselect-all shows. With 0, 1 or 2 of 3
				// checked, only select-all shows. An empty list also shows select-all.
				if (mListView.getCheckedItemCount() > 0 && mListView.getCheckedItemCount() == mListView.getCount()) {
					mDropDownMenu.findItem(R.id.action_select_all).setVisible(false);
					mDropDownMenu.findItem(R.id.action_deselect_all).setVisible(true);
				} else {
					mDropDownMenu.findItem(R.id.action_select_all).setVisible(true);
					mDropDownMenu.findItem(R.id.action_deselect_all).setVisible(false);
				}
				mPopupMenu.show();
			}

		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			log("onDestroyActionMode");
			// Once the mode is cleared, the title and checkbox updates stop. finish() then closes
			// the activity, so Done, back and an empty list all leave the screen this way.
			mSelectionMode = null;
			mDropDownMenu.close();
			mDropDownMenu = null;
			finish();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is never changed after creation.
			return false;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean retVal = true;

			switch (item.getItemId()) {			
			case R.id.action_select_all: {
				// Checks every position through the adapter. Unlike deselect-all, this branch does
				// not set the Done button itself.
				for (int i = 0; i < mListView.getCount(); i++) {
					mAdapter.setChecked(i, true, true);
				}
				break;
			}

			case R.id.action_deselect_all: {
				for (int i = 0; i < mListView.getCount(); i++) {
					mAdapter.setChecked(i, false, true);
				}
				// Done is greyed and disabled directly after every row is unchecked.
				DoneButton.setEnabled(false);
				DoneButton.setTextColor(0xFF6B6B6B);
				break;
			}

			default: {
				// Menu ids not listed here are reported as not handled.
				retVal = false;
				break;
			}
			}

			return retVal;
		}
	}
}
