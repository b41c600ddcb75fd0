/*
 * Fills a shape with one solid color through PaintDrawable and also builds a black, 0.75-pixel
 * stroke Paint copied from the fill paint. The color constructor sets all eight corner radii to
 * zero, giving square corners. The prototype constructor takes a new fill color but reuses the
 * corner radii of the given drawable. onDraw passes drawing straight to PaintDrawable.
 */
package com.alvovan.phatpad_android.widget.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * PaintDrawable with square corners and a black stroke paint
 * 
 */
public final class StrokedPaintDrawable extends PaintDrawable {

  Paint strokePaint;
  private final int color;
  private float[] cornerRadii;

  /**
   * Constructor with square corners
   * 
   * @param color fill color
   */
  public StrokedPaintDrawable(int color) {
    super(color);
    this.color = color;
    // Copying the fill paint first keeps its flags, such as anti-aliasing, while the restyling
    // below changes only the copy.
    strokePaint = new Paint(this.getPaint());
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(0.75f);
    strokePaint.setARGB(255, 0, 0, 0);
    // setCornerRadii takes an x and y radius for each of the four corners, so eight zeros give
    // sharp corners everywhere.
    cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    setCornerRadii(cornerRadii);
  }

  public StrokedPaintDrawable(StrokedPaintDrawable prototype, int color) {
    super(color);
    this.color = color;
    strokePaint = new Paint(this.getPaint());
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(0.75f);
    strokePaint.setARGB(255, 0, 0, 0);
    setCornerRadii(prototype.cornerRadii);
  }

  @Override
  protected final void onDraw(Shape s, Canvas c, Paint p) {
    super.onDraw(s, c, p);
  }

}
