/*
 * Opens the palette dialog on a freshly installed app, taps or holds its pens and paint pots, and
 * checks the ink view's pen and the preferences that record each choice. toggle must run before
 * any paint pot is used, because it swaps which buttons are visible and waits out the swap's
 * animations. A long press opens a second dialog under the "popupPenStyleDialog" tag, which is
 * looked up only after idling.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/** The palette of the drawing screen: pens, paint pots, and their width, opacity and colour editors. */
@RunWith(AppTestRunner.class)
public class PaletteTest {

    private static PaletteDialog openPalette(DrawingFragment fragment) {
        Screen.menu(fragment, R.id.palette);
        // Found by the fragment tag it was shown with, "tag"; the menu tap has already idled the
        // looper, so the dialog is added.
        return (PaletteDialog) fragment.getSherlockActivity().getSupportFragmentManager().findFragmentByTag("tag");
    }

    private static SharedPreferences prefs(DrawingFragment fragment) {
        // Mode 0 is MODE_PRIVATE: the activity's own preference file, where the palette stores its
        // selection.
        return fragment.getSherlockActivity().getPreferences(0);
    }

    /** Taps the pens/paint toggle and lets its animations run to their end. */
    private static void toggle(PaletteDialog palette) {
        palette.colorToggle.performClick();
        // Twenty steps of 100 ms move the main looper's fake clock two seconds ahead, running each
        // animation frame on the way.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aPenTappedSetsTheInkWidthAndOpacity() {
        DrawingFragment fragment = Screen.freshInstall();
        PaletteDialog palette = openPalette(fragment);
        palette.penFrame4.performClick();
        assertEquals(20, fragment.inkView.getPenWidth());
        // Fourth pen: width 20 and alpha 127, about half of 255.
        assertEquals(127, Color.alpha(fragment.inkView.getPenColor()));
        assertEquals("penFourthWO", prefs(fragment).getString("selectedMarker", null));
    }

    @Test
    public void aPaintPotTappedColoursTheInkAndKeepsThePenOpacity() {
        DrawingFragment fragment = Screen.freshInstall();
        PaletteDialog palette = openPalette(fragment);
        // The fifth pen is chosen first; its alpha, 127 as asserted below, is the one the paint
        // pot's colour keeps.
        palette.penFrame5.performClick();
        toggle(palette);
        // The toggle sets the isPaint flag and shows the third paint pot in place of the third
        // pen.
        assertTrue(prefs(fragment).getBoolean("isPaint", false));
        assertEquals(View.VISIBLE, palette.paintButton3.getVisibility());
        assertEquals(View.GONE, palette.penButton3.getVisibility());

        palette.paintButton3.performClick();
        // Red, green and blue come from the pot, alpha from the fifth pen.
        assertEquals(Color.argb(127, 27, 85, 175), fragment.inkView.getPenColor());
        assertEquals("penThirdColor", prefs(fragment).getString("selectedPaint", null));
        assertEquals(View.VISIBLE, palette.paintSplat3.getVisibility());
    }

    @Test
    public void holdingAPenEditsItsWidthWhichTheNextStartKeeps() {
        DrawingFragment fragment = Screen.freshInstall();
        PaletteDialog palette = openPalette(fragment);
        palette.penFrame2.performLongClick();
        Screen.idle();
        MarkerDialogFragment marker = (MarkerDialogFragment) fragment.getSherlockActivity().getSupportFragmentManager().findFragmentByTag("popupPenStyleDialog");
        // the second pen offers widths 5 to 9
        marker.widthList.performItemClick(null, 3, 0);
        assertEquals(8, fragment.inkView.getPenWidth());
        // Stored under the pen's key as "width,alpha", here width 8 at full opacity 255.
        assertEquals("8,255", prefs(fragment).getString("penSecondWO", null));

        // The relaunch reads that key back and applies the width to the new ink view.
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals(8, DrawingFragment.instance.inkView.getPenWidth());
    }

    @Test
    public void holdingAPaintPotPicksItsColourAndKeepsThePenWidth() {
        DrawingFragment fragment = Screen.freshInstall();
        PaletteDialog palette = openPalette(fragment);
        // The fourth pen sets width 20, which the colour change must leave alone.
        palette.penFrame4.performClick();
        toggle(palette);
        palette.paintButton1.performLongClick();
        Screen.idle();
        ColorPickerDialog picker = (ColorPickerDialog) fragment.getSherlockActivity().getSupportFragmentManager().findFragmentByTag("popupPenStyleDialog");
        // a drag on the picker reports the colour it reached
        picker.colorPicker.setColor(Color.BLUE, true, true);
        // The preference keeps the pot's colour under the first pot's key as four comma-separated
        // numbers.
        assertEquals("255,0,0,255", prefs(fragment).getString("penFirstColor", null));
        // OR-ing in 0xFF000000 forces full alpha, so only red, green and blue are compared, since
        // the pen keeps its own alpha.
        assertEquals(Color.BLUE, fragment.inkView.getPenColor() | 0xFF000000);
        assertEquals(Color.BLUE, palette.firstPaintColor);
        assertEquals(20, fragment.inkView.getPenWidth());
    }
}
