/*
 * Robolectric tests for the history screen, which lists rows from the history database newest
 * first and lets the user pick, copy, edit or delete one. The @Before method writes two rows
 * through SkyEngCalc_SaveHistorySQL before any activity starts, so each test sees "2+3" at
 * position 0 and "1+1" at position 1. After UI actions, the tests use the same sql and db handles
 * to check or change stored rows. Each test calls start itself, which lets it empty the table or
 * shrink free storage first.
 */
package com.almero.app.calculator.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.calculator.R;
import com.almero.app.calculator.SkyEngCalculator;
import com.almero.app.calculator.db.SkyEngCalc_SaveHistorySQL;
import com.almero.app.calculator.savelist.SkyEngCalc_EmptyList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalc_HistoryViewTest {
    private SkyEngCalc_SaveHistorySQL sql;
    private SQLiteDatabase db;
    private SkyEngCalc_HistoryView activity;

    @Before
    public void fillHistory() {
        // Reports 50000 free blocks of 100000 on external storage so the screen's free-space check
        // passes; the low-storage test registers 1000 instead to make it fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        sql = new SkyEngCalc_SaveHistorySQL(RuntimeEnvironment.getApplication());
        db = sql.getWritableDatabase();
        // The arguments are expression, current result, previous result and displayed result, the
        // same order as the extras checked in the first test. The first insert gets id 1 and the
        // second id 2, which the tap and edit tests rely on.
        sql.insert_Data(db, "1+1", "2", "", "2");
        sql.insert_Data(db, "2+3", "5", "2", "5");
    }

    private SkyEngCalc_HistoryView start() {
        activity = Robolectric.buildActivity(SkyEngCalc_HistoryView.class).setup().get();
        return activity;
    }

    /**
     * Idles the main looper first so a pending list refresh has run and the child views hold
     * current rows. Positions are child indexes, which match adapter positions only while all rows
     * fit on screen.
     */
    private String row(int position, int viewId) {
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.getListView().getChildAt(position).findViewById(viewId)).getText().toString();
    }

    private void longPress(int position) {
        ListView list = activity.getListView();
        // Calls the long-click listener directly instead of dispatching a touch; the position is
        // also passed as the item id, so the listener gets 0 or 1 here, not the database id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    private Cursor stored() {
        return sql.select_AllData(db);
    }

    @Test
    public void listsNewestFirstAndReturnsTheTappedRow() {
        start();
        // Newest first: the second insert, "2+3", is child 0, and its result cell carries an "= "
        // prefix.
        assertEquals("2+3", row(0, R.id.ListItemName));
        assertEquals("= 5", row(0, R.id.ListItemResult));
        assertEquals("1+1", row(1, R.id.ListItemName));

        // Tapping child 1 ("1+1") hands that row back as a RESULT_OK intent, one extra per stored
        // column, and closes the screen.
        shadowOf(activity.getListView()).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(1L, result.getLongExtra("ID_Info", 0));
        assertEquals("1+1", result.getStringExtra("NumFunc_Info"));
        assertEquals("2", result.getStringExtra("CurrResult_Info"));
        assertEquals("", result.getStringExtra("PrevResult_Info"));
        assertEquals("2", result.getStringExtra("DispResult_Info"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressCopiesTheRow() {
        start();
        longPress(0);
        // The long-press dialog lists copy at index 0, edit at 1 and delete at 2; copy puts
        // "expression = result" on the clipboard and shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2+3 = 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.TOAST_COPY), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressEditsTheRowInTheCalculator() {
        start();
        longPress(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, edit.requestCode);
        assertEquals(SkyEngCalculator.class.getName(), edit.intent.getComponent().getClassName());
        // Edit opens the calculator for a result with request code 0 and edit mode 3. The
        // calculator is then built from that same intent to show that it preloads the row's
        // expression and result.
        assertEquals(3, edit.intent.getIntExtra("Calculator.EditMode", 0));

        SkyEngCalculator calculator = Robolectric.buildActivity(SkyEngCalculator.class, edit.intent).setup().get();
        assertEquals("2+3", ((TextView) calculator.findViewById(R.id.DisplayTextView)).getText().toString());
        assertEquals("5", ((TextView) calculator.findViewById(R.id.ResultTextView)).getText().toString());

        Intent edited = new Intent();
        edited.putExtra("NumFunc_Info", "2+4");
        edited.putExtra("CurrResult_Info", "6");
        edited.putExtra("PrevResult_Info", "5");
        edited.putExtra("DispResult_Info", "6");
        // Delivering the calculator's result writes the new values into row 2, the row
        // long-pressed at position 0, and reloads the list so "2+4" now shows first.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, edited);
        Cursor row = sql.get_Data(db, 2);
        assertEquals("2+4", row.getString(row.getColumnIndexOrThrow(sql.NUMERIC_FUNC)));
        assertEquals("6", row.getString(row.getColumnIndexOrThrow(sql.CURR_RESULT)));
        assertEquals("5", row.getString(row.getColumnIndexOrThrow(sql.PREV_RESULT)));
        assertEquals("6", row.getString(row.getColumnIndexOrThrow(sql.DISP_RESULT)));
        assertEquals("2+4", row(0, R.id.ListItemName));
    }

    @Test
    public void longPressDeletesTheRow() {
        start();
        // Position 1 is the older "1+1" row, so after the delete only "2+3" remains, both in the
        // table and in the list.
        longPress(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Cursor rows = stored();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("2+3", rows.getString(rows.getColumnIndexOrThrow(sql.NUMERIC_FUNC)));
        assertEquals(1, activity.getListView().getCount());
        assertEquals(activity.getString(R.string.POPUP_DELETED), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the first view under the content frame, which is where the empty-list screen puts its
     * message.
     */
    private String emptyMessage(Intent intent) {
        SkyEngCalc_EmptyList emptyList = Robolectric.buildActivity(SkyEngCalc_EmptyList.class, intent).setup().get();
        ViewGroup content = emptyList.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void emptyHistoryOpensTheEmptyList() {
        // With the table cleared before start, the history screen hands off to the empty-list
        // screen with FromWhere 5 and finishes at once.
        db.delete(sql.TABLE_NAME, null, null);
        start();
        Intent empty = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkyEngCalc_EmptyList.class.getName(), empty.getComponent().getClassName());
        assertEquals(5, empty.getIntExtra("FromWhere", 0));
        assertTrue(activity.isFinishing());

        assertEquals(activity.getString(R.string.HISTORY_EMPTY), emptyMessage(empty));
        // FromWhere picks the message: 5 gives the history-empty text and 0 the generic list-empty
        // text.
        assertEquals(activity.getString(R.string.LIST_EMPTY), emptyMessage(new Intent().putExtra("FromWhere", 0)));
    }

    @Test
    public void deleteItemOpensDeleteModeAndItsResultReloads() {
        start();
        // mMenu is the activity's options menu; its delete item is enabled while rows exist.
        assertTrue(activity.mMenu.findItem(R.id.action_delete).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowActivity.IntentForResult deleteMode = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, deleteMode.requestCode);
        assertEquals(SkyEngCalc_HistoryViewDeleteMode.class.getName(), deleteMode.intent.getComponent().getClassName());

        // Acts in place of the delete-mode screen by removing row 2 directly, then returns
        // RESULT_OK for request code 5 so the history reloads to the one remaining row.
        sql.selItem_Delete(db, 2);
        shadowOf(activity).receiveResult(deleteMode.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, activity.getListView().getCount());
        assertEquals("1+1", row(0, R.id.ListItemName));

        // Removing the last row and reporting again disables the delete item and closes the
        // history.
        sql.selItem_Delete(db, 1);
        shadowOf(activity).receiveResult(deleteMode.intent, Activity.RESULT_OK, new Intent());
        assertFalse(activity.mMenu.findItem(R.id.action_delete).isEnabled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeClosesTheHistory() {
        start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowStorageClosesTheHistory() {
        // With only 1000 of 100000 blocks free, start closes the screen with the not-enough-space
        // toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        start();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.NOTENOUGH_SPACE), ShadowToast.getTextOfLatestToast());
    }
}
