package com.alvovan.phatpad_android.command;

import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.filesync.PenStyle;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Command for changing style
 */
public final class StyleChangeCommand extends BaseCommand {
    private final InkEntityBase[] entities;
    private PenStyle newStyle;
    /**
     * styles[i] is the previous style of entities[i]. It must be set with at least as many entries
     * as there are entities before execute or undo.
     */
    private PenStyle[] styles;

    /**
     * @param view
     *        the view for this command
     * @param entities
     *        entities to which the new style will apply
     */
    public StyleChangeCommand(final InkView view, final InkEntityBase... entities) {
        super(view);
        this.entities = entities;
    }

    public final void setStyles(final PenStyle... styles) {
        this.styles = styles;
    }

    public final void setNewStyle(final PenStyle newStyle) {
        this.newStyle = newStyle;
    }

    @Override
    public final void undo() {
        final PenStyle[] styles = this.styles;
        final PenStyle newStyle = this.newStyle;

        for (int i = 0; i < this.entities.length; ++i) {
            final InkEntityBase entity = this.entities[i];
            
            entity.setStyle(styles[i]);
            // The second argument is half of the width. For example, width 6 gives 3. newStyle must
            // be set before undo is called.
            entity.applyScale(this.view.getZoomFactor(), newStyle.getWidth() / 2f);
            entity.invalidate();
        }

        this.view.refreshMarquee();
    }

    @Override
    public final void execute() {
        final PenStyle newStyle = this.newStyle;
        final PenStyle[] styles = this.styles;

        for (int i = 0; i < this.entities.length; ++i) {
            final InkEntityBase entity = this.entities[i];

            entity.setStyle(newStyle);
            entity.setStyle(newStyle);
            entity.applyScale(this.view.getZoomFactor(), styles[i].getWidth() / 2f);
            entity.invalidate();
        }

        this.view.refreshMarquee();
    }
}
