/*
 * Swaps a text entity's contents between a saved old and new text. execute applies the new text
 * and undo the old one, at the child position held by BaseCommand, which pushCommandForEntity
 * sets.
 */
package com.alvovan.phatpad_android.command;

import android.view.View;

import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Command for changing an {@link com.alvovan.phatpad_android.entity.CanvasEntity}'s text.
 */
public final class TextChangeCommand extends BaseCommand {
    private CharSequence oldText;
    private CharSequence newText;

    /**
     * @param view
     *        the view of the command
     * @param mode
     *        the tool mode in use
     */
    public TextChangeCommand(final InkView view, final ToolMode mode) {
        super(view, mode);
    }

    public final void setOldText(final CharSequence oldText) {
        this.oldText = oldText;
    }

    public final void setNewText(final CharSequence newText) {
        this.newText = newText;
    }

    @Override
    public final void undo() {
        applyText(this.oldText);
    }

    @Override
    public final void execute() {
        applyText(this.newText);
    }

    private void applyText(final CharSequence text) {
        // getChildAt returns null when the position is out of range, as with the default of -1,
        // and the instanceof check then skips the change.
        final View child = this.view.getChildAt(getIndex());

        if (child instanceof TextEntity) {
            final TextEntity entity = (TextEntity) child;

            entity.setText(text);
            // Asks for a new layout so the view is measured again for its new text.
            entity.requestLayout();
        }
    }
}
