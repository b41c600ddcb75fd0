/*
 * A drawing surface. onTouchEvent feeds the active tool's touch handlers and a lazily built
 * long-press detector. It then compares PadState's action mode before and after the event, and
 * tells the popup listener when a menu appeared or went. dispatchDraw paints the grid, then the
 * entity children, then the tool's marks. setZoomFactor rescales the entities and the frame and
 * resizes the layout, while applyZoom only rescales drawing. Edits go through the editor, whose
 * history callback flags the document for saving before forwarding to the registered listener.
 * Thumbnail instances skip settings and tool setup.
 */
package com.alvovan.phatpad_android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad.sdk.StrokeAttributes;
import com.alvovan.phatpad.sdk.TextAttributes;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.InkSelectionHandler;
import com.alvovan.phatpad_android.command.Command;
import com.alvovan.phatpad_android.command.EntityEditorImpl;
import com.alvovan.phatpad_android.command.HistoryListener;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.SelectionFrame;
import com.alvovan.phatpad_android.entity.ShapeEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.tool2.ToolMap;
import com.alvovan.phatpad_android.tool3.ImageTool;
import com.alvovan.phatpad_android.tool3.InkTool;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.tool3.TextTool;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;

/**
 * The page being drawn on: a view of paper size times zoom whose children are the entity views.
 * Touches go to the tool of the current mode, which is shared by all instances. Tools, entities
 * and selection are kept by the {@link ToolMap}; history and clipboard by the
 * {@link EntityEditorImpl}. Every content change raises {@link #pageChanged}.
 */
public class InkView extends AbsoluteLayout {

    /**
     * A marker type so callers can register through setOnHistoryChangeListener; it adds no
     * methods.
     */
    public interface OnHistoryChangeListener extends HistoryListener {
    }

    public interface OnInkModeChangeListener {
        void onInkModeChange(ToolMode mode);
    }

    /**
     * Called after a touch or long press when PadState's action mode object differs from the one
     * held before the event, meaning a popup opened or closed.
     */
    public interface OnInkPopupListener {
        void onPopup();
    }

    /**
     * The text edit in progress.
     */
    public interface ActiveEditor {
        void close();
    }

    /**
     * Hands the canvas to the dialogs.
     */
    public static InkView instance;

    /**
     * Static, so switching mode in one view also decides the tool every later-built full view
     * starts with; the first mode is Ink.
     */
    private static ToolMode mode = ToolMode.Ink;

    /**
     * The page colour of the main canvas; thumbnail views leave it alone.
     */
    private static int backgroundColor = Color.WHITE;

    private static final int GRID_COLOR = Color.rgb(190, 210, 230);

    /**
     * Extra pixels repainted around a rectangle, enough for the frame outline and its corner dots.
     */
    private static final int INVALIDATE_PADDING = 8;

    /**
     * A thumbnail view: built off the UI thread, reads no settings and takes no touches.
     */
    public final boolean lightweight;

    /**
     * The page has changed since it was last serialized.
     */
    public boolean pageChanged;

    /**
     * A stroke is being drawn; the other ink entities draw from their cached bitmaps meanwhile.
     */
    public boolean previewOnly;

    /**
     * Public, but writing it directly skips the rescale and resize that setZoomFactor does;
     * updateEntityScale, sizeToPaper and onMeasure read it.
     */
    public float zoomFactor = 1.0f;
    public int penColor = Color.BLACK;
    public int penWidth = 7;

    private final ToolMap toolMap;
    private final EntityEditorImpl editor;
    private final Paint gridPaint = new Paint();
    private InkTool tool;
    private TwoDScrollView scrollView;
    private TextStyle activeTextStyle;
    private InkSelectionListener popupListener;
    private OnHistoryChangeListener historyListener;
    private OnInkModeChangeListener modeListener;
    private OnInkPopupListener inkPopupListener;
    private GestureDetector gestureDetector;
    private boolean longClickEnabled = true;
    /**
     * The default paper size, unscaled, until setInkPaperSettings supplies the document's size.
     */
    private int paperWidth = 1152;
    private int paperHeight = 1656;
    private boolean horizontalGrid;
    private boolean verticalGrid;
    /**
     * Unscaled spacing between grid lines; full views load it from the settings in the
     * constructor.
     */
    private int gridSpacing = 40;

