/*
 * A TextView that sits inside an InkView, is placed with AbsoluteLayout parameters, and keeps
 * unscaled page bounds alongside its zoomed screen position. applyScale applies the zoom in one of
 * two ways: it calls setScaleX and setScaleY through reflection and offsets the view so that
 * scaling about its centre lands on the zoomed box, or it resizes the view and multiplies the text
 * size. move, resize and setBounds change the bounds and then reposition the view through
 * layout(). Editing uses a single static EditText shared by every instance. start lays that editor
 * over the entity, and stop writes its text back and records an undoable TextChangeCommand. The
 * static editor, toolManager and canUseScaleMethods are shared by all instances, so each
 * constructor that sets toolManager replaces it for every entity.
 */
package com.alvovan.phatpad_android.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovan.phatpad.sdk.TextAttributes;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.command.EntityVisibilityCommand;
import com.alvovan.phatpad_android.command.TextChangeCommand;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.paper.TouchAction;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.tool3.CornerHandle;
import com.alvovan.phatpad_android.tool3.EditAction;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.util.FontCache;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;
import com.alvovan.phatpad_android.widget.selector.PopupUtils;

import java.lang.reflect.Method;
import java.util.List;

public class TextEntity extends TextView implements EditAction, CanvasEntity {

    public static final String  TAG             = TextEntity.class.getSimpleName();
    /**
     * "True" once the bounds have been synced with the layout parameters
     */
    private boolean                 boundsSynced = false;
    /**
     * Unscaled bounds of this entity
     */
    private final RectF             bounds;
    /**
     * Bounds of this entity with the zoom factor applied
     */
    private final RectF             scaledBounds;
    /**
     * Parent InkView object
     */
    private final InkView           inkView;

    /**
     * getScaledBounds returns this same instance on every call, so each call overwrites the
     * previous result; callers must use it before calling again.
     */
    private RectF                   scratchRect  = new RectF();
    /**
     * Main text editor, same instance will be used for all text entities
     */
    public static EditText          editor;
    /**
     * Editor background drawable
     */
    public static Drawable          editBackground;
    /**
     * Text attributes assigned to this text entity
     * (color, font name, size, alignment)
     */
    private TextStyle             style;

    /**
     * The last color passed to setBackgroundColor. getBackgroundAbgr treats 0 as opaque white.
     */
    private int                     backColor;

    /**
     * Unscaled width, set only when setLayoutParams first syncs the bounds. resize uses it as the
     * minimum width when it is below 30.
     */
    private int                     cachedWidth;

    /**
     * Unscaled height from the same first sync, used the same way by resize.
     */
    private int                     cachedHeight;

    /**
     * Z-Order of the view for this entity
     */
    private int                     zOrder;
    /**
     * A given tool manager, used for switching between modes
     */
    private static SelectionController toolManager;
    /**
     * "True" if the object is frozen and cannot be moved (used while editing an object)
     */
    public boolean                  frozen;

    /**
     * Cleared on devices that do not support setScaleX() and setScaleY() methods
     */
    public static boolean           canUseScaleMethods = true;
    /**
     * Looked up lazily by applyScale and reused for later calls on this instance.
     */
    private Method                  scaleXMethod;
    private Method                  scaleYMethod;

    /**
     * @param inkView
     *            parent InkView object
     * @param tool
     *            tool manager used for switching between modes
     * @param textColor
     *            font ARGB Color
     * @param backColor
     *            background color
     * @param typefaceName
     *            font name
     * @param typeSize
     *            text size
     * @param align
     *            text gravity
     */
    public TextEntity(InkView inkView, SelectionController tool, int textColor, int backColor,
            String typefaceName, float typeSize, int align) {

        super(inkView.getContext());
        this.inkView = inkView;

        this.bounds = new RectF();
        this.scaledBounds = new RectF();

        // Static, so constructing any entity with a controller replaces the one that every other
        // entity uses.
        toolManager = tool;

        style = new TextStyle(textColor, backColor, typefaceName, typeSize, align);

        if (editBackground == null) {
            editBackground = getResources().getDrawable(R.drawable.edit_bg);
        }
        if (editor != null)
            editor.setVisibility(View.GONE);

        // boundsSynced is still false at this point, so the first AbsoluteLayout parameters passed
        // to setLayoutParams fill bounds and the cached size.
        setHorizontallyScrolling(false); // required for multiline edit

        setTextStyle(style);

    }

