/*
 * Draws an HSV picker from the hsv array and updates that array from touches. onSizeChanged lays
 * out the square and the hue bar and builds their fixed gradients. onDraw rebuilds the square's
 * horizontal gradient from the current hue on every draw. onTouchEvent turns a drag into a new
 * hue, or a new saturation and value, then redraws and notifies the listener. setColor changes the
 * same array from outside and notifies only when asked. Sizes are in dp, scaled by the display
 * density read once.
 */
package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation (left to right) and value (top to bottom) square, and a hue bar
 * beside it. A drag on either reports the new colour to the listener.
 */
public class ColorPickerView extends View {
    private static final float HUE_BAR_WIDTH_DP = 30f;
    private static final float GAP_DP = 10f;
    private static final float PADDING_DP = 4f;
    private static final float MARKER_RADIUS_DP = 6f;
    private static final float DEFAULT_WIDTH_DP = 240f;
    private static final float DEFAULT_HEIGHT_DP = 200f;

    /**
     * Hue 360 at the top of the bar down to hue 0 at the bottom.
     */
    private static final int[] HUE_COLORS = {
            Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED
    };

    /**
     * Current colour in the layout Color.colorToHSV and HSVToColor use; it starts as white and
     * holds no alpha.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    /**
     * Built in onSizeChanged and null until the view first gets a size, which onDraw checks before
     * drawing.
     */
    private Shader valueShader;
    private Shader hueShader;
    /**
     * Chosen on touch down and kept for the whole gesture, so a drag that crosses from the square
     * into the bar keeps changing what it started on.
     */
    private boolean draggingHue;
    private ColorChangeListener listener;

    public ColorPickerView(final Context context) {
        this(context, null);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    public int getColorWithAlpha(final int alpha) {
        // The alpha (0-255) is supplied by the caller, since hsv does not keep one.
        return Color.HSVToColor(alpha, hsv);
    }

    public int getColor(final int alpha) {
        return getColorWithAlpha(alpha);
    }

    /**
     * Shows the colour without telling the listener.
     */
    public void setColor(final int color) {
        setColor(color, true, false);
    }

    public void setColor(final int color, final boolean redraw, final boolean notify) {
        // colorToHSV drops the alpha of the given colour; a later getColorWithAlpha call must
        // supply it again.
        Color.colorToHSV(color, hsv);
        if (redraw)
            invalidate();
        if (notify)
            notifyListener();
    }

    public void setOnColorChangedListener(final ColorChangeListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if (listener != null)
            listener.onColorChanged(hsv[0], hsv[1], hsv[2]);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // resolveSize keeps the 240 by 200 dp default under UNSPECIFIED, takes the smaller of
        // default and limit under AT_MOST, and uses the parent's size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        final float padding = PADDING_DP * density;
        // Example: w 600 px at density 2 gives padding 8, a bar 60 px wide starting at 532, and a
        // square whose right edge is 532 - 20 = 512.
        final float hueLeft = w - padding - HUE_BAR_WIDTH_DP * density;
        squareRect.set(padding, padding, hueLeft - GAP_DP * density, h - padding);
        hueRect.set(hueLeft, padding, w - padding, h - padding);
        // Both x coordinates are 0, so the gradient runs only vertically: white at the top of the
        // square, black at the bottom.
        valueShader = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        hueShader = new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUE_COLORS, null, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (valueShader == null)
            return;
        // Full saturation and value, so the right edge of the square shows the pure hue.
        final int pureHue = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
        final Shader saturationShader = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP);
        // Multiplying the vertical white-to-black gradient by the horizontal white-to-hue gradient
        // yields the HSV square: white top left, the pure hue top right, black along the bottom.
        paint.setShader(new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, paint);
        paint.setShader(hueShader);
        canvas.drawRect(hueRect, paint);
        paint.setShader(null);

        // A ring on the chosen saturation and value, a bar across the chosen hue.
        final float x = squareRect.left + hsv[1] * squareRect.width();
        // Value is inverted, so value 1 sits at the top; example: value 0.25 on a 200 px square
        // sits 150 px below its top.
        final float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        // Black on light colours and white on dark ones keeps the ring visible.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, MARKER_RADIUS_DP * density, markerPaint);
        // Matches HUE_COLORS; example: hue 180 sits halfway down the bar.
        final float hueY = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        markerPaint.setColor(Color.BLACK);
        // The bar is 2 dp tall, drawn as a stroke around the chosen hue.
        canvas.drawRect(hueRect.left, hueY - density, hueRect.right, hueY + density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Anything at or right of the bar's left edge counts as the bar, including the
                // padding beyond it; the gap between square and bar counts as the square.
                draggingHue = x >= hueRect.left;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                // Cancel and all other actions are left unhandled and change nothing.
                return false;
        }
        // The down falls through to here too, so a single tap already sets the colour.
        if (draggingHue) {
            // Example: a touch halfway down the bar gives fraction 0.5 and hue 180.
            hsv[0] = 360f * (1f - fraction(y, hueRect.top, hueRect.height()));
        } else {
            hsv[1] = fraction(x, squareRect.left, squareRect.width());
            hsv[2] = 1f - fraction(y, squareRect.top, squareRect.height());
        }
        invalidate();
        notifyListener();
        return true;
    }

    /**
     * Where a coordinate lies along a span, from 0 to 1.
     */
    private static float fraction(final float position, final float start, final float length) {
        // A span of zero or less, as in a view too small for its padding, gives 0 instead of a
        // division by zero. Example: position 150, start 100, length 200 gives 0.25; positions
        // outside the span are held to 0 or 1.
        return length <= 0 ? 0f : Math.max(0f, Math.min(1f, (position - start) / length));
    }
}