    /**
     * The scale the entities are drawn at, which the grid follows.
     */
    private float drawScale = 1.0f;

    public InkView(final Context context, final AttributeSet attrs) {
        // A view inflated from XML is always a full canvas, never a thumbnail.
        this(context, attrs, 0, false);
    }

    public InkView(final Context context, final AttributeSet attrs, final int defStyle, final boolean lightweight) {
        super(context, attrs, defStyle);
        this.lightweight = lightweight;
        // The tool map and editor are built first, because the listener setup and the tool lookup
        // below both use them.
        toolMap = new ToolMap(this);
        editor = new EntityEditorImpl(this);
        editor.setListener(new HistoryListener() {
            @Override
            public void onHistoryChanged(final boolean canUndo, final boolean canRedo) {
                // Clearing the history reports (false, false) and changes no content.
                if (canUndo || canRedo) {
                    pageChanged = true;
                    PadState.getInstance().sdkManager.markNeedToSave();
                }
                // Forwarded even when both flags are false, so undo and redo controls can disable
                // after a clear.
                if (historyListener != null)
                    historyListener.onHistoryChanged(canUndo, canRedo);
            }
        });
        gridPaint.setColor(GRID_COLOR);
        // Thumbnail views keep tool null unless setMode is called later, so onTouchEvent returns
        // false and nothing is drawn over the entities.
        if (!lightweight) {
            gridSpacing = MainSettings.getGridLineSpacingWithOffset(context);
            tool = toolMap.getTool(mode);
        }
    }

    // ---------------------------------------------------------------- mode, tools, touch

    public static ToolMode getMode() {
        return mode;
    }

    /**
     * Activates the tool for the mode; the listener hears only an actual change.
     */
    public void setMode(final ToolMode newMode) {
        // Compared before assigning, because mode is static and shared by all instances.
        final boolean changed = mode != newMode;
        mode = newMode;
        // The tool is fetched again even when the mode is unchanged.
        tool = toolMap.getTool(newMode);
        invalidate();
        if (changed && modeListener != null)
            modeListener.onInkModeChange(newMode);
    }

    public ToolMap getEntityManager() {
        return toolMap;
    }

    public InkSelectionListener getPopupListener() {
        // Built on first use from the current DrawingFragment.instance, so that fragment must
        // exist before the first popup is requested.
        if (popupListener == null)
            popupListener = new InkSelectionHandler(DrawingFragment.instance);
        return popupListener;
    }

    /**
     * The text edit in progress, or null.
     */
    public ActiveEditor getActiveEditor() {
        // A non-empty pending list in the selection controller stands for a text edit in progress;
        // the returned object ends it through clearText.
        if (selectionController().getPending().isEmpty())
            return null;
        return new ActiveEditor() {
            @Override
            public void close() {
                clearText();
            }
        };
    }

    public void setLongClickEnabled(final boolean enabled) {
        longClickEnabled = enabled;
    }

    /**
     * Readies the pen's live stroke at the start of a gesture.
     */
    public void prepareInkEntity() {
        toolMap.resetInk();
    }

