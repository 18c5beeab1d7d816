/*
 * Tests the history delete screen. @Before stores three history rows, start() opens the screen and
 * finds its list, and touch(), drag(), title() and done() act on the rows and the action bar. The
 * list shows the newest row first, so rows 0, 1 and 2 are "4×4", "2+3" and "1+1". Tests read
 * children by position, so they rely on all three rows being laid out.
 */
package com.almero.app.calculator.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.almero.app.calculator.R;
import com.almero.app.calculator.adapter.SkyEngCalc_MultiCheckAdapter;
import com.almero.app.calculator.db.SkyEngCalc_SaveHistorySQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalc_HistoryViewDeleteModeTest {
    private SkyEngCalc_SaveHistorySQL sql;
    private SQLiteDatabase db;
    private ActivityController<SkyEngCalc_HistoryViewDeleteMode> controller;
    private Activity activity;
    private ListView list;

    @Before
    public void fillHistory() {
        // Gives storage room as well, since the screen checks free space when it starts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        sql = new SkyEngCalc_SaveHistorySQL(RuntimeEnvironment.getApplication());
        db = sql.getWritableDatabase();
        sql.insert_Data(db, "1+1", "2", "", "2");
        sql.insert_Data(db, "2+3", "5", "", "5");
        sql.insert_Data(db, "4×4", "16", "", "16");
    }

    private void start() {
        controller = Robolectric.buildActivity(SkyEngCalc_HistoryViewDeleteMode.class).setup();
        activity = controller.get();
        // Runs posted work, so the list has laid out its rows before the tests read its children.
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.deletemode_listview);
    }

    /**
     * Sends one touch at the vertical middle of a row; getChildAt only returns laid-out rows, so
     * the position must be on screen.
     */
    public static void touch(ListView list, int action, float x, int position) {
        View row = list.getChildAt(position);
        float y = (row.getTop() + row.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags along the check strip at the right edge from the first row given to the last. */
    public static void drag(ListView list, int... positions) {
        // Five pixels in from the right edge lands inside the check strip; touches further left
        // check nothing, as touchOutsideTheStripChecksNothing shows.
        float x = list.getWidth() - 5;
        touch(list, MotionEvent.ACTION_DOWN, x, positions[0]);
        for (int i = 1; i < positions.length; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, positions[i]);
        }
        touch(list, MotionEvent.ACTION_UP, x, positions[positions.length - 1]);
    }

    private SkyEngCalc_MultiCheckAdapter adapter() {
        return (SkyEngCalc_MultiCheckAdapter) list.getAdapter();
    }

    /** The action mode's title, which counts the checked rows and opens the drop-down. */
    public static Button title(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(R.id.selection_menu);
    }

    public static Button done(Activity activity) {
        return activity.findViewById(R.id.action_button_done);
    }

    private Cursor stored() {
        return sql.select_AllData(db);
    }

    @Test
    public void dragChecksRowsAndDeleteRemovesThem() {
        start();
        // The title counts the checked rows, and done stays disabled until one is checked.
        assertEquals("0 selected", title(activity).getText().toString());
        assertFalse(done(activity).isEnabled());

        drag(list, 0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        assertEquals("2 selected", title(activity).getText().toString());
        assertTrue(done(activity).isEnabled());
        // Done deletes the checked rows, sets RESULT_OK, shows a toast and finishes: rows 0 and 1
        // go, leaving "1+1".
        done(activity).performClick();

        Cursor rows = stored();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("1+1", rows.getString(rows.getColumnIndexOrThrow(sql.NUMERIC_FUNC)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.POPUP_DELETED), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dropDownSelectsAndDeselectsAll() {
        start();
        // With nothing checked the drop-down offers only select all; with all three checked it
        // offers only deselect all.
        title(activity).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.action_select_all).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.action_deselect_all).isVisible());
        popup.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3 selected", title(activity).getText().toString());
        assertEquals(3, list.getCheckedItemCount());

        title(activity).performClick();
        assertFalse(popup.getMenu().findItem(R.id.action_select_all).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.action_deselect_all).isVisible());
        popup.getMenu().performIdentifierAction(R.id.action_deselect_all, 0);
        assertEquals("0 selected", title(activity).getText().toString());
        assertFalse(done(activity).isEnabled());
    }

    @Test
    public void cancelClosesWithoutDeleting() {
        start();
        drag(list, 0);
        // Cancel finishes with RESULT_CANCELED and leaves all three rows stored.
        activity.findViewById(R.id.action_button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(3, stored().getCount());
    }

    @Test
    public void lowStorageClosesDeleteMode() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        start();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.NOTENOUGH_SPACE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastDragFillsTheRowsItSkips() {
        start();
        // Moving from row 0 straight to row 2 also checks row 1, so rows that a fast drag skips
        // are filled in.
        drag(list, 0, 2);
        assertTrue(adapter().getCheckedState(0));
        assertTrue(adapter().getCheckedState(1));
        assertTrue(adapter().getCheckedState(2));
        assertEquals(3, list.getCheckedItemCount());
    }

    @Test
    public void dragFromACheckedRowUnchecks() {
        start();
        drag(list, 0, 1, 2);
        // A drag that starts on a checked row unchecks instead: rows 2 and 1 are cleared, leaving
        // only row 0.
        drag(list, 2, 1);
        assertTrue(adapter().getCheckedState(0));
        assertFalse(adapter().getCheckedState(1));
        assertFalse(adapter().getCheckedState(2));
        assertEquals("1 selected", title(activity).getText().toString());
    }

    @Test
    public void touchOutsideTheStripChecksNothing() {
        start();
        touch(list, MotionEvent.ACTION_DOWN, 10, 0);
        touch(list, MotionEvent.ACTION_MOVE, 10, 1);
        touch(list, MotionEvent.ACTION_UP, 10, 1);
        assertEquals(0, list.getCheckedItemCount());
        assertFalse(adapter().getCheckedState(0));
    }

    @Test
    public void checkBoxKeyTogglesTheRowAndChecksSurviveAPause() {
        start();
        View checkBox = list.getChildAt(1).findViewById(R.id.checkbox);
        // D-pad center on a row's check box toggles that row, and the check survives a pause and
        // resume.
        checkBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        checkBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(adapter().getCheckedState(1));
        assertEquals("1 selected", title(activity).getText().toString());

        controller.pause().resume();
        assertTrue(adapter().getCheckedState(1));
        assertEquals(1, list.getCheckedItemCount());

        // setListCheckItem(0) keeps the checks, and setListCheckItem(3) clears row 1 in this
        // three-row list.
        adapter().setListCheckItem(0);
        assertTrue(adapter().getCheckedState(1));
        adapter().setListCheckItem(3);
        assertFalse(adapter().getCheckedState(1));
    }
}
