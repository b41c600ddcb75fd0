package com.alvovan.phatpad_android.command;

import com.alvovan.phatpad_android.widget.InkView;

/**
 * Base class for {@link Command}s operating on an {@link InkView}.
 */
public abstract class BaseCommand implements Command {
    protected final InkView view;
    
    /**
     * Null when the single-argument constructor is used.
     */
    private ToolMode mode;
    /**
     * Stays -1 until setIndex is called. Subclasses that look a child up with getIndex need it set
     * before execute or undo.
     */
    private int index = -1;

    /**
     * @param view The view for this command.
     */
    protected BaseCommand(final InkView view) {
        this(view, null);
    }

    /**
     * @param view The view for this command.
     * @param mode The tool mode in use.
     */
    protected BaseCommand(final InkView view, final ToolMode mode) {
        this.view = view;
        this.mode = mode;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public void setIndex(final int index) {
        this.index = index;
    }

    public final void setMode(final ToolMode mode) {
        this.mode = mode;
    }
}
