package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The app started from its launcher activity, on a fresh install and again. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** A pen stroke across the visible part of the page, in black. */
    private static void stroke(DrawingFragment fragment) {
        fragment.inkView.setPenColor(0xFF000000);
        long now = SystemClock.uptimeMillis();
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 120, 0));
        for (int i = 1; i <= 20; i++) {
            fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40 + 10 * i, 120 + 3 * i, 0));
        }
        fragment.inkView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 180, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartCreatesAndShowsANewDocument() {
        AppLauncher.start(AppLauncher.emptySdcard());
        DrawingFragment fragment = DrawingFragment.instance;
        String path = PadState.getInstance().sdkManager.getFileAttributes().getFilePath();
        assertEquals("Document1.pwd", new File(path).getName());
        assertEquals("Document1", ((TextView) fragment.getSherlockActivity().getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_document_title)).getText().toString());
        assertEquals(PadState.getInstance().sdkManager.getPageCount() + 1, fragment.tabHost.getTabWidget().getTabCount());
    }

    @Test
    public void secondStartReopensTheLastDocumentWithItsPages() {
        ActivityController<DrawingActivity> first = AppLauncher.start(AppLauncher.emptySdcard());
        stroke(DrawingFragment.instance);
        DrawingFragment.instance.tabHost.setCurrentTabByTag("#addpage");
        stroke(DrawingFragment.instance);
        first.pause().stop().destroy();

        AppLauncher.start(AppLauncher.TEST_SDCARD);
        assertEquals("Document1.pwd", new File(PadState.getInstance().sdkManager.getFileAttributes().getFilePath()).getName());
        assertEquals(2, PadState.getInstance().sdkManager.getPageCount());
        assertEquals(3, DrawingFragment.instance.tabHost.getTabWidget().getTabCount());
    }

    @Test
    public void screenshotShowsTheCanvas() throws Exception {
        DrawingActivity activity = AppLauncher.start(AppLauncher.emptySdcard()).get();
        stroke(DrawingFragment.instance);
        Bitmap shot = AppLauncher.screenshot(activity, File.createTempFile("screen", ".png"));
        int[] at = new int[2];
        DrawingFragment.instance.inkView.getLocationInWindow(at);
        assertEquals(0xFF000000, shot.getPixel(at[0] + 140, at[1] + 150));
    }
}
