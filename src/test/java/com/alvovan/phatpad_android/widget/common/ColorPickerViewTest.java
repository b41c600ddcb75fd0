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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ColorPickerViewTest {

    @Test
    public void dragOnTheHueBarReachesThePopup() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ColorPickerPopup popup = new ColorPickerPopup(activity, Color.RED, 5, false);
        final ColorPickerView picker = (ColorPickerView) popup.getDialogView().findViewById(R.id.color_picker_view);
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 200);

        // Halfway down the hue bar is hue 180; red's saturation and value stay.
        final long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 100, 0));
        assertEquals(Color.CYAN, ColorPalette.defaultColor);
        assertEquals(Color.CYAN, picker.getColorWithAlpha(255));
    }
}
