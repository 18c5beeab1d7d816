/*
 * Draws one calculator key as a custom View: a filled rectangle with a divider line near the
 * bottom, then either a centred drawable icon or a centred text label. Each key is built with
 * either a drawable resource id or a label, plus flags for the dark scientific style and for a
 * right-column key. Its size is fixed from the screen metrics when it is constructed. Press and
 * focus changes trigger a redraw that recolours the background.
 */
package com.almero.app.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class CalcButtonItem extends View {
    private static final String TAG = "CalcButtonItem";
    
    private Paint mPaint;
    private Paint mButtonPaint;

    /**
     * -1 means no icon. Each constructor sets exactly one of this and mText, so onDraw draws
     * either an icon or a label.
     */
    private int mResId = -1;
    private String mText = null;
    private int mTextColor = Color.rgb(0, 0, 0);

    private Context mContext;
    /**
     * -1 means no alpha override; any other value is applied to the icon on each draw.
     */
    private int mAlpha = -1;

    /**
     * Scratch rectangle reused for text measurement on every draw.
     */
    Rect mBounds = new Rect();
    DisplayMetrics mDisplayMetrics;

    boolean mbRightButton = false; 
    boolean mIsScientific = false; 

    public CalcButtonItem(Context context, View display, int resId, boolean isScientific, boolean rightButton) {
        super(context);

        init(context, display);

        mResId = resId;
        mbRightButton = rightButton;
        mIsScientific = isScientific;
    }

    public CalcButtonItem(Context context, View display, String text, boolean isScientific, boolean rightButton) {
        super(context);

        init(context, display);

        mText = text;
        mbRightButton = rightButton;
        mIsScientific = isScientific;
    }

    private void init(Context context, View display) {
        mContext = context;

        // Must be assigned before setButtonParams runs, because that method reads these metrics.
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        mPaint = new Paint();
        mPaint.setTextSize(70.0f);
        mPaint.setFakeBoldText(true);
        mPaint.setAntiAlias(true);
        
        setButtonParams(display);

        mButtonPaint = new Paint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // onDraw chooses the background colour from isPressed() and isFocused(), so a state change
        // needs a repaint before it shows.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingRight = 0;
        // At density 3.0, a right-column key starts its background 36 pixels in from the left
        // edge. Its icon or label is shifted right by 18 pixels so it stays centred in the filled
        // area. The divider line is drawn 3 pixels above the bottom.
        int borderHeight = (int)(1 * mDisplayMetrics.density);

        if(mbRightButton)
            paddingRight = (int)(12 * mDisplayMetrics.density);
        
        if(mIsScientific) {
            if(isEnabled()) {
                if(mbRightButton) {
                    mTextColor = Color.WHITE;
                }
                else {
                    mTextColor = Color.WHITE;
                }
            }
            else {
                if(mbRightButton) {
                    mTextColor = Color.GRAY;
                }
                else {
                    mTextColor = Color.GRAY;
                }
            }
        }
        else {
            mTextColor = Color.rgb(0, 0, 0);
        }
        if(mIsScientific) {
            // Focus takes precedence over pressed. Scientific keys stay dark unless focused, and
            // normal keys stay light.
            if(isFocused()) {
                mButtonPaint.setColor(Color.rgb(235, 235, 235));
            }
            else if(isPressed()) {
                mButtonPaint.setColor(Color.rgb(51, 51, 51));
            }
            else {
                mButtonPaint.setColor(Color.rgb(64, 64, 64));
            }
        }
        else {
            if(isFocused()) {
                mButtonPaint.setColor(Color.rgb(235, 235, 235));
            }
            else if(isPressed()) {
                mButtonPaint.setColor(Color.rgb(235, 235, 235));
            }
            else {
                mButtonPaint.setColor(Color.rgb(250, 250, 250));
            }
        }
        canvas.drawRect(paddingRight, 0, getWidth(), getHeight(), mButtonPaint);
        
        mButtonPaint.setColor(Color.rgb(207, 207, 207));
        canvas.drawLine(paddingRight, getHeight() - borderHeight, getWidth(), getHeight() - borderHeight, mButtonPaint);

        if(mResId != -1) {
            // The drawable is loaded on every draw and drawn at its intrinsic size, centred in the
            // key.
            Drawable draw = mContext.getResources().getDrawable(mResId);
            if(mAlpha != -1) {
                draw.setAlpha(mAlpha);
            }
            int x = (getWidth() - draw.getIntrinsicWidth()) / 2;
            int y = (getHeight() - draw.getIntrinsicHeight()) / 2;

            draw.setBounds(paddingRight / 2 + x, 
                           y, 
                           paddingRight / 2 + x + draw.getIntrinsicWidth(), 
                           y + draw.getIntrinsicHeight());
            draw.draw(canvas);
        }
        
        if(mText != null) {
            mPaint.setColor(mTextColor);
            mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
            // The x position centres the measured glyph bounds. The baseline sits half the bounds
            // height below the middle, which centres glyphs that rest on the baseline.
            canvas.drawText(mText, 
                            paddingRight / 2 + (getWidth() - mBounds.width()) / 2, 
                            getHeight() / 2 + mBounds.height() / 2,
                            mPaint);
        }
    }

    public void setButtonParams(View display) {
        // Sizes the key as one cell of a 4-column by 5-row grid over the screen area left after
        // fixed margins. On a 1080x1920 screen at density 3.0, width is (1080 - 156) / 4 = 231
        // pixels and height is (1920 - 495) / 5 = 285 pixels.
        int rootwidth = (int)(mDisplayMetrics.widthPixels - 52 * mDisplayMetrics.density);
        int rootheight = (int)(mDisplayMetrics.heightPixels - 165 * mDisplayMetrics.density);

        int mButtonWidth = rootwidth / 4;
        int mButtonHeight = rootheight / 5;

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mButtonWidth, mButtonHeight);
        setLayoutParams(lp);
    }

    /**
     * Only affects keys built with a drawable id; label keys never read mAlpha.
     */
    public void setImageAlpha(int alpha) {
        this.mAlpha = alpha;
        invalidate();
    }

}
