/*
 * Lists the calculation history newest first, read from the history database. initListView closes
 * the old cursor, database and helper, opens new ones and rebuilds the adapter. List positions
 * index the cursor directly, so every handler that moves the cursor assumes the list and cursor
 * still match. Tapping a row hands that row's fields back to the caller and finishes. A long press
 * offers copy, edit or delete. Edit opens the calculator and writes the edited fields back when it
 * returns. The touched position is kept in the "cache" preferences across pauses and reset to 0 on
 * destroy.
 */
package com.almero.app.calculator.history;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.almero.app.calculator.R;
import com.almero.app.calculator.SkyEngCalculator;
import com.almero.app.calculator.common.SkyEngCalc_Util;
import com.almero.app.calculator.common.SkyEngCalc_Value;
import com.almero.app.calculator.db.SkyEngCalc_SaveHistorySQL;
import com.almero.app.calculator.savelist.SkyEngCalc_EmptyList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkyEngCalc_HistoryView extends ListActivity
{
	private SkyEngCalc_SaveHistorySQL mCalcHistorySQL = null;
	private SQLiteDatabase	mSqlDb	=null;
	private Cursor mCursor = null;
	/**
	 * Position of the last tapped or long-pressed row. Edit and onActivityResult use it to find
	 * the row again.
	 */
	private int mCurrIndex = 0;
	private SharedPreferences mCache;
	
    SkyEngCalc_Util PCalcUtil	= new SkyEngCalc_Util();
	
    private ListView mListView;                                                                                                   
    private ListAdapter mAdapter;
    
	/**
	 * Set in onCreateOptionsMenu. updateDeleteMenu dereferences it, so it must run only after the
	 * menu exists.
	 */
	public Menu mMenu;

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		// Rebuilding here also reopens the database, because initListView replaces the cursor,
		// database and helper.
		this.initListView();
		
		getActionBar().setTitle(R.string.BUTTON_HISTORY);

		// Invalidating makes the system call onCreateOptionsMenu again, which refreshes the delete
		// action.
		invalidateOptionsMenu();
	}	

	/**
	 * Delete is enabled with the bright icon only while the cursor has rows. A null cursor leaves
	 * the menu as it was.
	 */
	private void updateDeleteMenu() {
		if( mCursor != null )
		{
			if ( mCursor.getCount() > 0 ) 
			{
				mMenu.findItem( R.id.action_delete ).setEnabled( true );
				mMenu.findItem( R.id.action_delete ).setIcon(R.drawable.actionbar_icon_delete_w);
			} 
			else 
			{
				mMenu.findItem( R.id.action_delete ).setEnabled( false );
				mMenu.findItem( R.id.action_delete ).setIcon(R.drawable.actionbar_icon_delete_w_dim);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.e("SkyEngCalc_HistoryView", "oncreate");

        mCache =  getSharedPreferences("cache",0);
        // Restores the position saved by onPause, defaulting to 0.
        mCurrIndex = mCache.getInt("HISTORYCURRINDEX", 0);
        
		this.getActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP );
		this.getActionBar().setTitle(R.string.BUTTON_HISTORY);
        
        this.initListView();
        
        PCalcUtil.initToastPopup(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		
		mMenu = menu;
		
		inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_actions, menu);
		
		updateDeleteMenu();
		
		// Edit and rename do not apply to history, so only delete stays visible.
		menu.findItem( R.id.action_edit ).setVisible( false );
		
		menu.findItem( R.id.action_rename ).setVisible( false );
		
		return super.onCreateOptionsMenu(menu);
	}

	public void initListView()
	{
		List<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
		
		// Each call closes the previous cursor, database and helper and opens fresh ones. From then
		// on, list positions refer to this new query.
		if( mCursor != null )
		{
			mCursor.close();
			mSqlDb.close();
			mCalcHistorySQL.close();
		}
		mCalcHistorySQL = new SkyEngCalc_SaveHistorySQL(this);
		mSqlDb	= mCalcHistorySQL.getWritableDatabase();
		mCursor = mCalcHistorySQL.select_AllData(mSqlDb);
		if( mCursor != null )
		{
			values.clear();
			
			// moveToFirst followed by one moveToNext per pass walks the rows in query order, so
			// list position i is cursor position i.
			mCursor.moveToFirst();


			for ( int i = 0; i < mCursor.getCount(); i++)
			{
				HashMap<String, String> map = new HashMap<String, String>();

				Log.e("query", "DISP_RESULT["+i+"]="+mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.DISP_RESULT)));				
				map.put(mCalcHistorySQL.NUMERIC_FUNC, String.format("%s", mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.NUMERIC_FUNC))));					
				
				String mTemp = mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.DISP_RESULT));
				// An empty displayed result stays blank. Otherwise it gets a prefix, so "12" is
				// shown as "= 12".
				if ( mTemp.length() == 0 )
					map.put(mCalcHistorySQL.DISP_RESULT, String.format("%s", mTemp) );
				else
					map.put(mCalcHistorySQL.DISP_RESULT, String.format("= %s", mTemp) );
				
				mCursor.moveToNext();
				
				values.add(map);			
			}

			mAdapter = new SimpleAdapter(this, values, 
					R.layout.listview_history, 
					new String[] { mCalcHistorySQL.NUMERIC_FUNC, mCalcHistorySQL.DISP_RESULT },
					new int[] { R.id.ListItemName, R.id.ListItemResult } );		
			setListAdapter(mAdapter);


			mListView = getListView();
			mListView.clearChoices();
			mListView.setChoiceMode( ListView.CHOICE_MODE_NONE );
		
			mListView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_dark));
			mListView.setDividerHeight( 2 );

			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			{
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	                mCurrIndex = position;
	                onShowPopup(position);
	                return true;
	            }
	        }); 


			// With no history, this screen is replaced by the empty-list screen, which is told it
			// came from history.
			if( mCursor.getCount() == 0 )
			{
				Intent mIntent = new Intent(this, SkyEngCalc_EmptyList.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("FromWhere", SkyEngCalc_Value.INTENT_HISTORY_ID);
				startActivity(mIntent);
				finish();
			}
		}
	}
	
	@Override
	public void onListItemClick ( ListView list, View view, int position, long id )
	{
		mCurrIndex = position;
		
		getHistory(position);
	}	
	
	public void getHistory( int index )
	{	
		if ( mCursor != null )
		{
			if ( !mCursor.isClosed() )
			{
				// The intent that started this activity is reused as the result, carrying the
				// row's id and four fields. finish then returns them to the caller.
				Intent mIntent = getIntent();
				mCursor.moveToPosition( index );
			
				mIntent.putExtra("ID_Info", mCursor.getLong(mCursor.getColumnIndexOrThrow(mCalcHistorySQL._ID))  );
				mIntent.putExtra("NumFunc_Info", mCursor.getString( mCursor.getColumnIndexOrThrow(mCalcHistorySQL.NUMERIC_FUNC)));
				mIntent.putExtra("CurrResult_Info", mCursor.getString( mCursor.getColumnIndexOrThrow(mCalcHistorySQL.CURR_RESULT)));
				mIntent.putExtra("PrevResult_Info", mCursor.getString( mCursor.getColumnIndexOrThrow(mCalcHistorySQL.PREV_RESULT)));
				mIntent.putExtra("DispResult_Info", mCursor.getString( mCursor.getColumnIndexOrThrow(mCalcHistorySQL.DISP_RESULT)));

				 setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		String mTempString;
		
		Log.e("SkyEngCalc_HistoryView", "requestCode : "+requestCode);

		// mCurrIndex must still point at the row that was edited. The cursor has not been
		// requeried since callEdit, so the position still matches.
		mCursor.moveToPosition(mCurrIndex);
	
		if(resultCode == RESULT_OK) 
		{
			 // When delete mode returns, the list is reloaded and the delete action re-enabled or
			 // dimmed to match.
			 if ( requestCode == SkyEngCalc_Value.INTENT_HISTORY_DELETE_MODE_ID )
			 {
				 this.initListView();
				 updateDeleteMenu();
			 }
			 else if ( 	requestCode == SkyEngCalc_Value.INTENT_CALC_MAIN_ID )
			 {
				// All four updates use the id read from the same cursor row. The list is rebuilt
				// only after the last write, so the reloaded rows show the edited values.
				int ColumnIdx = mCursor.getColumnIndexOrThrow(mCalcHistorySQL._ID);
					
				// Update Formula
				mCursor.moveToPosition(mCurrIndex);
				mTempString = data.getStringExtra("NumFunc_Info");
				Log.e("result", "mTempString :"+mTempString);
				mCalcHistorySQL.update_DB(mSqlDb, mCursor.getLong(ColumnIdx),mCalcHistorySQL.NUMERIC_FUNC,  mTempString);
				
				// Update current result
				mTempString = data.getStringExtra("CurrResult_Info");
				Log.e("result", "mTempString :"+mTempString);
				mCalcHistorySQL.update_DB(mSqlDb, mCursor.getLong(ColumnIdx),mCalcHistorySQL.CURR_RESULT,  mTempString);
				
				// Update previous result
				mTempString = data.getStringExtra("PrevResult_Info");
				Log.e("result", "mTempString :"+mTempString);
				mCalcHistorySQL.update_DB(mSqlDb, mCursor.getLong(ColumnIdx),mCalcHistorySQL.PREV_RESULT,  mTempString);
				
				// Update displayed result
				mTempString = data.getStringExtra("DispResult_Info");
				Log.e("result", "mTempString :"+mTempString);
				mCalcHistorySQL.update_DB(mSqlDb, mCursor.getLong(ColumnIdx),mCalcHistorySQL.DISP_RESULT,  mTempString);

				 this.initListView();
			}
		}
	} 
    
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() ) {
		case android.R.id.home:
			finish();
			break;

		case R.id.action_delete:
		{
			Intent i = new Intent( SkyEngCalc_HistoryView.this, SkyEngCalc_HistoryViewDeleteMode.class );
			// These flags reuse an existing delete-mode instance instead of stacking a new one.
			// Its result comes back to onActivityResult under this request code.
			i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivityForResult( i,  SkyEngCalc_Value.INTENT_HISTORY_DELETE_MODE_ID );
			break;
		}
		}
		
		// Both handled items still fall through to the superclass.
		return super.onOptionsItemSelected( item );
	}

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	Editor edit = mCache.edit();
    	// Resetting to 0 means the next visit starts with no remembered row. The cursor, database
    	// and helper are then closed in that order.
    	edit.putInt("HISTORYCURRINDEX", 0);
    	edit.commit();

    	mCursor.close();
		mSqlDb.close();
		mCalcHistorySQL.close();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	Editor edit = mCache.edit();
    	// Saving on pause lets onResume restore the same position.
    	edit.putInt("HISTORYCURRINDEX", mCurrIndex);
    	edit.commit();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();

    	// When getFreeSpace reports less than 5, the screen shows a toast and closes instead of
    	// reloading the saved position.
    	if( SkyEngCalc_Util.getFreeSpace() < 5L )
    	{
    		PCalcUtil.showToast(R.string.NOTENOUGH_SPACE);
    		finish();
    	}
    	else
    	{
    		mCache =  getSharedPreferences("cache", 0);
            mCurrIndex = mCache.getInt("HISTORYCURRINDEX", 0);
    	}
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    }
    
    public void deleteItem( int index )
    {
		long mID;
		
		if ( mCursor != null )
		{
			// The row's id is read before deleting. The list is then rebuilt, so later positions
			// shift. Deleting the last row leads initListView to open the empty-list screen.
			mCursor.moveToPosition(index);
			mID = mCursor.getLong(mCursor.getColumnIndexOrThrow(mCalcHistorySQL._ID));
			
			mCalcHistorySQL.selItem_Delete(mSqlDb, mID);

			PCalcUtil.showToast(R.string.POPUP_DELETED);
			
			this.initListView();
			updateDeleteMenu();
		}
    }
    
    private void onShowPopup( final int idx )
    {
    	(new AlertDialog.Builder(this))
		.setTitle( getString( R.string.OPTION ) )
		.setItems( R.array.share_menu, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				switch ( which )
				{
					// Copy and delete use the position captured at the long press. Edit uses
					// mCurrIndex, which the long press set to that same position.
					case 0:			// Copy text
						copyText( idx );
						break;
					case 1:			// Edit
						callEdit( mCurrIndex );
						break;
					case 2:			// Delete
						deleteItem( idx );
						break;
					default: break;
				}
			}
		})
		.show();
    }
    
    public void callEdit( int index )
	{
		String mTempString;

		Log.e("callEdit", "index = "+index+"/"+mCursor.getCount());
		mCursor.moveToPosition(index);

		// Opens the calculator in history edit state with the row's four text fields. Its reply
		// arrives in onActivityResult under INTENT_CALC_MAIN_ID.
		Intent mIntent = new Intent(this, SkyEngCalculator.class);
		mIntent.putExtra("Calculator.EditMode", SkyEngCalc_Value.CALC_HISTORY_EDIT_STATE);

		// Formatting with %s turns a null column into the text "null" rather than passing null.
		mTempString = String.format( "%s", mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.NUMERIC_FUNC)));
		mIntent.putExtra("NumFunc_Info", mTempString);

		mTempString = String.format( "%s", mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.CURR_RESULT)));
		mIntent.putExtra("CurrResult_Info", mTempString);

		mTempString = String.format( "%s", mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.PREV_RESULT)));
		mIntent.putExtra("PrevResult_Info", mTempString);

		mTempString = String.format( "%s", mCursor.getString(mCursor.getColumnIndexOrThrow(mCalcHistorySQL.DISP_RESULT)));
		mIntent.putExtra("DispResult_Info", mTempString);
		
		startActivityForResult(mIntent, SkyEngCalc_Value.INTENT_CALC_MAIN_ID);
	}
    
    private void copyText( int index )
    {
    	String ResultString;
		int ColumnIdx;
		
		mCursor.moveToPosition( index );
		ColumnIdx = mCursor.getColumnIndexOrThrow(mCalcHistorySQL.NUMERIC_FUNC);
		ResultString = mCursor.getString( ColumnIdx );
		ColumnIdx = mCursor.getColumnIndexOrThrow(mCalcHistorySQL.DISP_RESULT);
		// The copied text is the formula alone when the displayed result is empty. Otherwise it is
		// the formula, " = " and the result, such as "3+4 = 7".
		if ( mCursor.getString( ColumnIdx ).length() > 0 )
			ResultString += (" = "+mCursor.getString( ColumnIdx ));
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Calculator Result", ResultString );
		clipboard.setPrimaryClip( clip );
		
		PCalcUtil.showToast(R.string.TOAST_COPY);
    }
}
