/*
 * Moves one entity to the bottom of the view's stacking order and restores it on undo. execute
 * saves the entity's child position, then lifts out the visible entities above position 0, adds
 * the entity back and re-adds the lifted ones after it, so they draw over it. undo repeats
 * BringToFrontCommand's rebuild from the saved position, so execute must run first.
 */
package com.alvovan.phatpad_android.command;

import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.widget.InkView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Command for sending an {@link com.alvovan.phatpad_android.entity.CanvasEntity} to the back of a {@link com.alvovan.phatpad_android.widget.InkView} collection.
 */
public final class SendToBackCommand extends BaseCommand {
    private final CanvasEntity entity;
    /**
     * Kept here, apart from BaseCommand's getIndex, and set only by execute.
     */
    private int index;

    /**
     * @param view The view for this command.
     * @param entity The entity to be moved.
     */
    public SendToBackCommand(final InkView view, final CanvasEntity entity) {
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
        this.index = this.view.indexOfChild((View) this.entity);
        final Collection<CanvasEntity> entities = this.view.getEntityManager().getVisibleEntities();

        this.view.removeEntity(this.entity);

        final Collection<View> tmpList = new ArrayList<View>();
        // Starts at 1, so the child at position 0 is never lifted. With five children, positions 1
        // to 4 are checked and the first child keeps its place.
        for (int off = 1, size = this.view.getChildCount(); off < size; ++off) {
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

        // Added before the lifted entities so that it sits beneath them.
        this.view.addEntity(this.entity);

        for (final View child : tmpList) {
            this.view.addEntity((CanvasEntity) child);
        }

        this.view.invalidate();
    }
}
