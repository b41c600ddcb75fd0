package com.alvovan.phatpad.sdk;

import com.alvovan.phatpad_android.paper.ToolMode;

/**
 * The Class ImageAttributes.
 */
public class ImageAttributes extends BaseEntityAttributes {

    /**
     * return the image byte[].
     *
     * @return the image data
     */
    public byte[] getData() {
        return data;
    }


    byte[] data;

    @Override
    public ToolMode getActionType() {
        return ToolMode.Image;
    }

    /**
     * Instantiates a new image attributes.
     *
     * @param imageZorder the image zorder
     * @param width       the width
     * @param height      the height
     * @param left        the left
     * @param top         the top
     * @param data        the data of uploaded image
     */
    public ImageAttributes(int imageZorder, int width, int height, int left, int top, byte[] data) {
        super();
        this.zOrder = imageZorder;
        // The array is kept as given, not copied, so later changes by the caller show through
        // getData.
        this.data = data;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
    }

}
