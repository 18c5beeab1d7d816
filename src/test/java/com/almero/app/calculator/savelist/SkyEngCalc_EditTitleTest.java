/*
 * Robolectric tests for the title dialog screen, which opens an AlertDialog on launch and returns
 * the entered title as the Name_Info result. start passes FromWhere and the current title, then
 * keeps the latest dialog so the helpers can read its field and press its buttons. FromWhere 1
 * acts as rename and 0 as create.
 */
package com.almero.app.calculator.savelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.almero.app.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalc_EditTitleTest {
    private SkyEngCalc_EditTitle activity;
    private AlertDialog dialog;

    @Before
    public void giveFreeStorage() {
        // 50000 of 100000 blocks free lets the screen's storage check pass; the last test lowers
        // this to 1000 before start.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private void start(int fromWhere, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyEngCalc_EditTitle.class);
        intent.putExtra("FromWhere", fromWhere);
        intent.putExtra("Name_Info", title);
        activity = Robolectric.buildActivity(SkyEngCalc_EditTitle.class, intent).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    private EditText field() {
        return dialog.findViewById(R.id.input_rename);
    }

    /**
     * Idles the main looper after the click so the dialog's posted handlers, and any finish, have
     * run before the asserts.
     */
    private void click(int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void renameReturnsTheChangedTitle() {
        start(1, "Groceries");
        assertEquals(activity.getString(R.string.RENAME_TITLE), shadowOf(dialog).getTitle().toString());
        assertEquals("Groceries", field().getText().toString());
        // In rename mode the OK button stays disabled until the text differs from the title passed
        // in.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        field().setText("Groceries 2");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Groceries 2", shadowOf(activity).getResultIntent().getStringExtra("Name_Info"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankTitleBecomesTodaysDate() {
        start(0, "");
        assertEquals(activity.getString(R.string.CREATE_TITLE), shadowOf(dialog).getTitle().toString());
        // In create mode OK is enabled even with an empty field, and a blank or space-only entry
        // is replaced by the current date.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field().setText("   ");
        click(AlertDialog.BUTTON_POSITIVE);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so a month value of 0 becomes "01"; the format is
        // month/day/four-digit year.
        String date = String.format("%02d/%02d/%04d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE), today.get(Calendar.YEAR));
        assertEquals(date, shadowOf(activity).getResultIntent().getStringExtra("Name_Info"));
    }

    @Test
    public void cancelAndDismissCloseWithoutATitle() {
        start(1, "Groceries");
        // Cancel finishes with RESULT_CANCELED, while a plain dismiss also finishes but sets no
        // result intent at all.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        start(1, "Groceries");
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void lowStorageClosesTheDialogScreen() {
        // Registered before start, so the storage check fails on launch and the screen closes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        start(0, "");
        assertTrue(activity.isFinishing());
    }
}
