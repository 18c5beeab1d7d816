/*
 * Robolectric tests for the saved-list delete mode, where rows get checkboxes and pressing done
 * removes the checked rows from the saved-data table. The @Before method writes three entries and
 * then starts the screen, so the list is filled from the table at launch. The drag, title and done
 * helpers are imported from the history delete-mode test.
 */
package com.almero.app.calculator.savelist;

import static com.almero.app.calculator.history.SkyEngCalc_HistoryViewDeleteModeTest.done;
import static com.almero.app.calculator.history.SkyEngCalc_HistoryViewDeleteModeTest.drag;
import static com.almero.app.calculator.history.SkyEngCalc_HistoryViewDeleteModeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.almero.app.calculator.R;
import com.almero.app.calculator.db.SkyEngCalc_SaveDataSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalc_SaveListViewDeleteModeTest {
    private SkyEngCalc_SaveDataSQL sql;
    private SQLiteDatabase db;
    private Activity activity;
    private ListView list;

    @Before
    public void fillSavedList() {
        sql = new SkyEngCalc_SaveDataSQL(RuntimeEnvironment.getApplication());
        db = sql.getWritableDatabase();
        // The arguments are name, expression, current result, previous result and displayed
        // result; "Bus", inserted last, is listed first.
        sql.insert_Data(db, "Rent", "1200+34", "1234", "", "1,234");
        sql.insert_Data(db, "Food", "20×3", "60", "", "60");
        sql.insert_Data(db, "Bus", "2.5×2", "5", "", "5");
        activity = Robolectric.buildActivity(SkyEngCalc_SaveListViewDeleteMode.class).setup().get();
        // Idles the main looper so the list has laid out its rows before getChildAt is used.
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.deletemode_listview);
    }

    private String row(int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private Cursor stored() {
        return sql.select_AllData(db);
    }

    @Test
    public void dragChecksRowsAndDeleteRemovesThem() {
        // Newest first: position 0 is "Bus", 1 is "Food" and 2 is "Rent", and each row shows its
        // checkbox area in this mode.
        assertEquals("Bus", row(0, R.id.ListItemName));
        assertEquals("2.5×2", row(0, R.id.ListItemFunc));
        assertEquals("= 5", row(0, R.id.ListItemResult));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checkbox_layout).getVisibility());

        // Dragging over positions 1 and 2 checks "Food" and "Rent", which the title reports as "2
        // selected"; done then deletes both and returns RESULT_OK.
        drag(list, 1, 2);
        assertEquals("2 selected", title(activity).getText().toString());
        done(activity).performClick();
        Cursor rows = stored();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Bus", rows.getString(rows.getColumnIndexOrThrow(sql.LISTNAME)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllThenCancelKeepsEveryRow() {
        // Tapping the title opens a popup with select all and deselect all; done is enabled with
        // all three rows checked and disabled with none.
        title(activity).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3 selected", title(activity).getText().toString());
        assertTrue(done(activity).isEnabled());
        title(activity).performClick();
        popup.getMenu().performIdentifierAction(R.id.action_deselect_all, 0);
        assertFalse(done(activity).isEnabled());

        // Cancel with one row checked still finishes with RESULT_CANCELED and leaves all three
        // rows stored.
        drag(list, 0);
        activity.findViewById(R.id.action_button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(3, stored().getCount());
    }
}
