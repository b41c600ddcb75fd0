package com.alvovan.phatpad_android.command;

import android.graphics.RectF;
import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Command for changing the bounds of a {@link com.alvovan.phatpad_android.entity.CanvasEntity}.
 */
public final class EntityBoundsCommand extends BaseCommand {
    private RectF fromBounds;
    private RectF toBounds;

    /**
     * @param view The view for this command.
     */
    public EntityBoundsCommand(final InkView view) {
        super(view);
    }

    /**
     * The unscaled bounds that setBounds takes back: ink's own, as its view's frame is padded by
     * the stroke radius; for other entities the view's frame divided by the zoom.
     */
    public static RectF unscaledBounds(final CanvasEntity entity, final float scale) {
        if (entity instanceof InkEntityBase) {
            return new RectF(((InkEntityBase) entity).getBounds());
        }
        return new RectF(entity.getLeft() / scale, entity.getTop() / scale, entity.getRight() / scale, entity.getBottom() / scale);
    }

    public final void setFromBounds(final RectF fromBounds) {
        this.fromBounds = fromBounds;
    }

    public final void setToBounds(final RectF toBounds) {
        this.toBounds = toBounds;
    }

    /**
     * @return True if the old and new bounds exist and are not equal.
     */
    public final boolean isBoundsChanged() {
        // Comparison is exact on floats. If either rectangle is null, the result is false.
        return this.toBounds != null && this.fromBounds != null && (this.fromBounds.left != this.toBounds.left || this.fromBounds.top != this.toBounds.top || this.fromBounds.right != this.toBounds.right || this.fromBounds.bottom != this.toBounds.bottom);
    }

    @Override
    public final void undo() {
        applyBounds(this.fromBounds);
    }

    @Override
    public final void execute() {
        applyBounds(this.toBounds);
    }

    private void applyBounds(final RectF bounds) {
        final float scale = this.view.getZoomFactor();
        // This relies on the index set through setIndex. The child at that position must still be
        // the same entity when the command runs.
        final View child = this.view.getChildAt(getIndex());
        final CanvasEntity entity = (CanvasEntity) child;

        // The bounds are stored unscaled, and the current zoom is passed for the view to apply.
        entity.setBounds(bounds, scale);

        if (entity instanceof TextEntity) {
            // A TextEntity needs a new layout pass after its bounds change.
            child.requestLayout();
        }

        this.view.refreshMarquee();
    }
}
