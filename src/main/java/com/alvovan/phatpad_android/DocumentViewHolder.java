/*
 * Holds a document row's thumbnail, date and title views, plus the position and Document the row
 * was built for, which DocumentListAdapter checks before it reuses a row.
 */
package com.alvovan.phatpad_android;

import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.phatpad_android.widget.common.list.item.Document;

/**
 * View holder class for document list view
 * 
 */
public final class DocumentViewHolder {

    ImageView thumbnail;
    TextView lastModified;
    TextView title;
    int position;
    Document item;

}