    /**
     * The third argument the tools get is the number of pointers down. A mode without a tool
     * (presentation) leaves the touches to the views behind.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (tool == null)
            return false;
        if (gestureDetector == null) {
            // Created here, on the UI thread, because a thumbnail view is built without a looper.
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(final MotionEvent e) {
                    if (longClickEnabled && tool != null) {
                        // The action mode is sampled before the tool runs, so notifyPopup can tell
                        // whether the long press opened or closed a menu.
                        final Object shown = PadState.getInstance().actionMode;
                        // The long press goes to the tool's general event handler rather than to
                        // its touch methods.
                        tool.handleEvent(e, InkView.this);
                        notifyPopup(shown);
                    }
                }
            });
        }
        // Sampled before this event reaches the detector or the tool, for the same
        // before-and-after comparison.
        final Object shown = PadState.getInstance().actionMode;
        gestureDetector.onTouchEvent(event);
        final float x = event.getX();
        final float y = event.getY();
        final int pointers = event.getPointerCount();
        // getActionMasked drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // fall to default and are not forwarded; moves still report the pointer count.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tool.touchDown(x, y, pointers);
                break;
            case MotionEvent.ACTION_MOVE:
                tool.touchMove(x, y, pointers);
                break;
            case MotionEvent.ACTION_UP:
                tool.touchUp(x, y, pointers);
                break;
            case MotionEvent.ACTION_CANCEL:
                tool.touchCancel(x, y, pointers);
                break;
            default:
                break;
        }
        notifyPopup(shown);
        // Always true once a tool exists, so this view receives the rest of the gesture.
        return true;
    }

    private void notifyPopup(final Object shownBefore) {
        // Compared by identity: any new or cleared action mode object counts as a change.
        if (inkPopupListener != null && PadState.getInstance().actionMode != shownBefore)
            inkPopupListener.onPopup();
    }

    public void setOnHistoryChangeListener(final OnHistoryChangeListener listener) {
        historyListener = listener;
    }

    public void setOnInkModeChangeListener(final OnInkModeChangeListener listener) {
        modeListener = listener;
    }

    public void setOnInkPopupListener(final OnInkPopupListener listener) {
        inkPopupListener = listener;
    }

    // ---------------------------------------------------------------- pen, text style, page

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(final int color) {
        penColor = color;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(final int width) {
        penWidth = width;
    }

    public TextStyle getActiveTextStyle() {
        return activeTextStyle;
    }

    public void setActiveTextStyle(final TextStyle style) {
        activeTextStyle = style;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(final int color) {
        super.setBackgroundColor(color);
        if (!lightweight)
            backgroundColor = color;
        // Set even when the new colour equals the old one.
        pageChanged = true;
    }

    public void setDefaultColor() {
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Takes the paper size and the grid lines of the document.
     */
    public void setInkPaperSettings(final FileAttributes attributes) {
        // Only the size and line flags are taken; grid spacing stays as loaded from the settings
        // or given to setGridSpacing.
        paperWidth = attributes.getPaperSize().getWidth();
        paperHeight = attributes.getPaperSize().getHeight();
        horizontalGrid = attributes.isHorizontalLinesEnabled;
        verticalGrid = attributes.isVerticalLinesEnabled;
        // sizeToPaper already requests a layout; invalidate also repaints the grid lines.
        sizeToPaper();
        invalidate();
    }

    public void setHorizontalGridLineEnabled(final boolean enabled) {
        horizontalGrid = enabled;
        invalidate();
    }

    public void setVerticalGridLineEnabled(final boolean enabled) {
        verticalGrid = enabled;
        invalidate();
    }

    public void setGridSpacing(final int spacing) {
        gridSpacing = spacing;
        invalidate();
    }

    /**
     * The page limits are the fragment's; the scroller already keeps the page within its own
     * bounds, so nothing more is done with them.
     */
    public void setPageLeft(final int left) {
    }

    public void setPageTop(final int top) {
    }

    public void setPageRight(final int right) {
    }

    public void setHScrollView(final TwoDScrollView view) {
        scrollView = view;
    }

    public TwoDScrollView getScrollView() {
        return scrollView;
    }

    // ---------------------------------------------------------------- entities

    /**
     * Adds the entity view on top and shows it at the current zoom.
     */
    public void addEntity(final CanvasEntity entity) {
        addEntityAt(entity, -1);
    }

    public void addEntityAt(final CanvasEntity entity, final int index) {
        // Child order is drawing order, so the index decides which entities this one is drawn
        // beneath.
        addView((View) entity, index);
        // The contains check stops a re-added entity from appearing twice in the visible list.
        if (!toolMap.getVisibleEntities().contains(entity))
            toolMap.getVisibleEntities().add(entity);
        // Uses zoomFactor, not the drawScale of an earlier applyZoom.
        entity.applyScale(zoomFactor);
        pageChanged = true;
    }

    public void removeEntity(final CanvasEntity entity) {
        removeView((View) entity);
        toolMap.getVisibleEntities().remove(entity);
        // Dropping it from the selection too keeps the next refreshMarquee from fitting the frame
        // to a removed entity.
        toolMap.getSelectedEntities().remove(entity);
        pageChanged = true;
    }

