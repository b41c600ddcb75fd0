/*
 * Shows or hides a fixed group of entities; pasteAt wraps its new copies in one of these and hands
 * it to the view's addCommand. execute makes them visible at the current zoom and adds them to the
 * visible collection. undo hides them and drops them from the selected and visible collections.
 */
package com.alvovan.phatpad_android.command;

import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Command for making entities visible.
 */
public final class EntityVisibilityCommand extends BaseCommand {
    private final CanvasEntity[] entities;

    public EntityVisibilityCommand(final InkView view, final CanvasEntity... entities) {
        super(view);
        this.entities = entities;
    }

    @Override
    public final void undo() {
        for (final CanvasEntity entity : this.entities) {
            ((View) entity).setVisibility(View.GONE);
            this.view.getEntityManager().getSelectedEntities().remove(entity);
            this.view.getEntityManager().getVisibleEntities().remove(entity);
        }
        this.view.clearText();
        this.view.refreshMarquee();
    }

    @Override
    public final void execute() {
        for (final CanvasEntity entity : this.entities) {
            final View child = (View) entity;
            child.setVisibility(View.VISIBLE);
            entity.applyScale(view.getZoomFactor());
            this.view.getEntityManager().getVisibleEntities().add(entity);
            
            // Only an entity that is itself an InkView is moved to the top of the drawing order.
            if (child instanceof InkView) {
            	this.view.bringChildToFront(child);
            }
        }
    }
}