    public TextEntity(InkView inkView, TextAttributes attrs) {
        super(inkView.getContext());
        // Set before any layout parameters exist, so the setLayoutParams override never overwrites
        // the bounds read from attrs below.
        boundsSynced = true;
        this.inkView = inkView;

        this.bounds = new RectF();
        this.scaledBounds = new RectF();

        zOrder = attrs.getZOrder();

        // If there is no entity manager, the shared toolManager keeps whatever an earlier entity
        // set.
        if (inkView.getEntityManager() != null)
            toolManager = (SelectionController)inkView.getEntityManager().getTool(ToolMode.Marquee);

        style = new TextStyle(attrs.getFontColor(), attrs.getBackColor(), attrs.getFontName(),
                attrs.getTextSize(), attrs.getAlignmentTransformed());

        if (editBackground == null) {
            editBackground = getResources().getDrawable(R.drawable.edit_bg);
        }

        if (editor != null)
            editor.setVisibility(View.GONE);

        setHorizontallyScrolling(false); // required for multiline edit

        setTextStyle(style); // apply to the text view

        setText(attrs.getText());

        // Attribute coordinates are taken as unscaled page units; applyScale below converts them
        // to screen units at the current zoom.
        bounds.set(attrs.getLeft(), attrs.getTop(), attrs.getLeft() + attrs.getWidth(),
                attrs.getTop() + attrs.getHeight());

        setGravity(attrs.getAlignmentTransformed());

        // text layout parameters, use the current view bounds
        super.setLayoutParams(new AbsoluteLayout.LayoutParams((int)bounds.width(), (int)bounds
                .height(), (int)bounds.left, (int)bounds.top));
        // apply current scale factor
        applyScale(inkView.getZoomFactor());
    }

    /**
     * Copy constructor
     * 
     * @param ent
     *            entity to copy
     * @param recordUndo
     *            "true" to record a visibility command for the copy
     */
    private TextEntity(TextEntity ent, boolean recordUndo) {
        super(ent.getContext());

        // The bounds are copied from the source entity directly, so layout parameters must not
        // resync them.
        boundsSynced = true;

        this.inkView = ent.inkView;

        if (editBackground == null) {
            editBackground = getResources().getDrawable(R.drawable.edit_bg);
        }
        if (editor != null)
            editor.setVisibility(View.GONE);

        this.bounds = new RectF(ent.bounds);
        // scaledBounds starts as a copy of the unscaled bounds; it is not rescaled in this
        // constructor.
        this.scaledBounds = new RectF(ent.bounds);

        this.style = new TextStyle(ent.style);

        setHorizontallyScrolling(false); // required for multiline edit
        super.setText(ent.getText());

        setTextStyle(style);

        // text layout parameters, copied from the source entity
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)ent.getLayoutParams();
        // A new parameters object, so moving the copy later does not shift the source view that
        // shares the original parameters.
        setLayoutParams(new AbsoluteLayout.LayoutParams(params));
        requestLayout();

