/*
 * Tests the text style dialog of a selected text box. The styleDialog helper gets there by
 * inserting a box, selecting it with the select tool and tapping Style. It then forces the flipper
 * onto the style list. The tests pick a stored style, create and edit a custom one in the editor
 * panel, and delete one. Each result is checked on the text entity, the dialog's styleItems and
 * the styles that CacheManager stores.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.widget.common.list.item.ListItem;
import com.alvovan.phatpad_android.widget.common.list.item.TextStyleItem;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The text style dialog, opened from the action mode of a selected text box. */
@RunWith(AppTestRunner.class)
public class TextStyleTest {

    /** Inserts a text box, selects it with the select tool and taps Style in its action mode. */
    private static StyleDialogFragment styleDialog(DrawingFragment fragment) {
        Screen.menu(fragment, R.id.insert_text);
        Screen.menu(fragment, R.id.canvas_select);
        TextEntity text = text(fragment);
        // Traces with the select tool to points 20 px past the box's top, right and bottom edges,
        // so the box falls inside the selection and its action mode opens.
        Screen.trace(fragment, 1, text.getTop() - 20, text.getRight() + 20, text.getBottom() + 20);
        Screen.action(R.id.content_style);
        // The static instance that the dialog sets once it has opened.
        StyleDialogFragment dialog = StyleDialogFragment.instance;
        // Robolectric's ViewAnimator keeps the index past the end that the first addView shifts
        // to; the platform wraps it round to the style list
        dialog.flipper.setDisplayedChild(Constants.STYLE_PANEL);
        // Runs pending layout so the list rows exist before a test clicks them.
        Screen.idle();
        return dialog;
    }

    private static TextEntity text(DrawingFragment fragment) {
        // The inserted text box is the first entity on the page.
        return (TextEntity) Screen.entities(fragment).get(0);
    }

    private static ListView list(StyleDialogFragment dialog) {
        return (ListView) dialog.styleListView.findViewById(R.id.text_style_rounded_list);
    }

    /**
     * Returns the index in styleItems of the TextStyleItem with that name, or -1 when none has it;
     * other kinds of items are skipped.
     */
    private static int row(StyleDialogFragment dialog, String name) {
        for (int i = 0; i < dialog.styleItems.size(); i++) {
            ListItem item = dialog.styleItems.get(i);
            if (item instanceof TextStyleItem && name.equals(((TextStyleItem) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aStyleTappedStylesTheSelectedText() {
        DrawingFragment fragment = Screen.freshInstall();
        StyleDialogFragment dialog = styleDialog(fragment);
        // The index from styleItems is used as the list position, which holds while the list shows
        // the items in that order.
        list(dialog).performItemClick(null, row(dialog, fragment.getString(R.string.green_note)), 0);
        Screen.idle();
        assertEquals("MarkerFelt-Thin", text(fragment).getStyle().getFontName());
        // The chosen style also becomes the active style for the next text.
        assertEquals("MarkerFelt-Thin", fragment.inkView.getActiveTextStyle().getFontName());
        // Tapping a style closes the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aNewStyleFromTheEditorIsStoredListedAndEdited() {
        DrawingFragment fragment = Screen.freshInstall();
        // The stored count before the test, used below to check for one added style and for its
        // numbered name.
        int stored = CacheManager.getInstance(fragment.getSherlockActivity()).getStyles().size();
        StyleDialogFragment dialog = styleDialog(fragment);
        // Row 0 opens the editor for a new style.
        list(dialog).performItemClick(null, 0, 0);
        assertEquals(Constants.EDITOR_PANEL, dialog.flipper.getDisplayedChild());
        // the font list left without a font: the editor keeps its save button
        dialog.styleEditor.getRootView().findViewById(R.id.text_font_panel).performClick();
        // The right button while the font list is open, with no font chosen, stays in the editor.
        dialog.rightButton.performClick();
        assertEquals(Constants.EDITOR_PANEL, dialog.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, dialog.leftButton.getVisibility());
        ((SeekBar) dialog.styleEditor.getRootView().findViewById(R.id.font_size)).setProgress(31);
        dialog.styleEditor.getRootView().findViewById(R.id.alignment_center).performClick();

        dialog.leftButton.performClick();
        assertEquals(Constants.STYLE_PANEL, dialog.flipper.getDisplayedChild());
        assertEquals(stored + 1, CacheManager.getInstance(fragment.getSherlockActivity()).getStyles().size());
        // The new style is listed at index 2.
        TextStyleItem added = (TextStyleItem) dialog.styleItems.get(2);
        // The name is the custom style prefix followed by the stored count plus one, so with 5
        // stored styles it ends in 6.
        assertEquals(fragment.getString(R.string.custom_style) + " " + (stored + 1), added.getName());
        assertEquals(40f, added.getTextSize(), 0);
        boolean found = false;
        for (TextStyle style : CacheManager.getInstance(fragment.getSherlockActivity()).getStyles()) {
            // With |= the flag stays true once any stored style matches both the name and the
            // size.
            found |= style.getName().equals(added.getName()) && style.getTextSize() == 40f;
        }
        assertTrue(found);

        // Edited, the style keeps its new size in the store.
        Screen.idle();
        list(dialog).getChildAt(2).findViewById(R.id.edit_image_button).performClick();
        ((SeekBar) dialog.styleEditor.getRootView().findViewById(R.id.font_size)).setProgress(41);
        dialog.leftButton.performClick();
        found = false;
        for (TextStyle style : CacheManager.getInstance(fragment.getSherlockActivity()).getStyles()) {
            found |= style.getName().equals(added.getName()) && style.getTextSize() == 50f;
        }
        assertTrue(found);
    }

    @Test
    public void aCustomStyleDeletedLeavesTheListAndTheStore() {
        DrawingFragment fragment = Screen.freshInstall();
        StyleDialogFragment dialog = styleDialog(fragment);
        list(dialog).performItemClick(null, 0, 0);
        dialog.leftButton.performClick();
        Screen.idle();
        // Row 2 holds the custom style just saved by the editor.
        String name = ((TextStyleItem) dialog.styleItems.get(2)).getName();
        // another stored style of that name, as numbering styles by their count gives
        CacheManager.getInstance(fragment.getSherlockActivity()).addStyle(new TextStyle((TextStyleItem) dialog.styleItems.get(2)));
        int stored = CacheManager.getInstance(fragment.getSherlockActivity()).getStyles().size();

        // The delete button on the row of the custom style.
        list(dialog).getChildAt(2).findViewById(R.id.delete_image_button).performClick();
        assertEquals(-1, row(dialog, name));
        // Exactly one of the two stored styles with that name is removed.
        assertEquals(stored - 1, CacheManager.getInstance(fragment.getSherlockActivity()).getStyles().size());
    }
}
