/*
 * Stand-in for the maker's widget library (com.almero.widget), which can't be had here: a plain
 * EditText with the constructor that layout inflation needs and setSkyEditTextId, which keeps the
 * id it is given.
 */
package com.almero.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SkyEditText extends EditText {
    private int mSkyEditTextId;

    public SkyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSkyEditTextId(int id) {
        mSkyEditTextId = id;
    }
}
