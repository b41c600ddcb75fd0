package com.alvovan.phatpad_android.command;

import android.graphics.Rect;
import android.view.View;

import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.widget.InkView;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Implementation of entity editing logic.
 */
public final class EntityEditorImpl implements EntityEditor, Serializable {
    private final InkView view;
    private final LinkedList<Command> history;
    /**
     * Set true by copy and false by cut.
     */
    private boolean silent = true;
    /**
     * Position of the last executed command in history. It becomes -1 once every command has been
     * undone.
     */
    private int index;
    private HistoryListener listener;
    private CanvasEntity[] clipboard;

    /**
     * @param view The view being edited.
     */
    public EntityEditorImpl(final InkView view) {
        this.view = view;
        this.history = new LinkedList<Command>();
    }

    
    @Override
    public final void setListener(final HistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public final void pushCommand(final Command command) {
        if ((this.index + 1) < this.history.size() && !this.history.isEmpty()) {
        	// Commands were undone: discard the redoable tail before adding the new command.
            ++this.index;
            // Removing at one fixed position works because each removal shifts the tail down. The
            // loop runs once per element from index to the end.
            for (int i = this.index, end = this.history.size(); i < end; ++i) {
                this.history.remove(this.index);
            }
        }

        this.history.add(command);
        // The new command is always the newest, so nothing is left to redo.
        this.index = this.history.size() - 1;

        if (this.listener != null) {
            // After a push, undo is available and redo is not.
            this.listener.onHistoryChanged(true, false);
        }
    }

    @Override
    public final void pushCommandForEntity(final Command cmd, final CanvasEntity entity) {
        // The child position is recorded before pushing, so the command finds its entity by
        // position when it later runs.
        cmd.setIndex(this.view.indexOfChild((View) entity));
        pushCommand(cmd);
    }

    @Override
    public final void pushReplaceCommand(final CanvasEntity[] replaced, final CanvasEntity replacement) {
        final Command command = new EntityReplaceCommand(this.view, replaced, replacement);

        // The command is pushed before it executes, so it is in history even if execute throws.
        pushCommand(command);
        command.execute();
    }

    @Override
    public final void copy(final CanvasEntity... entities) {
        // An empty array is ignored, and any earlier clipboard stays as it is.
        if (entities.length != 0) {
            this.silent = true;
            // Only copies are stored, and the originals are left untouched. Passing false means no
            // visibility command is added.
            this.clipboard = copyEntities(false, entities);
        }
    }

    @Override
    public final void cut(final CanvasEntity... entities) {
        if (entities.length != 0) {
            this.silent = false;
            this.clipboard = copyEntities(false, entities);
            // The originals are hidden through an undoable EntityHideCommand, and the copies
            // become the clipboard.
            delete(entities);
        }
    }

    @Override
    public final void delete(final CanvasEntity... entities) {
        if (entities.length != 0) {
            final Command command = new EntityHideCommand(this.view, entities);

            pushCommand(command);
            command.execute();
        }
    }

    @Override
    public final boolean isClipboardEmpty() {
        // Only null counts as empty. The clipboard is never set to an empty array.
        return this.clipboard == null;
    }

    @Override
    public final void pasteAt(float x, float y) {
        if (this.clipboard != null) {
            // Passing true also wraps the new copies in an EntityVisibilityCommand handed to
            // addCommand.
            final CanvasEntity[] entityCopies = copyEntities(true, this.clipboard);
            final Rect bounds = new Rect();

            for (final CanvasEntity c : entityCopies) {
                // The empty starting Rect takes the first bounds whole, and later bounds are
                // unioned in. The result is the box around the whole selection in scaled pixels.
                bounds.union(InkGeometry.toRect(c.getScaledBounds(this.view.getZoomFactor())));
            }

            for (final CanvasEntity entity : entityCopies) {
                this.view.addEntity(entity);

                // Integer division happens first. A width of 101 gives 50.0, not 50.5.
                final float halfWidth = bounds.width() / 2 + 0.0f;
                final float halfHeight = bounds.height() / 2 + 0.0f;

                // This keeps the selection 4 pixels inside the view. For example, width 800,
                // halfWidth 100 and x 750 give x = 696. After the first pass x is already in
                // range, so later passes leave it unchanged.
                if ((this.view.getWidth() - x) < halfWidth) {
                    // Too close to the right edge of the view: pull the centre back inside.
                    x = (this.view.getWidth() - halfWidth) - 4;
                } else if (x < halfWidth) {
                    // Too close to the left edge of the view: push the centre inside.
                    x = halfWidth + 4;
                }

                if ((this.view.getHeight() - y) < halfHeight) {
                    // Too close to the bottom edge of the view: pull the centre back inside.
                    y = (this.view.getHeight() - halfHeight) - 4;
                } else if (y < halfHeight) {
                    // Too close to the top edge of the view: push the centre inside.
                    y = halfHeight + 4;
                }

                // Create a translation (deltas) for the x and y that center the selection at the new position.
                final float dx = x - bounds.centerX();
                // The deltas come from the shared bounds, so every copy moves by the same amount
                // and the group keeps its layout.
                final float dy = y - bounds.centerY();

                // Translate the entity to the new position.
                entity.move(dx, dy, this.view.getZoomFactor());
            }
        }
    }

    @Override
    public final boolean redo() {
        boolean canRedo = false;
        try {
            if (this.history.size() == 0)
                return false;
            
            if ((this.index + 1) < this.history.size()) {
                // Pre-increment moves to the next undone command before running it.
                this.history.get(++this.index).execute();
                canRedo = (this.index + 1) < this.history.size();
                return canRedo;
            }
        } finally {
            if (this.listener != null) {
                // This runs in finally, so the listener hears the state on every return, including
                // early ones and exceptions.
                this.listener.onHistoryChanged(this.index < this.history.size(), canRedo);
            }
        }

        return false;
    }

    @Override
    public final boolean undo() {
        boolean canUndo = false;
        try {
            if (this.history.size() == 0 )
                return false;
            
            if (this.index >= 0) {
                // Post-decrement undoes the current command, then points at the one before it.
                this.history.get(this.index--).undo();
                canUndo = this.history.size() != 0 && this.index >= 0;
                return canUndo;
            }
        } finally {
            if (this.listener != null) {
                this.listener.onHistoryChanged(canUndo, (this.index + 1) < this.history.size());
            }
        }

        return false;
    }

    @Override
    public final void clear() {
        this.history.clear();
        this.index = 0;
        if (this.listener != null) {
            this.listener.onHistoryChanged(false, false);
        }
    }

    private CanvasEntity[] copyEntities(final boolean recordUndo, final CanvasEntity... selection) {
        final CanvasEntity[] entityCopies = new CanvasEntity[selection.length];

        for (int i = 0, j = 0, end = selection.length; i < end; ++i, ++j) {
            // Each entry is replaced by copy(false). The indices i and j always advance together.
            entityCopies[j] = selection[i].copy(false);
        }

        if (recordUndo) {
            final Command command = new EntityVisibilityCommand(this.view, entityCopies);
            this.view.addCommand(command);
        }

        return entityCopies;
    }
}
