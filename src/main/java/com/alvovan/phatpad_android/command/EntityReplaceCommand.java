package com.alvovan.phatpad_android.command;

import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.widget.InkView;

import java.util.Collection;

/**
 * Command for replacing {@link com.alvovan.phatpad_android.entity.CanvasEntity}s with a new entity.
 */
public final class EntityReplaceCommand extends BaseCommand {
    private final CanvasEntity[] entities;
    private final CanvasEntity[] replacements;

    /**
     * @param view
     *        the view for this command
     * @param entities
     *        the entity array to be replaced
     * @param replacement
     *        the single entity to replace {@code entities}
     */
    public EntityReplaceCommand(final InkView view, final CanvasEntity[] entities, final CanvasEntity replacement) {
        // The single replacement is wrapped in a one-element array, so both directions loop the
        // same way.
        this(view, entities, new CanvasEntity[] { replacement });
    }

    /**
     * @param view
     *        the view for this command
     * @param entities
     *        the entity array to be replaced
     * @param replacements
     *        the entities to replace {@code entities}
     */
    private EntityReplaceCommand(final InkView view, final CanvasEntity[] entities, final CanvasEntity[] replacements) {
        super(view);
        this.entities = entities;
        this.replacements = replacements;
    }

    @Override
    public final void undo() {
        for (final CanvasEntity entity : this.entities) {
            ((View) entity).setVisibility(View.VISIBLE);
            // Restored entities are rescaled to the current zoom, because the zoom may have
            // changed while they were hidden.
            entity.applyScale(this.view.getZoomFactor());
            this.view.getEntityManager().getVisibleEntities().add(entity);
        }

        for (final CanvasEntity entity : this.replacements) {
            ((View) entity).setVisibility(View.GONE);
            this.view.getEntityManager().getSelectedEntities().remove(entity);
            this.view.getEntityManager().getVisibleEntities().remove(entity);
        }

        // Replacements are hidden and deselected, and text state is cleared before the marquee is
        // refreshed.
        this.view.clearText();
        this.view.refreshMarquee();
    }

    @Override
    public final void execute() {
        final Collection<CanvasEntity> visibleEntities = this.view.getEntityManager().getVisibleEntities();

        for (final CanvasEntity entity : this.entities) {
            ((View) entity).setVisibility(View.GONE);
            this.view.getEntityManager().getSelectedEntities().remove(entity);
            visibleEntities.remove(entity);
        }

        // The marquee is refreshed after the originals are hidden but before the replacements are
        // shown.
        this.view.refreshMarquee();

        for (final CanvasEntity entity : this.replacements) {
            // A replacement that is already visible is skipped, so it is never added to the
            // visible set twice or rescaled again.
            if (!visibleEntities.contains(entity)) {
                ((View) entity).setVisibility(View.VISIBLE);
                entity.applyScale(this.view.getZoomFactor());
                visibleEntities.add(entity);
            }
        }
    }
}
