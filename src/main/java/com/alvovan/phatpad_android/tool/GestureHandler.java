/*
 * Callbacks a tool receives from touch input: taps, presses (optionally on an entity, with pointer
 * count) and drags.
 */
package com.alvovan.phatpad_android.tool;

import com.alvovan.phatpad_android.entity.CanvasEntity;

public interface GestureHandler {
	
	public void onTap(float x, float y);
	public void onPress(float x, float y, int pointerCount);
	public void onPressEntity(CanvasEntity entity, float x, float y, int pointerCount);
	public void onDrag(float x, float y, int pointerCount);

}
