/*
 * Click handler for a list of apps offered for cropping: each row's SelectorItem carries an
 * Intent, launched from the fragment so the result comes back through the fragment's
 * onActivityResult.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;

import com.alvovan.phatpad_android.widget.selector.SelectorItem;

import java.util.ArrayList;

final class CropAppChoiceListener 
    implements DialogInterface.OnClickListener
{
    final DrawingFragment fragment;
    final ArrayList items;

    CropAppChoiceListener(DrawingFragment fragment, ArrayList items)
    {
        this.fragment = fragment;
        this.items = items;
    }
    
    /**
     * which is the chosen row index into items; the result comes back with request code 2.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
      // The raw list is cast per element, so every element must be a SelectorItem.
      this.fragment.startActivityForResult(((SelectorItem)this.items.get(which)).intent, 2);
    }
}