    /**
     * Adds a stroke the recognizer returned; fewer than 6 points make a shape.
     */
    public InkEntityBase addStroke(final StrokeAttributes attributes) {
        // A stroke with 5 points becomes a ShapeEntity; one with 6 or more becomes an InkEntity.
        final InkEntityBase entity = attributes.getPoints().size() < 6 ? new ShapeEntity(this, attributes) : new InkEntity(this, attributes);
        addEntity(entity);
        return entity;
    }

    public TextEntity addText(final TextAttributes attributes, final boolean startEditing, final boolean recordCommand) {
        return textTool().addTextFromAttributes(attributes, startEditing, recordCommand);
    }

    public void addTextSimple(final TextAttributes attributes, final boolean startEditing) {
        textTool().addTextFromAttributes(attributes, startEditing, true);
    }

    public void insertDefaultText() {
        // Requires setActiveTextStyle to have been called; the style's text colour, back colour,
        // font and size seed the new empty text.
        textTool().addTextAtScroll(activeTextStyle.getTextColor(), activeTextStyle.getBackColor(), activeTextStyle.getFontName(), activeTextStyle.getTextSize(), "");
    }

    public void insertTextAt(final float x, final float y) {
        textTool().addTextAt(activeTextStyle.getTextColor(), activeTextStyle.getBackColor(), activeTextStyle.getFontName(), activeTextStyle.getTextSize(), "", x, y);
    }

    public void insertImage(final Bitmap bitmap) {
        ((ImageTool) toolMap.getTool(ToolMode.Image)).addImage(bitmap);
    }

    /**
     * Replaces the recognized strokes with the text, undoably.
     */
    public void replaceEntities(final CanvasEntity[] replaced, final TextEntity replacement) {
        editor.pushReplaceCommand(replaced, replacement);
    }

    public boolean isEntityListEmpty() {
        return toolMap.getEntities().isEmpty();
    }

    public boolean isPageEmpty() {
        return isEntityListEmpty();
    }

    public void updateEntityScale() {
        // Rescales every entity to zoomFactor and puts drawScale back to it, undoing any earlier
        // applyZoom at another factor.
        applyZoom(zoomFactor);
        requestLayout();
    }

    // ---------------------------------------------------------------- selection, clipboard, history

    public void copyEntities(final CanvasEntity[] entities) {
        editor.copy(entities);
    }

    public void cutEntities(final CanvasEntity[] entities) {
        editor.cut(entities);
    }

    public void deleteEntities(final CanvasEntity[] entities) {
        editor.delete(entities);
    }

    /**
     * Pastes the clipboard centred at (x, y).
     */
    public void pasteAt(final float x, final float y) {
        editor.pasteAt(x, y);
    }

    public boolean canPaste() {
        return !editor.isClipboardEmpty();
    }

    /**
     * Undoes the last command; true while more can be undone.
     */
    public boolean undo() {
        return editor.undo();
    }

    /**
     * Redoes the next command; true while more can be redone.
     */
    public boolean redo() {
        return editor.redo();
    }

    /**
     * Records a command whose action is already done.
     */
    public void addCommand(final Command command) {
        editor.pushCommand(command);
    }

    public void executeCommand(final Command command) {
        // Runs the action first, then records it; addCommand is for actions already done.
        command.execute();
        editor.pushCommand(command);
    }

    /**
     * Records a command whose action is already done on the entity, which it finds by its index.
     */
    public void addEntityCommand(final Command command, final CanvasEntity entity) {
        editor.pushCommandForEntity(command, entity);
    }

    /**
     * Fits the selection frame to the selected entities.
     */
    public void refreshMarquee() {
        final SelectionFrame frame = selectionController().getSelectionBox();
        // Cleared first so the frame shrinks when entities leave the selection; with none selected
        // it stays empty.
        frame.clear();
        frame.setScale(zoomFactor);
        for (final CanvasEntity entity : toolMap.getSelectedEntities())
            frame.extend(entity.getScaledBounds(zoomFactor));
        invalidate();
    }

    /**
     * Ends the text edit in progress.
     */
    public void clearText() {
        textTool().cancelEditing();
    }

    // ---------------------------------------------------------------- zoom and rendering

