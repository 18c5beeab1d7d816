/*
 * Drives the main calculator screen under Robolectric the way a user would. Each test starts the
 * activity through start(), taps keys with the shared StartCalculator.press key map, and reads
 * back the display, the result row, toasts, dialogs and broadcasts. The controller and activity
 * fields hold the running screen, so helpers such as input() and result() only work after start()
 * has run. A test that recreates the activity must read activity from the controller again. Key
 * strings use one character per button: "A" empties the input and "C" deletes the last token, so
 * evaluate() clears first and each sum starts from nothing.
 */
package com.almero.app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalculatorTest {
    /**
     * Kept so a test can recreate or pause the same activity after start() has set it.
     */
    private ActivityController<SkyEngCalculator> controller;
    private SkyEngCalculator activity;

    /**
     * Runs before every test and registers 100000 blocks, 50000 of them free and available, for
     * external storage, so the start-up storage check passes; lowStorageShowsItsToast registers
     * only 1000 to fail it.
     */
    @Before
    public void giveFreeStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private SkyEngCalculator start(Intent intent) {
        // setup() runs create, start and resume, and windowFocusChanged(true) then focuses the
        // window before the first key is pressed.
        controller = Robolectric.buildActivity(SkyEngCalculator.class, intent).setup().windowFocusChanged(true);
        activity = controller.get();
        return activity;
    }

    private SkyEngCalculator start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SkyEngCalculator.class));
    }

    /**
     * Taps each character's button in order and opens the scientific pad for keys that are not on
     * the normal pad.
     */
    private void press(String keys) {
        StartCalculator.press(activity, keys);
    }

    private CalcEditText display() {
        return activity.findViewById(R.id.DisplayTextView);
    }

    private String input() {
        return display().getText().toString();
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.ResultTextView)).getText().toString();
    }

    /**
     * The row counts as shown only when its layout is VISIBLE; INVISIBLE and GONE both read as
     * hidden.
     */
    private boolean resultShown() {
        return activity.findViewById(R.id.ResultLayout).getVisibility() == View.VISIBLE;
    }

    private View key(int padId, int id) {
        return activity.findViewById(padId).findViewById(id);
    }

    /**
     * Throws when no toast has been shown, because the latest toast text is null then, so call it
     * only where a toast is expected.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Clears with "A" first, so for example evaluate("5+3==") gives "11" whatever the input held
     * before.
     */
    private String evaluate(String keys) {
        press("A" + keys);
        return result();
    }

    /**
     * 12+3*4 gives 24 because 3×4 = 12 is taken first; the display shows × for *, results are
     * grouped by thousands (1234567×3 = 3,703,701), and a non-zero number over zero shows ∞, not
     * an error.
     */
    @Test
    public void arithmeticShowsResultWithSeparators() {
        start();
        press("12+3*4=");
        assertEquals("12+3×4", input());
        assertEquals("24", result());
        assertEquals("3,703,701", evaluate("1234567*3="));
        assertEquals("∞", evaluate("5/0="));
    }

    /**
     * 0÷0 and a trailing operator both end in the invalid-format toast with the result row left
     * hidden.
     */
    @Test
    public void zeroByZeroAndMalformedInputShowInvalidFormat() {
        start();
        press("0/0=");
        assertEquals(string(R.string.POPUP_INVALID_FORMAT), toast());
        assertFalse(resultShown());
        // Clears the first toast so the second check can only pass on a new one.
        ShadowToast.reset();
        press("A5*=");
        assertEquals(string(R.string.POPUP_INVALID_FORMAT), toast());
        assertFalse(resultShown());
    }

    @Test
    public void deleteRemovesTokensAndClearKeysEmptyEverything() {
        start();
        // Delete after a function key removes the whole "sin(" token, not one character.
        press("2s");
        assertEquals("2×sin(", input());
        press("C");
        assertEquals("2×", input());
        press("A");
        assertEquals("", input());

        press("5+3=");
        assertEquals("8", result());
        // Delete on a shown result hides the row and edits the input it came from, so "5+3" loses
        // its 3.
        press("C");
        assertFalse(resultShown());
        assertEquals("5+", input());

        press("7");
        // A long press on the clear key empties the input when the cursor is at its end.
        key(R.id.normalpad, CalcButtons.CLEAR).performLongClick();
        assertEquals("", input());
    }

    @Test
    public void pointSignAndPercent() {
        start();
        // A point on an empty input gets a leading zero; the sign key wraps the number as "(-5",
        // and a second press takes the sign away again.
        press(".");
        assertEquals("0.", input());
        press("A5n");
        assertEquals("(-5", input());
        press("n");
        assertEquals("5", input());
        // Percent makes 50% into 0.5 on its own rather than half of 200, so 200+50% is 200.5.
        assertEquals("200.5", evaluate("200+50%="));
    }

    @Test
    public void bracketKeyOpensClosesAndEqualsClosesTheRest() {
        start();
        press("2(");
        assertEquals("2×(", input());
        press("3)");
        assertEquals("2×(3)", input());
        // Equals closes every bracket still open: "(2+(3" becomes "(2+(3))" and evaluates to 5.
        assertEquals("5", evaluate("(2+(3="));
        assertEquals("(2+(3))", input());
    }

    @Test
    public void scientificPadSlidesInAndOut() {
        start();
        View pad = activity.findViewById(R.id.scientificpad);
        CalcToggleButton toggle = activity.findViewById(R.id.button_scientific);
        // The scientific pad starts INVISIBLE; the toggle shows it and sets its mode, and Back
        // first closes the pad instead of finishing the activity.
        assertEquals(View.INVISIBLE, pad.getVisibility());

        toggle.performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertTrue(toggle.getMode());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, pad.getVisibility());
        assertFalse(toggle.getMode());
        assertFalse(activity.isFinishing());

        // Tapping a scientific key (sin here) closes the pad again, so the next Back finishes the
        // activity.
        press("s");
        assertEquals(View.INVISIBLE, pad.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scientificFunctionsEvaluate() {
        start();
        // Trig functions take degrees: sin 30 and cos 60 are 0.5 and tan 45 is 1. In the same way
        // q squares (3q is 9), ! takes a factorial (!5 is 120), and π is shown rounded as
        // 3.1415926535898.
        assertEquals("0.5", evaluate("s30="));
        assertEquals("0.5", evaluate("c60="));
        assertEquals("1", evaluate("t45="));
        assertEquals("0", evaluate("l1="));
        assertEquals("2", evaluate("g100="));
        assertEquals("1", evaluate("e0="));
        assertEquals("9", evaluate("3q="));
        assertEquals("1,024", evaluate("2^10="));
        assertEquals("4", evaluate("r16="));
        assertEquals("120", evaluate("!5="));
        assertEquals("3.1415926535898", evaluate("p="));
    }

    @Test
    @Config(qualifiers = "de")
    public void commaDecimalLocaleKeepsPointResults() {
        start();
        assertEquals("200.5", evaluate("200+50%="));
        assertEquals("0", evaluate("5-5="));
        evaluate("1000*2=");
        press("=");
        assertEquals("4,000", result());
    }

    @Test
    public void squareRootOfZeroIsZero() {
        start();
        // √0 is 0, and getLatestToast() stays null because no toast appeared at all.
        assertEquals("0", evaluate("r0="));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void memoryKeysStoreRecallAddAndClear() {
        start();
        activity.findViewById(R.id.button_scientific).performClick();
        // MR starts disabled while memory is empty; the pad is opened here so its buttons can be
        // read.
        assertFalse(key(R.id.scientificpad, CalcButtons.MR).isEnabled());
        press("7S");
        activity.findViewById(R.id.button_scientific).performClick();
        assertTrue(key(R.id.scientificpad, CalcButtons.MC).isEnabled());
        assertTrue(key(R.id.scientificpad, CalcButtons.MR).isEnabled());
        assertTrue(key(R.id.scientificpad, CalcButtons.MP).isEnabled());

        // P adds 3 to the stored 7, so recall gives 10; recall after a result replaces the input
        // with 10. Then m clears memory, and MR and MC are disabled again.
        press("A3P");
        press("AR");
        assertEquals("10", input());
        press("A2+3=R");
        assertEquals("10", input());
        press("m");
        activity.findViewById(R.id.button_scientific).performClick();
        assertFalse(key(R.id.scientificpad, CalcButtons.MR).isEnabled());
        assertFalse(key(R.id.scientificpad, CalcButtons.MC).isEnabled());
    }

    @Test
    public void operatorAfterResultContinuesAndEqualsRepeats() {
        start();
        // An operator after a result continues from it (8+2 = 10), and a second = repeats the last
        // operation (8+3 = 11).
        assertEquals("10", evaluate("5+3=+2="));
        assertEquals("11", evaluate("5+3=="));
    }

    @Test
    public void equalsRepeatsANegativeLastOperand() {
        start();
        // The repeated operand keeps its sign: 5+(-3) = 2 then 2+(-3) = -1, and 2×(-3) = -6 then
        // -6×(-3) = 18.
        assertEquals("2", evaluate("5+n3="));
        press("=");
        assertEquals("-1", result());
        assertEquals("-6", evaluate("2*n3="));
        press("=");
        assertEquals("18", result());
    }

    private void sendKey(int keyCode, int action, int metaState) {
        display().dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, metaState));
    }

    /**
     * A full key press is a down event followed by an up event.
     */
    private void type(int keyCode) {
        sendKey(keyCode, KeyEvent.ACTION_DOWN, 0);
        sendKey(keyCode, KeyEvent.ACTION_UP, 0);
    }

    @Test
    public void hardwareKeysOnTheDisplay() {
        start();
        display().requestFocus();
        type(KeyEvent.KEYCODE_1);
        type(KeyEvent.KEYCODE_PLUS);
        sendKey(KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.ACTION_UP, KeyEvent.META_NUM_LOCK_ON);
        type(KeyEvent.KEYCODE_STAR);
        sendKey(KeyEvent.KEYCODE_9, KeyEvent.ACTION_DOWN, KeyEvent.META_SHIFT_ON);
        type(KeyEvent.KEYCODE_3);
        type(KeyEvent.KEYCODE_4);
        type(KeyEvent.KEYCODE_DEL);
        sendKey(KeyEvent.KEYCODE_5, KeyEvent.ACTION_UP, KeyEvent.META_SHIFT_ON);
        assertEquals("1+2×(3%", input());
        type(KeyEvent.KEYCODE_ENTER);
        assertEquals("1.06", result());
    }

    @Test
    public void keysInsertAndDeleteAtTheCursor() {
        start();
        press("123");
        // With the cursor after "1", the 5 goes in before "23"; the regrouped "1,523" puts the
        // cursor at 3, after the new comma and the 5. Delete then removes the character before the
        // cursor, and a long press on clear removes everything before it, so "123" with the cursor
        // at 1 becomes "23".
        display().setSelection(1);
        press("5");
        // Advances the main looper by 200 ms, so work posted by the key has run before the display
        // is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("1,523", input());
        assertEquals(3, display().getSelectionStart());

        press("C");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("123", input());
        assertEquals(1, display().getSelectionStart());

        key(R.id.normalpad, CalcButtons.CLEAR).performLongClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("23", input());
    }

    /**
     * Puts the text on the clipboard, runs the display's paste action, then lets posted work run.
     */
    private void paste(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("paste", text));
        display().onTextContextMenuItem(android.R.id.paste);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pastedTextIsRebuiltAndCut() {
        start();
        // Pasted text is rebuilt: the space is dropped and the commas are regrouped.
        paste("1,234 +5");
        assertEquals("1,234+5", input());
        press("=");
        assertEquals("1,239", result());

        press("A");
        // The 17-digit number is cut to its first 15 digits, and the max-length toast is shown.
        paste("12345678901234567+1");
        assertEquals("123,456,789,012,345+1", input());
        assertEquals(string(R.string.POPUP_MAXLEN), toast());

        press("A");
        // 30 copies of "123+" make 120 characters, and the input stops at 100 characters, not
        // counting commas.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            longText.append("123+");
        }
        paste(longText.toString());
        assertEquals(100, input().replace(",", "").length());
    }

    @Test
    public void editModeTwoLoadsAndEvaluates() {
        // Edit mode 2 takes the expression from NumFunc_Info and the result from
        // Calculator.mOutputBufString, and shows both grouped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyEngCalculator.class);
        intent.putExtra("Calculator.EditMode", 2);
        intent.putExtra("NumFunc_Info", "1200+34");
        intent.putExtra("Calculator.mOutputBufString", "1234");
        start(intent);
        assertEquals("1,200+34", input());
        assertEquals("1,234", result());
    }

    @Test
    public void editModesOneAndThreeRestoreInputAndResults() {
        // Modes 1 and 3 restore the input and results from the *_Info extras, and the restored 8
        // is live, so +2 gives 10.
        for (int mode : new int[] {1, 3}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyEngCalculator.class);
            intent.putExtra("Calculator.EditMode", mode);
            intent.putExtra("NumFunc_Info", "5+3");
            intent.putExtra("CurrResult_Info", "8");
            intent.putExtra("PrevResult_Info", "");
            intent.putExtra("DispResult_Info", "8");
            start(intent);
            assertEquals("5+3", input());
            assertEquals("8", result());
            press("+2=");
            assertEquals("10", result());
        }
    }

    @Test
    public void recreationKeepsInputAndResult() {
        start();
        press("5+3=");
        // recreate() builds a new activity instance, so activity is read from the controller again
        // before checking that the input and the result survived.
        controller.recreate().windowFocusChanged(true);
        activity = controller.get();
        assertEquals("5+3", input());
        assertEquals("8", result());
        press("+2=");
        assertEquals("10", result());
    }

    @Test
    public void displayIsTintedWhileInputIsNotEmpty() {
        start();
        View displayLayout = activity.findViewById(R.id.DisplayLayout);
        // A non-empty input tints the display and the status bar rgb(167,155,139) with white text;
        // clearing goes back to rgb(250,250,250), black text and a black status bar.
        press("5");
        assertEquals(Color.rgb(167, 155, 139), ((ColorDrawable) displayLayout.getBackground()).getColor());
        assertEquals(Color.WHITE, display().getCurrentTextColor());
        assertEquals(Color.rgb(167, 155, 139), activity.getWindow().getStatusBarColor());
        press("A");
        assertEquals(Color.rgb(250, 250, 250), ((ColorDrawable) displayLayout.getBackground()).getColor());
        assertEquals(Color.BLACK, display().getCurrentTextColor());
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textSizesFollowTheirLength() {
        start();
        TextView resultView = activity.findViewById(R.id.ResultTextView);
        float density = activity.getResources().getDisplayMetrics().density;
        press("9=");
        assertEquals(43, Math.round(resultView.getTextSize() / density));
        assertEquals(43, Math.round(display().getTextSize() / density));
        press("A99999999*9999999=");
        assertEquals("999,999,890,000,001", result());
        assertEquals(30, Math.round(resultView.getTextSize() / density));
        assertEquals(30, Math.round(display().getTextSize() / density));
        // setText(null) leaves an empty display instead of failing.
        display().setText(null);
        assertEquals("", input());
    }

    @Test
    public void lengthLimitsShowTheirToasts() {
        start();
        press("1234567890123456");
        assertEquals("123,456,789,012,345", input());
        assertEquals(string(R.string.POPUP_MAXLEN), toast());

        press("A999999999999999*999999999999999=");
        assertEquals(string(R.string.POPUP_OUTMAXLEN), toast());
        assertFalse(resultShown());

        press("A");
        for (int i = 0; i < 50; i++) {
            press("1+");
        }
        ShadowToast.reset();
        press("1");
        assertEquals(100, input().length());
        assertEquals(string(R.string.POPUP_MAXLEN), toast());
    }

    /**
     * Broadcasts a store reply with the given result code and version code, then runs the main
     * looper so the activity's receiver handles it before the test checks.
     */
    private void respond(String code, String versionCode) {
        Intent response = new Intent("appsplay.intent.info.PACKAGE_INFO_RESPONSE");
        response.putExtra("code", code);
        response.putExtra("res_msg", "Store is busy");
        response.putExtra("package_name", "com.almero.app.calculator");
        response.putExtra("version_code", versionCode);
        RuntimeEnvironment.getApplication().sendBroadcast(response);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storeUpdateCheckOffersTheUpdate() {
        // start() sends the package-info request first. Version code "1" brings no dialog and "2"
        // brings one. Negative dismisses it and keeps the activity; positive opens the store's
        // detail view for this package and finishes.
        start();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("appsplay.intent.info.PACKAGE_INFO_REQUEST", request.getAction());
        assertEquals("com.almero.app.calculator", request.getStringExtra("PACKAGENAME"));

        respond("10000", "1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        respond("10000", "2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        respond("10000", "2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.almero.app.appsplay.action.DETAILVIEW", detail.getAction());
        assertEquals("com.almero.app.calculator", detail.getStringExtra("PACKAGENAME"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeErrorCodeShowsItsMessage() {
        start();
        respond("20000", "2");
        assertEquals("Store is busy", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lowStorageShowsItsToast() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        start();
        assertEquals(string(R.string.NOTENOUGH_SPACE), toast());
    }
}
