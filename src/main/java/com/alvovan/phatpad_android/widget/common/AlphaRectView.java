package com.alvovan.phatpad_android.widget.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * A color view that supports alpha channel
 * 
 */
public class AlphaRectView extends View {

    /**
     * View width
     */
    int width;

    /**
     * View height
     */
    int height;

    /**
     * Fill paint
     */
    Paint fillPaint = new Paint();

    /**
     * Stroke paint
     */
    Paint borderPaint = new Paint();

    /**
     * The shape background
     */
    private OutlinedShapeDrawable background = new OutlinedShapeDrawable(new RectShape());

    /**
     * Fill color
     */
    private int color;

    /**
     * AlphaRectView constructor
     * 
     * @param context
     *            Application context
     * @param attrs
     *            XML attrs
     * @param defStyle
     *            XML definition style
     */
    public AlphaRectView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The background field already exists here, because field initializers run before the
        // constructor body.
        setBackgroundDrawable(createBackground(Color.WHITE));
        fillPaint.setColor(Color.WHITE);
        // Border and fill colors are fixed at construction.
        borderPaint.setColor(0xffcbcbcb);
    }

    public AlphaRectView(final Context context) {
        this(context, null, 0);
    }

    public AlphaRectView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached size stays 0 until the first size change.
        width = w;
        height = h;
    }

    /**
     * Set Background color (and alpha)
     */
    @Override
    public void setBackgroundColor(final int color) {
        // The color includes its alpha channel, so a translucent fill shows what lies behind the
        // view.
        this.color = color;
        setBackgroundDrawable(createBackground(this.color));
    }

    /**
     * Create background drawable
     * 
     * @param color
     *            The background color
     * @return {@link Drawable}
     */
    private Drawable createBackground(final int color) {
        // The same drawable is always returned; only its fill color changes.
        background.setFillColor(color);
        return background;
    }
}