        // zOrder is not copied and stays 0 until getZOrder(true) is called.
        if (recordUndo) {
            EntityVisibilityCommand cmd = new EntityVisibilityCommand(inkView, this);
            inkView.addCommand(cmd);
        }

    }

    /**
     * @param textStyle
     *            the style to set
     */
    public void setTextStyle(TextStyle textStyle) {
        int fontColor = textStyle.getTextColor();
        int backColor = textStyle.getBackColor();
        String fontName = textStyle.getFontName();
        float fontSize = textStyle.getTextSize();
        int alignment = textStyle.getGravity();
        setTextColor(fontColor);
        setBackgroundColor(backColor);
        setGravity(alignment);
        setTypeface(FontCache.getTypeface(fontName));
        // A size of 0 keeps the view's current text size instead of shrinking the text to nothing.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize == 0 ? getTextSize() : fontSize);
        // When the styles are equal, the existing instance is kept.
        if (!textStyle.equals(this.style)) {
            this.style = textStyle;
        }

    }

    /**
     * @return the style
     */
    public final TextStyle getStyle() {
        return style;
    }

    /**
     * @return the fontName
     */
    public final String getFontName() {
        return style.getFontName();
    }

    /**
     * @see android.widget.TextView#setLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // sync object bounds with the parameters
        if (!boundsSynced && params instanceof AbsoluteLayout.LayoutParams) {
            boundsSynced = true;

            AbsoluteLayout.LayoutParams par = (AbsoluteLayout.LayoutParams)params;

            // Screen parameters are divided by the zoom and truncated to whole units. Example: x
            // 205 at zoom 2 gives left 102.
            bounds.set((int)(par.x / inkView.getZoomFactor()),
                    (int)(par.y / inkView.getZoomFactor()),
                    (int)((par.x + par.width) / inkView.getZoomFactor()),
                    (int)((par.y + par.height) / inkView.getZoomFactor()));

            scaledBounds.set(bounds);

            cachedHeight = (int)(params.height / inkView.getZoomFactor());

            cachedWidth = (int)(params.width / inkView.getZoomFactor());
        }
    }

    /**
     * Returns the colour with its red and blue channels swapped, for example 0xFF112233 becomes
     * 0xFF332211. A stored value of 0, which includes fully transparent, is reported as opaque
     * white.
     */
    public final int getBackgroundAbgr() {
        int color = backColor == 0 ? Color.WHITE : backColor;
        return Color.argb(Color.alpha(color), Color.blue(color), Color.green(color),
                Color.red(color));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recorded so that getBackgroundAbgr can read back the colour, including colours set
        // through setTextStyle.
        backColor = color;
        super.setBackgroundColor(backColor);
    }

    public final int getFontAbgr() {
        // swap the red and blue channels of the text color
        int color = style.getTextColor();
        return Color.argb(Color.alpha(color), Color.blue(color), Color.green(color),
                Color.red(color));
    }

    @Override
    public final void setBounds(RectF rect, float zoomFactor) {
        bounds.set(rect);
        applyScale(zoomFactor);
    }

    @Override
    public final void move(float dx, float dy, float zoomFactor) {
        // A frozen entity ignores moves.
        if (!frozen) {
            // The parameters object is changed in place, so the view's own layout parameters
            // follow the move.
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)getLayoutParams();
            // move bounds first
            scaledBounds.offset(dx, dy);
            // The screen delta is divided by the zoom for the page bounds. Example: dx 10 at zoom
            // 2 moves scaledBounds by 10 and bounds by 5.
            bounds.offset(dx / zoomFactor, dy / zoomFactor);
            // now set the view's position
            if (canUseScaleMethods) {
                // With scaling methods, scaledBounds holds the centre-adjusted origin set by
                // applyScale, shifted here by the same screen delta.
                params.x = Math.round(scaledBounds.left);
                params.y = Math.round(scaledBounds.top);
            } else {
                RectF scaledRect = getScaledBounds(inkView.getZoomFactor());
                params.x = Math.round(scaledRect.left);
                params.y = Math.round(scaledRect.top);
            }
            // Places the view directly at its new position without waiting for a layout pass.
            layout(params.x, params.y, params.x + params.width, params.y + params.height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean intersectsRect(RectF rect, float zoom) {
        // Uses the box as drawn at the zoom, which the view covers only once scaled about its centre.
        return RectF.intersects(rect, getScaledBounds(zoom));
    }

    @Override
    public final RectF getScaledBounds(float zoomFactor) {
        // Multiplies each edge by the zoom. Example: bounds (10, 20, 110, 70) at zoom 2 give (20,
        // 40, 220, 140).
        scratchRect.set(new RectF(bounds.left * zoomFactor, bounds.top * zoomFactor, bounds.right
                * zoomFactor, bounds.bottom * zoomFactor));
        return scratchRect;
    }

    /**
     * Apply new scale factor to the view position and size
     */
    @Override
    public final void applyScale(float zoomFactor) {
        // scale origin and set secondary bounds rectangle (scaledBounds)

        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)getLayoutParams();
        // The shared scratch rectangle; it is read below before any other call could overwrite it.
        RectF r = getScaledBounds(zoomFactor);
        int x0 = Math.round(r.left);
        int y0 = Math.round(r.top);

        // The lookup runs once per instance while the static flag is set. Any failure clears the
        // flag for every entity, and they then use the resizing path.
        if (canUseScaleMethods && (scaleXMethod == null || scaleYMethod == null)) {
            try {
                scaleXMethod = this.getClass().getMethod("setScaleX", float.class);
                scaleYMethod = this.getClass().getMethod("setScaleY", float.class);
            } catch (NoSuchMethodException e) {
                canUseScaleMethods = false;
            } catch (RuntimeException e) {
                canUseScaleMethods = false;
            } catch (Exception e) {
                canUseScaleMethods = false;
            }
        }

        if (canUseScaleMethods) {

            // apply scaling the Honeycomb way
            scaledBounds.left = x0
                    + Math.round((r.width() - bounds.width()) / 2f);
            // The view keeps its unscaled size and is scaled about its centre, so its origin is
            // moved inward by half the size difference. Example: width 100, zoom 2, r.left 20:
            // left = 20 + round((200 - 100) / 2) = 70, and scaling about the centre 120 covers 20
            // to 220.
            scaledBounds.top = Math.round((r.height() - bounds.height()) / 2f) + y0;
            params.width = (int)bounds.width();
            params.height = (int)bounds.height();
            params.x = (int)scaledBounds.left;
            params.y = (int)scaledBounds.top;

            try {
                // If invocation fails, the flag is cleared so that later calls take the resizing
                // path.
                scaleXMethod.invoke(this, zoomFactor);
                scaleYMethod.invoke(this, zoomFactor);
            } catch (RuntimeException e) {
                canUseScaleMethods = false;
            } catch (Exception e) {
                canUseScaleMethods = false;
            }

        } else {
            // apply scaling the old way by updating the view

            int x1 = Math.round(r.right);
            int y1 = Math.round(r.bottom);

            params.x = x0;
            params.y = y0;
            // Without view scaling, the view itself takes the zoomed size and the font is scaled
            // to match.
            params.width = x1 - x0;
            params.height = y1 - y0;

            setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize() * zoomFactor);
        }

        layout(params.x, params.y, params.x + params.width, params.y + params.height);
    }

    @Override
    public final boolean containsPoint(float x, float y, float zoomFactor) {
        // Both tests compare screen coordinates against the box scaled by the given zoom.
        return getScaledBounds(zoomFactor).contains(x, y);
    }

    @Override
    public final boolean overlaps(RectF rect, float zoomFactor) {
        return RectF.intersects(getScaledBounds(zoomFactor), rect);
    }

    @Override
    public final void resize(CornerHandle corner, float zoomFactor, float x, float y) {
        // correct x/y in case they go out of bounds....

        final int offs = 4;
        // The pointer is limited to the InkView's screen size and then divided by the zoom to get
        // page units.
        x = FloatClamp.clampX(x, offs, inkView.getWidth());
        y = FloatClamp.clampY(y, offs, inkView.getHeight());

        x /= zoomFactor;
        y /= zoomFactor;

        // compute new bounds
        RectF b = new RectF(bounds);
        // Minimum width and height in page units.
        final int min = 30;

        // Each case moves the two edges of the dragged corner and keeps the opposite edges fixed.
        switch (corner) {
            case leftTop:
                b.left = x;
                b.top = y;
                // A width under 30, including a negative width when the dragged edge passes the
                // fixed edge, is pushed back to 30 from the fixed edge, or to cachedWidth when
                // that is smaller. Example: left 0, right 100, right dragged to 20 gives right 30.
                if (b.width() < min) {
                    if (cachedWidth < min)
                        b.left = b.right - cachedWidth;
                    else
                        b.left = b.right - min;
                }
                if (b.height() < min) {
                    if (cachedHeight < min)
                        b.top = b.bottom - cachedHeight;
                    else
                        b.top = b.bottom - min;

                }
                break;

            case rightTop:
                b.right = x;
                b.top = y;
                if (b.width() < min) {
                    if (cachedWidth < min)
                        b.right = b.left + cachedWidth;
                    else
                        b.right = b.left + min;
                }
                if (b.height() < min) {
                    if (cachedHeight < min)
                        b.top = b.bottom - cachedHeight;
                    else
                        b.top = b.bottom - min;
                }
                break;

            case rightBottom:
                b.right = x;
                b.bottom = y;
                if (b.width() < min) {
                    if (cachedWidth < min)
                        b.right = b.left + cachedWidth;
                    else
                        b.right = b.left + min;
                }
                if (b.height() < min) {
                    if (cachedHeight < min)
                        b.bottom = b.top + cachedHeight;
                    else
                        b.bottom = b.top + min;
                }
                break;

            case leftBottom:
                b.left = x;
                b.bottom = y;
                if (b.width() < min) {
                    if (cachedWidth < min)
                        b.left = b.right - cachedWidth;
                    else
                        b.left = b.right - min;
                }
                if (b.height() < min) {
                    if (cachedHeight < min)
                        b.bottom = b.top + cachedHeight;
                    else
                        b.bottom = b.top + min;
                }
                break;

        }
        // if too small, do nothing
        if (b.width() < min || b.height() < min)
            return;

        bounds.set(b);
        // Reapplies the zoom at the InkView's current factor, not the zoomFactor argument.
        applyScale(inkView.getZoomFactor());
        requestLayout();
    }

    @Override
    public final CanvasEntity copy(boolean recordUndo) {
        return new TextEntity(this, recordUndo);
    }

    @Override
    public final ToolMode getType() {
        return ToolMode.Text;
    }

    /**
     * Show the text action menu for this entity
     */
    @Override
    public final void select() {
        // Selecting a text entity shows the text action menu for it; it does not start editing.
        PopupUtils.getInstance().getTextActionMenu().show(this);
    }

    /**
     * Start editing an entity, one at a time
     */
    @Override
    public final void start() {

        // This local name hides the scaledBounds field; it is the shared scratch rectangle at the
        // current zoom.
        RectF scaledBounds = getScaledBounds(inkView.getZoomFactor());

        toolManager.setMode(TouchAction.TextEdit);
        // An editor still held by the page view of an earlier activity is left there; a new one
        // is made below.
        if (editor != null && (editor.getParent() == null || editor.getParent() == inkView)) {
            // move the editor to the top of the Z-order
            final int offs = inkView.indexOfChild(editor);
            if (offs < 0) {
                inkView.addView(editor);
            } else if (offs < inkView.getChildCount() - 1) {
                inkView.removeView(editor);
                inkView.addView(editor);
            }
        } else {
            // The new editor replaces the shared static reference for every entity.
            editor = new EditText(inkView.getContext());
            editor.setBackgroundDrawable(editBackground);

            inkView.addView(editor);
        }
        // stop compares this tag with itself so that only the entity that opened the editor
        // commits its text.
        editor.setTag(this);
        // calculate entity position
        ViewGroup.LayoutParams pe = editor.getLayoutParams();
        AbsoluteLayout.LayoutParams pt = (AbsoluteLayout.LayoutParams)getLayoutParams();

        if (pe == null) {
            if (canUseScaleMethods) {
                int x0 = (int)scaledBounds.left
                        + Math.round((scaledBounds.width() - bounds.width()) / 2f);
                int y0 = (int)scaledBounds.top
                        + Math.round((scaledBounds.height() - bounds.height()) / 2f);

                pe = new AbsoluteLayout.LayoutParams((int)scaledBounds.width(),
                        (int)scaledBounds.height(), x0, y0);
            } else {
                pe = new AbsoluteLayout.LayoutParams(pt);
            }
        } else if (canUseScaleMethods) {
            AbsoluteLayout.LayoutParams pa = (AbsoluteLayout.LayoutParams)pe;
            pa.x = (int)scaledBounds.left;
            pa.y = (int)scaledBounds.top;
            pa.width = (int)scaledBounds.width();
            pa.height = (int)scaledBounds.height();
        } else {
            AbsoluteLayout.LayoutParams pa = (AbsoluteLayout.LayoutParams)pe;
            pa.x = pt.x;
            pa.y = pt.y;
            pa.width = pt.width;
            pa.height = pt.height;
        }

        // INVISIBLE rather than GONE, so the entity keeps its place in the layout while the editor
        // covers it.
        setVisibility(View.INVISIBLE);
        editor.setVisibility(View.VISIBLE);

        editor.setGravity(getGravity());
        editor.setText(getText());
        editor.setTextColor(style.getTextColor());
        editor.setBackgroundColor(style.getBackColor());// change background of the editor

        // The editor is not scaled, so its font size is multiplied by the zoom to match the scaled
        // entity.
        editor.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize()
                * inkView.getZoomFactor());

        editor.setTypeface(getTypeface());

        editor.setSingleLine(false);
        editor.setImeOptions(EditorInfo.IME_NULL);
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Returning false leaves the action to the editor's default handling.
                return handled;
            }
        });

        editor.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;

                // Returning false lets each key reach the editor normally.
                return handled;
            }
        });

        editor.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setFocusable(true);
            }
        });

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // only on devices before Android 3.0
            editor.setLayoutParams(pe);
            editor.requestFocus();
        }

        editor.selectAll();

        editor.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager)editor.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Makes the input method start again on the editor's new text before the keyboard is
        // forced open.
        inputMethodManager.restartInput(editor);

        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Stop editing an entity, one at a time
     */
    @Override
    public final void stop() {

        // The mode and visibility are restored even when this entity is not the one being edited.
        toolManager.setMode(TouchAction.Selection);

        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);

        // Text is committed only when the editor is attached, not GONE, and tagged with this
        // entity.
        if (editor != null && inkView.indexOfChild(editor) >= 0
                && editor.getVisibility() != View.GONE && editor.getTag() != null && editor.getTag().equals(this)) {

            editor.setVisibility(View.GONE);

            TextChangeCommand cmd = new TextChangeCommand(inkView, com.alvovan.phatpad_android.command.ToolMode.TEXT);
            // The old text is read before setText below, so the command holds the text from before
            // the edit.
            CharSequence oldText = getText();
            cmd.setOldText(oldText);
            String newText = editor.getText().toString();
            cmd.setNewText(newText);
            // An unchanged text records no undo command.
            if (!TextUtils.equals(newText, oldText))
                inkView.addEntityCommand(cmd, this);
            frozen = false;

            // clear soft keyboard when done editing
            InputMethodManager imm = (InputMethodManager)editor.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            // Applied after the command is recorded, whether or not the text changed.
            setText(newText);

            // The view is removed but the static reference remains; start adds it back when it has
            // no parent.
            inkView.removeView(editor);
        }

    }

    /**
     * Update Z-Order of this view
     * 
     * @param update
     *            set to 'true' to update before accessing
     */
    @Override
    public final int getZOrder(boolean update) {
        if (update)
            zOrder = inkView.indexOfChild(this);
        return zOrder;
    }

    @Override
    public final boolean intersectsPolygon(RectF rect, List<PointF> polygon) {
        return InkGeometry.intersectsCurve(rect, polygon);
    }

    public final int getAlignment() {
        int alignment;
        // The whole gravity value is compared, so any combined value such as Gravity.CENTER does
        // not match a case and maps to 0.
        switch (style.getGravity()) {
            case Gravity.LEFT:
                alignment = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                alignment = 1;
                break;
            case Gravity.RIGHT:
                alignment = 2;
                break;
            default:
                alignment = 0;
                break;
        }
        return alignment;
    }

}
