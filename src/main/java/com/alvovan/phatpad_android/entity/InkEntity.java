package com.alvovan.phatpad_android.entity;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvovan.phatpad.sdk.StrokeAttributes;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.paper.InkSmoother;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

import java.util.Iterator;
import java.util.List;

/**
 * The Ink Entity.
 */
public class InkEntity extends InkEntityBase {

	/**
	 * Instantiates a new empty ink entity.
	 * 
	 * @param inkView
	 *            ink view
	 */
	public InkEntity(InkView inkView) {
		super(inkView);
	}

	/**
	 * Instantiates a new ink entity.
	 * 
	 * @param inkView
	 *            ink view
	 * @param strokeAttributes
	 *            stroke attributes
	 */
	public InkEntity(InkView inkView, StrokeAttributes strokeAttributes) {
		super(inkView, strokeAttributes);
	}

	/**
	 * Instantiates a new ink entity when a copy is needed.
	 * 
	 * @param inkView
	 *            current ink view
	 * @param entity
	 *            source entity
	 * @param recordUndo
	 *            true, if a visibility command should be added to the ink view, false otherwise
	 */
	private InkEntity(InkView inkView, InkEntityBase entity, boolean recordUndo) {
		super(inkView, entity, recordUndo);
	}

	/**
	 * Update path.
	 */
	@Override
	public final void updatePath() {
		// Stored points are shifted in place, not copied, by the rounded vector (radius -
		// bounds.left, radius - bounds.top). This makes them local to this view with a
		// stroke-radius margin. Points are used in pairs: the first is the quad control point and
		// the second the end point, and a leftover last point is drawn as a line. Five points give
		// moveTo p0, quadTo(p0, p1), quadTo(p2, p3) and lineTo p4. One point gives a moveTo and a
		// lineTo on itself.
		shapeReady = true;
		path.reset();

		int x = Math.round(-bounds.left + strokeRadius);
		int y = Math.round(-bounds.top + strokeRadius);

		int p = 0;
		int lastPoint = points.size() - 1;
		for (Iterator<PointF> it = points.iterator(); it.hasNext();) {
			PointF p1 = it.next();
			p1.offset(x, y);
			if (p == 0) {
				path.moveTo(p1.x, p1.y);
			}
			p++;
			if (p <= lastPoint && it.hasNext()) {
				PointF p2 = it.next();
				p2.offset(x, y);
				p++;
				path.quadTo(p1.x, p1.y, p2.x, p2.y);
			} else {
				path.lineTo(p1.x, p1.y);
			}
		}
		invalidate(getRoundedRect(1));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void applyScale(float factor) {
		applyScale(factor, strokeRadius);
	}

	/**
	 * Apply a scale factor to an ink entity.
	 * 
	 * @param factor
	 *            scale factor
	 * @param oldStrokeRadius
	 *            value of this entity strokeRadius before its style was last set
	 */
	@Override
	public final void applyScale(float factor, float oldStrokeRadius) {
		path.reset();
		scaledPoints.clear();
		float lenDiff = strokeRadius - oldStrokeRadius;
		strokePaint.setStrokeWidth(factor * strokeRadius * 2);
		int p = 0;
		int lastPoint = points.size() - 1;
		for (Iterator<PointF> it = points.iterator(); it.hasNext();) {
			PointF p1 = it.next();

			if (lenDiff != 0) {
				p1.offset(lenDiff, lenDiff);
			}

			PointF p1_scaled = new PointF(factor * p1.x, factor * p1.y);

			if (p == 0) {
				path.moveTo(p1_scaled.x, p1_scaled.y);
			}

			p++;
			if (p <= lastPoint && it.hasNext()) {
				PointF p2 = it.next();
				if (lenDiff != 0) {
					p2.offset(lenDiff, lenDiff);
				}
				PointF p2_scaled = new PointF(factor * p2.x, factor * p2.y);
				p++;
				path.quadTo(p1_scaled.x, p1_scaled.y, p2_scaled.x,
						p2_scaled.y);
				scaledPoints.add(p1_scaled);
				scaledPoints.add(p2_scaled);
			} else {
				path.lineTo(p1_scaled.x, p1_scaled.y);
				scaledPoints.add(p1_scaled);
			}
		}

		AbsoluteLayout.LayoutParams lp =
				(AbsoluteLayout.LayoutParams) getLayoutParams();

		Rect roundedScaledBounds = getRoundedRect(factor);

		int l = roundedScaledBounds.left;
		int t = roundedScaledBounds.top;
		int r = roundedScaledBounds.right;
		int b = roundedScaledBounds.bottom;

		lp.x = l;
		lp.y = t;
		lp.width = roundedScaledBounds.width();
		lp.height = roundedScaledBounds.height();

		layout(l, t, r, b);
		invalidate();

	}

	/**
	 * Expands the bounds of this entity to include the given point.
	 * 
	 * @param x_offset
	 *            the x coordinate of the point
	 * @param y_offset
	 *            the y coordinate of the point
	 * @param scaleFactor
	 *            the scale factor of the point coordinates
	 */
	private void expandBounds(float x_offset, float y_offset, float scaleFactor) {
		// Incoming coordinates are screen pixels, and dividing by scaleFactor keeps bounds
		// unscaled. An all-zero rectangle is taken to mean no point yet, so the first point
		// collapses the bounds onto itself.
		x_offset /= scaleFactor;
		y_offset /= scaleFactor;
		if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 &&
				bounds.bottom == 0) {
			// this is the first point
			bounds.left = x_offset;
			bounds.top = y_offset;
			bounds.right = x_offset;
			bounds.bottom = y_offset;
		} else {
			if (bounds.left > x_offset) {
				bounds.left = x_offset;
			}
			if (bounds.top > y_offset) {
				bounds.top = y_offset;
			}
			if (bounds.right < x_offset) {
				bounds.right = x_offset;
			}
			if (bounds.bottom < y_offset) {
				bounds.bottom = y_offset;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean intersectsPolygon(RectF selectionBox,
			List<PointF> selection) {
		return InkGeometry.intersectsCurve(selectionBox, selection);
	}

	/**
	 * Initializes a new stroke, drawing first point.
	 * 
	 * @param x
	 *            offset of the point x coordinate
	 * @param y
	 *            offset of the point y coordinate
	 * @param scaleFactor
	 *            the scale factor
	 */
	@Override
	public final void onTouchDown(float x, float y, float scaleFactor) {

		// The ink view is put in preview-only mode and the cache is disabled while the stroke is
		// drawn; onTouchUp restores both.
		DrawingFragment.instance.inkView.previewOnly = true;
		cacheDisabled = true;
		lastDrawnSize = 0;

		float w_offset = clampX(x, scaleFactor);
		float h_offset = clampY(y, scaleFactor);

		expandBounds(w_offset, h_offset, scaleFactor);
		setOffset(w_offset, h_offset);
		path.reset();
		InkSmoother.addSmoothedPoints(w_offset, h_offset, false, scaledPoints);
	}

	/**
	 * Adding a point by drawing a line to the next point. If the stroke already started, both points are tied.
	 * 
	 * @param x
	 *            the x offset of the point
	 * @param y
	 *            the y offset of the point
	 * @param scaleFactor
	 *            the scale factor
	 */
	@Override
	public final void onTouchMove(float x, float y, float scaleFactor) {

		float clampedX = clampX(x, scaleFactor);
		float clampedY = clampY(y, scaleFactor);

		int distance = 5;

		// A point is added only when the touch moved at least 5 pixels on either axis from offsetX
		// and offsetY. The path is then rebuilt as a polyline through all scaledPoints. The redraw
		// below runs either way.
		float oldx = offsetX;
		float oldy = offsetY;

		float difx = Math.abs(clampedX - oldx);
		float dify = Math.abs(clampedY - oldy);

		// only create new path if we moved at least X pixels
		if (difx >= distance || dify >= distance) {
			InkSmoother.addSmoothedPoints(clampedX, clampedY, false, scaledPoints);
			path.reset();
			path.moveTo(scaledPoints.get(0).x, scaledPoints.get(0).y);
			if (scaledPoints.size() > 1) {
				for (int i = 1; i < scaledPoints.size(); i++) {
					path.lineTo(scaledPoints.get(i).x, scaledPoints.get(i).y);
				}
			}
		}

		// Redraw only last stroke
		int pointsCnt = scaledPoints.size();
		// Invalidation padding in pixels: radius 2 at scale 1.5 with density 2 gives 6.
		float radius = strokeRadius * scaleFactor * getResources().getDisplayMetrics().density;
		
		// Only new points are invalidated, stepping back over up to 10 already drawn points. The
		// loop goes in steps of 2 and stops before pointsCnt - 2, so p3 at i + 2 stays in range.
		// Each box covers two neighbouring points padded by radius.
		if (pointsCnt > lastDrawnSize && pointsCnt >= 2) {
			// redraw last stroke only
			int from = Math.max(lastDrawnSize - 10, 0);
			int to = pointsCnt - 2;
			for (int i = from; i < to; i += 2) {
				PointF p1 = scaledPoints.get(i + 0);
				PointF p2 = scaledPoints.get(i + 1);
				PointF p3 = scaledPoints.get(i + 2);
				
				float x1 = Math.min(p1.x, p2.x);
				float y1 = Math.min(p1.y, p2.y);
				float x1m = Math.max(p1.x, p2.x);
				float y1m = Math.max(p1.y, p2.y);
				expandBounds(x1, y1, scaleFactor);
				expandBounds(x1m, y1m, scaleFactor);
				invalidate((int) (x1 - radius), (int) (y1 - radius), (int) (x1m + radius), (int) (y1m + radius));
				
				float x2 = Math.min(p2.x, p3.x);
				float y2 = Math.min(p2.y, p3.y);
				float x2m = Math.max(p2.x, p3.x);
				float y2m = Math.max(p2.y, p3.y);
				expandBounds(x2, y2, scaleFactor);
				expandBounds(x2m, y2m, scaleFactor);
				invalidate((int) (x2 - radius), (int) (y2 - radius), (int) (x2m + radius), (int) (y2m + radius));
			}
			lastDrawnSize = pointsCnt;
		} else if (pointsCnt <= 3){
			// patch for small segments
			
			float inc = 1.0f;
			// With no new point and at most 3 points, every consecutive pair is invalidated at
			// every pixel along the line joining them. The loop runs along the axis with the
			// larger extent, so the divisor p1.x - p2.x or p2.y - p1.y is never zero.
			PointF p1 = null;
			PointF p2 = null;
			int count = 0;
			for (Iterator<PointF> it = scaledPoints.iterator(); it.hasNext();) {
				if (p1 == null) {
					p1 = it.next();
					continue;
				}
				p2 = it.next();
				if (Math.abs(p2.x - p1.x) > Math.abs(p2.y - p1.y)) {
					float min_x, max_x, p3_y;
					if (p2.x > p1.x) {
						min_x = p1.x;
						max_x = p2.x;
					} else {
						min_x = p2.x;
						max_x = p1.x;
					}
					for (float p3_x = min_x; p3_x < max_x; p3_x += inc) {
						p3_y = -(p2.x * p1.y - p1.x * p2.y + (p2.y - p1.y) * p3_x);
						p3_y /= (p1.x - p2.x);
						invalidate((int) (p3_x - radius), (int) (p3_y - radius), (int) (p3_x + radius),
								(int) (p3_y + radius));
						count++;
					}
				} else {
					float min_y, max_y, p3_x;
					if (p2.y > p1.y) {
						min_y = p1.y;
						max_y = p2.y;
					} else {
						min_y = p2.y;
						max_y = p1.y;
					}
					for (float p3_y = min_y; p3_y < max_y; p3_y += inc) {
						p3_x = -(p2.x * p1.y - p1.x * p2.y + (p1.x - p2.x) * p3_y);
						p3_x /= (p2.y - p1.y);
						invalidate((int) (p3_x - radius), (int) (p3_y - radius), (int) (p3_x + radius),
								(int) (p3_y + radius));
						count++;
					}
				}
				p1 = p2;
			}
			// Resetting lets the next growth redraw from the first point.
			lastDrawnSize = 0;
		}
	}

	/**
	 * Clamp offset by stroke radius and view dimensions.
	 * 
	 * @param y
	 *            not clamped y offset
	 * @param scaleFactor
	 *            the scale factor
	 * 
	 * @return clamped y offset
	 */
	private float clampY(float y, float scaleFactor) {
		// The margin is the stroke width times scaleFactor, truncated, checked against the layout
		// height.
		int strokeRadius = (int) (getStrokeWidth() * scaleFactor);
		return FloatClamp.clampY(y, strokeRadius, getLayoutParams().height);
	}

	/**
	 * Clamp offset by stroke radius and view dimensions.
	 * 
	 * @param x
	 *            not clamped x coordinate
	 * @param scaleFactor
	 *            the scale factor
	 * @return clamped x coordinate
	 */
	private float clampX(float x, float scaleFactor) {
		int strokeRadius = (int) (getStrokeWidth() * scaleFactor);
		return FloatClamp.clampX(x, strokeRadius, getLayoutParams().width);
	}

	/**
	 * Add a final segment to the stroke and adjust offsets.
	 * 
	 * @param x
	 *            x coordinate to use with last point
	 * @param y
	 *            y coordinate to use with last point
	 * @param scaleFactor
	 *            the scale factor
	 */
	@Override
	public final void onTouchUp(float x, float y, float scaleFactor) {

		DrawingFragment.instance.inkView.previewOnly = false;
		cacheDisabled = false;

		float w_offset = clampX(x, scaleFactor);
		float h_offset = clampY(y, scaleFactor);

		shapeReady = true;
		// With two or more points, the release point ends the stroke. With exactly one, a line to
		// the down offset leaves a dot. With none, the path is left as is.
		if (scaledPoints.size() > 1) {
			expandBounds(w_offset, h_offset, scaleFactor);
			path.lineTo(w_offset, h_offset);
			scaledPoints.add(new PointF(w_offset, h_offset));
		} else {
			if (scaledPoints.size() == 1) {
				path.lineTo(offsetX, offsetY);
			}
		}

		// Moves the points into view-local coordinates with a stroke-radius margin, then stores
		// them unscaled. With bounds.left 100, radius 2 and scale 2 the shift is -196, so a screen
		// x of 210 becomes 14 and is stored as 7.
		float centerShiftX = -bounds.left * scaleFactor + strokeRadius * scaleFactor;
		float centerShiftY = -bounds.top * scaleFactor + strokeRadius * scaleFactor;
		path.offset(centerShiftX, centerShiftY);
		points.clear();
		for (PointF p : scaledPoints) {
			p.offset(centerShiftX, centerShiftY);
			points.add(new PointF(p.x / scaleFactor, p.y / scaleFactor));
		}
		scaledPoints.clear();

		AbsoluteLayout.LayoutParams lp =
				(AbsoluteLayout.LayoutParams) getLayoutParams();

		Rect roundedScaledBounds = getRoundedRect(scaleFactor);

		int l = roundedScaledBounds.left;
		int t = roundedScaledBounds.top;
		int r = roundedScaledBounds.right;
		int b = roundedScaledBounds.bottom;

		lp.x = l;
		lp.y = t;
		lp.width = roundedScaledBounds.width();
		lp.height = roundedScaledBounds.height();

		// re-layout the view
		if (scaleFactor != 1.0) {
			applyScale(scaleFactor, strokeRadius);
		} else {
			layout(l, t, r, b);
		}

		inkView.invalidateChild(this, getRoundedRect(scaleFactor));
		requestLayout();
	}

	/**
	 * Gets the polygon defining this entity.
	 * 
	 * @return polygon defining this ink entity
	 */
	@Override
	public final PointF[] getPolygon() {
		// Reverses the updatePath shift on copies, returning points to canvas coordinates. A local
		// x of 7 with bounds.left 100 and radius 2 maps to 105.
		PointF array[] = new PointF[points.size()];
		int x = Math.round(bounds.left - strokeRadius);
		int y = Math.round(bounds.top - strokeRadius);
		int i = 0;
		for (PointF row : points) {
			PointF p = new PointF();
			p.set(row.x, row.y);
			p.offset(x, y);
			array[i++] = p;
		}
		return array;
	}

	/**
	 * Gets the origin.
	 * 
	 * @return entity origin
	 */
	@Override
	public final PointF getOrigin() {
		// Uses the scaled rect at the current zoom, minus the unscaled stroke radius.
		Rect roundedScaledBounds = getScaledRect(inkView.getZoomFactor());
		int x = Math.round(roundedScaledBounds.left - strokeRadius);
		int y = Math.round(roundedScaledBounds.top - strokeRadius);
		return new PointF(x, y);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final CanvasEntity copy(boolean recordUndo) {
		InkEntity entity = new InkEntity(inkView, this, recordUndo);
		return entity;
	}

	/**
	 * Gets the entity type.
	 * 
	 * @return entity type
	 */
	@Override
	public final ToolMode getType() {
		return ToolMode.Ink;
	}

	/** The last drawn size. */
	private int lastDrawnSize = 0;

}
