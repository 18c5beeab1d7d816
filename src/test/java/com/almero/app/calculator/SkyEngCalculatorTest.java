package com.almero.app.calculator;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SkyEngCalculatorTest {
    private ActivityController<SkyEngCalculator> controller;
    private SkyEngCalculator activity;

    @Before
    public void start() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        controller = Robolectric.buildActivity(SkyEngCalculator.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    private void press(int... ids) {
        for (int id : ids) {
            activity.findViewById(R.id.normalpad).findViewById(id).performClick();
        }
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.ResultTextView)).getText().toString();
    }

    @Test
    public void arithmeticGivesPrecedenceToMultiplication() {
        press(CalcButtons.NUM_1, CalcButtons.NUM_2, CalcButtons.PLUS, CalcButtons.NUM_3, CalcButtons.MUL, CalcButtons.NUM_4, CalcButtons.EXEC);
        assertEquals("24", result());
    }
}
