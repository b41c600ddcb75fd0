/*
 * Holds one text style: text and background colours, font name, size and gravity, plus an optional
 * database id, name and last-added time. Instances come from the constructors, from copyFrom, or
 * from a cursor row in which the id, name and time columns may be absent. equals and hashCode
 * compare only the visual attributes, so styles with different ids or names but the same look are
 * equal, which lets a style be matched by appearance.
 */
package com.alvovan.phatpad_android.filesync;

import android.database.Cursor;

import java.io.Serializable;

public class TextStyle implements Serializable
{
    public TextStyle()
    {
    }

    /**
     * Leaves id and name null and lastAddedTime 0, as for a style not yet stored.
     */
    public TextStyle(int textColor, int backColor, String fontName, float textSize, int gravity)
    {
        this.textColor = textColor;
        this.fontName = fontName;
        this.backColor = backColor;
        this.textSize = textSize;
        this.gravity = gravity;
    }

    public TextStyle(TextStyle ts)
    {
        copyFrom(ts);
    }

    /**
     * lastAddedTime is not copied, so a copy made with the copy constructor reports 0 for it.
     */
    public final void copyFrom(TextStyle other)
    {
        id          = other.id;
        name        = other.name;
        textColor   = other.textColor;
        fontName    = other.fontName;
        backColor   = other.backColor;
        textSize    = other.textSize;
        gravity     = other.gravity;
    }

    /**
     * Boxed, so null marks a style without a database id.
     */
    public final Long getId()
    {
        return id;
    }

    public final void setId(Long id)
    {
        this.id = id;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getFontName() {
        return fontName;
    }

    public final void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final int getBackColor() {
        return backColor;
    }

    public final void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public final float getTextSize() {
        return textSize;
    }

    public final void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    public final int getGravity() {
        return gravity;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final long getLastAddedTime()
    {
        return lastAddedTime;
    }

    /**
     * A column that getColumnIndex cannot find gets index -1.
     */
    public final void readFromCursor(Cursor cursor)
    {
        int idIdx         = cursor.getColumnIndex("id");
        int nameIdx       = cursor.getColumnIndex("name");
        int fontNameIdx   = cursor.getColumnIndex("font_name");
        int gravityIdx    = cursor.getColumnIndex("gravity");
        int textColorIdx  = cursor.getColumnIndex("text_color");
        int backColorIdx  = cursor.getColumnIndex("back_color");
        int textSizeIdx   = cursor.getColumnIndex("text_size");
        int timeIdx       = cursor.getColumnIndex("last_added_time");

        // Only name, id and time are checked for absence, so a row may omit them; the visual
        // columns must be present.
        if (nameIdx >= 0)
        {
            name = cursor.getString(nameIdx);
        }
        if (idIdx >= 0)
        {
            id = cursor.getLong(idIdx);
        }
        textColor  = cursor.getInt(textColorIdx);
        fontName   = cursor.getString(fontNameIdx);
        backColor  = cursor.getInt(backColorIdx);
        textSize   = cursor.getFloat(textSizeIdx);
        gravity    = cursor.getInt(gravityIdx);

        if (timeIdx >= 0)
        {
            lastAddedTime = cursor.getLong(timeIdx);
        }
    }

    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if (o instanceof TextStyle)
        {
            if (backColor != ((TextStyle)o).backColor)
            {
                return false;
            }
            else if (gravity != ((TextStyle)o).gravity)
            {
                return false;
            }
            else if (textColor != ((TextStyle)o).textColor)
            {
                return false;
            }
            else if (Float.compare(((TextStyle)o).textSize, textSize) != 0)
            {
                return false;
            }
            else if (fontName != null ? !fontName.equals(((TextStyle)o).fontName) : ((TextStyle)o).fontName != null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // Combines the same five fields as equals with a multiplier of 31. With textColor 1 and
        // all other fields zero or null, the steps give 31, 961, 29791 and then 923521. Since
        // -0.0f == +0.0f is true, both zeros hash to 0, which keeps equal styles hashing alike.
        return ( ( ( ( ( ( getTextColor() * 31 ) + ( fontName != null ? fontName.hashCode() : 0 ) ) * 31 )
                + getBackColor() ) * 31 ) + ( textSize != +0.0f ? Float.floatToIntBits(textSize) : 0 ) ) * 31 + gravity;
    }


    private Long id;
    private String name;
    private int textColor;
    private String fontName;
    private int backColor;
    private float textSize;
    private int gravity;
    /**
     * Set only by readFromCursor; it has no setter and is left out of copying and equality.
     */
    private long lastAddedTime;
}
