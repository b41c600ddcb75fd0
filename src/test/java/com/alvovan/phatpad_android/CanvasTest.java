/*
 * Drives the drawing screen through the Screen helpers and checks what each canvas menu item
 * leaves behind: the entity list, the titles, checks and enabled states of menu items, the file
 * attributes stored in PadState and, under native graphics, the page's pixels. Each test begins
 * with its own fresh install or launch. The last test checks that the static TextEntity.editor
 * follows a new screen rather than the one that was destroyed.
 */
package com.alvovan.phatpad_android;

import static com.alvovan.phatpad_android.Screen.entities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.ShapeEntity;
import com.alvovan.phatpad_android.entity.TextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The canvas jobs of the drawing screen's menu: mode, grid, shape detection, undo and redo, insert text. */
@RunWith(AppTestRunner.class)
public class CanvasTest {

    /**
     * Reads the current title of the mode item, which the tests compare with the mode strings to
     * see which mode the menu reports as active.
     */
    private static String modeTitle(DrawingFragment fragment) {
        return Screen.options(fragment).findItem(R.id.canvas_mode).getTitle().toString();
    }

    @Test
    public void eraseModeDeletesTheInkItsTraceRunsOver() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        // A second stroke well below the first, kept as the entity that the erase trace must leave
        // alone.
        Screen.trace(fragment, 40, 400, 240, 420);
        // The tests take the list as holding entities in the order they were drawn, so index 1 is
        // this second stroke.
        CanvasEntity kept = entities(fragment).get(1);
        Screen.menu(fragment, R.id.canvas_erase);
        assertEquals(fragment.getString(R.string.canvas_mode_erase), modeTitle(fragment));

        // A V from (130,90) down to (150,210) and back up, which the test expects to cross the
        // stroke Screen.stroke drew; afterwards only the kept stroke remains, now at index 0.
        Screen.trace(fragment, 130, 90, 150, 210, 170, 90);
        assertEquals(1, entities(fragment).size());
        assertSame(kept, entities(fragment).get(0));

