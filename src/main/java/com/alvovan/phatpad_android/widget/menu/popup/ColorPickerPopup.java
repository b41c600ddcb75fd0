/*
 * Shows one inflated dialog for choosing an ARGB color, either from an HSV picker with an opacity
 * bar or from a web-safe palette grid, with an optional pen width bar. Picker callbacks, bar moves
 * and palette clicks all end in applyColor. applyColor stores the color in the shared
 * ColorPalette.defaultColor, repaints the preview panel and notifies the PenChangeListener. The
 * full constructor wires the picker and the bars. setupPaletteViews must be called separately to
 * wire the grid and the mode button. Iterating the popup yields the dialog view once.
 */
package com.alvovan.phatpad_android.widget.menu.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;

import com.alvovan.phatpad_android.ColorPalette;
import com.alvovan.phatpad_android.ColorPaletteAdapter;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.widget.common.AlphaRectView;
import com.alvovan.phatpad_android.widget.common.ColorChangeListener;
import com.alvovan.phatpad_android.widget.common.ColorPickerView;

import java.util.Iterator;

/**
 * ColorPickerPopup is a special case of PopupMenuBase, which returns
 * always the same view; therefore it "overrides" its iterator class.
 */
public final class ColorPickerPopup extends PopupMenuBase implements ColorChangeListener {

    /**
     * The single view handed out by SingleViewIterator; every other view field is looked up inside
     * it.
     */
    View dialogView;

    ColorPickerView colorPicker;
    AlphaRectView newColorPanel;

    /**
     * Starts in chooser mode; only the mode button in setupPaletteViews flips it.
     */
    public ColorPickerMode mode = ColorPickerMode.COLORCHOOSER;

    private SeekBar   opaquenessBar;
    private View      opaquenessRow;
    private int       color;
    private SeekBar   penWidthBar;
    private View      penWidthText;
    private int       penWidth;
    private PenChangeListener penChangeListener;

    GridView paletteGrid;
    Button modeButton;

    /**
     * Creates a ColorPickerPopup around an already existing dialog view.
     *
     * @param context current context
     * @param view    the dialog view returned by the iterator
     */
    public ColorPickerPopup(final Context context, final View view) {
        // With this constructor only dialogView is set; colorPicker and newColorPanel are filled
        // in by setupPaletteViews.
        super(context);
        dialogView = view;
    }

