/*
 * Launches the app from its launcher activity with AppLauncher and checks what a first and a
 * second start show. A fresh install must create Document1.pwd and show it. A restart on the same
 * SD card must reopen that document with both of its pages. A screenshot of the window must show a
 * drawn stroke as black pixels.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The app started from its launcher activity, on a fresh install and again. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartCreatesAndShowsANewDocument() {
        DrawingFragment fragment = Screen.freshInstall();
        String path = PadState.getInstance().sdkManager.getFileAttributes().getFilePath();
        assertEquals("Document1.pwd", new File(path).getName());
        assertTrue(new File(path).exists());
        assertEquals("Document1", Screen.title(fragment));
        // The tab widget holds one tab per page plus the "#addpage" tab.
        assertEquals(PadState.getInstance().sdkManager.getPageCount() + 1, fragment.tabHost.getTabWidget().getTabCount());
    }

    @Test
    public void secondStartReopensTheLastDocumentWithItsPages() {
        ActivityController<DrawingActivity> first = AppLauncher.start(AppLauncher.emptySdcard());
        Screen.stroke(DrawingFragment.instance);
        // Selecting the add-page tab creates the second page.
        DrawingFragment.instance.tabHost.setCurrentTabByTag("#addpage");
        // saved, then a stroke that only leaving the app saves
        Screen.save(DrawingFragment.instance);
        Screen.stroke(DrawingFragment.instance);
        // Destroying the first activity runs the save on leaving, which writes the second, unsaved
        // stroke before the restart.
        first.pause().stop().destroy();

        // TEST_SDCARD is the card as the first run left it, unlike emptySdcard, which clears it.
        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals("Document1.pwd", new File(PadState.getInstance().sdkManager.getFileAttributes().getFilePath()).getName());
        assertEquals(2, PadState.getInstance().sdkManager.getPageCount());
        // Two pages plus the add-page tab make three tabs.
        assertEquals(3, DrawingFragment.instance.tabHost.getTabWidget().getTabCount());
    }

    @Test
    public void screenshotShowsTheCanvas() throws Exception {
        DrawingActivity activity = AppLauncher.start(AppLauncher.emptySdcard()).get();
        Screen.stroke(DrawingFragment.instance);
        Bitmap shot = AppLauncher.screenshot(activity, File.createTempFile("screen", ".png"));
        int[] at = new int[2];
        DrawingFragment.instance.inkView.getLocationInWindow(at);
        // A fully opaque black pixel, 140 px right and 150 px down from the ink view's top-left
        // corner in window coordinates, is expected under the stroke.
        assertEquals(0xFF000000, shot.getPixel(at[0] + 140, at[1] + 150));
    }
}
