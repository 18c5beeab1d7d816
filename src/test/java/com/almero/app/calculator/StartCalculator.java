package com.almero.app.calculator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on this machine (not a test): starts the calculator as a phone would, presses
 * the keys of -Dkeys one by one on the on-screen pads, prints the display, the result row and the
 * latest toast, and writes target/calculator.png. A key's place in KEYS is its button id; ')' is
 * the bracket key too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartCalculator {
    private static final String KEYS = "n.+-/*(CA=q^r!%p0123456789selcgtmRSP";

    @Test
    public void run() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        SkyEngCalculator activity = Robolectric.buildActivity(SkyEngCalculator.class).setup().windowFocusChanged(true).get();
        press(activity, System.getProperty("keys", ""));
        System.out.println("display: " + ((TextView) activity.findViewById(R.id.DisplayTextView)).getText());
        System.out.println("result:  " + ((TextView) activity.findViewById(R.id.ResultTextView)).getText());
        System.out.println("toast:   " + ShadowToast.getTextOfLatestToast());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/calculator.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps each key on the pad that holds it, opening the scientific pad first where needed. */
    static void press(SkyEngCalculator activity, String keys) {
        for (char key : keys.toCharArray()) {
            int id = key == ')' ? CalcButtons.BRACKET : KEYS.indexOf(key);
            View button = activity.findViewById(R.id.normalpad).findViewById(id);
            if (button == null) {
                activity.findViewById(R.id.button_scientific).performClick();
                button = activity.findViewById(R.id.scientificpad).findViewById(id);
            }
            button.performClick();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }
}
