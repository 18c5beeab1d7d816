/*
 * Robolectric tests for the saved-entry detail screen, which shows one saved calculation and turns
 * each menu choice into a RESULT_OK result that names the action. start sends a fixed entry with
 * id 7 and varies only the displayed result, which decides whether the total label shows. choose
 * clicks a menu item and checks that the screen finished with RESULT_OK before returning the
 * result intent.
 */
package com.almero.app.calculator.savelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.almero.app.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalc_SaveDetailViewTest {
    private SkyEngCalc_SaveDetailView activity;

    @Before
    public void giveFreeStorage() {
        // Gives enough free space that the storage check does not close the screen on launch.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private SkyEngCalc_SaveDetailView start(String displayedResult) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyEngCalc_SaveDetailView.class);
        intent.putExtra("ID_Info", 7L);
        intent.putExtra("Name_Info", "Budget");
        intent.putExtra("NumFunc_Info", "1200+34");
        intent.putExtra("CurrResult_Info", "1234");
        intent.putExtra("PrevResult_Info", "5");
        // DispResult_Info is the formatted text shown as the result, unlike CurrResult_Info, which
        // holds the raw number.
        intent.putExtra("DispResult_Info", displayedResult);
        activity = Robolectric.buildActivity(SkyEngCalc_SaveDetailView.class, intent).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent choose(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void showsTheSavedCalculation() {
        start("1,234");
        assertEquals("Budget", activity.getTitle().toString());
        // The expression is shown with digit grouping, so "1200+34" reads "1,200+34", while the
        // result cell shows the display string as given.
        assertEquals("1,200+34", text(R.id.DetailNumFuncView));
        assertEquals("1,234", text(R.id.DetailResultView));
        assertEquals(activity.getString(R.string.TOTAL), text(R.id.TextTotal));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TextTotal).getVisibility());

        // An empty displayed result hides the total label with INVISIBLE, not GONE.
        start("");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.TextTotal).getVisibility());
    }

    @Test
    public void editReturnsTheRawValues() {
        start("1,234");
        Intent result = choose(R.id.action_edit);
        assertEquals("edit", result.getStringExtra("action"));
        // Edit sends back the raw stored values, not the grouped ones, along with edit mode 1 and
        // the entry id.
        assertEquals(1, result.getIntExtra("Calculator.EditMode", 0));
        assertEquals("1200+34", result.getStringExtra("NumFunc_Info"));
        assertEquals("1234", result.getStringExtra("CurrResult_Info"));
        assertEquals("5", result.getStringExtra("PrevResult_Info"));
        assertEquals("1,234", result.getStringExtra("DispResult_Info"));
        assertEquals(7L, result.getLongExtra("ID_Info", 0));
    }

    @Test
    public void renameAndDeleteReturnTheirAction() {
        start("1,234");
        assertEquals("rename", choose(R.id.action_rename).getStringExtra("action"));
        // Each choice finishes the activity, so a fresh one is started before the second menu
        // click.
        start("1,234");
        assertEquals("delete", choose(R.id.action_delete).getStringExtra("action"));
    }

    @Test
    public void homeAndLowStorageClose() {
        start("1,234");
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // Lowering free blocks to 1000 after the first launch makes the next start close at once
        // with the not-enough-space toast.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        start("1,234");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.NOTENOUGH_SPACE), ShadowToast.getTextOfLatestToast());
    }
}
