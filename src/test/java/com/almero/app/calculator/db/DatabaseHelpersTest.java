/*
 * Exercises the saved-list and history SQLite helpers against the Robolectric application: rows
 * are inserted, listed, read back by id, updated one column at a time and deleted. The history
 * helper's insert takes one value fewer than the saved-list helper's, which also stores a list
 * name. Column names come from the helpers' own fields.
 */
package com.almero.app.calculator.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a text column by name; a missing column throws and fails the test.
     */
    private String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void savedListInsertsListsGetsUpdatesAndDeletes() {
        SkyEngCalc_SaveDataSQL sql = new SkyEngCalc_SaveDataSQL(context);
        SQLiteDatabase db = sql.getWritableDatabase();
        sql.insert_Data(db, "Rent", "1200+34", "1234", "", "1,234");
        sql.insert_Data(db, "Food", "20×3", "60", "1234", "60");

        Cursor all = sql.select_AllData(db);
        // select_AllData lists the newest row first, so "Food", inserted second, comes first; ids
        // start at 1, so row 1 is "Rent".
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("Food", column(all, sql.LISTNAME));

        sql.update_DB(db, 1, sql.LISTNAME, "Home");
        Cursor row = sql.get_Data(db, 1);
        assertEquals("Home", column(row, sql.LISTNAME));
        assertEquals("1200+34", column(row, sql.NUMERIC_FUNC));
        assertEquals("1,234", column(row, sql.DISP_RESULT));

        // selItem_Delete returns the number of rows removed: 1, then 0 for the same id.
        assertEquals(1, sql.selItem_Delete(db, 1));
        assertEquals(0, sql.selItem_Delete(db, 1));
        assertEquals(0, sql.get_Data(db, 1).getCount());
        assertTrue(context.getDatabasePath("PCal_SQLite3.db").exists());
    }

    @Test
    public void historyInsertsListsGetsUpdatesAndDeletes() {
        SkyEngCalc_SaveHistorySQL sql = new SkyEngCalc_SaveHistorySQL(context);
        SQLiteDatabase db = sql.getWritableDatabase();
        sql.insert_Data(db, "1+1", "2", "", "2");
        sql.insert_Data(db, "2+3", "5", "2", "5");

        Cursor all = sql.select_AllData(db);
        all.moveToFirst();
        assertEquals("2+3", column(all, sql.NUMERIC_FUNC));

        sql.update_DB(db, 2, sql.CURR_RESULT, "6");
        Cursor row = sql.get_Data(db, 2);
        assertEquals("6", column(row, sql.CURR_RESULT));
        assertEquals("2", column(row, sql.PREV_RESULT));

        assertEquals(1, sql.selItem_Delete(db, 2));
        // Each helper has its own database file, so history rows never appear in the saved list.
        assertEquals(1, sql.select_AllData(db).getCount());
        assertTrue(context.getDatabasePath("PCal_History.db").exists());
        SkyEngCalc_SaveDataSQL saved = new SkyEngCalc_SaveDataSQL(context);
        assertEquals(0, saved.select_AllData(saved.getWritableDatabase()).getCount());
    }
}
