/*
 * Moves one entity to the end of the view's child list and puts it back on undo. execute saves the
 * entity's child position in this class's own field before calling bringChildToFront, and undo
 * reinserts the entity at that position, so execute must run first. undo rebuilds the order by
 * lifting out the visible entities from that position up and re-adding them after the entity.
 */
package com.alvovan.phatpad_android.command;

import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.widget.InkView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Command for bringing an {@link com.alvovan.phatpad_android.entity.CanvasEntity} to the front of an {@link com.alvovan.phatpad_android.widget.InkView} collection.
 */
public final class BringToFrontCommand extends BaseCommand {
    private final CanvasEntity entity;
    /**
     * Kept here, apart from BaseCommand's getIndex, and 0 until execute sets it.
     */
    private int index;

    /**
     * @param view
     *        the view of the command
     * @param entity
     *        the entity to be moved
     */
    public BringToFrontCommand(final InkView view, final CanvasEntity entity) {
        super(view);
        this.entity = entity;
    }

    @Override
    public final void undo() {
        final Collection<CanvasEntity> entities = this.view.getEntityManager().getVisibleEntities();

        this.view.removeEntity(this.entity);

        final Collection<View> tmpList = new ArrayList<View>();
        // Gathers each visible entity from the saved position to the end in child order, and drops
        // it from the visible collection.
        for (int off = this.index, size = this.view.getChildCount(); off < size; ++off) {
            final View child = this.view.getChildAt(off);

            if (entities.contains(child)) {
                tmpList.add(child);
                entities.remove(child);
            }
        }

        for (final View child : tmpList) {
            if (child instanceof CanvasEntity) {
                this.view.removeView(child);
            }
        }

        // Reinserted before the gathered entities so that they end up above it again.
        this.view.addEntityAt(this.entity, this.index);

        for (final View child : tmpList) {
            if (child instanceof CanvasEntity) {
                this.view.addEntity((CanvasEntity) child);
            }
        }

        this.view.invalidate();
    }

    @Override
    public final void execute() {
        final View child = (View) this.entity;

        this.index = this.view.indexOfChild(child);
        this.view.bringChildToFront(child);
        this.view.invalidate();
    }
}
