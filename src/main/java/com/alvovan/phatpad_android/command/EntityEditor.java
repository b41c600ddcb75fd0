package com.alvovan.phatpad_android.command;

import com.alvovan.phatpad_android.entity.CanvasEntity;

/**
 * Defines entity editing logic.
 */
public interface EntityEditor {
    /**
     * Sets the {@link HistoryListener} to be notified when undo/redo states change.
     */
    void setListener(HistoryListener listener);

    /**
     * Pushes {@code command} onto this editor's history.
     */
    void pushCommand(Command command);

    /**
     * Sets the index of {@code command} to the child index of {@code entity} and pushes it onto this editor's history.
     */
    void pushCommandForEntity(Command command, CanvasEntity entity);

    /**
     * Pushes an {@link EntityReplaceCommand} onto this editor's history and executes it.
     */
    void pushReplaceCommand(CanvasEntity[] entity, CanvasEntity entities);

    /**
     * Re-executes the next undone command. Returns true if further commands can be redone.
     */
    boolean redo();

    /**
     * Selects {@code entities}. The provided entities will be replaced with copies of themselves ensuring modifications
     * that don't propagate to the stroke collection.
     */
    void selectSilently(CanvasEntity... entities);

    /**
     * Undoes the current command. Returns true if further commands can be undone.
     */
    boolean undo();

    /**
     * Clears existing history commands.
     */
    void clear();

    /**
     * Selects {@code entities}. The provided entities will be replaced with copies of themselves ensuring modifications
     * that don't propagate to the stroke collection.
     */
    void select(CanvasEntity... entities);

    /**
     * Hides the specified {@code entities} through a command pushed onto this editor's history.
     */
    void showEntities(CanvasEntity... newEntities);

    /**
     * Will return true if there are no selected elements.
     */
    boolean isSelectionEmpty();

    /**
     * Moves a copy of the current selection so that it is centred on {@code x} and {@code y}.
     */
    void moveSelectionTo(float x, float y);


}
