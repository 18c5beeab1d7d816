/*
 * EditText that resets its text size after every setText, measuring the text with a private copy
 * of the view's paint. It uses the 43dp maximum when the whole text fits on one line within the
 * inner width, and the 30dp minimum otherwise. No size between the two is ever chosen.
 */
package com.almero.app.calculator;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

public class CalcEditText extends EditText {
    private static final int NO_LINE_LIMIT = -1;

    private static final int DEFAULT_TEXT_SIZE_DP = 43;
    private static final int MIN_TEXT_SIZE_DP = 30;

    /**
     * Both values are in pixels: the dp constants times the display density. At density 3.0 they
     * are 129 and 90.
     */
    private float mMaxTextSize;
    private float mMinTextSize;

    private RectF mAvailableSpaceRect;
    private RectF mTextRect = new RectF();
    private int mWidthLimit;
    private int mMaxLines;
    private TextPaint mPaint;

    private boolean mInitialized;

    private static final String LOG_TAG = "CalcEditText";

    public CalcEditText(Context context) {
        super(context);
        initialize();
    }

    public CalcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CalcEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public CalcEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        mPaint = new TextPaint(getPaint());
        final float density = getResources().getDisplayMetrics().density;
        mMaxTextSize = DEFAULT_TEXT_SIZE_DP * density;
        mMinTextSize = MIN_TEXT_SIZE_DP * density;
        mAvailableSpaceRect = new RectF();

        if(mMaxLines == 0) {
            mMaxLines = NO_LINE_LIMIT;
        }

        mInitialized = true;
        Log.d(LOG_TAG, "mMaxTextSize: " + mMaxTextSize);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        adjustTextSize(getText().toString());
    }

    private void adjustTextSize(String string) {
        // The superclass constructor can call setText before initialize runs, when mPaint and the
        // rectangles are still null. Those early calls return here without doing anything.
        if(!mInitialized) {
            return;
        }
        // Measured sizes are 0 before the first layout pass. That leaves the space rect empty,
        // which forces the minimum size.
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = heightLimit;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculateTextSize(mAvailableSpaceRect));
    }

    private int calculateTextSize(RectF availableSpace) {
        final String text = getText().toString();

        mPaint.setTextSize(mMaxTextSize);

        // Empty text gets the maximum size without any measuring.
        if(text == null || text.length() == 0) {
            Log.d(LOG_TAG, "text.length() is 0 return : " + mMaxTextSize);
            return (int)mMaxTextSize;
        }

        int result = (int)mMaxTextSize;
        mTextRect.bottom = mPaint.getFontSpacing();
        // Only the width of the whole text at maximum size is measured. With an inner width of 900
        // pixels, text measuring 600 keeps the maximum size, while text measuring 1000 drops to
        // the minimum.
        mTextRect.right = mPaint.measureText(text);
        mTextRect.offsetTo(0, 0);

        // Fall back to the minimum size when the text does not fit the available width at the maximum size
        if(availableSpace.left < availableSpace.right && availableSpace.top < availableSpace.bottom 
            && availableSpace.left <= mTextRect.left && availableSpace.right >= mTextRect.right) {
        } else {
            result = (int)mMinTextSize;
        }

        Log.d(LOG_TAG, "calculateTextSize : " + result);
        return result;
    }
}
