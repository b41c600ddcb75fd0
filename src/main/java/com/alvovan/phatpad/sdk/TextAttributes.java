/*
 * Carries one text box of a page: position, size and z-order in the inherited fields, plus text,
 * font, size, alignment and two colours. Alignment is stored raw and converted on each read,
 * getAlignment toward the SDK code and getAlignmentTransformed toward a Gravity, each passing
 * through values it does not recognise. The channel getters split the stored ARGB ints; alpha is
 * never exposed.
 */
package com.alvovan.phatpad.sdk;

import android.graphics.Color;
import android.view.Gravity;

import com.alvovan.phatpad_android.paper.ToolMode;

/**
 * A text box of a page. Colours are Android ARGB. The alignment is kept as given: the SDK gives
 * its code (0 left, 1 centre, 2 right), the app an Android Gravity.
 */
public class TextAttributes extends BaseEntityAttributes {

    /**
     * Public and non-final, unlike the other fields, so code outside can change the size after
     * construction.
     */
    public float textSize;

    private final String text;
    private final String fontName;
    private final int alignment;
    private final int fontColor;
    private final int backColor;

    /**
     * @param textLength length of the text (the text itself gives it, so it is not kept)
     * @param flag       always false from the callers; not kept
     */
    public TextAttributes(int zOrder, int width, int height, int left, int top, int textLength, String text,
            String fontName, float textSize, int alignment, int fontColor, int backColor, boolean flag) {
        super();
        this.zOrder = zOrder;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.text = text;
        this.fontName = fontName;
        this.textSize = textSize;
        this.alignment = alignment;
        this.fontColor = fontColor;
        this.backColor = backColor;
    }

    @Override
    public ToolMode getActionType() {
        return ToolMode.Text;
    }

    public String getText() {
        return text;
    }

    public String getFontName() {
        return fontName;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * @return the PDF alignment: 0 left, 1 centre, 2 right; a Gravity maps to its code
     */
    public int getAlignment() {
        // Gravity.LEFT is 3, CENTER_HORIZONTAL 1 and RIGHT 5, so a stored Gravity.RIGHT gives 2,
        // while a stored SDK code 0 or 2 falls to default and is returned as is.
        switch (alignment) {
            case Gravity.LEFT:
                return 0;
            case Gravity.CENTER_HORIZONTAL:
                return 1;
            case Gravity.RIGHT:
                return 2;
            default:
                return alignment;
        }
    }

    /**
     * @return the alignment as an Android Gravity; an SDK code maps to its Gravity
     */
    public int getAlignmentTransformed() {
        // A stored Gravity such as RIGHT (5) is not 0 or 2, so it passes through as 5.
        switch (alignment) {
            case 0:
                return Gravity.LEFT;
            case 2:
                return Gravity.RIGHT;
            default:
                // 1 is both the centre code and Gravity.CENTER_HORIZONTAL
                return alignment;
        }
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBackColor() {
        return backColor;
    }

    /**
     * Only the red byte is taken; e.g. 0x80FF0000 gives 255 whatever the alpha.
     */
    public int getFontColorRed() {
        return Color.red(fontColor);
    }

    public int getFontColorGreen() {
        return Color.green(fontColor);
    }

    public int getFontColorBlue() {
        return Color.blue(fontColor);
    }

    public int getBackColorRed() {
        return Color.red(backColor);
    }

    public int getBackColorGreen() {
        return Color.green(backColor);
    }

    public int getBackColorBlue() {
        return Color.blue(backColor);
    }
}
