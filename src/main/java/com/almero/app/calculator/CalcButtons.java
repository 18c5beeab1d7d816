/*
 * Builds and owns the calculator's keys as two parallel arrays of 36 CalcButtonItem views, indexed
 * by the type constants. One array uses the dark scientific style and the other the light normal
 * style. The constructor creates every key, gives each the id equal to its index, and wires the
 * hosting context as its listener. It then places 16 scientific keys into the scientific pad and
 * the other 20 types, from the normal array, into the normal pad, so each of the 36 types is
 * attached exactly once. setBtnType then shows or hides the scientific pad, and getButton returns
 * keys by type and mode.
 */
package com.almero.app.calculator;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CalcButtons {
    private static final String TAG = "CalcButtons";

    /**
     * Key types serve as both array indices and view ids, so they must stay dense from 0 to TOTAL
     * - 1. A new type needs TOTAL raised and a key created in both arrays, or the id and listener
     * loops dereference a null slot.
     */
    public static final int REVERSESIGN = 0;
    public static final int POINT = 1;
    public static final int PLUS = 2;
    public static final int MINUS = 3;
    public static final int DIV = 4;
    public static final int MUL = 5;
    public static final int BRACKET = 6;
    public static final int CLEAR = 7;
    public static final int ALLCLEAR = 8;
    public static final int EXEC = 9;	
    public static final int SQUA = 10;
    public static final int POW = 11;
    public static final int SQRT = 12;
    public static final int FAC = 13;	
    public static final int PERCENT = 14;
    public static final int PI = 15;
    public static final int NUM_0 = 16;
    public static final int NUM_1 = 17;
    public static final int NUM_2 = 18;
    public static final int NUM_3 = 19;
    public static final int NUM_4 = 20;
    public static final int NUM_5 = 21;
    public static final int NUM_6 = 22;
    public static final int NUM_7 = 23;
    public static final int NUM_8 = 24;
    public static final int NUM_9 = 25;
    public static final int SIN = 26;
    public static final int EX = 27;
    public static final int LN = 28;
    public static final int COS = 29;
    public static final int LOG = 30;
    public static final int TAN = 31;
    public static final int MC = 32;
    public static final int MR = 33;
    public static final int MS = 34;
    public static final int MP = 35;
    /**
     * Count of key types, used as the array length and the loop bound; it is not a key itself.
     */
    public static final int TOTAL = 36;

    /**
     * Slot i holds the key of type i. The constructor fills every slot, but only the slots listed
     * in addBtnToLayout are attached to a pad.
     */
    CalcButtonItem[] scientificbuttons = new CalcButtonItem[TOTAL];
    CalcButtonItem[] normalbuttons = new CalcButtonItem[TOTAL];

    LinearLayout normal;
    LinearLayout scientific;

    private Context mContext;

    CalcButtons(Context context, View root, View display) {
        mContext = context;

        // Both pads must already exist under root, because the key rows are added to them.
        normal = (LinearLayout)root.findViewById(R.id.normalpad);
        scientific = (LinearLayout)root.findViewById(R.id.scientificpad);
        
        // The last two arguments are the scientific style flag and the right-column flag. The
        // style flag is true for this whole array. The right-column flag is true for the four
        // arithmetic operators, EXEC and the four memory keys, which get the inset background from
        // CalcButtonItem.
        scientificbuttons[REVERSESIGN] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_number_change, true, false);
        scientificbuttons[POINT] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_period, true, false);
        scientificbuttons[CLEAR] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_clean, true, false);
        scientificbuttons[PLUS] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_plus, true, true);
        scientificbuttons[MINUS] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_minus, true, true);
        scientificbuttons[DIV] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_divide, true, true);
        scientificbuttons[MUL] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_multiply, true, true);
        scientificbuttons[BRACKET] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_parenthesis, true, false);
        scientificbuttons[ALLCLEAR] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_ac, true, false);
        scientificbuttons[EXEC] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_equalsign, true, true);
        scientificbuttons[SQUA] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_x2, true, false);
        scientificbuttons[POW] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_x3, true, false);
        scientificbuttons[SQRT] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_root, true, false);
        scientificbuttons[FAC] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_factorial, true, false);
        scientificbuttons[PERCENT] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_per, true, false);
        scientificbuttons[PI] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_pi, true, false);
        // Digits and function names are drawn as text labels rather than icons, so setImageAlpha
        // has no effect on these keys.
        scientificbuttons[NUM_0] = new CalcButtonItem(context, display, "0", true, false);
        scientificbuttons[NUM_1] = new CalcButtonItem(context, display, "1", true, false);
        scientificbuttons[NUM_2] = new CalcButtonItem(context, display, "2", true, false);
        scientificbuttons[NUM_3] = new CalcButtonItem(context, display, "3", true, false);
        scientificbuttons[NUM_4] = new CalcButtonItem(context, display, "4", true, false);
        scientificbuttons[NUM_5] = new CalcButtonItem(context, display, "5", true, false);
        scientificbuttons[NUM_6] = new CalcButtonItem(context, display, "6", true, false);
        scientificbuttons[NUM_7] = new CalcButtonItem(context, display, "7", true, false);
        scientificbuttons[NUM_8] = new CalcButtonItem(context, display, "8", true, false);
        scientificbuttons[NUM_9] = new CalcButtonItem(context, display, "9", true, false);
        scientificbuttons[SIN] = new CalcButtonItem(context, display, "sin", true, false);
        scientificbuttons[EX] = new CalcButtonItem(context, display, "ex", true, false);
        scientificbuttons[LN] = new CalcButtonItem(context, display, "ln", true, false);
        scientificbuttons[COS] = new CalcButtonItem(context, display, "cos", true, false);
        scientificbuttons[LOG] = new CalcButtonItem(context, display, "log", true, false);
        scientificbuttons[TAN] = new CalcButtonItem(context, display, "tan", true, false);
        scientificbuttons[MC] = new CalcButtonItem(context, display, "MC", true, true);
        scientificbuttons[MR] = new CalcButtonItem(context, display, "MR", true, true);
        scientificbuttons[MS] = new CalcButtonItem(context, display, "MS", true, true);
        scientificbuttons[MP] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_mplus, true, true);

        // Same types and right-column flags as the scientific array, but with the style flag
        // false, so these keys draw black text on a light background.
        normalbuttons[REVERSESIGN] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_number_change, false, false);
        normalbuttons[POINT] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_period, false, false);
        normalbuttons[CLEAR] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_clean, false, false);
        normalbuttons[PLUS] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_plus, false, true);
        normalbuttons[MINUS] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_minus, false, true);
        normalbuttons[DIV] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_divide, false, true);
        normalbuttons[MUL] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_multiply, false, true);
        normalbuttons[BRACKET] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_parenthesis, false, false);
        normalbuttons[ALLCLEAR] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_ac, false, false);
        normalbuttons[EXEC] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_equalsign, false, true);
        normalbuttons[SQUA] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_x2, false, false);
        normalbuttons[POW] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_x3, false, false);
        normalbuttons[SQRT] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_root, false, false);
        normalbuttons[FAC] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_factorial, false, false);
        normalbuttons[PERCENT] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_per, false, false);
        normalbuttons[PI] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_pi, false, false);
        normalbuttons[NUM_0] = new CalcButtonItem(context, display, "0", false, false);
        normalbuttons[NUM_1] = new CalcButtonItem(context, display, "1", false, false);
        normalbuttons[NUM_2] = new CalcButtonItem(context, display, "2", false, false);
        normalbuttons[NUM_3] = new CalcButtonItem(context, display, "3", false, false);
        normalbuttons[NUM_4] = new CalcButtonItem(context, display, "4", false, false);
        normalbuttons[NUM_5] = new CalcButtonItem(context, display, "5", false, false);
        normalbuttons[NUM_6] = new CalcButtonItem(context, display, "6", false, false);
        normalbuttons[NUM_7] = new CalcButtonItem(context, display, "7", false, false);
        normalbuttons[NUM_8] = new CalcButtonItem(context, display, "8", false, false);
        normalbuttons[NUM_9] = new CalcButtonItem(context, display, "9", false, false);
        normalbuttons[SIN] = new CalcButtonItem(context, display, "sin", false, false);
        normalbuttons[EX] = new CalcButtonItem(context, display, "ex", false, false);
        normalbuttons[LN] = new CalcButtonItem(context, display, "ln", false, false);
        normalbuttons[COS] = new CalcButtonItem(context, display, "cos", false, false);
        normalbuttons[LOG] = new CalcButtonItem(context, display, "log", false, false);
        normalbuttons[TAN] = new CalcButtonItem(context, display, "tan", false, false);
        normalbuttons[MC] = new CalcButtonItem(context, display, "MC", false, true);
        normalbuttons[MR] = new CalcButtonItem(context, display, "MR", false, true);
        normalbuttons[MS] = new CalcButtonItem(context, display, "MS", false, true);
        normalbuttons[MP] = new CalcButtonItem(context, display, R.drawable.calculator_ic_dial_mplus, false, true);

        // Giving each view the id of its type lets one shared listener tell which key fired by
        // calling getId(). A scientific key and a normal key of the same type share an id.
        for(int i = 0; i < TOTAL; i++) {
            scientificbuttons[i].setId(i);
            normalbuttons[i].setId(i);
        }

        // Must run after both arrays are filled, since both calls dereference the slots they use.
        setListener(context);
        addBtnToLayout();
    }

    /**
     * The context is cast to each listener interface, so it must implement View.OnClickListener,
     * View.OnTouchListener and View.OnLongClickListener, or a ClassCastException is thrown. Every
     * key gets click and touch listeners. Every scientific key also gets a long-click listener,
     * but in the normal array only CLEAR does.
     */
    public void setListener(Context context) {
        for(int i = 0; i < TOTAL; i++) {
            scientificbuttons[i].setOnClickListener((View.OnClickListener)context);
            scientificbuttons[i].setOnLongClickListener((View.OnLongClickListener)context);
            scientificbuttons[i].setOnTouchListener((View.OnTouchListener)context);

            normalbuttons[i].setOnClickListener((View.OnClickListener)context);
            normalbuttons[i].setOnTouchListener((View.OnTouchListener)context);
        }

        normalbuttons[CLEAR].setOnLongClickListener((View.OnLongClickListener)context);
    }

    /**
     * Returns null for a type outside 0 to TOTAL - 1 rather than throwing. Otherwise it returns
     * the key from the array chosen by the mode flag.
     */
    public CalcButtonItem getButton(boolean isScientificMode, int type) {
        if( type < 0 || type >= TOTAL )
            return null;
		
        if(isScientificMode)
            return scientificbuttons[type];
        else
            return normalbuttons[type];
    }

    /**
     * Clears the background of each scientific-array key; the normal array is left as it is.
     */
    public void releaseResources() {
        for(CalcButtonItem v : scientificbuttons) {
            v.setBackground(null);
        }
    }

    /**
     * A View can have only one parent, so a second call would make addView throw for keys that are
     * already attached; the constructor calls this once. One LayoutParams object is shared by
     * every row: full width, with height wrapping the fixed-size keys.
     */
    public void addBtnToLayout() {
        FrameLayout.LayoutParams linear_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Scientific pad, top to bottom: SIN COS TAN MC; EX SQUA POW MR; LN LOG SQRT MS; FAC
        // PERCENT PI MP. The last key in each row is a memory key flagged as right-column.
        LinearLayout scientific_lin11 = new LinearLayout(mContext);
        scientific_lin11.setOrientation(LinearLayout.HORIZONTAL);
        scientific_lin11.setLayoutParams(linear_lp);
        scientific_lin11.addView(scientificbuttons[CalcButtons.SIN]);	
        scientific_lin11.addView(scientificbuttons[CalcButtons.COS]);
        scientific_lin11.addView(scientificbuttons[CalcButtons.TAN]);
        scientific_lin11.addView(scientificbuttons[CalcButtons.MC]);
        // Rows are appended in turn, so the order of the addView calls on a pad sets the vertical
        // order of its rows.
        scientific.addView(scientific_lin11);

        LinearLayout scientific_lin12 = new LinearLayout(mContext);
        scientific_lin12.setOrientation(LinearLayout.HORIZONTAL);
        scientific_lin12.setLayoutParams(linear_lp);
        scientific_lin12.addView(scientificbuttons[CalcButtons.EX]);	
        scientific_lin12.addView(scientificbuttons[CalcButtons.SQUA]);
        scientific_lin12.addView(scientificbuttons[CalcButtons.POW]);
        scientific_lin12.addView(scientificbuttons[CalcButtons.MR]);
        scientific.addView(scientific_lin12);

        LinearLayout scientific_lin13 = new LinearLayout(mContext);
        scientific_lin13.setOrientation(LinearLayout.HORIZONTAL);
        scientific_lin13.setLayoutParams(linear_lp);
        scientific_lin13.addView(scientificbuttons[CalcButtons.LN]);	
        scientific_lin13.addView(scientificbuttons[CalcButtons.LOG]);
        scientific_lin13.addView(scientificbuttons[CalcButtons.SQRT]);
        scientific_lin13.addView(scientificbuttons[CalcButtons.MS]);
        scientific.addView(scientific_lin13);

        LinearLayout scientific_lin10 = new LinearLayout(mContext);
        scientific_lin10.setOrientation(LinearLayout.HORIZONTAL);
        scientific_lin10.setLayoutParams(linear_lp);
        scientific_lin10.addView(scientificbuttons[CalcButtons.FAC]);	
        scientific_lin10.addView(scientificbuttons[CalcButtons.PERCENT]);
        scientific_lin10.addView(scientificbuttons[CalcButtons.PI]);
        scientific_lin10.addView(scientificbuttons[CalcButtons.MP]);
        scientific.addView(scientific_lin10);

        // Normal pad, top to bottom: 7 8 9 DIV; 4 5 6 MUL; 1 2 3 MINUS; 0 POINT REVERSESIGN PLUS;
        // ALLCLEAR CLEAR BRACKET EXEC.
        LinearLayout normal_lin6 = new LinearLayout(mContext);
        normal_lin6.setOrientation(LinearLayout.HORIZONTAL);
        normal_lin6.setLayoutParams(linear_lp);
        normal_lin6.addView(normalbuttons[CalcButtons.NUM_7]);	
        normal_lin6.addView(normalbuttons[CalcButtons.NUM_8]);
        normal_lin6.addView(normalbuttons[CalcButtons.NUM_9]);
        normal_lin6.addView(normalbuttons[CalcButtons.DIV]);
        normal.addView(normal_lin6);

        LinearLayout normal_lin5 = new LinearLayout(mContext);
        normal_lin5.setOrientation(LinearLayout.HORIZONTAL);
        normal_lin5.setLayoutParams(linear_lp);
        normal_lin5.addView(normalbuttons[CalcButtons.NUM_4]);	
        normal_lin5.addView(normalbuttons[CalcButtons.NUM_5]);
        normal_lin5.addView(normalbuttons[CalcButtons.NUM_6]);
        normal_lin5.addView(normalbuttons[CalcButtons.MUL]);
        normal.addView(normal_lin5);

        LinearLayout normal_lin4 = new LinearLayout(mContext);
        normal_lin4.setOrientation(LinearLayout.HORIZONTAL);
        normal_lin4.setLayoutParams(linear_lp);
        normal_lin4.addView(normalbuttons[CalcButtons.NUM_1]);	
        normal_lin4.addView(normalbuttons[CalcButtons.NUM_2]);
        normal_lin4.addView(normalbuttons[CalcButtons.NUM_3]);
        normal_lin4.addView(normalbuttons[CalcButtons.MINUS]);
        normal.addView(normal_lin4);

        LinearLayout normal_lin3 = new LinearLayout(mContext);
        normal_lin3.setOrientation(LinearLayout.HORIZONTAL);
        normal_lin3.setLayoutParams(linear_lp);
        normal_lin3.addView(normalbuttons[CalcButtons.NUM_0]);	
        normal_lin3.addView(normalbuttons[CalcButtons.POINT]);
        normal_lin3.addView(normalbuttons[CalcButtons.REVERSESIGN]);
        normal_lin3.addView(normalbuttons[CalcButtons.PLUS]);
        normal.addView(normal_lin3);

        // The last key of every normal row (DIV, MUL, MINUS, PLUS, EXEC) is flagged as
        // right-column, so the inset column lines up down the pad.
        LinearLayout normal_lin1 = new LinearLayout(mContext);
        normal_lin1.setOrientation(LinearLayout.HORIZONTAL);
        normal_lin1.setLayoutParams(linear_lp);
        normal_lin1.addView(normalbuttons[CalcButtons.ALLCLEAR]);	
        normal_lin1.addView(normalbuttons[CalcButtons.CLEAR]);
        normal_lin1.addView(normalbuttons[CalcButtons.BRACKET]);
        normal_lin1.addView(normalbuttons[CalcButtons.EXEC]);
        normal.addView(normal_lin1);
    }

    /**
     * isFirst selects the initial setup, which hides the scientific pad without animation.
     * Afterwards, true shows it with slide_down and false hides it with slide_up_2. The normal pad
     * is never hidden here. INVISIBLE, unlike GONE, keeps the scientific pad's space in the
     * layout.
     */
    public void setBtnType(boolean isScientific, boolean isFirst) {
        if(!isFirst && isScientific) {
	        scientific.setVisibility(View.VISIBLE);
	        Animation slideToTop = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
	        scientific.startAnimation(slideToTop); 
        }
        else if(!isFirst && !isScientific) {
            scientific.setVisibility(View.INVISIBLE);
	        Animation slideToTop = AnimationUtils.loadAnimation(mContext, R.anim.slide_up_2);
	        scientific.startAnimation(slideToTop); 
        }
        else {
            scientific.setVisibility(View.INVISIBLE); 
        }
    }

}
