/*
 * Implements every InkTool callback as an empty method, so a view holding this tool ignores
 * touches, long-press events and draw calls.
 */
package com.alvovan.phatpad_android.tool3;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvovan.phatpad_android.widget.InkView;

import java.io.Serializable;

public final class NullTool implements InkTool, Serializable {

	public void touchDown( float x, float y, int pointerCount ) {
	}

	public void touchUp( float x, float y, int pointerCount ) {
	}

	public void touchMove( float x, float y, int pointerCount ) {
	}

    @Override
    public void touchCancel( float x, float y, int pointerCount ) {
    }

	@Override
	public void handleEvent(android.view.MotionEvent event, InkView view) {
		
	}

	public void draw( Canvas canvas ) {
	}
}
