/*
 * Implements every ink-tool callback with an empty body, so a view using this listener ignores all
 * touches and draws nothing extra.
 */
package com.alvovan.phatpad_android.tool3;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvovan.phatpad_android.widget.InkView;

import java.io.Serializable;

public final class NoOpTouchListener implements InkTool, Serializable {

    /**
     * The view argument is accepted but not stored.
     */
    public NoOpTouchListener(InkView view) {

    }

    @Override
    public final void touchDown(float x, float y, int pointerCount) {
    }

    @Override
    public final void touchUp(float x, float y, int pointerCount) {
    }

    @Override
    public final void touchMove(float x, float y, int pointerCount) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }
    
    @Override
    public final void touchCancel(float x, float y, int pointerCount) {
    }

    @Override
    public final void handleEvent(MotionEvent event, InkView view) {
    }

}