        // a tap leaves no loop view behind
        int views = fragment.inkView.getChildCount();
        // A trace of a single point is a tap; the child count must be the same before and after
        // it.
        Screen.trace(fragment, 300, 600);
        assertEquals(views, fragment.inkView.getChildCount());
    }

    @Test
    public void panModeDrawsNothingAndDrawModeDrawsAgain() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.canvas_pan);
        assertEquals(fragment.getString(R.string.canvas_mode_pan), modeTitle(fragment));
        Screen.stroke(fragment);
        assertTrue(entities(fragment).isEmpty());

        Screen.menu(fragment, R.id.canvas_draw);
        assertEquals(fragment.getString(R.string.canvas_mode_draw), modeTitle(fragment));
        Screen.stroke(fragment);
        assertEquals(1, entities(fragment).size());
    }

    @Test
    public void aZigzagStrokeIsBoundedByItsFarthestPoints() {
        DrawingFragment fragment = Screen.freshInstall();
        // The stroke runs right to x 300 and back left, so its rightmost point sits in the middle
        // of the point list rather than at either end.
        Screen.trace(fragment, 100, 100, 300, 110, 100, 120, 100, 400);
        InkEntity ink = (InkEntity) entities(fragment).get(0);
        float right = 0;
        for (PointF p : ink.getPolygon()) {
            right = Math.max(right, p.x);
        }
        // Bounds built only from the end points would give a right edge of 100 against the true
        // 300; the half-pixel allowance only absorbs float rounding.
        assertTrue(right + " > " + ink.getBounds().right, right <= ink.getBounds().right + 0.5f);
    }

    private static int pixel(DrawingFragment fragment, int x, int y) {
        return Screen.page(fragment).getPixel(x, y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridItemsStoreTheirCheckAndLineThePage() {
        DrawingFragment fragment = Screen.freshInstall();
        // a new document has horizontal lines only, 40 px apart
        assertNotEquals(Color.WHITE, pixel(fragment, 20, 40));
        // Row 60 lies halfway between the lines at 40 and 80, so it stays white.
        assertEquals(Color.WHITE, pixel(fragment, 20, 60));
        // One toggle turns the horizontal lines off, and the menu check, the document's stored
        // attributes and the drawn page must all follow.
        Screen.menu(fragment, R.id.horizontal_grid);
        assertFalse(Screen.options(fragment).findItem(R.id.horizontal_grid).isChecked());
        assertFalse(PadState.getInstance().sdkManager.getFileAttributes().isHorizontalLinesEnabled);
        assertEquals(Color.WHITE, pixel(fragment, 20, 40));

        // Vertical lines start off, so one toggle turns them on, and column 40 then carries a
        // line.
        Screen.menu(fragment, R.id.vertical_grid);
        assertTrue(Screen.options(fragment).findItem(R.id.vertical_grid).isChecked());
        assertTrue(PadState.getInstance().sdkManager.getFileAttributes().isVerticalLinesEnabled);
        assertNotEquals(Color.WHITE, pixel(fragment, 40, 20));
    }

    /** A square of side 160 drawn as one stroke. */
    private static void square(DrawingFragment fragment) {
        // The stroke ends at (60,62), two pixels short of its start at (60,60), so it closes
        // nearly but not exactly onto itself.
        Screen.trace(fragment, 60, 60, 220, 60, 220, 220, 60, 220, 60, 62);
    }

    @Test
    public void detectShapesTurnsASquareStrokeIntoAShape() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.detect_shapes);
        assertTrue(Screen.options(fragment).findItem(R.id.detect_shapes).isChecked());
        square(fragment);
        assertTrue(entities(fragment).get(0) instanceof ShapeEntity);
        // a scratch-out far from the square erases nothing
        Screen.trace(fragment, 400, 600, 560, 610, 400, 620, 560, 630, 400, 640);
        // Still one entity, so the scratch-out neither erased the shape nor was kept as ink.
        assertEquals(1, entities(fragment).size());

        // A second tap unchecks detection, so the same square now stays ink and lands at index 1,
        // after the shape.
        Screen.menu(fragment, R.id.detect_shapes);
        assertFalse(Screen.options(fragment).findItem(R.id.detect_shapes).isChecked());
        square(fragment);
        assertTrue(entities(fragment).get(1) instanceof InkEntity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aZoomedShapeKeepsItsClosingSide() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.detect_shapes);
        square(fragment);
        // At zoom 2 the square's sides at 60 and 220 move to 120 and 440 in view pixels, and y 300
        // is halfway down it. Of the two pixels checked, x 128 lies near the left side at 120 and
        // x 436 near the right side at 440.
        fragment.inkView.setZoomFactor(2f);
        Screen.idle();
        // the square's last corner joins its first along the left side
        assertNotEquals(Color.WHITE, pixel(fragment, 436, 300));
        assertNotEquals(Color.WHITE, pixel(fragment, 128, 300));
    }

    @Test
    public void undoAndRedoTakeTheLastStrokeAwayAndBack() {
        DrawingFragment fragment = Screen.freshInstall();
        // The flag is cleared first, so the assertion after the stroke shows that the stroke
        // itself set it, not the install.
        fragment.inkView.pageChanged = false;
        Screen.stroke(fragment);
        assertTrue(entities(fragment).get(0) instanceof InkEntity);
        assertTrue(fragment.inkView.pageChanged);
        // After one stroke undo is enabled and redo is not; each of the next menu steps swaps
        // which of the two is enabled.
        assertTrue(Screen.options(fragment).findItem(R.id.undo).isEnabled());
        assertFalse(Screen.options(fragment).findItem(R.id.redo).isEnabled());

        Screen.menu(fragment, R.id.undo);
        assertTrue(entities(fragment).isEmpty());
        assertFalse(Screen.options(fragment).findItem(R.id.undo).isEnabled());
        assertTrue(Screen.options(fragment).findItem(R.id.redo).isEnabled());

        // Redo brings the stroke back and then disables itself, leaving nothing more to redo.
        Screen.menu(fragment, R.id.redo);
        assertEquals(1, entities(fragment).size());
        assertFalse(Screen.options(fragment).findItem(R.id.redo).isEnabled());
    }

    @Test
    public void aScratchOutAtZoom2ErasesTheInkAndTheTextBoxWhereTheyAreDrawn() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.insert_text);
        // Text typed into the shared editor reaches the box with the tap that follows, as
        // insertTextOpensAnEditorForANewTextBox shows.
        TextEntity.editor.setText("Notes");
        Screen.trace(fragment, 600, 1200);
        fragment.inkView.setZoomFactor(2f);
        // Inserting text left the canvas in select mode, so draw mode is chosen again before
        // inking.
        Screen.menu(fragment, R.id.canvas_draw);
        // A stroke, then a zigzag scratch-out over it; afterwards only the text box is left.
        Screen.trace(fragment, 200, 1400, 600, 1420);
        Screen.trace(fragment, 350, 1350, 450, 1370, 350, 1390, 450, 1410, 350, 1430, 450, 1450);
        assertEquals(1, entities(fragment).size());
        // the lower right corner of the box as drawn at zoom 2, outside its unscaled view
        RectF box = new RectF(entities(fragment).get(0).getScaledBounds(2f));
        // The scratch-out spans x from right-110 to right-10 and y from bottom-90 to bottom-50, so
        // it stays inside the box's scaled lower right corner.
        float x = box.right - 110, y = box.bottom - 90;
        Screen.trace(fragment, x, y, x + 100, y + 10, x, y + 20, x + 100, y + 30, x, y + 40);
        assertTrue(entities(fragment).isEmpty());
    }

    @Test
    public void insertTextOpensAnEditorForANewTextBox() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.insert_text);
        TextEntity text = (TextEntity) entities(fragment).get(0);
        assertEquals(View.VISIBLE, TextEntity.editor.getVisibility());
        // Inserting text switches the canvas to select mode, as the mode item's title shows.
        assertEquals(fragment.getString(R.string.canvas_mode_select), modeTitle(fragment));

        TextEntity.editor.setText("Shopping list");
        // The tap away from the editor carries its text into the box and leaves the box shown.
        Screen.trace(fragment, 600, 1200);
        assertEquals("Shopping list", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void aNewScreenEditsTextInAnEditorOfItsOwn() {
        ActivityController<DrawingActivity> first = AppLauncher.start(AppLauncher.emptySdcard());
        Screen.menu(DrawingFragment.instance, R.id.insert_text);
        Screen.trace(DrawingFragment.instance, 600, 1200);
        // The first screen is paused, stopped and destroyed after it has used the static editor.
        first.pause().stop().destroy();

        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.insert_text);
        // The editor must now belong to the new screen's context, not to the destroyed one's.
        assertSame(fragment.inkView.getContext(), TextEntity.editor.getContext());
    }
}
