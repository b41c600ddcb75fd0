/*
 * Undoable command that hides a fixed set of canvas entities on the InkView held by BaseCommand.
 * execute sets each entity to GONE and takes it out of the entity manager's selected and visible
 * lists, and undo puts each one back. Every entity must also be a View, since both methods cast
 * it.
 */
package com.alvovan.phatpad_android.command;

import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Command for hiding entities; undoing it makes them visible again.
 */
public final class EntityHideCommand extends BaseCommand {
    /**
     * The varargs array as given; calling with no entities makes both methods do nothing.
     */
    private final CanvasEntity[] entities;

    /**
     * @param view The view for this command.
     */
    public EntityHideCommand(final InkView view, final CanvasEntity... entities) {
        super(view);
        this.entities = entities;
    }

    @Override
    public final void undo() {
        // Reverses execute. Each entity is rescaled to the current zoom, because the zoom may have
        // changed while it was hidden.
        for (final CanvasEntity entity : this.entities) {
            ((View) entity).setVisibility(View.VISIBLE);
            entity.applyScale(this.view.getZoomFactor());
            // Undo restores only visibility, so entities removed from selection by execute stay
            // unselected.
            this.view.getEntityManager().getVisibleEntities().add(entity);
        }
    }

    @Override
    public final void execute() {
        // Execute hides the entities and drops them from selection. The marquee is refreshed once
        // per entity.
        for (final CanvasEntity entity : this.entities) {
            ((View) entity).setVisibility(View.GONE);
            this.view.getEntityManager().getSelectedEntities().remove(entity);
            this.view.getEntityManager().getVisibleEntities().remove(entity);
            this.view.refreshMarquee();
        }
    }
}
