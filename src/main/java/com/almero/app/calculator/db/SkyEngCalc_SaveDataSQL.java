/*
 * Stores saved calculator entries in their own SQLite file. Each row holds a name, a formula
 * string and three result strings, keyed by an auto-increment id. The helper creates the table on
 * first open. On any version change it drops the table and builds it again. Every data method
 * works on a SQLiteDatabase the caller has already opened, so the caller owns opening and closing
 * it. Queries return rows newest first.
 */
package com.almero.app.calculator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SkyEngCalc_SaveDataSQL extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME = "PCal_SQLite3.db";
	private static final int DATABASE_VERSION = 1;
	
	public final String TABLE_NAME = "CalDB";
	
	public final String _ID = "_id";
	public final String LISTNAME = "listname";
	public final String NUMERIC_FUNC = "numeric_function";
	public final String CURR_RESULT = "curr_result";
	public final String PREV_RESULT = "prev_result";
	public final String DISP_RESULT = "disp_result";

	public String[] FROM = {_ID, LISTNAME, NUMERIC_FUNC, CURR_RESULT, PREV_RESULT, DISP_RESULT };
	/**
	 * Sorting ids in descending order puts the most recently inserted row first, since
	 * AUTOINCREMENT ids only grow: ids 1, 2, 3 come back as 3, 2, 1.
	 */
	public String ORDER_BY = _ID + " DESC";

	public SkyEngCalc_SaveDataSQL(Context mContext) {
		super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase mSqlDb) {
		mSqlDb.execSQL("CREATE TABLE "+TABLE_NAME+" ("+
						 _ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
						 LISTNAME +" TEXT,"+
						 NUMERIC_FUNC +" TEXT,"+
						 CURR_RESULT +" TEXT,"+
						 PREV_RESULT +" TEXT,"+
						 DISP_RESULT +" TEXT"+
						 ");" );
	}


	@Override
	public void onUpgrade(SQLiteDatabase mSqlDb, int mOldVersion, int mNewVersion) {
		// Dropping before creating means a version change discards every stored row.
		mSqlDb.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(mSqlDb);
	}

	public int selItem_Delete(SQLiteDatabase mSqlDb, long mId){
		// Returns how many rows were removed, which is 0 when no row has that id.
		return mSqlDb.delete(TABLE_NAME, _ID+"="+mId, null);
	}

	/* Insert Data*/
	public void insert_Data(SQLiteDatabase mSqlDb, String mTitle,String mMathC, String mCurrResult, String mPrevResult, String mDispResult)
	{
		ContentValues mValues = new ContentValues();
 		mValues.put(LISTNAME, mTitle);
 		mValues.put(NUMERIC_FUNC, mMathC);
 		mValues.put(CURR_RESULT, mCurrResult);
 		mValues.put(PREV_RESULT, mPrevResult);
 		mValues.put(DISP_RESULT, mDispResult);
		 // insertOrThrow raises an exception on failure, but the catch only prints it, so the
		 // caller cannot tell whether the row was written.
		 try{
			 mSqlDb.insertOrThrow(TABLE_NAME, null, mValues);
		 }catch(Exception e) {
			 e.printStackTrace();
		 }
	}
	
	
	public Cursor select_AllData(SQLiteDatabase mSqlDb){
		Cursor mCursor = null;
		if ( mSqlDb != null ){
			// A null database gives a null cursor, so callers must check the result.
			mCursor = mSqlDb.query(TABLE_NAME, FROM, null,null,null,null, ORDER_BY);			
		}
		return mCursor;
	}
	
	public Cursor get_Data(SQLiteDatabase mSqlDb, long rowID) throws SQLException 
	{
		// Because _ID is the primary key, the query matches at most one row. When nothing matches,
		// the cursor is empty and moveToFirst leaves it unpositioned.
		Cursor mCursor =mSqlDb.query(true, TABLE_NAME, new String[] {_ID,LISTNAME,NUMERIC_FUNC,CURR_RESULT,PREV_RESULT,DISP_RESULT}, _ID + "=" + rowID, null,	null, null, null, null);
				
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	/* Update Data*/
	public void update_DB(SQLiteDatabase mSqlDb, long mId, String mSelectDB, String mUpdateString)
	{
		ContentValues values = new ContentValues();
		// mSelectDB is used as the column name, so only that one column of the row changes.
		values.put(mSelectDB, mUpdateString);
		mSqlDb.update(TABLE_NAME, values, _ID + "=" + mId , null);
	}


	
}
