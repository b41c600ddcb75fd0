/*
 * Supplies ListView rows from a list of ListItem objects. Each getView call inflates a new row
 * from the layout resource and gives the item the adapter's remove callback. It then styles the
 * row as a separator title or a text style preview, and wires the edit and delete buttons to
 * StyleDialogFragment.instance. isEnabled reports separators as disabled, so the list treats them
 * as headers. A tap on a row is passed back to the ListView as an item click at the position where
 * that item is found.
 */
package com.alvovan.phatpad_android.widget.common.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.StyleDialogFragment;
import com.alvovan.phatpad_android.widget.common.list.item.ListItem;
import com.alvovan.phatpad_android.widget.common.list.item.Separator;
import com.alvovan.phatpad_android.widget.common.list.item.TextStyleItem;
import com.alvovan.phatpad_android.widget.common.list.item.TextViewHolder;

import java.util.List;

/**
 * Adapter that builds rows for list items.
 * 
 */
public class ItemAdapter extends BaseAdapter {

  private static final String TAG = ItemAdapter.class.getSimpleName();

  private final LayoutInflater inflater;
  private final List<ListItem> items;
  private final int layoutResId;
  private final OnItemRemovedListener callback;

  private OnItemRemovedListener removeListener;
  private boolean enabled = false;

  public ItemAdapter(Context context, int layout, List<ListItem> items) {
    layoutResId = layout;
    inflater = LayoutInflater.from(context);
    this.items = items;
    // A single AdapterCallback per adapter is passed to every item in getView; Document and
    // TextStyleItem keep only the first listener they receive.
    this.callback = new AdapterCallback(this);
  }

  public final void setOnRemoveListener(OnItemRemovedListener removeListener) {
    this.removeListener = removeListener;
  }

  public boolean areAllItemsEnabled() {
    return false;
  }

  public boolean isEnabled(int pos) {
    // Separator rows return false, so the list does not let them be clicked or selected; every
    // other item is enabled.
    return !getItemAt(pos).isSeparator();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int pos) {
    return getItemAt(pos);
  }

  /**
   * Get item at specific position
   * 
   * @param pos - int position
   * @return ListItem
   */
  private ListItem getItemAt(int pos) {
    return items.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    // The position doubles as the id, so an item's id changes when items before it are added or
    // removed.
    return pos;
  }

  @SuppressWarnings("unused")
  @Override
  public View getView(int pos, View view, ViewGroup parent) {
    ListItem item = getItemAt(pos);
    item.setOnRemoveListener(callback);

    // Row view created from resource
    return createRow(parent, item);
  }

  private View createRow(final ViewGroup parent, final ListItem item) {
    View rowView = inflater.inflate(layoutResId, parent, false);
    RelativeLayout rlHolder = (RelativeLayout) rowView.findViewById(R.id.row_layout);
    rlHolder.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The parent is cast to ListView, and the loop matches by reference (==), so an equal but
        // distinct object would not be found and no click would fire.
        ListView list = (ListView) parent;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
          if (list.getAdapter().getItem(i) == item) {
            list.performItemClick(
                list.getChildAt(i),
                i,
                list.getItemIdAtPosition(i));
            break;
          }
        }
      }
    });

    ImageButton editButton = (ImageButton) rowView.findViewById(R.id.edit_image_button);
    ImageButton deleteButton = (ImageButton) rowView.findViewById(R.id.delete_image_button);
    // Non-removable items, which include every Separator, hide both buttons with INVISIBLE, so the
    // buttons still take up layout space.
    if (item.isRemovable()) {
      editButton.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
    } else {
      editButton.setVisibility(View.INVISIBLE);
      deleteButton.setVisibility(View.INVISIBLE);
    }

    try {
      // For anything but a Separator this cast throws ClassCastException and the empty catch skips
      // the header styling; a separator gets its title at size 20 on a light gray row.
      Separator headerItem = (Separator) item;
      TextView titleView = (TextView) rowView.findViewById(R.id.title);
      titleView.setText(headerItem.getTitle());
      titleView.setTextSize(20);
      rlHolder.setBackgroundColor(Color.LTGRAY);
    } catch (Exception e) {
    }

    try {
      // Same cast pattern: only TextStyleItem rows get here, and GONE removes the icon's space
      // entirely, unlike the INVISIBLE buttons above.
      TextStyleItem textStyleItem = (TextStyleItem) item;
      ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
      if (textStyleItem.hasIcon()) {
        iconView.setVisibility(View.VISIBLE);
      } else {
        iconView.setVisibility(View.GONE);
      }
    } catch (Exception e) {
    }

    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both buttons call the shared StyleDialogFragment.instance, so it must be set before the
        // user presses edit or delete.
        StyleDialogFragment.instance.editStyle(item);
      }
    });

    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StyleDialogFragment.instance.removeStyle(item);
      }
    });
    // TextStyleItem returns a TextViewHolder here, while Separator and Document return null, so
    // only text style rows are bound.
    TextViewHolder holder = (TextViewHolder) item.createHolder(rowView);
    if (holder != null) {
      holder.bind(item, false);
    }
    return rowView;
  }
}
