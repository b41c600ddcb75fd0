/*
 * Checks select mode by driving the drawing screen through the Screen helpers. A hold on an entity
 * or on the empty page opens an action mode, and each test then fires that mode's items and reads
 * the page's entity list, the selection or the undo stack. Geometry is compared through copies of
 * each entity's bounds at scale 1, so a snapshot taken before a move or undo keeps its values.
 * Most tests begin from a fresh install with one stroke through (140, 150) and select mode
 * switched on.
 */
package com.alvovan.phatpad_android;

import static com.alvovan.phatpad_android.Screen.entities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.ImageEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.TextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Select mode: what holding an entity or the empty page opens, and what the items of those action modes do. */
@RunWith(AppTestRunner.class)
public class SelectionTest {

    /**
     * Copies the rect, so later moves of the entity cannot change a snapshot taken before them.
     */
    private static RectF bounds(CanvasEntity entity) {
        return new RectF(entity.getScaledBounds(1f));
    }

    /** A fresh install with a stroke through (140, 150), in select mode. */
    private static DrawingFragment strokeToSelect() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        Screen.menu(fragment, R.id.canvas_select);
        return fragment;
    }

    @Test
    public void copyThenPasteAtAHeldPointDuplicatesTheStroke() {
        DrawingFragment fragment = strokeToSelect();
        Screen.hold(fragment, 140, 150);
        // A single held stroke gets the ink menu without the recognize item.
        assertNotNull(Screen.actionMode().findItem(R.id.content_change_ink));
        assertNull(Screen.actionMode().findItem(R.id.content_recognize));
        // with one entity selected the order items are shown off
        assertFalse(Screen.actionMode().findItem(R.id.content_send_to_back).isEnabled());
        Screen.action(R.id.content_copy);

        // held on the empty page: the point menu, with paste now that something is copied
        Screen.hold(fragment, 300, 600);
        assertNull(Screen.actionMode().findItem(R.id.content_cut));
        assertNotNull(Screen.actionMode().findItem(R.id.content_insert_text));
        Screen.action(R.id.content_paste);
        // The paste is appended after the original, so index 1 is the copy.
        assertEquals(2, entities(fragment).size());
        // The copy is centred on the held point (300, 600), within 2 px.
        assertEquals(300, bounds(entities(fragment).get(1)).centerX(), 2);
        assertEquals(600, bounds(entities(fragment).get(1)).centerY(), 2);
    }

    @Test
    public void cutAndDeleteTakeTheStrokeOffThePageUndoably() {
        DrawingFragment fragment = strokeToSelect();
        CanvasEntity stroke = entities(fragment).get(0);
        Screen.hold(fragment, 140, 150);
        Screen.action(R.id.content_delete);
        assertTrue(entities(fragment).isEmpty());
        // Undo restores the very same object, not a rebuilt one.
        Screen.menu(fragment, R.id.undo);
        assertSame(stroke, entities(fragment).get(0));

        Screen.hold(fragment, 140, 150);
        Screen.action(R.id.content_cut);
        assertTrue(entities(fragment).isEmpty());
        // Cut also fills the clipboard, so the point menu offers paste and one stroke comes back.
        Screen.hold(fragment, 300, 600);
        Screen.action(R.id.content_paste);
        assertEquals(1, entities(fragment).size());
    }

    /** Two fingers on the page at (x, y), moved together by (dx, dy) and lifted: what moves a selection. */
    private static void twoFingerDrag(DrawingFragment fragment, float x, float y, float dx, float dy) {
        // Pointer ids must differ, so the second finger gets id 1 while the first keeps the
        // default 0.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both fingers sit at the destination. The move from the down point (x, y) to there is the
        // displacement (dx, dy).
        at[0].x = at[1].x = x + dx;
        at[0].y = at[1].y = y + dy;
        long now = SystemClock.uptimeMillis();
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // This MOVE carries two pointers, which makes it a two-finger gesture, unlike the
        // one-pointer DOWN and UP around it.
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets queued main-thread work run, so the move and its undo entry exist before the caller
        // checks.
        Screen.idle();
    }

    @Test
    public void undoAndRedoOfAMovePutTheInkExactlyBackAndForth() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        // A second stroke lower down, so that the later band holds two entities.
        Screen.trace(fragment, 40, 400, 240, 420);
        CanvasEntity stroke = entities(fragment).get(0);
        RectF before = bounds(stroke);
        Screen.menu(fragment, R.id.canvas_select);
        // Starts on the ink at (140, 150) and moves it by (100, 100).
        twoFingerDrag(fragment, 140, 150, 100, 100);
        RectF moved = bounds(stroke);
        // At scale 1 the left edge shifts by exactly the 100 px dragged.
        assertEquals(before.left + 100, moved.left, 0.01);
        Screen.menu(fragment, R.id.undo);
        // RectF equality is exact, so undo must restore the same floats and not merely something
        // close.
        assertEquals(before, bounds(stroke));
        Screen.menu(fragment, R.id.redo);
        assertEquals(moved, bounds(stroke));

        // moved again from a point in its frame off the ink: undo takes back this move alone
        twoFingerDrag(fragment, 160, 270, 0, 100);
        Screen.menu(fragment, R.id.undo);
        assertEquals(moved, bounds(stroke));

        // both strokes in a band, moved together
        Screen.trace(fragment, 20, 100, 360, 450);
        twoFingerDrag(fragment, 240, 250, -100, -100);
        Screen.menu(fragment, R.id.undo);
        // One undo reverses the whole group move, so the first stroke is back where the redo left
        // it.
        assertEquals(moved, bounds(stroke));
    }

    @Test
    public void aBandAroundTwoStrokesOpensThePointMenuWhoseDeleteTakesBoth() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        Screen.trace(fragment, 40, 400, 240, 420);
        Screen.menu(fragment, R.id.canvas_select);
        Screen.trace(fragment, 20, 100, 260, 450);
        // The band selects both strokes.
        assertEquals(2, fragment.inkView.getEntityManager().getSelectedEntities().size());
        assertNotNull(Screen.actionMode().findItem(R.id.content_change_ink));
        // No paste, since nothing was copied, and no insert text, since a selection is held.
        assertNull(Screen.actionMode().findItem(R.id.content_paste));
        assertNull(Screen.actionMode().findItem(R.id.content_insert_text));

        Screen.action(R.id.content_delete);
        assertTrue(entities(fragment).isEmpty());
    }

    @Test
    public void thePointMenuShownWhileOneEntityIsSelectedIsTheMenuOfThePointAlone() {
        DrawingFragment fragment = strokeToSelect();
        Screen.hold(fragment, 140, 150);
        // Calls the popup listener directly with an empty point while the stroke is still
        // selected.
        fragment.inkView.getPopupListener().onTouch(300, 600);
        // Touching an empty point drops the earlier selection, so the menu offers point items such
        // as insert text and no entity items such as delete.
        assertTrue(fragment.inkView.getEntityManager().getSelectedEntities().isEmpty());
        assertNotNull(Screen.actionMode().findItem(R.id.content_insert_text));
        assertNull(Screen.actionMode().findItem(R.id.content_delete));
    }

    @Test
    public void changeInkRestylesTheStrokeUndoably() {
        DrawingFragment fragment = strokeToSelect();
        InkEntityBase stroke = (InkEntityBase) entities(fragment).get(0);
        Screen.hold(fragment, 140, 150);
        Screen.action(R.id.content_change_ink);
        // The pen style dialog is a fragment looked up by the tag it is shown under.
        ColorPickerDialog picker = (ColorPickerDialog) fragment.getSherlockActivity().getSupportFragmentManager()
                .findFragmentByTag("popupPenStyleDialog");
        // The width before the change, kept so undo can be checked against it.
        int width = stroke.getStrokeWidth();
        picker.colorPicker.setColor(Color.BLUE, true, true);
        ((SeekBar) picker.getView().findViewById(R.id.pen_width)).setProgress(10);
        // OR-ing in full alpha compares only the RGB. The colour is already applied before the
        // dialog is confirmed.
        assertEquals(Color.BLUE, stroke.getColor() | 0xFF000000);
        // Clicking the new-colour panel confirms the dialog.
        picker.getView().findViewById(R.id.new_color_panel).performClick();
        Screen.idle();
        assertEquals(Color.BLUE, stroke.getColor() | 0xFF000000);
        assertEquals(12, stroke.getStrokeWidth());

        Screen.menu(fragment, R.id.undo);
        // Undo brings back black and the width read before the change.
        assertEquals(Color.BLACK, stroke.getColor() | 0xFF000000);
        assertEquals(width, stroke.getStrokeWidth());
    }

    @Test
    public void aHeldImageOpensItsActionModeWhoseDeleteRemovesIt() {
        DrawingFragment fragment = Screen.freshInstall();
        // A 200 x 200 bitmap, fully transparent as freshly created.
        fragment.inkView.insertImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        Screen.idle();
        ImageEntity image = (ImageEntity) entities(fragment).get(0);
        RectF at = bounds(image);
        // Holding the centre of the image's bounds selects the image.
        Screen.hold(fragment, at.centerX(), at.centerY());
        // An image has no ink to restyle.
        assertNull(Screen.actionMode().findItem(R.id.content_change_ink));
        // one entity selected: the image menu drops its order items
        assertNull(Screen.actionMode().findItem(R.id.content_send_to_back));
        Screen.action(R.id.content_delete);
        assertTrue(entities(fragment).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPastedPictureShowsThePageThroughItsClearPixels() {
        DrawingFragment fragment = Screen.freshInstall();
        fragment.inkView.insertImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        Screen.idle();
        RectF at = bounds(entities(fragment).get(0));
        Screen.hold(fragment, at.centerX(), at.centerY());
        Screen.action(R.id.content_copy);
        Screen.hold(fragment, 300, 900);
        Screen.action(R.id.content_paste);
        // (300, 910) lies 10 px below the paste's centre at (300, 900), inside the transparent
        // picture, so the white page must show there.
        assertEquals(Color.WHITE, Screen.page(fragment).getPixel(300, 910));
    }

    @Test
    public void aCopyMadeWithTheUndoFlagIsTakenAwayByUndo() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        Screen.menu(fragment, R.id.detect_shapes);
        Screen.stroke(fragment);
        fragment.inkView.insertImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        Screen.menu(fragment, R.id.insert_text);
        // A trace away from the text box closes its editor before the loop.
        Screen.trace(fragment, 600, 1200);
        // ink, a line shape, a picture and a text box
        for (CanvasEntity entity : new ArrayList<CanvasEntity>(entities(fragment))) {
            // copy(true) is the undo-flagged copy. The cast to View shows every entity kind is a
            // View.
            View copy = (View) entity.copy(true);
            fragment.inkView.addEntity((CanvasEntity) copy);
            Screen.menu(fragment, R.id.undo);
            // The message names the entity type, so a failure tells which kind kept its copy
            // visible.
            assertEquals(entity.getType().toString(), View.GONE, copy.getVisibility());
        }
    }

    @Test
    public void editReopensTheEditorOfAHeldTextBox() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.insert_text);
        TextEntity text = (TextEntity) entities(fragment).get(0);
        TextEntity.editor.setText("Agenda");
        Screen.trace(fragment, 600, 1200);
        // Tracing elsewhere closed the editor, with the text kept in the box.
        assertEquals(View.GONE, TextEntity.editor.getVisibility());

        RectF at = bounds(text);
        Screen.hold(fragment, at.centerX(), at.centerY());
        Screen.action(R.id.content_edit);
        assertEquals(View.VISIBLE, TextEntity.editor.getVisibility());
        assertEquals("Agenda", TextEntity.editor.getText().toString());
        // While the shared editor is shown, the box itself is hidden as INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, text.getVisibility());
    }

    @Test
    public void insertTextAtAHeldPointCentresANewTextBoxThere() {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.menu(fragment, R.id.canvas_select);
        Screen.hold(fragment, 300, 600);
        Screen.action(R.id.content_insert_text);
        TextEntity text = (TextEntity) entities(fragment).get(0);
        // The new box is centred on the held point within 2 px, and its editor opens at once.
        assertEquals(300, bounds(text).centerX(), 2);
        assertEquals(600, bounds(text).centerY(), 2);
        assertEquals(View.VISIBLE, TextEntity.editor.getVisibility());
    }
}
