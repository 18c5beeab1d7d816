/*
 * Draws a flat toggle control by hand. onDraw fills the view with a color chosen from the current
 * mode and its focused or pressed state, draws a thin bottom divider, and centers an up or
 * dropdown icon. setMode flips the mode and requests a redraw, and drawableStateChanged repaints
 * on every state change so the fill color follows touches and focus.
 */
package com.almero.app.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class CalcToggleButton extends View {
	
	private final static String TAG = "CalcToggleButton";
	
	Context mContext;
	DisplayMetrics mDisplayMetrics;
	private Paint mButtonPaint;
	/**
	 * Selects both the color set and the icon; false by default, so a new button shows the
	 * dropdown icon.
	 */
	boolean mIsScientific = false;
	
	public CalcToggleButton(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	public CalcToggleButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}
	
	/**
	 * Called from both constructors; caches the display metrics so onDraw can turn its
	 * one-density-unit divider offset into pixels.
	 */
	public void init(Context context) {
		mContext = context;
		
		 mButtonPaint = new Paint();
		 mDisplayMetrics = this.mContext.getResources().getDisplayMetrics();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One density-independent unit in pixels, truncated: at density 2.0 this is 2, so the
		// divider sits 2 px above the bottom edge.
		int mLineLocationY = (int)(1 * mDisplayMetrics.density);

    	if(mIsScientific) {
    		// Focus is tested before pressed, so a focused view keeps the focus color even while
    		// pressed.
    		if (isFocused()) {
    			mButtonPaint.setColor(Color.rgb(235, 235, 235));
    		} else if (isPressed()) {
                mButtonPaint.setColor(Color.rgb(51, 51, 51));
            } else {
    			mButtonPaint.setColor(Color.rgb(110, 110, 110));
    		}
    	} else {
    		Log.d("mIsScientific : " , "" + mIsScientific);
    		if (isFocused()) {
            	mButtonPaint.setColor(Color.rgb(235, 235, 235));
            } else if (isPressed()) {
                mButtonPaint.setColor(Color.rgb(235, 235, 235));
            } else {
            	mButtonPaint.setColor(Color.rgb(250, 250, 250));
            }
    	}

        canvas.drawRect(0, 0, getWidth(), getHeight(), this.mButtonPaint);
        
        mButtonPaint.setColor(Color.rgb(207, 207, 207));
        canvas.drawLine(0, getHeight() - mLineLocationY, getWidth(), getHeight() - mLineLocationY, mButtonPaint);
        
        Drawable mDrawable;
        if(mIsScientific) {
        	mDrawable = this.mContext.getResources().getDrawable(R.drawable.calculator_ic_up);
        } else {
        	mDrawable = this.mContext.getResources().getDrawable(R.drawable.calculator_ic_dropdown);
        }
        // Centers the icon at its intrinsic size: a 100 px wide view with a 24 px icon gives left
        // = (100 - 24) / 2 = 38.
        int left = (getWidth() - mDrawable.getIntrinsicWidth())/2; 
        int top = (getHeight() - mDrawable.getIntrinsicHeight())/2;
        
        mDrawable.setBounds(left, top, left + mDrawable.getIntrinsicWidth(), top + mDrawable.getIntrinsicHeight());
        mDrawable.draw(canvas);
	}
	
	public void setMode(boolean mScientific) {
		mIsScientific = mScientific;
		invalidate();
	}
	
	public boolean getMode() {
		return mIsScientific;
	}
}
