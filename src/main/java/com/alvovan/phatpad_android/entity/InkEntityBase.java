/*
 * Base Android view for one ink stroke on an InkView canvas. It keeps the stroke's points and
 * bounds in unzoomed units, a copy of the points scaled to the current zoom, and the paints and
 * path used to draw it. Subclasses build the path in updatePath and rebuild the scaled points and
 * layout in applyScale; the constructors call these so the view's AbsoluteLayout position is the
 * bounds, padded by the stroke radius, times the zoom. Hit tests first check against those padded
 * bounds, then pass a rectangle in the view's own coordinates to the subclass's intersectsPolygon.
 */
package com.alvovan.phatpad_android.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.alvovan.phatpad.sdk.StrokeAttributes;
import com.alvovan.phatpad_android.tool3.CornerHandle;
import com.alvovan.phatpad_android.command.EntityVisibilityCommand;
import com.alvovan.phatpad_android.filesync.PenStyle;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;
import com.alvovan.phatpad_android.widget.selector.PopupUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class InkEntityBase extends View implements CanvasEntity
{
    /**
     * Draws the path as an outline; its width is the stroke width multiplied by the zoom.
     */
    final Paint strokePaint;

    /**
     * Fills the circle drawn when the stroke has a single point.
     */
    final Paint          fillPaint;

    /**
     * Path in the view's own coordinates, so it is drawn with the view's top-left as the origin.
     */
    protected final Path path;

    protected float      offsetX;

    protected float      offsetY;

    private int          zOrder;

    protected float      strokeRadius;

    protected final InkView   inkView;

    /**
     * Unzoomed points; once a subclass's updatePath shifts them, they are relative to the view's
     * top-left rather than the page.
     */
    protected List<PointF> points;

    /**
     * Points multiplied by the zoom factor and rebuilt by applyScale; used for drawing and hit
     * tests whenever the zoom is not 1.
     */
    protected final List<PointF> scaledPoints;

    private byte[] pngBytes;

    public boolean cacheDisabled = false;
    
    boolean shapeReady = false;

    /**
     * Stroke extent in unzoomed page units, without the stroke radius; the padded and scaled
     * rectangles below are all derived from it.
     */
    protected final RectF           bounds;

    /**
     * Rendered copy of the path, used only in preview mode; onDraw creates it once and then reuses
     * it.
     */
    public Bitmap cachedBitmap = null;

    /**
     * Static, so every entity shares it; the first and third constructors overwrite it from
     * settings, and isEmptyShape reads it.
     */
    public static boolean touchPenMode;

    /**
     * One drawing paint shared by all entities and created lazily on the first onDraw.
     */
    private static Paint bitmapPaint = null;

    public InkEntityBase(final InkView inkView)
    {
        super(inkView.getContext());
        // True when single-point strokes are kept rather than ignored.
        touchPenMode = !MainSettings.shouldIgnoreSinglePointStroke(inkView.getContext());
        this.inkView = inkView;
        this.points = new ArrayList<PointF>();
        this.scaledPoints = new ArrayList<PointF>();
        this.bounds = new RectF();
        this.strokePaint = new Paint();
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        setUpPaint(inkView.getPenColor(), inkView.getPenWidth());

    }

    protected InkEntityBase(final InkView inkView, final InkEntityBase copyFrom, boolean recordUndo)
    {
        super(inkView.getContext());
        this.inkView = inkView;
        this.bounds = new RectF(copyFrom.bounds);

        this.strokePaint = new Paint(copyFrom.strokePaint);
        // Truncates to a whole width before halving, e.g. radius 2.75 gives width 5 and radius 2.5
        // for the copy.
        final float width = (int) (copyFrom.strokeRadius * 2f);
        setStrokeRadius(width);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setDither(true);
        fillPaint.setColor(strokePaint.getColor());
        fillPaint.setAntiAlias(false);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(width);
        strokePaint.setStrokeWidth(width);
        this.scaledPoints = new ArrayList<PointF>();
        // Points are copied, so later shifts or scaling of the copy leave the source stroke
        // unchanged.
        this.points = InkGeometry.copyPoints(copyFrom.points);
        this.path = new Path();
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) copyFrom.getLayoutParams();
        // A new params object keeps moves of the copy from repositioning the source view.
        lp = new AbsoluteLayout.LayoutParams(lp);
        setLayoutParams(lp);
        // At zoom 1 the points and layout are used as they are; otherwise scaled points, path and
        // layout are rebuilt for the current zoom.
        if (inkView.getZoomFactor() != 1.0f) {
            applyScale(inkView.getZoomFactor());
        }
        if (recordUndo) {
            inkView.addCommand(new EntityVisibilityCommand(inkView, this));
        }
    }

    /**
     * Empties the stroke and stretches the view back over the whole InkView, then redraws the area
     * the old stroke covered.
     */
    public final void clear() {
        this.path.reset();
        boolean modified = false;
        if (this.scaledPoints.size() > 0) {
            this.scaledPoints.clear();
            modified = true;
        }
        if (this.points.size() > 0) {
            this.points.clear();
            modified = true;
        }
        this.offsetY = 0f;
        this.offsetX = 0f;
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        // Layout is requested only when the size actually changed, which avoids a needless layout
        // pass.
        if (lp.width != inkView.getWidth() || lp.height != inkView.getHeight()) {
            lp.x = 0;
            lp.y = 0;
            lp.width = inkView.getWidth();
            lp.height = inkView.getHeight();
            requestLayout();
        }
        // A repaint is skipped when there were no points and the bounds are already zero.
        if (modified || this.bounds.left != 0 || this.bounds.top != 0 || this.bounds.right != 0 || this.bounds.bottom != 0) {
            float factor = this.inkView.getZoomFactor();
            // Pads the old bounds by the stroke radius plus a 20-unit margin, then scales; e.g.
            // left 100, radius 5, zoom 2 gives 150.
            Rect redrawArea = new Rect(StrictMath.round((this.bounds.left - this.strokeRadius - 20.0F) * factor),
                    StrictMath.round((this.bounds.top - this.strokeRadius - 20.0F) * factor), StrictMath.round((this.bounds.right
                            + this.strokeRadius + 20.0F)
                            * factor), StrictMath.round((this.bounds.bottom + this.strokeRadius + 20.0F) * factor));
            invalidate(redrawArea);
            // Bounds are emptied only after the redraw area is computed from them.
            this.bounds.setEmpty();
        }
    }

    public InkEntityBase(final InkView inkView, final StrokeAttributes attr)
    {
        // The chained constructor sets the paints from the current pen; they are then replaced
        // with the stroke's own colour and width.
        this(inkView);

        setUpPaint(attr.getInkColor(), attr.getStrokeWidth());
        
        this.points = attr.getPoints();
        this.bounds.set(attr.getMaxRectF());
        
        // View size and position come from the padded bounds at zoom 1; applyScale below adjusts
        // them when zoomed.
        final Rect roundedRect = getRoundedRect(1.0f);
        setLayoutParams(new AbsoluteLayout.LayoutParams(roundedRect.width(), roundedRect.height(), roundedRect.left, roundedRect.top));
        this.zOrder = attr.getzOrder();
        // Built at unzoomed size first; the path is rebuilt if the zoom differs from 1.
        updatePath();
        if (inkView.getZoomFactor() != 1.0f) {
            applyScale(inkView.getZoomFactor());
        }
    }

    /**
     * Takes a full width and stores half of it as the radius.
     */
    private void setStrokeRadius(float width)
    {
        width /= 2f;
        if (strokeRadius != width) {
            strokeRadius = width;
        }
    }

    public final List<PointF> getDrawPoints()
    {
        return this.inkView.getZoomFactor() != 1.0f ? this.scaledPoints : this.points;
    }

    /**
     * Captures the view at the current zoom the first time it is called; pngBytes is private and
     * assigned only here, so later calls return that first capture.
     */
    public final byte[] getPngBytes()
    {
        if (pngBytes == null) {
            final Bitmap bitmap = InkGeometry.captureView(this, this.inkView.getZoomFactor());
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            pngBytes = output.toByteArray();
            // The bitmap is recycled once its PNG bytes are held, since only the bytes are kept.
            bitmap.recycle();
            StorageUtils.closeQuietly(output);
        }
        return pngBytes;
    }

    public abstract void updatePath();

    public abstract void onTouchDown(float x, float y, float scale);

    public abstract void onTouchMove(float x, float y, float scale);

    public abstract void onTouchUp(float x, float y, float scale);

    public final int getStrokeWidth()
    {
        // Truncates, so a radius of 2.75 reports width 5.
        return (int) (strokeRadius * 2f);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (bitmapPaint == null)
            bitmapPaint = new Paint();

        // special case: draw a circle for a single point!
        if (shapeReady && points.size() == 1) {
            PointF p = null;
            // Prefers the zoomed point when one exists, matching the radius scaled by zoom below.
            if (scaledPoints.size() == 1) {
                p = scaledPoints.get(0);
            }
            else {
                p = points.get(0);
            }
            canvas.drawCircle(p.x, p.y, strokeRadius * inkView.getZoomFactor(), fillPaint);
        }
        else {
            // Preview mode draws the path once into a bitmap and then blits it on later draws
            // instead of stroking the path each time.
            if (!cacheDisabled && inkView.previewOnly) {
    
                if (cachedBitmap == null) {
    
                    int w = getWidth(), h = getHeight();
                    // A view that has not been laid out yet has no size to allocate a bitmap for,
                    // so nothing is drawn.
                    if (w == 0 || h == 0)
                        return;
                    try {
                        // ARGB_4444 uses half the memory of ARGB_8888. If allocation fails the
                        // error is swallowed, cachedBitmap stays null, and the path is drawn
                        // directly below.
                        cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                        Canvas bcacheCanvas = new Canvas(cachedBitmap);
                        bcacheCanvas.drawPath(path, strokePaint);
                    } catch (OutOfMemoryError e) {
                    }
                }
                if (cachedBitmap != null)
                    canvas.drawBitmap(cachedBitmap, 0, 0, bitmapPaint);
                else
                    canvas.drawPath(path, strokePaint);
            }
            else {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    public abstract void applyScale(final float scale, final float oldStrokeRadius);

    @Override
    public abstract void applyScale(final float scale);

    @Override
    public final RectF getScaledBounds(final float scale)
    {
        // Bounds grown by the stroke radius on each side, then scaled; e.g. left 10, radius 2,
        // scale 1.5 gives 12.
        return new RectF((this.bounds.left - this.strokeRadius) * scale, (this.bounds.top - this.strokeRadius) * scale,
                (this.bounds.right + this.strokeRadius) * scale, (this.bounds.bottom + this.strokeRadius) * scale);
    }

    /**
     * Same padded, scaled rectangle as getScaledBounds, rounded to whole pixels for layout and
     * invalidation.
     */
    public final Rect getRoundedRect(final float scale)
    {
        return new Rect(StrictMath.round((this.bounds.left - this.strokeRadius) * scale),
                StrictMath.round((this.bounds.top - this.strokeRadius) * scale),
                StrictMath.round((this.bounds.right + this.strokeRadius) * scale),
                StrictMath.round((this.bounds.bottom + this.strokeRadius) * scale));
    }

    /**
     * Scaled bounds without the stroke-radius padding.
     */
    final Rect getScaledRect(final float scale)
    {
        return new Rect(StrictMath.round(this.bounds.left * scale), StrictMath.round(this.bounds.top * scale),
                StrictMath.round(this.bounds.right * scale), StrictMath.round(this.bounds.bottom * scale));
    }

    public final RectF getBounds()
    {
        return this.bounds;
    }

    @Override
    public final void setBounds(final RectF bounds, final float scale)
    {
        // Rebuilding scaled points and layout right after replacing the bounds keeps the view
        // placed over the new bounds.
        this.bounds.set(bounds);
        applyScale(scale);
    }

    @Override
    public abstract boolean intersectsPolygon(RectF rect, List<PointF> points);

    @Override
    public final boolean containsPoint(float x, float y, float scale) {
        
        // x and y are in zoomed view coordinates; the eraser is a square of half-side strokeRadius
        // + 10 centred on them.
        final RectF scaledBounds = getScaledBounds(scale);
        final float eraserRadius = this.strokeRadius + 10f;
        final RectF eraserRect = new RectF(x - eraserRadius, y - eraserRadius, x + eraserRadius, y + eraserRadius);
        boolean intersects = RectF.intersects(eraserRect, scaledBounds);
        if (intersects) {
            // A single-point stroke is a dot that fills its bounds, so passing the bounds test
            // counts as a hit.
            if (this.points.size() == 1 || this.scaledPoints.size() == 1)
                return true;
            else {
                // Shifts the eraser into the view's own coordinates, the space the stored points
                // use.
                eraserRect.set(x - eraserRadius - scaledBounds.left, y - eraserRadius - scaledBounds.top, x + eraserRadius - scaledBounds.left,
                        y + eraserRadius - scaledBounds.top);
                return intersectsRect(eraserRect, scale);
            }
        }
        return false;
    }

    @Override
    public final boolean overlaps(final RectF rect, final float scale)
    {
        final RectF scaledBounds = getScaledBounds(scale);
        boolean intersects = RectF.intersects(rect, scaledBounds);
        if (intersects) {
            // Single-point strokes count as hit once the padded bounds intersect.
            if (this.points.size() == 1 || this.scaledPoints.size() == 1)
                return true;
            else {
                final float eraserRadius = 10.0f;
                // Grows the rectangle by 10 on every side and moves it into view-local coordinates
                // before the per-segment test.
                final RectF eraserRect = new RectF(rect.left - eraserRadius - scaledBounds.left, rect.top - eraserRadius - scaledBounds.top,
                        rect.right + eraserRadius - scaledBounds.left, rect.bottom + eraserRadius - scaledBounds.top);
                intersects = intersectsRect(eraserRect, scale);
            }
        }
        return intersects;
    }

    @Override
    public final void resize(final CornerHandle corner, final float scale, final float x, final float y)
    {
    }

    /**
     * Offsets are in screen pixels; dividing by scale moves the bounds in unzoomed units, e.g. 30
     * px at zoom 2 moves 15.
     */
    @Override
    public final void move(final float offsetX, final float offsetY, final float scale)
    {
        final AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
        this.bounds.offset(offsetX / scale, offsetY / scale);
        final Rect rect = getRoundedRect(scale);
        lp.x = rect.left;
        lp.y = rect.top;
        lp.width = rect.width();
        lp.height = rect.height();
        // Lays the view out at once rather than waiting for a layout pass, so it follows the drag
        // immediately. The points are relative to the view, so they move with it unchanged.
        layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
    }

    public abstract PointF[] getPolygon();

    @Override
    public final boolean intersectsRect(final RectF rect, float scale)
    {
        // Chooses the point list that matches the rectangle's scale: raw points at 1, zoomed
        // points otherwise.
        final boolean intersects = (scale == 1.0d) ? intersectsPolygon(rect, this.points) : intersectsPolygon(rect, this.scaledPoints);
        if (!intersects)
            invalidate();
        return intersects;
    }

    /**
     * Restyles the outline as a thin dashed line, 6 on and 2 off, in a fixed colour; the fill
     * paint is left as it is.
     */
    public void setUpEraserPaint()
    {
        final int penColor = Color.rgb(0x72, 0x94, 0xe3);
        final DashPathEffect effect = new DashPathEffect(new float[] {
                6, 2
        }, 1);
        strokePaint.setPathEffect(effect);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(penColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeMiter(13.0f);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeWidth(1);

    }

    /**
     * Sets both paints to one colour; the fill paint draws single-point dots and the stroke paint
     * draws the path with round joins and caps.
     */
    public void setUpPaint(final int penColor, final int penWidth)
    {
        fillPaint.setAntiAlias(false);
        fillPaint.setDither(true);
        fillPaint.setColor(penColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        applyColor(penColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        applyStrokeWidth(penWidth);    
    }

    /**
     * Width is in unzoomed units, e.g. width 6 at zoom 1.5 gives radius 3 and a paint width of 9.
     */
    private void applyStrokeWidth(int width) {
        setStrokeRadius(width);
        strokePaint.setStrokeWidth(strokeRadius * inkView.getZoomFactor() * 2f);
        fillPaint.setStrokeWidth(strokeRadius * inkView.getZoomFactor() * 2f);
    }

    private void applyColor(int color) {
        strokePaint.setColor(color);
        fillPaint.setColor(color);
    }

    public final int getColor()
    {
        return strokePaint.getColor();
    }

    /**
     * Swaps the red and blue channels, so 0xFF112233 becomes 0xFF332211.
     */
    public final int getColorAbgr()
    {
        final int color = strokePaint.getColor();
        final int alpha = Color.alpha(color);
        final int blue = Color.blue(color);
        final int green = Color.green(color);
        final int red = Color.red(color);
        return Color.argb(alpha, blue, green, red);
    }

    final void setOffset(float x, float y)
    {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public final int getZOrder(final boolean reload)
    {
        // Reload reads the view's current index in the InkView; otherwise it returns the value
        // last loaded or taken from the stroke attributes.
        if (reload) {
            zOrder = inkView.indexOfChild(this);
        }
        return zOrder;
    }

    /**
     * Ignores any listener, so click handlers set from outside never take effect on this view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener)
    {
    }

    @Override
    public final void select()
    {
        PopupUtils.getInstance().getStrokesActionMenu().show(this);
    }

    public final boolean isEmptyShape()
    {
        // With touchPenMode a single point is a real stroke; without it a stroke needs at least
        // two points to count as non-empty.
        boolean result;
        if (!touchPenMode)
            result = this.scaledPoints.size() > 1 || this.points.size() > 1;
        else
            result = this.scaledPoints.size() > 0 || this.points.size() > 0;
        return !result;
    }

    /**
     * Updates colour and width; the path and layout are left to the caller to rebuild.
     */
    public void setStyle(final PenStyle style)
    {
        applyColor(style.getColor());
        applyStrokeWidth(style.getWidth());
    }

    public PointF getOrigin()
    {
        // Scales and rounds the bounds, then subtracts the unscaled radius; e.g. left 10, radius
        // 2, zoom 2 gives 18.
        final Rect r = getScaledRect(this.inkView.getZoomFactor());
        return new PointF(Math.round(r.left - this.strokeRadius), Math.round(r.top - this.strokeRadius));
    }

}
