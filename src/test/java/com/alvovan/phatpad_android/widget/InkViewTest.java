/*
 * Tests InkView together with TwoDScrollView, InkGeometry and the mode listener. setUp builds a
 * 640x640 page at zoom 1 and points the static DrawingFragment.instance and a DocumentController
 * in PadState at it; tearDown clears the static fragment again. The touch and stroke helpers feed
 * MotionEvents straight into dispatchTouchEvent, so strokes become entities in the list that setUp
 * took from the entity manager.
 */
package com.alvovan.phatpad_android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad_android.AppTestRunner;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.util.InkGeometry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class InkViewTest {
    private Activity activity;
    private InkView view;
    /**
     * This is the entity manager's own list, taken once in setUp; strokes drawn later show up in
     * it.
     */
    private List<CanvasEntity> entities;

    /**
     * A 640x640 page at zoom 1, laid out, in pen mode.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new InkView(activity, null);
        // The static fragment is pointed at this view; tearDown clears it so no other test sees
        // it.
        DrawingFragment.instance = new DrawingFragment();
        DrawingFragment.instance.inkView = view;
        // the document the view's edits mark as changed
        PadState.getInstance().sdkManager = new DocumentController("test.pwd", view, null);
        view.setInkPaperSettings(new FileAttributes(PaperSize.m640x640, 1, false, false, "test.pwd"));
        // UNSPECIFIED with size 0 puts no limit on the view, so it measures itself from its paper
        // and zoom.
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Pen mode, so the touches in stroke draw ink.
        view.setMode(ToolMode.Ink);
        entities = view.getEntityManager().getEntities();
    }

    @After
    public void tearDown() {
        // DrawingFragment.instance is static, so it is cleared for the tests that follow.
        DrawingFragment.instance = null;
    }

    private void touch(final int action, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A curved stroke from (100, 100).
     */
    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Twenty moves step x from 110 to 300 by 10 while y follows 100 + 60 sin(i/3), so at i = 3
        // y is about 150.5. The up event at (300, about 139.4) uses the y that i = 21 would give.
        for (int i = 1; i <= 20; i++)
            touch(MotionEvent.ACTION_MOVE, 100 + 10 * i, 100 + (float) (60 * Math.sin(i / 3.0)));
        touch(MotionEvent.ACTION_UP, 300, 100 + (float) (60 * Math.sin(7.0)));
    }

    @Test
    public void zoomSizesThePageInsideTheScroller() {
        final TwoDScrollView scroller = new TwoDScrollView(activity);
        final InkView page = new InkView(activity, null);
        scroller.addView(page);
        page.setInkPaperSettings(new FileAttributes(PaperSize.m640x640, 1, false, false, "test.pwd"));
        // At zoom 2 the 640x640 paper lays out at 1280x1280 inside the 300x300 scroller.
        page.setZoomFactor(2f);
        final int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        scroller.measure(exactly, exactly);
        scroller.layout(0, 0, 300, 300);
        assertEquals(1280, page.getWidth());
        assertEquals(1280, page.getHeight());

        // x is clamped to 1280 - 300 = 980, the farthest the scroller can go; y = 100 lies within
        // 0..980 and is kept.
        scroller.scrollToPosition(5000, 100);
        assertEquals(980, scroller.getScrollX());
        assertEquals(100, scroller.getScrollY());
    }

    @Test
    public void pageCaptureIsPaperSizedAtAnyZoomAndLeavesTheZoom() {
        stroke();
        final InkEntityBase ink = (InkEntityBase) entities.get(0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setZoomFactor(2f);
        // The stroke's width at zoom 2, compared after the capture to show that the capture leaves
        // the zoomed layout as it was.
        final int zoomedWidth = ink.getLayoutParams().width;

        // Although it is captured at zoom 2, the bitmap still has the paper size, 640x640, not
        // 1280x1280.
        final Bitmap png = InkGeometry.captureView(view, view.getZoomFactor());
        assertEquals(640, png.getWidth());
        assertEquals(640, png.getHeight());
        assertEquals(zoomedWidth, ink.getLayoutParams().width);
        // The stroke also gives non-empty PNG bytes after the capture.
        assertTrue(ink.getPngBytes().length > 0);
    }

    /**
     * In the first case the segment from (200, 50) to (100, 100) reaches x = 150 at y = 75, inside
     * the rect's 72..78. In the second case the last segment, from (20, 100) to (24, 0), is at x =
     * 20.8 for y = 80 and x = 21.6 for y = 60, inside x 15..30, while the earlier points lie at y
     * = 100, below the rect.
     */
    @Test
    public void aCurveOrItsClosingLineCrossingARectHitsItWhicheverWayItRuns() {
        // a curve running left and down the page, crossing the rect before its closing line starts
        assertTrue(InkGeometry.intersectsCurve(new RectF(145, 72, 155, 78),
                Arrays.asList(new PointF(200, 50), new PointF(100, 100), new PointF(0, 150))));
        // a closing line rising steeply to the right, the curve before it far from the rect
        assertTrue(InkGeometry.intersectsCurve(new RectF(15, 60, 30, 80),
                Arrays.asList(new PointF(0, 100), new PointF(10, 100), new PointF(20, 100), new PointF(24, 0))));
    }

    @Test
    public void modeChangeIsReportedOnlyWhenTheModeChanges() {
        final List<ToolMode> reported = new ArrayList<ToolMode>();
        // The listener sets the same mode again from inside the report; neither that re-entrant
        // call nor the repeated call below may report a second time.
        view.setOnInkModeChangeListener(new InkView.OnInkModeChangeListener() {
            @Override
            public void onInkModeChange(final ToolMode mode) {
                reported.add(mode);
                view.setMode(ToolMode.Marquee);
            }
        });
        view.setMode(ToolMode.Marquee);
        view.setMode(ToolMode.Marquee);
        assertEquals(1, reported.size());
    }

    @Test
    public void thumbnailViewLeavesThePageColourAlone() {
        view.setBackgroundColor(Color.YELLOW);
        // getBackgroundColor is static and shared by all views, so the view built with the
        // four-argument constructor and true must not overwrite the page's yellow.
        new InkView(activity, null, 0, true).setBackgroundColor(Color.BLUE);
        assertEquals(Color.YELLOW, InkView.getBackgroundColor());
    }
}
