package com.alvovan.phatpad_android.widget.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * ShapeDrawable with outline (border) drawn on it
 * 
 */
public final class OutlinedShapeDrawable extends ShapeDrawable {

  Paint fillPaint;
  Paint strokePaint;

  /**
   * fillPaint is the drawable's own paint, so setFillColor takes effect on the next draw; the
   * stroke copies it once, here.
   */
  public OutlinedShapeDrawable(Shape shape) {
    super(shape);
    fillPaint = getPaint();
    strokePaint = new Paint(fillPaint);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(1.0f);
    strokePaint.setARGB(255, 0, 0, 0);
  }

  @Override
  protected final void onDraw(Shape s, Canvas c, Paint p) {
    // Fill first, then the black outline, so the border is painted on top.
    s.draw(c, p);
    s.draw(c, strokePaint);
  }

  /**
   * Set color of the shape filling
   * 
   * @param color color value
   * 
   */
  public final void setFillColor(int color) {
    fillPaint.setColor(color);
  }
}
