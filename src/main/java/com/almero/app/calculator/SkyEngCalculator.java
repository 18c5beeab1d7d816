package com.almero.app.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.calculator.common.SkyEngCalc_Calculation;
import com.almero.app.calculator.common.SkyEngCalc_Util;
import com.almero.app.calculator.common.SkyEngCalc_Value;

import java.util.StringTokenizer;

public class SkyEngCalculator extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String TAG = "SkyEngCalculator";
    /**
     * Sent as the package name in the version request, matched against the package name in
     * responses, and passed on when the update screen is opened.
     */
    private static String PackageName = "com.almero.app.calculator";

    /**
     * Raw expression without separator commas; every input path rewrites it and then redraws the
     * display from it through addComma.
     */
    private String mInputBufString = "";
    private TextView mResTextView;
    /**
     * Last result in raw form; reused as the start of a new expression when an operator, sign
     * change or memory key follows a result.
     */
    private String mResultBufString = "";
    /**
     * Formatted result that is on screen; its being non-empty is the only test
     * getStatusOfResultDataExistance applies, so clearing it hides the result as far as all input
     * logic is concerned.
     */
    private String mResultDisplayBufString = "";
    /**
     * Result string that PCalcUtil held before the latest successful calculation; the clear paths
     * put it back into PCalcUtil so dismissing a result still leaves the earlier value available
     * for chaining.
     */
    private String mPrevCheckResultString = "";
    /**
     * Snapshots taken when an edit-mode launch loads its data; they are written to and read from
     * the instance-state bundle.
     */
    private String mBackInputBufString = "";
    private String mBackResultDisplayBufString = "";
    /**
     * Passed to every formatting and length check; setDecModeBtn sets engineering mode, a
     * CALC_AOT_STATE launch sets normal mode, and hex mode adds conversions in calculation.
     */
    private int mCalcMode;
    /**
     * Launch state from the intent; CALC_AOT_STATE also lets input be processed while the window
     * lacks focus.
     */
    private int mEditState;
    SkyEngCalc_Util PCalcUtil = new SkyEngCalc_Util();
    SkyEngCalc_Calculation PCalculation = new SkyEngCalc_Calculation();
    /**
     * While true, onClick ignores presses; onClick posts a message to keyUnlockHandler 200 ms
     * later, which sets it back to false.
     */
    private boolean mKeyLock = false;
    /**
     * Armed by clipboard changes, Ctrl+V or Ctrl+X, and long-press or touch on the display; the
     * text watcher consumes it once to re-parse the display text, and the button paths clear it so
     * their own setText calls are not re-parsed.
     */
    private boolean CutOrPasteReady = false;

    private ClipboardManager clipboard;
    private CalcEditText mDisTextView;
    /**
     * Desired cursor position counted in non-comma characters; setCurrentCursorPosition converts
     * it back to an index in the comma-formatted display text.
     */
    private int EditBoxCursorPos;
    /**
     * Set true in onCreate; when false, inputEqual refuses to re-evaluate while a result is on
     * screen.
     */
    private boolean continuous;

    /**
     * Action names and extra keys for the version request broadcast and its response.
     */
    private String packageInfoRequest = "appsplay.intent.info.PACKAGE_INFO_REQUEST";
    private String packageInfoResponse = "appsplay.intent.info.PACKAGE_INFO_RESPONSE";
    private String EXTRA_CID = "cid";
    private String EXTRA_PACKAGE_NAME = "package_name";
    private String EXTRA_VERSION_CODE = "version_code";
    private String EXTRA_RETURN_CODE = "code";
    private String EXTRA_RETURN_MSG = "res_msg";
    /**
     * Created and registered in registerAppsPlayReceiver from onCreate, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mPackageInfoReceiver = null;
    /**
     * Selects which button set mButtons.getButton searches; only setPanelButtonType changes it.
     */
    private boolean isScientificMode=false;

    /**
     * A no-argument Handler binds to the looper of the creating thread, so the unlock runs on the
     * UI thread; any message content is ignored and simply clears the lock.
     */
    public Handler keyUnlockHandler = new Handler() {
        public void handleMessage(Message msg) {
            log("keyUnlockHandler: handleMessage ");
            mKeyLock = false;
        }
    };

    /**
     * Any change of the primary clip arms the flag, so the next edit of the display is re-parsed
     * as pasted text.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mPrimaryChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            CutOrPasteReady = true;
        }
    };

    /**
     * Only afterTextChanged acts; it re-parses the display after a cut or paste so mInputBufString
     * matches what the user now sees.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The flag is reset before the delayed work, so the setText inside the runnable, which
            // fires this watcher again, does not schedule another pass.
            if (CutOrPasteReady) {
                CutOrPasteReady = false;

                // The 100 ms delay lets the cut or paste edit settle before the text is read back.
                Handler mHandler = new Handler();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // Spaces and commas are stripped to get the raw expression, e.g. "1,234 +
                        // 5" becomes "1234+5".
                        String tmpStr = mDisTextView.getText().toString();
                        StringBuilder sb =  new StringBuilder();
                        for(int i=0;i<tmpStr.length();i++) {
                            if((tmpStr.charAt(i) != ' ') && (tmpStr.charAt(i) != ',')) {
                                sb.append(tmpStr.charAt(i));
                            }
                        }
                        mInputBufString = sb.toString();                        
                        // An expression within INPUT_MAXCHAR keeps its full length but has each
                        // number clipped to DIGIT_MAXLEN; a longer one is cut at INPUT_MAXCHAR
                        // instead, which may split a number.
                        if (mInputBufString.length() <= SkyEngCalc_Value.INPUT_MAXCHAR) {
                            StringBuffer mTempBufStrBuf = new StringBuffer();
                            // With returnDelims true the operators and brackets come back as
                            // tokens, so "12345×6" yields "12345", "×", "6" and the rebuilt string
                            // keeps its operators in place.
                            StringTokenizer mToken = new StringTokenizer(mInputBufString, "()+-×÷^", true);
                            while (mToken.hasMoreTokens()) {
                                String mTempCurString = mToken.nextToken();
                                // Type is judged on the single token, so only plain number tokens
                                // are length-checked and clipped.
                                if (PCalcUtil.getLastStringType(mTempCurString) == SkyEngCalc_Value.TYPE_NUM) {
                                    if (mTempCurString.length() > SkyEngCalc_Value.DIGIT_MAXLEN) {
                                        // Only the leading DIGIT_MAXLEN characters of an overlong
                                        // number are kept, and a toast is shown for each clipped
                                        // number.
                                        mTempBufStrBuf.append(mTempCurString.substring(0, SkyEngCalc_Value.DIGIT_MAXLEN));
                                        PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                                    } else {
                                        mTempBufStrBuf.append(mTempCurString);
                                    }
                                } else {
                                    mTempBufStrBuf.append(mTempCurString);
                                }
                            }
                            mInputBufString = mTempBufStrBuf.toString();

                        } else {
                            mInputBufString = mInputBufString.substring(0, SkyEngCalc_Value.INPUT_MAXCHAR);
                            PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                        }
                        mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                        // A pasted edit while a result is showing dismisses that result and puts
                        // the previous result string back, the same as the CLEAR key does.
                        if (getStatusOfResultDataExistance()) {
                            if (mPrevCheckResultString.length() > 0)
                                PCalcUtil.mContinue_Result = true;
                            PCalcUtil.setResultString(mPrevCheckResultString);
                            mResultBufString = PCalcUtil.delStrZero(mPrevCheckResultString);
                            mResultDisplayBufString = "";
                            setResultTextView(mResultDisplayBufString);
                        }
                        // Cursor goes to the end of the reformatted text, because the comma
                        // formatting may change its length.
                        mDisTextView.setSelection(mDisTextView.getText().toString().length());
                    }
                };
                mHandler.postDelayed(runnable, 100);
            }
        }
    };

    /**
     * Maps hardware keys to on-screen buttons and clicks them, so keyboard input follows the same
     * onClick path as touches; returning true consumes the key, while false leaves it to the edit
     * field's default handling.
     */
    View.OnKeyListener mInputKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean returnvalue = true;
            int n_btnID = -1;

            // Digits, unshifted symbols and Enter act on key-up; shifted symbols such as brackets,
            // '!', '*' and '+' act on key-down in the branch further below.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // With NumLock on, numpad digits and the numpad point are handled here and return
                // at once; other keys fall through to the main-row switch.
                if (event.isNumLockOn()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_NUMPAD_0:
                            n_btnID = CalcButtons.NUM_0;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_1:
                            n_btnID = CalcButtons.NUM_1;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_2:
                            n_btnID = CalcButtons.NUM_2;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_3:
                            n_btnID = CalcButtons.NUM_3;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_4:
                            n_btnID = CalcButtons.NUM_4;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_5:
                            n_btnID = CalcButtons.NUM_5;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_6:
                            n_btnID = CalcButtons.NUM_6;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_7:
                            n_btnID = CalcButtons.NUM_7;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_8:
                            n_btnID = CalcButtons.NUM_8;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_9:
                            n_btnID = CalcButtons.NUM_9;
                            break;
                        case KeyEvent.KEYCODE_NUMPAD_DOT:
                            n_btnID = CalcButtons.POINT;
                            break;
                        default:
                            break;
                    }
                    if (n_btnID != -1) {
                        // When getButton returns null nothing is clicked, yet the key is still
                        // reported as handled.
                        View clickedBtn = mButtons.getButton(isScientificMode, n_btnID);
                        if (clickedBtn != null) {
                            clickedBtn.performClick();
                            mDisTextView.requestFocus();
                        }
                        return returnvalue;
                    }
                }
                switch (keyCode) {
                    // Main-row digits count only without Shift; the shifted forms of 0, 1, 8 and 9
                    // are picked up on key-down.
                    case KeyEvent.KEYCODE_0:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_0;
                        break;
                    case KeyEvent.KEYCODE_1:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_1;
                        break;
                    case KeyEvent.KEYCODE_2:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_2;
                        break;
                    case KeyEvent.KEYCODE_3:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_3;
                        break;
                    case KeyEvent.KEYCODE_4:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_4;
                        break;
                    case KeyEvent.KEYCODE_5:
                        // Shift+5 is read as percent rather than the digit.
                        if (event.isShiftPressed())
                            n_btnID = CalcButtons.PERCENT;
                        else
                            n_btnID = CalcButtons.NUM_5;
                        break;
                    case KeyEvent.KEYCODE_6:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_6;
                        break;
                    case KeyEvent.KEYCODE_7:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_7;
                        break;
                    case KeyEvent.KEYCODE_8:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_8;
                        break;
                    case KeyEvent.KEYCODE_9:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.NUM_9;
                        break;
                    case KeyEvent.KEYCODE_STAR:
                        n_btnID = CalcButtons.MUL;
                        break;
                    case KeyEvent.KEYCODE_PERIOD:
                        n_btnID = CalcButtons.POINT;
                        break;
                    // Enter evaluates only when the display has text and focus; otherwise no
                    // button is chosen and the key falls to the final block, which returns false.
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        if (mDisTextView != null && mDisTextView.length() > 0 && mDisTextView.hasFocus())
                            n_btnID = CalcButtons.EXEC;
                        break;
                    case KeyEvent.KEYCODE_MINUS:
                        n_btnID = CalcButtons.MINUS;
                        break;
                    // Unshifted '=' evaluates; Shift+'=' is treated as plus on key-down.
                    case KeyEvent.KEYCODE_EQUALS:
                        if (!event.isShiftPressed())
                            n_btnID = CalcButtons.EXEC;
                        break;
                    case KeyEvent.KEYCODE_SLASH:
                        n_btnID = CalcButtons.DIV;
                        break;
                    case KeyEvent.KEYCODE_PLUS:
                        n_btnID = CalcButtons.PLUS;
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                        n_btnID = CalcButtons.DIV;
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                        n_btnID = CalcButtons.MUL;
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                        n_btnID = CalcButtons.MINUS;
                        break;
                    case KeyEvent.KEYCODE_NUMPAD_ADD:
                        n_btnID = CalcButtons.PLUS;
                        break;
                    default:
                        break;
                }
                // A matched key-up returns here; an unmatched key-up continues to the final block
                // and is reported as not handled.
                if (n_btnID != -1) {
                    View clickedBtn = mButtons.getButton(isScientificMode, n_btnID);
                    if (clickedBtn != null) {
                        clickedBtn.performClick();
                        mDisTextView.requestFocus();
                    }
                    return returnvalue;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

                // Shift+0 and Shift+9 both map to BRACKET, leaving inputBracket to decide between
                // opening and closing; Shift+1 maps to FAC and Shift+8 to MUL.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        if (event.isShiftPressed())
                            n_btnID = CalcButtons.BRACKET;
                        break;
                    case KeyEvent.KEYCODE_1:
                        if (event.isShiftPressed())
                            n_btnID = CalcButtons.FAC;
                        break;
                    case KeyEvent.KEYCODE_8:
                        if (event.isShiftPressed())
                            n_btnID = CalcButtons.MUL;
                        break;
                    case KeyEvent.KEYCODE_9:
                        if (event.isShiftPressed())
                            n_btnID = CalcButtons.BRACKET;
                        break;
                    // Ctrl+V and Ctrl+X only arm the paste flag and leave n_btnID at -1, so the
                    // key is not consumed and the edit field performs the cut or paste, which the
                    // text watcher then re-parses.
                    case KeyEvent.KEYCODE_V:
                    case KeyEvent.KEYCODE_X:
                        if (event.isCtrlPressed()) {
                            CutOrPasteReady = true;
                        }
                        break;
                    // DEL acts on key-down as a single backspace through CLEAR; a long press is
                    // handled separately in onKeyLongPress.
                    case KeyEvent.KEYCODE_DEL:
                        n_btnID = CalcButtons.CLEAR;
                        break;
                    case KeyEvent.KEYCODE_EQUALS:
                        if (event.isShiftPressed())
                            n_btnID = CalcButtons.PLUS;
                        break;
                    default:
                        break;
                }

            }

            // Handles key-down matches; any event with no match returns false so the edit field
            // keeps its default behaviour for that key.
            if (n_btnID != -1) {
                View clickedBtn = mButtons.getButton(isScientificMode, n_btnID);
                if (clickedBtn != null) {
                    clickedBtn.performClick();
                    if (mDisTextView != null) {
                        mDisTextView.requestFocus();
                    }
                }
            } else {
                returnvalue = false;
            }
            return returnvalue;
        }
    };

    private RelativeLayout mDisplayLayout = null;
    private LinearLayout mResultLayout;
    private CalcButtons mButtons = null;
    private View mLine;

    /**
     * True exactly when a formatted result string is held, whether or not the result panel is
     * actually visible.
     */
    private boolean getStatusOfResultDataExistance() {
        boolean fExist = false;
        if (mResultDisplayBufString.length() > 0) {
            fExist = true;
        }
        return fExist;
    }

    /**
     * Empty text hides the result panel; non-empty text shows it and plays the slide-up animation
     * on both the result panel and the expression view before the text, font size and announcement
     * are updated.
     */
    private void setResultTextView(String mResString) {
        if (mResString.length() > 0) {
            mResultLayout.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            mResultLayout.startAnimation(slide);
			mDisTextView.startAnimation(slide);
        } else {
            mResultLayout.setVisibility(View.GONE);
        }
        mResTextView.setText(mResString);
        
        /* set textsize to resulttextview */
        int fontSize=PCalcUtil.getFontSize(mResString, this);

        	
        float density = getResources().getDisplayMetrics().density;
        // getTextSize is in pixels, so dividing by density gives dp for comparison; e.g. 64 px at
        // density 2.0 gives 32, and the size is only reset when it differs from getFontSize.
        int oldFontSize = (int)(mResTextView.getTextSize()/density);
    	if(fontSize != oldFontSize){
    		mResTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    	}
        
        /* voiceover - result */
		if(mResString.length()>0 && mResTextView.getVisibility() == View.VISIBLE){
	        String strDesc = new StringBuilder(getResources().getString(R.string.EQUAL)).append(mResString).toString();
			mResTextView.announceForAccessibility(strDesc);
	    }
    }

    /**
     * Clears the on-screen text and result first, then the chain flag and stored result in
     * PCalcUtil.
     */
    private void clearAllInfo() {
        clearDispText();
        clearData();
    }

    /**
     * Resets the expression and both result fields and hides the result panel; PCalcUtil's stored
     * result is left to clearData.
     */
    private void clearDispText() {
        mInputBufString = "";
        mResultBufString = "";
        mResultDisplayBufString = "";
        mDisTextView.setText("");
        setResultTextView("");
    }

    /**
     * Drops the chain flag and empties the previous result, pushing the empty string into
     * PCalcUtil as well.
     */
    private void clearData() {
        PCalcUtil.mContinue_Result = false;
        mPrevCheckResultString = "";
        PCalcUtil.setResultString(mPrevCheckResultString);
    }

    /**
     * Needs setResource to have run first, because the buttons are built over btnLayout and the
     * mDisplayLayout it looks up; the panel starts in basic mode.
     */
    private void initBtn() {
        RelativeLayout btnLayout = (RelativeLayout) findViewById(R.id.btnLayout);
        mButtons = new CalcButtons(this, btnLayout, mDisplayLayout);
        mButtons.setBtnType(false, true);
        setDecModeBtn();
    }

    /**
     * Enables the operator and function buttons found on the current panel, refreshes the memory
     * buttons and sets engineering mode for formatting and length checks.
     */
    private void setDecModeBtn() {
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.SQUA), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.POW), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.SQRT), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.FAC), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.PERCENT), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.PI), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.POINT), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.REVERSESIGN), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.BRACKET), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.EXEC), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.PLUS), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.MINUS), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.MUL), true);
        PCalcUtil.setEnableBtn(mButtons.getButton(isScientificMode, CalcButtons.DIV), true);
        setMemoryBtn();
        mCalcMode = SkyEngCalc_Value.CALC_ENG_MODE;
    }

    /**
     * MS is always enabled, while MC, MR and M+ are enabled only when PCalcUtil's memory string is
     * non-empty; only the buttons of the current panel are touched, which is why the panel toggle
     * calls this again.
     */
    private void setMemoryBtn() {
        mButtons.getButton(isScientificMode, CalcButtons.MS).setEnabled(true);
        if (PCalcUtil.getMemoryString().length() > 0) {
            mButtons.getButton(isScientificMode, CalcButtons.MC).setEnabled(true);
            mButtons.getButton(isScientificMode, CalcButtons.MR).setEnabled(true);
            mButtons.getButton(isScientificMode, CalcButtons.MP).setEnabled(true);
        } else {
            mButtons.getButton(isScientificMode, CalcButtons.MC).setEnabled(false);
            mButtons.getButton(isScientificMode, CalcButtons.MR).setEnabled(false);
            mButtons.getButton(isScientificMode, CalcButtons.MP).setEnabled(false);
        }
    }

    /**
     * Appends a digit while enforcing the leading-zero and length rules.
     */
    private void inputNum(int mBtn) {
        String TempBufString;

        // An empty buffer is seeded with "0" so the tail checks below see a number; if a result is
        // showing, clearAllInfo then empties the buffer again so the digit starts a fresh
        // expression.
        if (mInputBufString.length() == 0) {
            mInputBufString = "0";
        }
        if (getStatusOfResultDataExistance()) {
            clearAllInfo();
        }
        // Digits are refused after a percent sign, a closing bracket, π or a NOLIMIT-type tail;
        // e.g. "5%" followed by 3 stays "5%".
        if (PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_PERCENT && PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_RIGHT_BRACKET && PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_PI && PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_NOLIMIT) {
            if (mBtn == CalcButtons.NUM_0) {
                // A number that is just "0" takes no further zeros, so pressing 0 on "3+0" leaves
                // it as is.
                if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastNum(mInputBufString).equals("0")) {
                    return;
                }
                if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
                    mBtn = CalcButtons.NUM_0;
                }
            } else {
                // A non-zero digit replaces a lone "0" that follows an operator, reverse sign or
                // opening bracket: cutBackString drops the zero before clickDecBtn adds the digit.
                if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastNum(mInputBufString).equals("0")) {
                    TempBufString = PCalcUtil.cutBackString(mInputBufString);
                    if (PCalcUtil.getLastStringType(TempBufString) == SkyEngCalc_Value.TYPE_OP || PCalcUtil.getLastStringType(TempBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(TempBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
                        mInputBufString = TempBufString;
                    }
                }
            }
            mInputBufString = PCalcUtil.clickDecBtn(mBtn, mInputBufString);
            TempBufString = PCalcUtil.getLastNum(mInputBufString);
            // If the new number breaks the length limit for the mode, one character is cut back,
            // the check is repeated and one more may be cut, then a toast is shown.
            if (!PCalcUtil.checkLimitLen(TempBufString, mCalcMode)) {
                mInputBufString = PCalcUtil.cutBackString(mInputBufString);
                TempBufString = PCalcUtil.getLastNum(mInputBufString);
                if (!PCalcUtil.checkLimitLen(TempBufString, mCalcMode)) {
                    mInputBufString = PCalcUtil.cutBackString(mInputBufString);
                }
                PCalcUtil.showToast(R.string.POPUP_MAXLEN);
            }
        }
    }

    /**
     * Adds a binary or power operator, folding a showing numeric result into the input as the left
     * operand.
     */
    private void inputOp(int mBtn) {
        // A showing result whose tail is not a number, such as "∞", cannot be chained, so
        // everything is cleared before the operator is handled.
        if (getStatusOfResultDataExistance() && PCalcUtil.getLastStringType(mResultBufString) != SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastStringType(mResultBufString) != SkyEngCalc_Value.TYPE_EXPNUM) {
            clearAllInfo();
        }
        // Only minus may start an expression or follow an opening bracket, and no operator may
        // follow a bare reverse sign "(-".
        if (mInputBufString.length() == 0 && mBtn != CalcButtons.MINUS) {
            return;
        } else if (mBtn != CalcButtons.MINUS && PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
            return;
        } else if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN) {
            return;
        }

        // A trailing decimal point is dropped first, so "3." followed by an operator continues
        // from "3".
        if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_POINT) {
            mInputBufString = PCalcUtil.cutBackString(mInputBufString);
        }
        // Chaining: the raw result becomes the input and the result panel is hidden, so after a
        // result of 12, pressing × works on "12".
        if (getStatusOfResultDataExistance()) {
            PCalcUtil.mContinue_Result = true;
            mInputBufString = mResultBufString;
            mResultDisplayBufString = "";
            setResultTextView(mResultDisplayBufString);
        }
        // A lone minus stops here, so no operator is stacked on a bare leading sign.
        if (mInputBufString.equals("-")) {
            return;
        }
        mInputBufString = PCalcUtil.clickOperatorBtn(mBtn, mInputBufString);
    }

    /**
     * Function buttons keep the expression and only drop the shown result; a candidate longer than
     * INPUT_MAXCHAR is discarded with a toast and the input stays unchanged.
     */
    private void inputExpOp(int mBtn) {
        String mTempInputString;

        if (getStatusOfResultDataExistance()) {
            clearResultText();
        }
        mTempInputString = PCalcUtil.clickExpOperatorBtn(mBtn, mInputBufString);
        if (mTempInputString.length() <= SkyEngCalc_Value.INPUT_MAXCHAR) {
            mInputBufString = mTempInputString;
        } else {
            PCalcUtil.showToast(R.string.POPUP_MAXLEN);
        }
    }

    /**
     * π keeps the expression, drops any shown result and lets clickPIBtn decide how π joins the
     * tail.
     */
    private void inputPI() {
        if (getStatusOfResultDataExistance()) {
            clearResultText();
        }
        mInputBufString = PCalcUtil.clickPIBtn(mInputBufString);
    }

    /**
     * A point with nothing before it, or after an operator, sign or opening bracket, gets a "0"
     * first, so "3+" becomes "3+0" before inputPointString runs.
     */
    private void inputPoint() {
        if (getStatusOfResultDataExistance()) {
            clearResultText();
        }
        if (mInputBufString.length() == 0 || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
            mInputBufString += "0";
        }
        mInputBufString = PCalcUtil.inputPointString(mInputBufString);
    }

    /**
     * One key toggles brackets: it opens on an empty expression, after an operator, a reverse sign
     * or an opening bracket, and closes while more opening than closing brackets exist.
     */
    private void inputBracket() {
        if (getStatusOfResultDataExistance()) {
            clearResultText();
        }
        if(mInputBufString.length() > 0) {
	        if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
	            mInputBufString = PCalcUtil.input_Left_Bracket(mInputBufString);
	        } else if (PCalcUtil.countLeftBracket(mInputBufString) > PCalcUtil.countRightBracket(mInputBufString)) {
	            mInputBufString = PCalcUtil.input_Right_Bracket(mInputBufString);
	        } else {
	            // With all brackets balanced, a number or ")" at the end gets an implied product,
	            // so "(3)" becomes "(3)×("; any other tail is left alone.
	            if(PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_RIGHT_BRACKET) {
	                    mInputBufString += "×(";
	            }
	        }
        } else{
            mInputBufString = PCalcUtil.input_Left_Bracket(mInputBufString);
        }
    }

    /**
     * Percent is applied only to a non-empty expression, after any shown result has been dropped.
     */
    private void inputPercent() {
        if (getStatusOfResultDataExistance()) {
            clearResultText();
        }
        if (mInputBufString.length() > 0) {
            if (mResultDisplayBufString.length() > 0 && mResultDisplayBufString.length() <= SkyEngCalc_Value.MAX_LEN) {
                PCalcUtil.mContinue_Result = true;
                mInputBufString = mResultBufString;
                mResultDisplayBufString = "";
                setResultTextView(mResultDisplayBufString);
            }
            mInputBufString = PCalcUtil.inputPercentString(mInputBufString);
        }
    }

    /**
     * Toggles a "(-" prefix on the last number, or opens a new negative group.
     */
    private void inputReverseSign() {
        // A non-numeric result is dropped; a numeric one then passes the next check and becomes
        // the input, so a result of 7 can be negated to "(-7".
        if (getStatusOfResultDataExistance() && PCalcUtil.getLastStringType(mResultBufString) != SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastStringType(mResultBufString) != SkyEngCalc_Value.TYPE_EXPNUM) {
            clearResultText();
        }
        if (getStatusOfResultDataExistance()) {
            PCalcUtil.mContinue_Result = true;
            mInputBufString = mResultBufString;
            mResultDisplayBufString = "";
            setResultTextView(mResultDisplayBufString);
        }
        // No sign change is made after ")", π or a NOLIMIT-type tail.
        if(mInputBufString.length() > 0 && (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_RIGHT_BRACKET || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PI || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NOLIMIT)){
        	return;
        }
        else if(mInputBufString.length() >= SkyEngCalc_Value.INPUT_MAXCHAR) {
            PCalcUtil.showToast(R.string.POPUP_MAXLEN);
        } else if (mInputBufString.length() == 0 || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
        	mInputBufString +="(-";
        } else if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN) {
            mInputBufString = PCalcUtil.cutBackString(mInputBufString);
            mInputBufString = PCalcUtil.cutBackString(mInputBufString);
        } else if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP) {
            mInputBufString += "(-";
        } else if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_POINT || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PERCENT || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM) {
            String lastNum = PCalcUtil.getLastNum(mInputBufString);
            if (PCalcUtil.getLastStringType(PCalcUtil.cutBackNum(mInputBufString)) == SkyEngCalc_Value.TYPE_REVERSE_SIGN) {
                mInputBufString = PCalcUtil.cutBackNum(mInputBufString);
                mInputBufString = PCalcUtil.cutBackString(mInputBufString);
                mInputBufString = PCalcUtil.cutBackString(mInputBufString);
                mInputBufString += lastNum;
            } else {
                mInputBufString = PCalcUtil.cutBackNum(mInputBufString);
                mInputBufString += "(-" + lastNum;
            }
        }
    }

    /**
     * Runs the checks before evaluation; no evaluation happens for an empty expression.
     */
    private void inputEqual() {
        if (mInputBufString.length() > 0) {
            // Implied products are made explicit first so the validity scan and evaluator see
            // ordinary operators.
            makeAutoMultiOp();
            // An expression ending in a point or starting with '%' is rejected as invalid.
            if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_POINT || mInputBufString.charAt(0) == '%') {
                PCalcUtil.showToast(R.string.POPUP_INVALID_FORMAT);
            } else {
                // Rejects a point not followed by a digit, a '%' after a non-digit, and '%'
                // directly before '('; e.g. "2.+3", "3+%" and "5%(2)" all fail.
                for (int i = 0; i < mInputBufString.length(); i++) {
                    if (i < mInputBufString.length() - 1 && ((mInputBufString.charAt(i) == '.' && !Character.isDigit(mInputBufString.charAt(i + 1))) || (!Character.isDigit(mInputBufString.charAt(i)) && mInputBufString.charAt(i + 1) == '%') || (mInputBufString.charAt(i) == '%' && mInputBufString.charAt(i + 1) == '('))) {
                        PCalcUtil.showToast(R.string.POPUP_INVALID_FORMAT);
                        return;
                    }
                }
                // With continuous set in onCreate, pressing equals while a result shows goes on to
                // calculation, which can repeat the last operation.
                if (continuous == false && getStatusOfResultDataExistance())
                    return;

                // An expression ending in a number, point, percent or ")" with unmatched "(" is
                // closed automatically, e.g. "2×(3+4" becomes "2×(3+4)"; closing stops at
                // INPUT_MAXCHAR.
                if ((PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_POINT || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PERCENT || PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_RIGHT_BRACKET) && PCalcUtil.countLeftBracket(mInputBufString) > PCalcUtil.countRightBracket(mInputBufString)) {
                    while (mInputBufString.length() < SkyEngCalc_Value.INPUT_MAXCHAR && PCalcUtil.countLeftBracket(mInputBufString) > PCalcUtil.countRightBracket(mInputBufString)) {
                        mInputBufString = PCalcUtil.input_Right_Bracket(mInputBufString);
                    }
                    mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                    // If the length limit left brackets open, the partly closed text stays on
                    // screen but no evaluation happens.
                    if (PCalcUtil.countLeftBracket(mInputBufString) > PCalcUtil.countRightBracket(mInputBufString)) {
                        PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                        return;
                    }
                }
                calculation();
            }
        }
    }

    /**
     * Counts operand tokens, with delimiters discarded, that classify as number, point or percent;
     * "12+3" gives 2 and "(-5)" gives 1.
     */
    private int countNumToken(String inputString) {
        int numCnt = 0;
        StringTokenizer mToken = new StringTokenizer(inputString, "()+-×÷^", false);
        while (mToken.hasMoreTokens()) {
            String mTokenString = mToken.nextToken();
            if (PCalcUtil.getLastStringType(mTokenString) == SkyEngCalc_Value.TYPE_NUM || PCalcUtil.getLastStringType(mTokenString) == SkyEngCalc_Value.TYPE_POINT || PCalcUtil.getLastStringType(mTokenString) == SkyEngCalc_Value.TYPE_PERCENT) numCnt++;
        }
        return numCnt;
    }
    
    /**
     * Builds a repeat expression of shown result, last operator and last operand; e.g. after "2+3"
     * shows 5, this returns "5+3", so equals again gives 8.
     */
    private String handleConsecutiveCalculation(String inputString) {
    	// A trailing point is dropped first; an expression ending in anything other than a number,
    	// percent or ")" is returned unchanged.
    	if (PCalcUtil.getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_POINT) {
			inputString = PCalcUtil.cutBackString(inputString);
		} else if (PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_PERCENT && PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_RIGHT_BRACKET) {
			return inputString;
		}
		StringBuilder sb = new StringBuilder(PCalcUtil.getLastNum(inputString));
		String tempFrontString = inputString;
		// Trailing characters such as ")" are cut off until a number ends the string, so that
		// cutBackNum can then isolate the front part.
		while(tempFrontString.length() > 0 && PCalcUtil.getLastStringType(tempFrontString) != SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_PERCENT) {
			tempFrontString = PCalcUtil.cutBackString(tempFrontString);
		}
		// op_Pos starts at the last character left in front of the operand, which is the operator
		// when no bracket or sign sits between them.
		tempFrontString = PCalcUtil.cutBackNum(tempFrontString);
		int op_Pos = tempFrontString.length()-1;
		// Each "(-" passed on the way back wraps the operand as "(-x)" and each lone "(" is
		// skipped; op_Pos stays an index into inputString because tempFrontString is always a
		// prefix of it.
		while(tempFrontString.length() > 0 && (PCalcUtil.getLastStringType(tempFrontString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(tempFrontString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET)) {
			if(PCalcUtil.getLastStringType(tempFrontString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN) {
                tempFrontString = tempFrontString.substring(0, tempFrontString.length() - 2);
                String lastNumberString = sb.toString();
                sb = new StringBuilder("(-").append(lastNumberString).append(")");
            }else {
            tempFrontString = tempFrontString.substring(0, tempFrontString.length()-1);
            }
			op_Pos = tempFrontString.length()-1;
		}
		// Commas are removed from the shown result so it can be evaluated as a raw number.
		inputString = new StringBuilder(mResultDisplayBufString.replaceAll(",","")).append(inputString.substring(op_Pos,op_Pos+1)).append(sb.toString()).toString();
    	return inputString;
    }
    
    /**
     * Evaluates mInputBufString and updates the result fields, or shows a toast on failure.
     */
    private void calculation() {
        // With a result showing, a non-numeric one clears everything, and a two-operand expression
        // is rewritten by handleConsecutiveCalculation so equals repeats the last step.
        if (mResultDisplayBufString.length() != 0) {
        	if (PCalcUtil.getLastStringType(mResultDisplayBufString.replaceAll(",","")) != SkyEngCalc_Value.TYPE_NUM && PCalcUtil.getLastStringType(mResultDisplayBufString.replaceAll(",","")) != SkyEngCalc_Value.TYPE_EXPNUM) {
				clearAllInfo();
				return;
			}
        	if (countNumToken(mInputBufString) == 2) {
				mInputBufString = handleConsecutiveCalculation(mInputBufString);
			}            
        }
        String TempBufString = mInputBufString;
        String mResult;
        // Rejected as invalid when ending in an operator, "(-" or "(", or when brackets do not
        // balance.
        if (PCalcUtil.getLastStringType(TempBufString) == SkyEngCalc_Value.TYPE_OP || PCalcUtil.getLastStringType(TempBufString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(TempBufString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET || PCalcUtil.countLeftBracket(TempBufString) != PCalcUtil.countRightBracket(TempBufString)) {
            PCalcUtil.showToast(R.string.POPUP_INVALID_FORMAT);
        } else if (TempBufString.length() == 0) {
            PCalcUtil.showToast(R.string.POPUP_INVALID_FORMAT);
        } else {
            // Hex mode converts the input to decimal for evaluation and the answer back to hex,
            // with "Error" from that step reported as too long.
            if (mCalcMode == SkyEngCalc_Value.CALC_HEX_MODE)
                TempBufString = PCalculation.convertHexToDecInputString(TempBufString);
            // Percent signs are rewritten by convertPercentString before evaluation; an empty
            // string back means the form was invalid.
            if (TempBufString.indexOf("%") >= 0) {
                TempBufString = PCalcUtil.convertPercentString(TempBufString);
                if (TempBufString.length() <= 0) {
                    PCalcUtil.showToast(R.string.POPUP_INVALID_FORMAT);
                    return;
                }
            }
            // The evaluator's answer is either a number string or one of the markers "∞", "Error"
            // or "OverNum", each handled below.
            mResult = PCalculation.resultCalculation(TempBufString);
            if (mCalcMode == SkyEngCalc_Value.CALC_HEX_MODE)
                if (!mResult.equals("Error") && !mResult.equals("∞")) {
                    mResult = PCalcUtil.getDecToHex(mResult);
                    if (mResult.equals("Error")) {
                        PCalcUtil.showToast(R.string.POPUP_OUTMAXLEN);
                        return;
                    }
                }
            // Infinity is shown as a result and stored, but later operators see a non-number tail
            // and clear it.
            if (mResult.equals("∞")) {
                mResultBufString = mResult;
                mResultDisplayBufString = mResult;
                setResultTextView(mResultDisplayBufString);
                PCalcUtil.setResultString(mResult);
            } else if (mResult.equals("Error")) {
                PCalcUtil.showToast(R.string.POPUP_INVALID_FORMAT);
            } else if (mResult.equals("OverNum")) {
                PCalcUtil.showToast(R.string.POPUP_OUTMAXLEN);
            } else {
                // The stored result moves into mPrevCheckResultString and the new one takes its
                // place; if the length check fails, both are put back, so a rejected result leaves
                // the earlier chain untouched.
                String backup_mPrevCheckResultString = mPrevCheckResultString;
                mPrevCheckResultString = PCalcUtil.getResultString();
                PCalcUtil.setResultString(mResult);
                if (mCalcMode != SkyEngCalc_Value.CALC_HEX_MODE)
                    mResult = PCalcUtil.delStrZero(mResult);
                if (mResult.indexOf(".") >= 0 && mResult.charAt(mResult.length() - 1) == '0')
                    mResult = PCalcUtil.delStrZero(mResult);
                // Within the limit, the chain flag is reset and the raw and comma-formatted
                // results are stored and shown.
                if (PCalcUtil.checkLimitLen(mResult, mCalcMode)) {
                    PCalcUtil.mContinue_Result = false;
                    mResultBufString = mResult;
                    mResultDisplayBufString = PCalcUtil.addComma(mResult, mCalcMode);
                    setResultTextView(mResultDisplayBufString);
                } else {
                    PCalcUtil.setResultString(mPrevCheckResultString);
                    mPrevCheckResultString = backup_mPrevCheckResultString;
                    PCalcUtil.showToast(R.string.POPUP_OUTMAXLEN);
                }
            }
        }
    }

    /**
     * Handles a press when the cursor is at the end of the display text.
     */
    private void onInputToken(int nBtnID) {
        log("onInputToken :hasWindowFocus() = " + hasWindowFocus());
        log("onInputToken : nBtnID = " + nBtnID);
        CutOrPasteReady = false;
        // Input is ignored without window focus unless launched in CALC_AOT_STATE, which lets the
        // launch-time EXEC run from getIntentConfig.
        if (hasWindowFocus() || mEditState == SkyEngCalc_Value.CALC_AOT_STATE) {
            String mTempString;
            // Chain data is dropped once the expression no longer starts with the result; e.g.
            // result 12 with input "12×" keeps it, but editing the input down to "1" clears it.
            if (PCalcUtil.mContinue_Result) {
                mTempString = PCalcUtil.getFirstNum(mInputBufString);
                if (!mResultBufString.equals(mTempString))
                    clearData();
            }
            switch (nBtnID) {
                case CalcButtons.NUM_0:
                case CalcButtons.NUM_1:
                case CalcButtons.NUM_2:
                case CalcButtons.NUM_3:
                case CalcButtons.NUM_4:
                case CalcButtons.NUM_5:
                case CalcButtons.NUM_6:
                case CalcButtons.NUM_7:
                case CalcButtons.NUM_8:
                case CalcButtons.NUM_9:
                    inputNum(nBtnID);
                    break;
                case CalcButtons.PLUS:
                case CalcButtons.MINUS:
                case CalcButtons.DIV:
                case CalcButtons.MUL:
                case CalcButtons.SQUA:
                case CalcButtons.POW:
                    inputOp(nBtnID);
                    break;
                case CalcButtons.SQRT:
                case CalcButtons.FAC:
                case CalcButtons.SIN:
                case CalcButtons.EX:
                case CalcButtons.LN:
                case CalcButtons.COS:
                case CalcButtons.LOG:
                case CalcButtons.TAN:
                    inputExpOp(nBtnID);
                    break;
                case CalcButtons.PERCENT:
                    inputPercent();
                    break;
                case CalcButtons.POINT:
                    inputPoint();
                    break;
                case CalcButtons.PI:
                    inputPI();
                    break;
                case CalcButtons.REVERSESIGN:
                    inputReverseSign();
                    break;
                case CalcButtons.BRACKET:
                    inputBracket();
                    break;
                // Backspace removes one unit with cutBackString; a showing result is dismissed and
                // the previous result string restored so an earlier chain can continue.
                case CalcButtons.CLEAR:
                    mInputBufString = PCalcUtil.cutBackString(mInputBufString);
                    // PCalcUtil.mContinue_Result is set only when a previous result exists, so
                    // clearing after a first calculation does not start a chain from an empty
                    // value.
                    if (getStatusOfResultDataExistance()) {
                        if (mPrevCheckResultString.length() > 0)
                            PCalcUtil.mContinue_Result = true;
                        PCalcUtil.setResultString(mPrevCheckResultString);
                        mResultBufString = PCalcUtil.delStrZero(mPrevCheckResultString);
                        mResultDisplayBufString = "";
                        setResultTextView(mResultDisplayBufString);
                    }
                    break;
                case CalcButtons.ALLCLEAR:
                    clearAllInfo();
                    break;
                case CalcButtons.MC:
                    PCalcUtil.funcMemClear();
                    setMemoryBtn();
                    break;
                // With a result shown, the result is passed to funcMemRestore and all state is
                // cleared before the restored string becomes the input; "Error" keeps the input
                // unchanged and shows a toast.
                case CalcButtons.MR:
                    String mCheckString;
                    if (getStatusOfResultDataExistance()) {
                        mCheckString = PCalcUtil.funcMemRestore(mInputBufString, mResultBufString);
                        clearAllInfo();
                    } else {
                        mCheckString = PCalcUtil.funcMemRestore(mInputBufString, "");
                    }
                    if (mCheckString.equals("Error")) {
                        PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                    } else {
                        mInputBufString = mCheckString;
                    }
                    break;
                // Saves to memory, passing the shown result when there is one and an empty string
                // otherwise, then refreshes the memory buttons.
                case CalcButtons.MS:
                    if (getStatusOfResultDataExistance()) {
                        PCalcUtil.funcMemSave(mInputBufString, mResultBufString);
                    } else {
                        PCalcUtil.funcMemSave(mInputBufString, "");
                    }
                    setMemoryBtn();
                    break;
                // M+ does nothing on an empty expression.
                case CalcButtons.MP:
                    if (mInputBufString.length() > 0) {
                        if (getStatusOfResultDataExistance()) {
                            mCheckString = PCalcUtil.funcMemPlus(mInputBufString, mResultBufString);
                        } else {
                            mCheckString = PCalcUtil.funcMemPlus(mInputBufString, "");
                        }
                        if (mCheckString.equals("Error")) {
                            PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                        }
                    }
                    break;
                case CalcButtons.EXEC:
                    inputEqual();
                    break;
                default:
            }
            // Every path ends by trimming to INPUT_MAXCHAR, redrawing with commas and moving the
            // cursor to the end.
            if (mInputBufString.length() > SkyEngCalc_Value.INPUT_MAXCHAR) {
                mInputBufString = mInputBufString.substring(0, SkyEngCalc_Value.INPUT_MAXCHAR);
                mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                PCalcUtil.showToast(R.string.POPUP_MAXLEN);
            } else {
                mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
            }
            mDisTextView.setSelection(mDisTextView.getText().toString().length());
            // Any key press returns the panel to basic mode.
            setPanelButtonType(false);
        }
    }

    /**
     * Sets up the first state from launch extras; without extras, or with an unknown state,
     * everything is cleared.
     */
    private void getIntentConfig() {
        Intent mIntent = getIntent();
        if (mIntent.getExtras() != null) {
            mEditState = mIntent.getIntExtra("Calculator.EditMode", SkyEngCalc_Value.CALC_NEW_STATE);
            // A CALC_AOT_STATE launch preloads NumFunc_Info in normal mode; mEditState is still
            // CALC_AOT_STATE during the EXEC call, so it runs without window focus, and it is
            // reset to CALC_NEW_STATE only afterwards.
            if (mEditState == SkyEngCalc_Value.CALC_AOT_STATE) {
                String tempInputString = mIntent.getStringExtra("NumFunc_Info");
                if (tempInputString.length() != 0) {
                    clearAllInfo();
                    mInputBufString = tempInputString;
                    mCalcMode = SkyEngCalc_Value.CALC_NOR_MODE;
                    mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                    // A non-empty "Calculator.mOutputBufString" extra makes the preloaded
                    // expression evaluate at once.
                    if (mIntent.getStringExtra("Calculator.mOutputBufString").length() != 0) {
                        onInputToken(CalcButtons.EXEC);
                    }
                } else {
                    clearAllInfo();
                }
                mEditState = SkyEngCalc_Value.CALC_NEW_STATE;
                mDisTextView.setSelection(mDisTextView.getText().toString().length());
            } else if (mEditState == SkyEngCalc_Value.CALC_EDIT_STATE) {
                mInputBufString = mIntent.getStringExtra("NumFunc_Info");
                mPrevCheckResultString = mIntent.getStringExtra("PrevResult_Info");
                mResultDisplayBufString = mIntent.getStringExtra("DispResult_Info");
                String mString = mIntent.getStringExtra("CurrResult_Info");
                mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                PCalcUtil.setResultString(mString);
                mResultBufString = PCalcUtil.delStrZero(mString);
                setResultTextView(mResultDisplayBufString);
                mBackInputBufString = mInputBufString;
                mBackResultDisplayBufString = mResultDisplayBufString;
                mDisTextView.setSelection(mDisTextView.getText().toString().length());
            } else if (mEditState == SkyEngCalc_Value.CALC_HISTORY_EDIT_STATE) {
                mInputBufString = mIntent.getStringExtra("NumFunc_Info");
                mPrevCheckResultString = mIntent.getStringExtra("PrevResult_Info");
                mResultDisplayBufString= mIntent.getStringExtra("DispResult_Info");
                String mString = mIntent.getStringExtra("CurrResult_Info");
                mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                PCalcUtil.setResultString(mString);
                mResultBufString = PCalcUtil.delStrZero(mString);
                setResultTextView(mResultDisplayBufString);
                mBackInputBufString = mInputBufString;
                mBackResultDisplayBufString = mResultDisplayBufString;
                mDisTextView.setSelection(mDisTextView.getText().toString().length());
            } else {
                clearAllInfo();
            }
        } else {
            clearAllInfo();
        }
    }

    /**
     * Order matters: views come first, then buttons built over them, then restored or launch
     * state, and the receiver is registered before the version request is broadcast so the
     * response can be caught.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        continuous = true;
        mKeyLock = false;

        setResource();
        initBtn();
        
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        } else {
            getIntentConfig();
        }

        // Toast 생성 및 초기화
        PCalcUtil.initToastPopup(getBaseContext());

        registerAppsPlayReceiver();
        getVersionInfo(PackageName);

        // Warns when SkyEngCalc_Util.getFreeSpace reports less than 5.
        if (SkyEngCalc_Util.getFreeSpace() < 5)
            PCalcUtil.showToast(R.string.NOTENOUGH_SPACE);
        
        // The toggle flips the panel and refreshes the memory buttons, since setMemoryBtn only
        // touches the panel that is current.
        mScientificButton = (CalcToggleButton) findViewById(R.id.button_scientific);
		mScientificButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPanelButtonType(!isScientificMode);
				setMemoryBtn();
			}
		});
		
	}
    
    CalcToggleButton mScientificButton;
    
    /**
     * Does nothing if the panel already matches; otherwise updates the toggle's look, the button
     * panel and the flag together.
     */
    private void setPanelButtonType(boolean isscientific) {
		if(isScientificMode != isscientific) {
			Log.e(TAG, "setPanelButtonType = "+isscientific);
			mScientificButton.setMode(isscientific);
			mButtons.setBtnType(isscientific, false);
			isScientificMode = isscientific;
		}
	}

    /**
     * Inflates the layout, looks up the views and wires the display's listeners; it must run
     * before anything uses the views.
     */
    public void setResource() {
        setContentView(R.layout.main);
        mDisplayLayout = (RelativeLayout) findViewById(R.id.DisplayLayout);
        mResultLayout = (LinearLayout) findViewById(R.id.ResultLayout);
        mResTextView = (TextView) findViewById(R.id.ResultTextView);
        mLine = findViewById(R.id.divide_line);
        mDisTextView = (CalcEditText) findViewById(R.id.DisplayTextView);
        // The soft keyboard is suppressed, so the display takes input only from the on-screen
        // buttons, hardware keys and clipboard.
        mDisTextView.setShowSoftInputOnFocus(false);
        // Long-press and touch only arm the paste flag and return false, so selection and the cut
        // or paste menu still work as usual.
        mDisTextView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                CutOrPasteReady = true;
                return false;
            }
        });
        mDisTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CutOrPasteReady = true;
                }
                return false;
            }
        });
        mDisTextView.setOnKeyListener(mInputKeyListener);
        mDisTextView.addTextChangedListener(mTextWatcher);
        
    	// The clipboard listener added here is removed in onDestroy, so the system service does
    	// not keep calling into a destroyed activity.
    	clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(mPrimaryChangeListener);
    }

    /**
     * Keys here must match those read in restoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Calculator.mInputBufString", mInputBufString);
        outState.putString("Calculator.mPrevCheckResultString", mPrevCheckResultString);
        outState.putString("Calculator.mResultBufString", mResultBufString);
        outState.putString("Calculator.mResultDisplayBufString", mResultDisplayBufString);
        outState.putString("Calculator.mContinue_ResultString", PCalcUtil.getResultString());
        outState.putBoolean("Calculator.mContinue_Result", PCalcUtil.mContinue_Result);
        outState.putString("Calculator.mBackInputBufString", mBackInputBufString);
        outState.putString("Calculator.mBackResultDisplayBufString", mBackResultDisplayBufString);
        outState.putInt("Calculator.mCalcMode", mCalcMode);
        outState.putInt("Calculator.mEditMode", mEditState);
    }

    /**
     * Reads the same keys back and redraws the expression and result; launch extras are not
     * consulted again on recreation.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        mInputBufString = savedInstanceState.getString("Calculator.mInputBufString");
        mPrevCheckResultString = savedInstanceState.getString("Calculator.mPrevCheckResultString");
        mResultBufString = savedInstanceState.getString("Calculator.mResultBufString");
        mResultDisplayBufString = savedInstanceState.getString("Calculator.mResultDisplayBufString");
        PCalcUtil.setResultString(savedInstanceState.getString("Calculator.mContinue_ResultString"));
        PCalcUtil.mContinue_Result = savedInstanceState.getBoolean("Calculator.mContinue_Result");
        mBackInputBufString = savedInstanceState.getString("Calculator.mBackInputBufString");
        mBackResultDisplayBufString = savedInstanceState.getString("Calculator.mBackResultDisplayBufString");
        mCalcMode = savedInstanceState.getInt("Calculator.mCalcMode");
        mEditState = savedInstanceState.getInt("Calculator.mEditMode");
        mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
        setResultTextView(mResultDisplayBufString);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume :hasWindowFocus() = " + hasWindowFocus());
        
        // The low-space warning is repeated on resume only for CALC_EDIT_STATE launches.
        if (SkyEngCalc_Util.getFreeSpace() < 5 && mEditState == SkyEngCalc_Value.CALC_EDIT_STATE) {
            PCalcUtil.showToast(R.string.NOTENOUGH_SPACE);
        }
    }
    
    @Override
	public void onBackPressed() {
    	// Main 계산기는 리스트 화면이 없기 때문에 백키 눌리면 종료시키지 않고 일반모드로 바꾼다.
    	if(mScientificButton.getMode()) {
    		setPanelButtonType(false);
    	} else {
    		super.onBackPressed();
    	}
	}

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases button resources, detaches the clipboard listener and unregisters the receiver; an
     * unregister failure is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mDisTextView = null;
        mResTextView = null;
        mDisplayLayout = null;
        mResultLayout = null;

        keyUnlockHandler = null;
        mKeyLock = false;

        if (mButtons != null) {
            mButtons.releaseResources();
            mButtons = null;
        }

        clipboard.removePrimaryClipChangedListener(mPrimaryChangeListener);

        try
        {
            if(mPackageInfoReceiver != null) unregisterReceiver(mPackageInfoReceiver);
        }catch (Exception oE){
            Log.e("SkyEngCalculator",oE.toString());
        }
    }

    /**
     * A long DEL clears everything and updates the colours; the event still goes to the
     * superclass.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        log("onKeyLongPress: keyCode " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                clearAllInfo();
                setStatusbarAndTextColor();
                break;
            default:
                break;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * View ids are the CalcButtons constants, so the id goes straight to the dispatchers; when the
     * cursor is at the end the press appends, otherwise it edits at the cursor.
     */
    public void onClick(View view) {
        if (mKeyLock == false) {
            // Selection start is compared with the full display length, commas included.
            if (mDisTextView.getSelectionStart() == mDisTextView.getText().length()) {
                onInputToken(view.getId());
            } else
                onInputTokenOnCursorPosition(view.getId());
            
            setStatusbarAndTextColor();
        
            // When the lock is set, an unlock is posted 200 ms later.
            if (mKeyLock == true) {
                keyUnlockHandler.sendEmptyMessageDelayed(0, 200);
            }
        }

    }

    /**
     * Only CLEAR reacts to a long press; the press is always consumed.
     */
    public boolean onLongClick(View view) {
        int CursorStart, CursorEnd;
        String tmp1, tmp2;

        log("onLongClick: view.getId() " + view.getId());
        switch (view.getId()) {
            case CalcButtons.CLEAR:
                if (mDisTextView.getSelectionStart() == mDisTextView.getText().length()) {
                    clearAllInfo();
                } else {
                    CursorStart = mDisTextView.getSelectionStart();
                    CursorEnd = mDisTextView.getSelectionEnd();
                    // With the cursor at the very start there is nothing before it to delete.
                    if (CursorStart == 0 && CursorEnd == 0) {
                        break;
                    }
                    // With a plain cursor, everything before it is removed, so "12+34" with the
                    // cursor after "12+" leaves "34".
                    if (CursorStart == CursorEnd) {
                        CursorEnd = 0;
                        tmp1 = mDisTextView.getText().toString().substring(0, CursorEnd);
                        tmp2 = mDisTextView.getText().toString().substring(CursorStart, mDisTextView.getText().length());
                    } else {// Selecting Area
                        // A selection covering all the text clears everything; a partial selection
                        // removes only the selected text.
                        if (CursorStart == 0 && CursorEnd == mDisTextView.getText().length()) {
                            clearAllInfo();
                            break;
                        } else {
                            tmp1 = mDisTextView.getText().toString().substring(0, CursorStart);
                            tmp2 = mDisTextView.getText().toString().substring(CursorEnd, mDisTextView.getText().length());
                        }
                    }
                    if (tmp1 == null) {
                        tmp1 = "";
                    }
                    if (tmp2 == null) {
                        tmp2 = "";
                    }
                    // The position must be zeroed first because makeInputBufferAndCursorPosition
                    // only adds to it.
                    EditBoxCursorPos = 0;
                    makeInputBufferAndCursorPosition(tmp1, tmp2);

                    // As with a single backspace, a showing result is dismissed and the previous
                    // result string restored.
                    if (getStatusOfResultDataExistance()) {
                        if (mPrevCheckResultString.length() > 0)
                            PCalcUtil.mContinue_Result = true;
                        PCalcUtil.setResultString(mPrevCheckResultString);
                        mResultBufString = PCalcUtil.delStrZero(mPrevCheckResultString);
                        mResultDisplayBufString = "";
                        setResultTextView(mResultDisplayBufString);
                    }
                    if (mInputBufString.length() > SkyEngCalc_Value.INPUT_MAXCHAR) {
                        mInputBufString = mInputBufString.substring(0, SkyEngCalc_Value.INPUT_MAXCHAR);
                        mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                        PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                    } else {
                        mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                    }

                    setCurrentCursorPosition();
                }
                setStatusbarAndTextColor();
                break;
        }
        return true;
    }

    /**
     * Info logging is emitted only when SkyEngCalc_Value.DEBUG is set.
     */
    private void log(String msg) {
        if (SkyEngCalc_Value.DEBUG)
            Log.i(TAG, msg);
    }

    /**
     * Hides the result only; unlike clearData it keeps PCalcUtil's stored result and chain flag.
     */
    private void clearResultText() {
        mResultBufString = "";
        mResultDisplayBufString = "";
        setResultTextView("");
    }

    /**
     * Decides the bracket at the cursor from both sides; it needs after to be non-empty, which
     * holds because this path runs only when the cursor is not at the end.
     */
    private String inputBracketOnCursorPosition(String before, String after) {
        if (before.length() > 0) {
            if (PCalcUtil.getLastStringType(before) == SkyEngCalc_Value.TYPE_OP || PCalcUtil.getLastStringType(before) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || PCalcUtil.getLastStringType(before) == SkyEngCalc_Value.TYPE_LEFT_BRACKET) {
                before = PCalcUtil.input_Left_Bracket(before);
            } else {
                // Closes when the text after starts with an operator or the text before ends in
                // ")".
                if (after.charAt(0) == '+' || after.charAt(0) == '-' || after.charAt(0) == '×' || after.charAt(0) == '÷' || PCalcUtil.getLastStringType(before) == SkyEngCalc_Value.TYPE_RIGHT_BRACKET) {
                    before = PCalcUtil.input_Right_Bracket(before);
                } else if (PCalcUtil.getLastStringType(before) == SkyEngCalc_Value.TYPE_NUM && after.charAt(0) != '^') {
                    before += "×(";
                }
            }
        } else {
            before += "(";
        }
        return before;
    }

    /**
     * Inserts × between a digit and "(", ")(", π and a digit, π and "(", ")" and π, '%' and π, and
     * a digit and '√'; e.g. "2(3)π" becomes "2×(3)×π".
     */
    private void makeAutoMultiOp() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mInputBufString.length(); i++) {
            if (i == mInputBufString.length() - 1) {
                sb.append(mInputBufString.charAt(i));
            } else if ((Character.isDigit(mInputBufString.charAt(i)) && mInputBufString.charAt(i + 1) == '(') || (mInputBufString.charAt(i) == ')' && mInputBufString.charAt(i + 1) == '(') || (mInputBufString.charAt(i) == 'π' && Character.isDigit(mInputBufString.charAt(i + 1))) || (mInputBufString.charAt(i) == 'π' && mInputBufString.charAt(i + 1) == '(') || (mInputBufString.charAt(i) == ')' && mInputBufString.charAt(i + 1) == 'π') || (mInputBufString.charAt(i) == '%' && mInputBufString.charAt(i + 1) == 'π') || (Character.isDigit(mInputBufString.charAt(i)) && mInputBufString.charAt(i + 1) == '√')) {
                sb.append(mInputBufString.charAt(i)).append("×");
            } else {
                sb.append(mInputBufString.charAt(i));
            }
            
        }
        mInputBufString = sb.toString();
    }

    /**
     * Handles a press with the cursor or selection inside the text, splitting the display at the
     * selection start and rebuilding the raw buffer and cursor afterwards.
     */
    private void onInputTokenOnCursorPosition(int nBtnID) {
        String tmp3;
        int CursorStart, CursorEnd;
        CursorStart = mDisTextView.getSelectionStart();
        CursorEnd = mDisTextView.getSelectionEnd();
        EditBoxCursorPos = 0;
        CutOrPasteReady = false;
        // Both halves keep their commas; tmp2 starts at the selection start, so most buttons
        // insert before a selection rather than replacing it.
        String tmp1 = mDisTextView.getText().toString().substring(0, CursorStart);
        String tmp2 = mDisTextView.getText().toString().substring(CursorStart, mDisTextView.getText().length());
        if (tmp1 == null) {
            tmp1 = "";
        }
        if (tmp2 == null) {
            tmp2 = "";
        }
        // Same focus rule as onInputToken.
        if (hasWindowFocus() || mEditState == SkyEngCalc_Value.CALC_AOT_STATE) {
            if (PCalcUtil.mContinue_Result) {
                tmp3 = PCalcUtil.getFirstNum(mInputBufString);
                if (!mResultBufString.equals(tmp3)) {
                    clearData();
                }
            }
            // Any showing result is dropped up front, so editing in the middle never chains from
            // it.
            if (getStatusOfResultDataExistance()) {
                clearResultText();
            }
            switch (nBtnID) {
                case CalcButtons.NUM_0:
                case CalcButtons.NUM_1:
                case CalcButtons.NUM_2:
                case CalcButtons.NUM_3:
                case CalcButtons.NUM_4:
                case CalcButtons.NUM_5:
                case CalcButtons.NUM_6:
                case CalcButtons.NUM_7:
                case CalcButtons.NUM_8:
                case CalcButtons.NUM_9:
                    tmp1 = PCalcUtil.clickDecBtnOnCursorPosition(nBtnID, tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.SQRT:
                case CalcButtons.FAC:
                case CalcButtons.SIN:
                case CalcButtons.EX:
                case CalcButtons.LN:
                case CalcButtons.COS:
                case CalcButtons.LOG:
                case CalcButtons.TAN:
                    tmp1 = PCalcUtil.clickExpOperatorBtnOnCursorPosition(nBtnID, tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.PI:
                    tmp1 = PCalcUtil.clickPIBtnOnCursorPosition(tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.PERCENT:
                    tmp1 = PCalcUtil.inputPercentStringOnCursorPosition(tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.POINT:
                    tmp1 = PCalcUtil.inputPointStringOnCursorPosition(tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.REVERSESIGN:
                    // "(-" is inserted only when text precedes the cursor, its last character is
                    // not a lowercase letter from 'a' to 'x', and the text after does not begin
                    // with '^'.
                    if (tmp1.length() > 0 && !(((tmp1.charAt(tmp1.length() - 1)) >= 'a' && (tmp1.charAt(tmp1.length() - 1)) <= 'x') || tmp2.charAt(0) == '^')) {
                        tmp1 += "(-";
                    }
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.PLUS:
                case CalcButtons.MINUS:
                case CalcButtons.DIV:
                case CalcButtons.MUL:
                    // A cursor at the very start takes no binary operator.
                    if (CursorStart == 0 && CursorEnd == 0)
                        break;
                    if (CursorStart != CursorEnd) {
                        // with a selection only the cursor position is updated
                        Log.e("cal", "mDisTextView.setSelection(CursorEnd) " + CursorEnd);
                        String str = mDisTextView.getText().toString().substring(0, CursorEnd);
                        if (str.length() == 0) {
                            EditBoxCursorPos = 0;
                            break;
                        }
                        // Counting non-comma characters turns a display index into a raw index; a
                        // selection ending after "1,2" in "1,234" gives 2.
                        for (int i = 0; i < str.length(); i++) {
                            if (str.charAt(i) != ',') {
                                EditBoxCursorPos++;
                            }
                        }
                        break;
                    }
                    // a plain cursor falls through and inserts the operator
                case CalcButtons.SQUA:
                case CalcButtons.POW:
                    tmp1 = PCalcUtil.clickOperatorBtnOnCursorPosition(nBtnID, tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                case CalcButtons.BRACKET:
                    tmp1 = inputBracketOnCursorPosition(tmp1, tmp2);
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    break;
                // Backspace at the cursor; a cursor at the very start has nothing to delete.
                case CalcButtons.CLEAR:
                    if (CursorStart == 0 && CursorEnd == 0)
                        break;
                    if (CursorStart == CursorEnd) {
                        // A lowercase letter before the cursor means a function name, which is
                        // deleted whole, and the text after is trimmed up to its first "(" or
                        // digit.
                        if (isRemovingEngOp(tmp1)) {
                            int i;
                            // Scans back over letters; e.g. "3×sin" stops at '×' and becomes "3×",
                            // and a scan that reaches the start empties the text before the
                            // cursor.
                            for (i = tmp1.length() - 1; i >= 0; i--) {
                                if (i != 0 && tmp1.charAt(i) >= 'a' && tmp1.charAt(i) <= 'x') {
                                    continue;
                                } else {
                                    if (i == 0)
                                        tmp1 = "";
                                    else
                                        tmp1 = tmp1.substring(0, i + 1);
                                    break;
                                }
                            }
                            for (i = 0; i < tmp2.length(); i++) {
                                if (tmp2.charAt(i) == '(' || Character.isDigit(tmp2.charAt(i))) {
                                    tmp2 = tmp2.substring(i, tmp2.length());
                                    break;
                                }
                            }
                        } else {
                            // A comma before the cursor is removed together with the character
                            // before it; e.g. "1," becomes "".
                            if (tmp1.charAt(tmp1.length() - 1) == ',')
                                tmp1 = tmp1.substring(0, tmp1.length() - 2);
                            else
                                tmp1 = tmp1.substring(0, tmp1.length() - 1);
                        }
                    } else {
                        // A full selection clears everything, while a partial one removes just the
                        // selected text.
                        if (CursorStart == 0 && CursorEnd == mDisTextView.getText().length()) {
                            clearAllInfo();
                            break;
                        } else {
                            tmp1 = mDisTextView.getText().toString().substring(0, CursorStart);
                            tmp2 = mDisTextView.getText().toString().substring(CursorEnd, mDisTextView.getText().length());
                        }
                    }
                    makeInputBufferAndCursorPosition(tmp1, tmp2);
                    if (getStatusOfResultDataExistance()) {
                        if (mPrevCheckResultString.length() > 0)
                            PCalcUtil.mContinue_Result = true;
                        PCalcUtil.setResultString(mPrevCheckResultString);
                        mResultBufString = PCalcUtil.delStrZero(mPrevCheckResultString);
                        mResultDisplayBufString = "";
                        setResultTextView(mResultDisplayBufString);
                    }
                    break;
                case CalcButtons.MC:
                    PCalcUtil.funcMemClear();
                    setMemoryBtn();
                    break;
                case CalcButtons.MR:
                    String mCheckString;
                    if (getStatusOfResultDataExistance()) {
                        mCheckString = PCalcUtil.funcMemRestore(mInputBufString, mResultBufString);
                        clearAllInfo();
                    } else {
                        mCheckString = PCalcUtil.funcMemRestore(mInputBufString, "");
                    }
                    if (mCheckString.equals("Error")) {
                        PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                    } else {
                        mInputBufString = mCheckString;
                    }
                    break;
                case CalcButtons.MS:
                    if (getStatusOfResultDataExistance()) {
                        PCalcUtil.funcMemSave(mInputBufString, mResultBufString);
                    } else {
                        PCalcUtil.funcMemSave(mInputBufString, "");
                    }
                    setMemoryBtn();
                    break;
                case CalcButtons.MP:
                    if (mInputBufString.length() > 0) {
                        if (getStatusOfResultDataExistance()) {
                            mCheckString = PCalcUtil.funcMemPlus(mInputBufString, mResultBufString);
                        } else {
                            mCheckString = PCalcUtil.funcMemPlus(mInputBufString, "");
                        }
                        if (mCheckString.equals("Error")) {
                            PCalcUtil.showToast(R.string.POPUP_MAXLEN);
                        }
                    }
                    break;
                case CalcButtons.ALLCLEAR:
                    clearAllInfo();
                    break;
                // After evaluating, the cursor goes to the end by counting the non-comma
                // characters of the whole display.
                case CalcButtons.EXEC:
                    inputEqual();
                    tmp2 = mDisTextView.getText().toString().substring(0, mDisTextView.getText().length());
                    if(tmp2.length() == 0)
                        EditBoxCursorPos = 0;
                    else{
                        for (int i = 0; i < tmp2.length(); i++) {
                            if(tmp2.charAt(i) != ',') {
                            	EditBoxCursorPos++;
                            }
                        }
                    }
                    break;
                default:
            }
            // Same trimming and redraw as onInputToken, but the cursor is put back through
            // EditBoxCursorPos.
            if (mInputBufString.length() > SkyEngCalc_Value.INPUT_MAXCHAR) {
                mInputBufString = mInputBufString.substring(0, SkyEngCalc_Value.INPUT_MAXCHAR);
                mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
                PCalcUtil.showToast(R.string.POPUP_MAXLEN);
            } else {
                mDisTextView.setText(PCalcUtil.addComma(mInputBufString, mCalcMode));
            }
            setCurrentCursorPosition();
            setPanelButtonType(false);
        }
    }

    /**
     * True when the last character is a lowercase letter from 'a' to 'x'; callers pass non-empty
     * text.
     */
    private boolean isRemovingEngOp(String text) {
        return (text.charAt(text.length() - 1) >= 'a' && text.charAt(text.length() - 1) <= 'x');
    }

    /**
     * Hides the cursor and positions it 100 ms later, after the new text and its comma layout are
     * in place, then shows it again.
     */
    private void setCurrentCursorPosition() {
        mDisTextView.setCursorVisible(false);
        Handler mHandler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // A zero position goes straight to the start without scanning.
                if (EditBoxCursorPos == 0) {
                    mDisTextView.setSelection(0);
                } else {
                    String tmp = mDisTextView.getText().toString();
                    int CursorPos = 0;
                    // Walks the display text counting non-commas and selects just past the
                    // character where the count reaches the target; if a comma follows, the later
                    // match wins, so in "12,345" a target of 2 lands after the comma.
                    for (int i = 0; i < tmp.length(); i++) {
                        if (tmp.charAt(i) != ',') {
                            CursorPos++;
                        }
                        if (CursorPos == EditBoxCursorPos) {
                            mDisTextView.setSelection(i + 1);
                        }
                    }
                }
                mDisTextView.setCursorVisible(true);
            }
        };
        mHandler.postDelayed(runnable, 100);
    }

    /**
     * True only for the four binary operators: plus, minus, divide and multiply.
     */
    private boolean isOperationType(char chr) {
        return (chr == '+' || chr == '-' || chr == '÷' || chr == '×');
    }

    /**
     * Joins the two halves into the raw buffer and adds the non-comma length of before to
     * EditBoxCursorPos, which callers must zero first.
     */
    private void makeInputBufferAndCursorPosition(String before, String after) {
        String tmp3;
        // An operator directly after a new "(" is dropped, so "(" plus "+5" becomes "(5".
        if (PCalcUtil.getLastStringType(before) == SkyEngCalc_Value.TYPE_LEFT_BRACKET && after.length() > 0 && isOperationType(after.charAt(0))) {
            if (after.length() == 1) {
                after = "";
            } else {
                after = after.substring(1, after.length());
            }
        }
        tmp3 = before + after;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tmp3.length(); i++) {
            if (tmp3.charAt(i) != ',') {
                sb.append(tmp3.charAt(i));
            }
        }
        mInputBufString = sb.toString();

        // An empty before leaves the cursor at the start.
        if (before.length() == 0)
            EditBoxCursorPos = 0;
        else {
            for (int i = 0; i < before.length(); i++) {
                if (before.charAt(i) != ',') {
                    EditBoxCursorPos++;
                }
            }
        }
    }
    
    /**
     * Never consumes the touch, so default handling proceeds.
     */
    public boolean onTouch(View v, MotionEvent event) {
            
            return false;
    }
    
    /**
     * Broadcasts the version request; the reply is handled by the receiver registered just before
     * in onCreate.
     */
    private void getVersionInfo(String packagename)
    {
        Intent intent = new Intent(packageInfoRequest);
        intent.putExtra("PACKAGENAME",packagename);
        sendBroadcast(intent);
    }

    /**
     * Listens for the version response action while the activity is alive.
     */
    private void registerAppsPlayReceiver()
    {
        IntentFilter oFilter = new IntentFilter();
        oFilter.addAction(packageInfoResponse);

        mPackageInfoReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context a_oContext, Intent a_oIntent) {
                // The action is checked again inside onReceive before any extras are read.
                if(packageInfoResponse.equals(a_oIntent.getAction()))
                {
                    String strReturnCode = a_oIntent.getStringExtra(EXTRA_RETURN_CODE);

                    // Any return code other than the one compared here shows the response's
                    // message in a toast and stops.
                    if(!strReturnCode.equals("10000")){
                        Toast.makeText(a_oContext, a_oIntent.getStringExtra(EXTRA_RETURN_MSG),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only a response for this package is compared with the installed version.
                    if(PackageName.equals(a_oIntent.getStringExtra(EXTRA_PACKAGE_NAME)))
                    {
                        boolean needUpdate = false;
                        try
						{
							String packageName = a_oIntent.getStringExtra(EXTRA_PACKAGE_NAME);
							String versionCode = a_oIntent.getStringExtra(EXTRA_VERSION_CODE);
							
							PackageInfo oPackageInfo = a_oContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
							// An update is offered when the reported version code is greater than
							// the installed versionCode; e.g. 12 against 11 opens the dialog.
							if(versionCode != null && Integer.parseInt(versionCode) > oPackageInfo.versionCode)
							{
    	        				needUpdate = true;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
                        if (needUpdate) {
                        	showUpdateDialog();
                        }
                    }
                }
            }
        };
        registerReceiver(mPackageInfoReceiver, oFilter);
    }
    
    /**
     * Yes opens another app's detail screen for this package and finishes the calculator; No just
     * closes the dialog.
     */
    private void showUpdateDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(R.string.CALCULATOR)
		.setMessage(R.string.UPDATE_DIALOG_MESSAGE)
		.setCancelable(true)
		.setPositiveButton(R.string.YES,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {

                            Intent oIntent = new Intent();
                            oIntent.setAction("com.almero.app.appsplay.action.DETAILVIEW");
                            oIntent.putExtra("PACKAGENAME", PackageName);
                            // A new-task flag is set on the intent that opens the detail screen,
                            // and finish follows it.
                            oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(oIntent);
                            finish();
						
					}
				})
		.setNegativeButton(R.string.NO,
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {

                        	dialog.cancel();
						
					}
				});
		builder.create();
		builder.show();

    }

    public void showPopupMenu() {

    }
    /**
     * Called after clicks and long presses so the header colours follow whether an expression
     * exists.
     */
    private void setStatusbarAndTextColor() {
        Window window = getWindow();

        // Drawing the system bar background without translucency is what lets setStatusBarColor
        // take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // A non-empty expression hides the divider and uses a tinted background with white text
        // matched by the status bar; an empty one shows the divider with a light background, black
        // text and a black status bar.
        if (!TextUtils.isEmpty(mInputBufString)) {
            mLine.setVisibility(View.INVISIBLE);
            mDisplayLayout.setBackgroundColor(Color.rgb(167, 155, 139));
            mDisTextView.setTextColor(Color.WHITE);
            mResTextView.setTextColor(Color.WHITE);
            window.setStatusBarColor(Color.rgb(167, 155, 139));
        } else {
            mLine.setVisibility(View.VISIBLE);
            mDisplayLayout.setBackgroundColor(Color.rgb(250, 250, 250));
            mDisTextView.setTextColor(Color.BLACK);
            mResTextView.setTextColor(Color.BLACK);
            window.setStatusBarColor(Color.BLACK);
        }
    }
}
