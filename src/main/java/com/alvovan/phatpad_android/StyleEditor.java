/*
 * Builds a text style editor from a layout and keeps the text color, background color, alignment,
 * font name and text size both in fields and in a live preview. Each setter updates its field, the
 * sample text and the matching swatch or control together. The owning dialog reads the values back
 * through the getters and supplies the click listeners for the two color buttons and the font row,
 * which this class only attaches. The size seek bar is kept 9 below the text size in both
 * directions.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.phatpad_android.util.FontCache;

/**
 * Text Style Editor
 *
 */
public final class StyleEditor {

    private final View rootView;
    final TextView sampleText;
    private final View textColorButton;
    private final View bgColorButton;
    private final ImageButton alignLeft;
    private final ImageButton alignCenter;
    private final ImageButton alignRight;
    private final View fontPanel;
    private final TextView fontNameText;
    private final SeekBar sizeSeekBar;
    private final View textColorPanel;
    private final View bgColorPanel;

    private int textColor;

    private int bgColor;

    private int alignment;

    private String fontName;
    /**
     * Package-visible and written both by setTextSize and by the seek bar listener.
     */
    float textSize;

    public StyleEditor(final Context context) {
        this(context, Color.BLACK, Color.WHITE, Constants.DEFAULT_TEXTSIZE, "Verdana", 
                Gravity.LEFT);
    }

    /**
     * Only the public constructor calls this. Views are looked up, the preview and swatches get
     * fixed starting values, listeners are attached, and setStyle then applies the given values so
     * every field is set before the constructor returns.
     */
    private StyleEditor(final Context context, int textColor, int bgColor, float textSize, String fontName, int alignment) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.popup_new_text_style, null, false);

        this.sampleText = (TextView) this.rootView.findViewById(R.id.sample_text);
        this.textColorButton = this.rootView.findViewById(R.id.text_color);
        this.bgColorButton = this.rootView.findViewById(R.id.bg_color);
        this.alignLeft = (ImageButton) this.rootView.findViewById(R.id.alignment_left);
        this.alignCenter = (ImageButton) this.rootView.findViewById(R.id.alignment_center);
        this.alignRight = (ImageButton) this.rootView.findViewById(R.id.alignment_right);
        this.fontPanel = this.rootView.findViewById(R.id.text_font_panel);
        this.fontNameText = (TextView) this.rootView.findViewById(R.id.text_font);
        this.sizeSeekBar = (SeekBar) this.rootView.findViewById(R.id.font_size);
        // Set before the seek bar listener exists, so it triggers no callback. setStyle later
        // moves it to the given size minus 9.
        this.sizeSeekBar.setProgress((int) 22);
        this.sampleText.setBackgroundColor(Color.WHITE);
        this.sampleText.setTextColor(Color.BLACK);
        // Uses the fontName parameter here, because the field is still unset.
        this.sampleText.setTypeface(FontCache.getTypeface(fontName));
        this.sampleText.setTextSize(Constants.DEFAULT_TEXTSIZE);

        this.alignLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAlignment(Gravity.LEFT);
            }
        });
        this.alignCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAlignment(Gravity.CENTER_HORIZONTAL);
            }
        });
        this.alignRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAlignment(Gravity.RIGHT);
            }
        });

        // Maps progress back to size as progress plus 9, e.g. progress 13 gives 22. This also runs
        // when setTextSize moves the bar.
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                StyleEditor.this.textSize = progress + 9;
                StyleEditor.this.sampleText.setTextSize(StyleEditor.this.textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });

        this.textColorPanel = this.rootView.findViewById(R.id.text_color_panel);
        this.bgColorPanel = this.rootView.findViewById(R.id.bg_color_panel);

        this.textColorPanel.setBackgroundColor(Color.BLACK);
        this.bgColorPanel.setBackgroundColor(Color.WHITE);

        setStyle(textColor, bgColor, textSize, fontName, alignment);
    }

    /**
     * Applies all five values through the individual setters, so each one also updates the
     * preview.
     */
    public void setStyle(int textColor, int bgColor, float textSize, String fontName, int alignment) {

        setTextColor(textColor);
        setFontName(fontName);
        setBgColor(bgColor);
        setTextSize(textSize);
        setAlignment(alignment);
    }

    public void setFontName(String name) {
        this.fontName = name;
        this.sampleText.setTypeface(FontCache.getTypeface(name));
        this.fontNameText.setText(name);
    }

    public void setFontPanelListener(View.OnClickListener listener) {
        this.fontPanel.setOnClickListener(listener);
    }

    public void setTextColorListener(View.OnClickListener listener) {
        this.textColorButton.setOnClickListener(listener);
    }

    public void setBgColorListener(View.OnClickListener listener) {
        this.bgColorButton.setOnClickListener(listener);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.sampleText.setTextColor(color);
        this.textColorPanel.setBackgroundColor(color);
    }

    /**
     * setProgress can call onProgressChanged, which rewrites textSize as progress plus 9, so a
     * fractional size such as 22.5 may come back as 22.
     */
    public void setTextSize(float size) {
        this.textSize = size;
        this.sampleText.setTextSize(size);
        // seek bar progress runs 9 below the text size
        this.sizeSeekBar.setProgress((int) (size - 9f));
    }

    /**
     * Only left, center-horizontal and right select a button and set the preview gravity, centered
     * vertically. Any other value, such as 0, is stored but leaves the buttons and preview as they
     * were.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        switch (this.alignment) {
            case Gravity.LEFT:
                this.alignLeft.setSelected(true);
                this.alignCenter.setSelected(false);
                this.alignRight.setSelected(false);
                this.sampleText.setGravity(alignment | Gravity.CENTER_VERTICAL);
                break;
            case Gravity.CENTER_HORIZONTAL:
                this.alignLeft.setSelected(false);
                this.alignCenter.setSelected(true);
                this.alignRight.setSelected(false);
                this.sampleText.setGravity(alignment | Gravity.CENTER_VERTICAL);
                break;
            case Gravity.RIGHT:
                this.alignLeft.setSelected(false);
                this.alignCenter.setSelected(false);
                this.alignRight.setSelected(true);
                this.sampleText.setGravity(alignment | Gravity.CENTER_VERTICAL);
                break;
        }
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        this.sampleText.setBackgroundColor(this.bgColor);
        this.bgColorPanel.setBackgroundColor(color);
    }

    public String getFontName() {
        return this.fontName;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public View getRootView() {
        return this.rootView;
    }
}
