/*
 * Caches a page row's label, time text and two buttons, so PageListAdapter can rebind recycled
 * rows without looking them up again.
 */
package com.alvovan.phatpad_android;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * View holder class for timeout list view
 * 
 */
final class PageViewHolder {

    TextView pageLabel;
    ImageButton decreaseButton;
    TextView timeoutText;
    ImageButton increaseButton;

}
