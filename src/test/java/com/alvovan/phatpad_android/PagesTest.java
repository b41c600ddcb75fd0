/*
 * Drives the manage-pages list dialog on a freshly installed app, then checks the shared document
 * controller, the ink view and the fragment's tab host. Each test first builds its state with
 * start or startWithTwoPages. These store the fragment in a static field that managePages and
 * tabLabel read, so one of them must run first. Entries are tapped by list position: 0 inserts, 1
 * renames, 2 duplicates, 3 deletes, 4 and 5 move, 6 picks the page colour. Every assertion
 * therefore depends on the dialog keeping that item order.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PageAttributes;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.widget.InkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The manage-pages dialog of the drawing screen's menu, one test an entry. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    /**
     * The fragment of the running test; static because the helpers are static, and replaced by
     * every start call.
     */
    private static DrawingFragment fragment;

    private static DocumentController document() {
        // Read on every call rather than kept, so assertions see the controller as the dialog just
        // left it.
        return PadState.getInstance().sdkManager;
    }

    /** A fresh install with a stroke on its one page. */
    private static void start() {
        fragment = Screen.freshInstall();
        Screen.stroke(fragment);
    }

    /** As start, with a second page that has a stroke too and is shown. */
    private static void startWithTwoPages() {
        start();
        // Selecting the tab tagged "#addpage" adds a page and shows it, so the stroke that follows
        // lands on page index 1.
        fragment.tabHost.setCurrentTabByTag("#addpage");
        Screen.stroke(fragment);
    }

    private static void managePages(int entry) {
        // Both Screen helpers idle the main looper, so the chosen entry's work is done when this
        // returns.
        Screen.menu(fragment, R.id.manage_pages);
        Screen.choose(entry);
    }

    private static String tabLabel(int tab) {
        // Reads the standard title view inside the tab indicator, which exists because RealTabHost
        // lets TabHost build real indicators.
        return ((TextView) fragment.tabHost.getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void insertAddsAnEmptyPageAfterTheCurrentOne() {
        start();
        managePages(0);

        // The new page sits after page 0 and is current, while the ink view shows it without the
        // stroke that page 0 keeps.
        assertEquals(2, document().getPageCount());
        assertEquals(1, document().getCurrentPageIndex());
        assertEquals(1, fragment.tabHost.getCurrentTab());
        assertTrue(fragment.inkView.isEntityListEmpty());
    }

    @Test
    public void renameNamesThePageAndItsTab() {
        start();
        managePages(1);
        Screen.rename("Intro");

        // The name must reach both the model's page and the tab label, so both are checked.
        assertEquals("Intro", document().getPages().get(0).getPageName());
        assertEquals("Intro", tabLabel(0));
    }

    @Test
    public void duplicateCopiesThePageAfterIt() {
        start();
        managePages(2);

        assertEquals(2, document().getPageCount());
        assertEquals(1, document().getCurrentPageIndex());
        // The copy is current and shows ink, and both pages report content, so the stroke was
        // copied rather than moved.
        assertFalse(fragment.inkView.isEntityListEmpty());
        assertTrue(document().getPages().get(0).isNotEmpty());
        assertTrue(document().getPages().get(1).isNotEmpty());
    }

    @Test
    public void deleteRemovesTheCurrentPage() {
        startWithTwoPages();
        // Kept to check by identity that the page left behind is the same object and not a rebuilt
        // one.
        PageAttributes first = document().getPages().get(0);
        managePages(3);

        assertEquals(1, document().getPageCount());
        assertSame(first, document().getPages().get(0));
        // One page leaves two tabs, the other being the add-page tab used in startWithTwoPages.
        assertEquals(2, fragment.tabHost.getTabWidget().getTabCount());
        assertEquals(0, fragment.tabHost.getCurrentTab());
    }

    @Test
    public void deletingTheOnlyPageLeavesAnEmptyPage() {
        start();
        // Saving first means the relaunch below reads a stored document, so the last check shows
        // the deletion reached storage.
        Screen.save(fragment);
        managePages(3);

        // Deleting the last page leaves one page without content instead of none.
        assertEquals(1, document().getPageCount());
        assertFalse(document().getPages().get(0).isNotEmpty());
        assertTrue(fragment.inkView.isEntityListEmpty());
        Screen.save(fragment);
        // The relaunch creates a new fragment, reached through DrawingFragment.instance and not
        // the static field.
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertTrue(DrawingFragment.instance.inkView.isEntityListEmpty());
    }

    @Test
    public void moveUpPutsThePageBeforeThePreviousOne() {
        startWithTwoPages();
        // Taken while the second page is current, so the move acts on index 1.
        PageAttributes second = document().getPages().get(1);
        managePages(4);

        assertSame(second, document().getPages().get(0));
        assertEquals(0, document().getCurrentPageIndex());
        assertEquals(0, fragment.tabHost.getCurrentTab());
    }

    @Test
    public void moveDownPutsThePageAfterTheNextOne() {
        startWithTwoPages();
        // Shows the first page, so the move-down entry acts on index 0.
        fragment.tabHost.setCurrentTab(0);
        PageAttributes first = document().getPages().get(0);
        managePages(5);

        assertSame(first, document().getPages().get(1));
        assertEquals(1, document().getCurrentPageIndex());
        assertEquals(1, fragment.tabHost.getCurrentTab());
    }

    @Test
    public void pageColourColoursThePageBackground() {
        start();
        // the stroke's ink changed first: the page picker leaves the stroke alone
        Screen.menu(fragment, R.id.canvas_select);
        // Holding at (140,150) hits the stroke from start, which runs from (40,120) to (240,180)
        // and passes y 150 at x 140.
        Screen.hold(fragment, 140, 150);
        Screen.action(R.id.content_change_ink);
        ((ColorPickerDialog) fragment.getSherlockActivity().getSupportFragmentManager()
                .findFragmentByTag("popupPenStyleDialog")).dismiss();
        Screen.idle();
        InkEntityBase stroke = (InkEntityBase) Screen.entities(fragment).get(0);
        // The stroke's colour after the ink dialog, the baseline for the last assertion.
        int ink = stroke.getColor();

        managePages(6);
        ColorPickerDialog picker = (ColorPickerDialog) fragment.getSherlockActivity().getSupportFragmentManager()
                .findFragmentByTag("popupPenStyleDialog");
        assertNotNull(picker);
        // Calls the picker's callback directly with a colour and 0, as a pick would report them.
        picker.onPenChanged(0xFF3E72B6, 0);

        // The colour reaches the static ink view background and the current page, while the stroke
        // keeps the colour recorded before.
        assertEquals(0xFF3E72B6, InkView.getBackgroundColor());
        assertEquals(0xFF3E72B6, document().getCurrentPage().getColor());
        assertEquals(ink, stroke.getColor());
    }
}
