package com.alvovan.phatpad_android.command;

import android.graphics.RectF;
import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Command for moving a {@link com.alvovan.phatpad_android.entity.CanvasEntity}.
 */
public final class TranslateCommand extends BaseCommand {
    private float dx;
    private float dy;
    /**
     * These are child positions in the view. They are used in place of the single index, which
     * this class rejects.
     */
    int[] indices;

    /**
     * @param view The view for this command.
     */
    public TranslateCommand(final InkView view) {
        super(view);
    }

    public final void setIndices(final int[] indices) {
        this.indices = indices;
    }

    /**
     * @return True if no indices are set or the dx and dy values are both 0.
     */
    public final boolean isNoop() {
        // An empty, non-null array is not treated as a no-op.
        return this.indices == null || (this.dx == 0.0f && this.dy == 0.0f);
    }

    public final void addDx(final float dx) {
        // Deltas accumulate, so several moves fold into one undo step.
        this.dx += dx;
    }

    public final void addDy(final float dy) {
        this.dy += dy;
    }

    @Override
    public final void undo() {
        translateEntities(-this.dx, -this.dy);
    }

    @Override
    public final void execute() {
        translateEntities(this.dx, this.dy);
    }

    @Override
    public final int getIndex() {
        // Translation works on indices, so the single index is unsupported.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setIndex(final int index) {
        throw new UnsupportedOperationException();
    }

    private void translateEntities(final float dx, final float dy) {
        final float scale = this.view.getZoomFactor();

        for (final int index :  this.indices) {
            final View child = this.view.getChildAt(index);
            final CanvasEntity entity = (CanvasEntity) child;

            // The deltas are in unscaled units. For example, a child left of 200 at zoom 2 with dx
            // 10 gives an unscaled left of 110.
            final RectF bounds = EntityBoundsCommand.unscaledBounds(entity, scale);
            bounds.offset(dx, dy);
            entity.setBounds(bounds, scale);

            if (entity instanceof TextEntity) {
                child.requestLayout();
            }
        }

        this.view.refreshMarquee();
    }
}
