/*
 * Binds a TextStyleItem to a row's title TextView. It previews the style by applying its name,
 * cached typeface, size, text color and gravity, then gives the row a state-list background.
 */
package com.alvovan.phatpad_android.widget.common.list.item;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.util.FontCache;
import com.alvovan.phatpad_android.widget.common.StateColorDrawable;
import com.alvovan.phatpad_android.widget.common.StrokedPaintDrawable;

/**
 * Text view holder
 * 
 */
public final class TextViewHolder extends ItemViewHolder {

  private final TextView titleView;

  public TextViewHolder(View view) {
    super(view);
    titleView = (TextView) view.findViewById(R.id.title);
  }

  @Override
  public final void bind(final ListItem item, boolean selected) {
    // Unchecked cast: bind must only receive a TextStyleItem, which holds because only
    // TextStyleItem creates this holder.
    final TextStyleItem textStyle = (TextStyleItem) item;
    super.bind(textStyle, selected);
    titleView.setText(textStyle.getName());
    titleView.setTypeface(FontCache.getTypeface(textStyle.getFontName()));
    titleView.setTextSize(textStyle.getTextSize());
    titleView.setTextColor(textStyle.getTextColor());
    titleView.setGravity(textStyle.getGravity());
    // StateListDrawable uses the first entry whose states match, in the order added: focused or
    // pressed show opaque gray, and any other not-pressed state shows the style's back color.
    StateColorDrawable statelist = new StateColorDrawable();
    statelist
        .addColorState(new int[] { android.R.attr.state_focused }, new StrokedPaintDrawable(Color
            .argb(0xFF, 0x8a, 0x8a, 0x8a)));
    statelist.addColorState(new int[] { android.R.attr.state_pressed }, new StrokedPaintDrawable(
        Color.argb(0xFF, 0x8a, 0x8a, 0x8a)));
    statelist.addColorState(new int[] { -android.R.attr.state_pressed }, new StrokedPaintDrawable(
        textStyle.getBackColor()));
    view.setBackgroundDrawable(statelist);
  }
}
