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
    void pushReplaceCommand(CanvasEntity[] replaced, CanvasEntity replacement);

    /**
     * Re-executes the next undone command. Returns true if further commands can be redone.
     */
    boolean redo();

    /**
     * Copies {@code entities} to the clipboard. The clipboard holds copies of them, so later changes to the entities
     * don't propagate to it.
     */
    void copy(CanvasEntity... entities);

    /**
     * Undoes the current command. Returns true if further commands can be undone.
     */
    boolean undo();

    /**
     * Clears existing history commands.
     */
    void clear();

    /**
     * Cuts {@code entities}: copies them to the clipboard, as {@link #copy} does, and deletes them.
     */
    void cut(CanvasEntity... entities);

    /**
     * Hides the specified {@code entities} through a command pushed onto this editor's history.
     */
    void delete(CanvasEntity... entities);

    /**
     * Will return true if the clipboard holds nothing.
     */
    boolean isClipboardEmpty();

    /**
     * Pastes a copy of the clipboard so that it is centred on {@code x} and {@code y}.
     */
    void pasteAt(float x, float y);


}
