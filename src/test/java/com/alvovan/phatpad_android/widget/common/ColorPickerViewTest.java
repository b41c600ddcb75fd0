/*
 * Checks that a touch on the colour picker's hue bar reaches the ColorPickerPopup that holds it.
 * The popup is built with red and pen width 9, and its listener records the width it reports. The
 * picker is measured and laid out at 300x200 so that touch coordinates map onto the bar.
 */
package com.alvovan.phatpad_android.widget.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.ColorPalette;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.widget.menu.popup.ColorPickerPopup;
import com.alvovan.phatpad_android.widget.menu.popup.PenChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ColorPickerViewTest {

    @Test
    public void dragOnTheHueBarReachesThePopup() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ColorPickerPopup popup = new ColorPickerPopup(activity, Color.RED, 9, true);
        final int[] width = new int[1];
        popup.setPenChangeListener(new PenChangeListener() {
            @Override
            public void onPenChanged(int color, int penWidth) {
                width[0] = penWidth;
            }
        });
        final ColorPickerView picker = (ColorPickerView) popup.getDialogView().findViewById(R.id.color_picker_view);
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 200);

        // Halfway down the hue bar is hue 180; red's saturation and value stay.
        final long now = SystemClock.uptimeMillis();
        // x = 280 falls on the hue bar, and y = 100 is half of the 200 height. Hue 180 at red's
        // full saturation and value is 0xFF00FFFF, which is Color.CYAN.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 100, 0));
        // The touch also sets the static ColorPalette.defaultColor, not only the picker's own
        // colour.
        assertEquals(Color.CYAN, ColorPalette.defaultColor);
        assertEquals(Color.CYAN, picker.getColorWithAlpha(255));
        // the popup's pen width bar is shown and reports the width it was given
        assertEquals(9, width[0]);
        assertEquals(View.VISIBLE, popup.getDialogView().findViewById(R.id.pen_width).getVisibility());
    }
}