    /**
     * Inflates the color picker dialog and sets up its controls.
     *
     * @param context            current context
     * @param color              initial color
     * @param penWidth           initial pen width
     * @param showPenProgressBar whether the pen width bar is shown
     * @param createResources    not used
     */
    private ColorPickerPopup(final Context context, final int color, final int penWidth, boolean showPenProgressBar, boolean createResources) {
        super(context);

        this.color = color;
        this.penWidth = penWidth;

        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every findViewById below depends on this layout, and applyColor needs newColorPanel and
        // penWidthBar already found.
        dialogView = inflater.inflate(R.layout.dialog_color_picker, null);
        penWidthText = dialogView.findViewById(R.id.pen_width_text);
        colorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
        newColorPanel = (AlphaRectView) dialogView.findViewById(R.id.new_color_panel);
        penWidthBar = (SeekBar) dialogView.findViewById(R.id.pen_width);
        opaquenessRow = dialogView.findViewById(R.id.pen_opaqueness_row);
        opaquenessBar = (SeekBar) dialogView.findViewById(R.id.opaqueness_bar);

        // set default color first
        applyColor(color);

        // No listener can be set during construction, so the applyColor calls here only update the
        // panel and defaultColor and send no pen event.
        newColorPanel.invalidate();

        // pen width bar progress is offset by 2
        penWidthBar.setProgress(penWidth - 2);
        // 255-22 is our alpha range
        opaquenessBar.setProgress(Color.alpha(color) - 22);
        // Opacity bar progress maps to alpha as progress + 22. For example, progress 0 gives alpha
        // 22, and alpha 255 gives progress 233.
        opaquenessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(final SeekBar seekBar) {
                applyColor(colorPicker.getColor(getAlpha()));
            }

            public void onStartTrackingTouch(final SeekBar seekBar) {
                applyColor(colorPicker.getColor(getAlpha()));
            }

            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Uses the new progress directly rather than getAlpha, mapped to alpha the same
                // way (progress 100 gives alpha 122).
                final int color = colorPicker.getColor(progress + 22);
                applyColor(color);
            }
        });

        // Moving the width bar reapplies the current picker color, so the listener receives the
        // new width as progress + 2.
        penWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(final SeekBar seekBar) {
                applyColor(colorPicker.getColor(getAlpha()));
            }

            public void onStartTrackingTouch(final SeekBar seekBar) {
                applyColor(colorPicker.getColor(getAlpha()));
            }

            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // For example, progress 3 is reported as pen width 5.
                applyColor(colorPicker.getColor(getAlpha()));
            }
        });

        // The listener is registered after applyColor and before setColor, so picker changes from
        // here on reach onColorChanged.
        applyColor(color);
        colorPicker.setOnColorChangedListener(this);
        colorPicker.setColor(color, true, false);

        // the opacity bar is always shown, the pen width bar only on request
        opaquenessRow.setVisibility(View.VISIBLE);
        opaquenessBar.setVisibility(View.VISIBLE);
        // The width label and bar are hidden together; while hidden, the bar still holds penWidth
        // - 2 and is still reported.
        penWidthText.setVisibility(showPenProgressBar ? View.VISIBLE : View.GONE);
        penWidthBar.setVisibility(showPenProgressBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates a ColorPickerPopup whose pen width bar starts at penWidth and is
     * shown only when showPenProgressBar is true.
     */
    public ColorPickerPopup(final Context context, final int color, final int penWidth, final boolean showPenProgressBar) {
        this(context, color, penWidth, showPenProgressBar, true);
    }

    /**
     * Looks up the picker views and sets up the palette grid and the mode button.
     */
    public final void setupPaletteViews() {
        // These views are looked up again so that a popup built around an existing view also has
        // them.
        colorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
        newColorPanel = (AlphaRectView) dialogView.findViewById(R.id.new_color_panel);

        paletteGrid = (GridView) dialogView.findViewById(R.id.color_chooser);
        paletteGrid.setAdapter(new ColorPaletteAdapter(context, R.layout.static_color));
        paletteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // The grid position indexes the web-safe palette, so the adapter must list colors
                // in the same order.
                int color = (Integer) ColorPalette.getWebSafePalette().get(position);
                applyColor(color);
                ColorPalette.defaultColor = color;

                paletteGrid.invalidateViews();
                // Moves the picker to the chosen palette color so both modes agree.
                colorPicker.setColor(color, true, true);
            }
        });

        modeButton = (Button) dialogView.findViewById(R.id.color_dialog_mode_button);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When leaving chooser mode, the picker color is stored at full alpha (255) before
                // the grid is redrawn.
                if (mode == ColorPickerMode.COLORCHOOSER) {
                    ColorPalette.defaultColor = colorPicker.getColor(255);
                    paletteGrid.invalidateViews();
                    mode = ColorPickerMode.COLORPALETTE;
                } else {
                    mode = ColorPickerMode.COLORCHOOSER;
                }

                // The button text and visibilities are set from the new mode: the picker and
                // preview panel are shown only in chooser mode, and the grid only in palette mode.
                if (mode == ColorPickerMode.COLORCHOOSER) {
                    modeButton.setText("Color chooser");
                    colorPicker.setVisibility(View.VISIBLE);
                    newColorPanel.setVisibility(View.VISIBLE);

                    paletteGrid.setVisibility(View.GONE);
                } else {
                    modeButton.setText("Color palette");
                    colorPicker.setVisibility(View.GONE);
                    newColorPanel.setVisibility(View.GONE);

                    paletteGrid.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * This iterator returns the same View, since there's only one View
     * used by the window.
     *
     * @return iterator
     */
    @Override
    public final Iterator<View> iterator() {
        // SingleViewIterator shares the position field with PopupMenuBase. Once the view has been
        // returned, position stays at 1 and later iterators from this popup are empty.
        return new SingleViewIterator(this);
    }

    /**
     * Only the field changes; no view is redrawn.
     */
    public final void setCurrentColor(final int color) {
        this.color = color;
    }

    public final AlphaRectView getNewColorPanel() {
        return newColorPanel;
    }

    final int getAlpha() {
        // Inverse of the bar setup: alpha = progress + 22, so the range runs from 22 up.
        return opaquenessBar.getProgress() + 22;
    }

    public final void applyColor(final int color) {
        // remember the color as the shared current color
        ColorPalette.defaultColor = color;

        // The preview panel always shows the last applied color, including its alpha.
        newColorPanel.setBackgroundColor(color);
        newColorPanel.invalidate();
        // The reported width is the width bar progress + 2, whether or not the bar is visible.
        if (penChangeListener != null)
            penChangeListener.onPenChanged(color, penWidthBar.getProgress() + 2);
    }

    @Override
    public final void onColorChanged(final float h, final float s, final float v) {
        final int a = getAlpha();

        // Joins the picker's hue, saturation and value with the bar's alpha. For example, h=0,
        // s=1, v=1 at progress 233 gives opaque red.
        applyColor(Color.HSVToColor(a, new float[]{h, s, v}));
    }

    public final void setPenChangeListener(final PenChangeListener listener) {
        penChangeListener = listener;
    }

    public final int getPickedColor() {
        // Same mixing as onColorChanged, but read on demand from the picker.
        return colorPicker.getColor(getAlpha());
    }

    public final void setPickerColor(final int color) {
        colorPicker.setColor(color);
    }

    public final void setOpaquenessProgress(final int progress) {
        opaquenessBar.setProgress(progress);
    }

    public final View getDialogView() {
        return dialogView;
    }

}
