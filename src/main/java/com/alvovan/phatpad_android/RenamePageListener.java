/*
 * Applies a title typed into an EditText to one page. It writes the name into the PageAttributes
 * at the captured index of the pages list, copies it onto the current tab's label, then dismisses
 * the dialog. The label updated is always the current tab's, whatever index holds.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovan.phatpad.sdk.PageAttributes;

import java.util.LinkedList;

final class RenamePageListener 
    implements DialogInterface.OnClickListener
{
    final DrawingFragment fragment;
    final EditText titleField;
    /**
     * Raw list whose elements are cast to PageAttributes when read.
     */
    final LinkedList pages;
    /**
     * Position in pages of the page to rename; LinkedList.get throws if it is out of range.
     */
    final int index;
    
    RenamePageListener(DrawingFragment fragment, EditText titleField, LinkedList pages, int index)
    {
        this.fragment = fragment;
        this.titleField = titleField;
        this.pages = pages;
        this.index = index;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        // An empty title leaves both the page name and the tab label unchanged.
        if (this.titleField.getText().length() == 0)
            return;
        ((PageAttributes)this.pages.get(this.index)).setPageName(this.titleField.getText().toString());
        TextView titleView;
        // Before API 11 the tab view is itself the TextView; from 11 on, the label is its
        // android.R.id.title child.
        if (Build.VERSION.SDK_INT < 11)
            titleView = (TextView)this.fragment.tabHost.getCurrentTabView();
        else
            titleView = (TextView)this.fragment.tabHost.getCurrentTabView().findViewById(android.R.id.title);
        titleView.setText(this.titleField.getText().toString());
        // Reached only after a non-empty title was applied, because the early return skips the
        // dismiss.
        dialog.dismiss();
    }
}