    public float getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the zoom: rescales the entities and the frame, and sizes the view to paper x zoom.
     */
    public void setZoomFactor(final float factor) {
        zoomFactor = factor;
        // applyZoom also sets drawScale, so the grid follows the new zoom.
        applyZoom(factor);
        selectionController().getSelectionBox().setScale(factor);
        // Resizes the layout to paper times factor: 1152 x 1656 at 1.5 becomes 1728 x 2484.
        sizeToPaper();
    }

    public void setZoom(final float factor) {
        setZoomFactor(factor);
    }

    public void resetZoom() {
        setZoomFactor(1.0f);
    }

    public void zoomToPage(final float factor, final int pageIndex) {
        // The page is switched before the zoom is applied.
        PadState.getInstance().sdkManager.goToPage(pageIndex);
        setZoomFactor(factor);
    }

    /**
     * Draws the entities at the given scale without changing the zoom or the view's size, as a
     * capture or the presentation needs.
     */
    public void applyZoom(final float factor) {
        drawScale = factor;
        for (final CanvasEntity entity : toolMap.getEntities())
            entity.applyScale(factor);
        invalidate();
    }

    public void invalidateRect(final Rect rect) {
        // Grows the rectangle by 8 on every side: (10, 10, 50, 50) repaints (2, 2, 58, 58).
        invalidate(rect.left - INVALIDATE_PADDING, rect.top - INVALIDATE_PADDING, rect.right + INVALIDATE_PADDING, rect.bottom + INVALIDATE_PADDING);
    }

    public void invalidateRect(final RectF rect) {
        final Rect rounded = new Rect();
        // roundOut floors left and top and ceils right and bottom, so the whole float area is
        // covered.
        rect.roundOut(rounded);
        invalidateRect(rounded);
    }

    /**
     * Readies the canvas for another document: ends text edits and drops the selection.
     */
    public void prepareCanvas() {
        clearText();
        selectionController().clearSelection();
    }

    public void refreshCanvas() {
        requestLayout();
        invalidate();
    }

    /**
     * Empties the page: entity views, entity lists, selection, text edit and history.
     */
    public void resetCanvas() {
        prepareCanvas();
        // Walks backwards so that removing a child does not shift the indices still to visit;
        // children that are not entities stay.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof CanvasEntity)
                removeViewAt(i);
        }
        toolMap.clearItems();
        editor.clear();
        invalidate();
    }

    public void reset() {
        resetCanvas();
    }

    public void clearAll() {
        resetCanvas();
        // Also removes the children that are not entities, which resetCanvas keeps.
        removeAllViews();
    }

    private void sizeToPaper() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view is attached there are no layout params; onMeasure still sizes the view
        // from the paper.
        if (params != null) {
            // Math.round applies here: 1152 at zoom 0.75 gives 864.
            params.width = Math.round(paperWidth * zoomFactor);
            params.height = Math.round(paperHeight * zoomFactor);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // resolveSize keeps the paper size unless the parent's spec limits it: AT_MOST caps it,
        // and EXACTLY replaces it.
        final int width = resolveSize(Math.round(paperWidth * zoomFactor), widthMeasureSpec);
        final int height = resolveSize(Math.round(paperHeight * zoomFactor), heightMeasureSpec);
        // Children are measured with the page size as an exact parent spec.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    /**
     * Grid lines under the entities, the tool's marks over them.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Spacing scales with drawScale, so 40 at scale 0.5 draws a line every 20 pixels. A
        // spacing of zero or less draws no grid, which also keeps the loops from never ending.
        final float spacing = gridSpacing * drawScale;
        if (spacing > 0) {
            if (horizontalGrid) {
                // Lines start one spacing in from the edge; none is drawn at 0.
                for (float y = spacing; y < getHeight(); y += spacing)
                    canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }
            if (verticalGrid) {
                for (float x = spacing; x < getWidth(); x += spacing)
                    canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            }
        }
        super.dispatchDraw(canvas);
        if (tool != null)
            tool.draw(canvas);
    }

    private SelectionController selectionController() {
        // The Marquee mode's tool holds the selection frame and the pending text edit used above.
        return (SelectionController) toolMap.getTool(ToolMode.Marquee);
    }

    private TextTool textTool() {
        return (TextTool) toolMap.getTool(ToolMode.Text);
    }
}
