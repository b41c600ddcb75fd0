package com.alvovan.phatpad_android.tool3;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvovan.phatpad_android.widget.InkView;

/**
 * A tool of an {@link InkView}: handles its touch events and draws the tool's temporary ink.
 */

public interface InkTool {
	void touchDown( float x, float y, int pointerCount );

	void touchUp( float x, float y, int pointerCount );

	void touchMove( float x, float y, int pointerCount );

	void touchCancel( float x, float y, int pointerCount );

	/**
	 * Receives the raw event and the view it came from; tools without gesture handling leave this
	 * empty.
	 */
	void handleEvent( MotionEvent event, InkView view );

	void draw( Canvas canvas );
}
