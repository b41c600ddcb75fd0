package com.alvovan.phatpad_android.command;

/**
 * Listener interface for callbacks describing the current {@link com.alvovan.phatpad_android.widget.InkView}'s {@link com.alvovan.phatpad_android.command.EntityEditor}'s history states i.e. can redo/can't redo, can undo/can't undo.
 */
public interface HistoryListener {
    /**
     * Called when command history changes.
     *
     * @param canUndo Whether undo is available.
     * @param canRedo Whether redo is available.
     */
    void onHistoryChanged(boolean canUndo, boolean canRedo);
}
