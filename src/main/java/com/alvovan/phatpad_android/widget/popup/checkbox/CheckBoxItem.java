/*
 * A menu item of kind Checkbox that keeps a checked flag and a reference to a CheckBox view.
 */
package com.alvovan.phatpad_android.widget.popup.checkbox;

import android.widget.CheckBox;

import com.alvovan.phatpad_android.paper.ItemKind;
import com.alvovan.phatpad_android.widget.menu.model.BaseMenuItem;

public final class CheckBoxItem extends BaseMenuItem {
    private CheckBox checkBox;

    private boolean checked;

    /**
     * Returns the stored flag; the attached CheckBox is not read.
     */
    public final boolean isChecked() { return checked; }

    public final void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final ItemKind getType() { return ItemKind.Checkbox; }
}
