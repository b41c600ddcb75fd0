/*
 * Records one file's name, modification time, length and change state. A record is built from a
 * File through the forAdded, forModified and forRemoved factories, or from a database row with
 * readFromCursor. Equality and hashing use only the name, so two records for the same file name
 * with different states or sizes count as equal in sets and maps.
 */
package com.alvovan.phatpad_android.filesync;

import android.database.Cursor;

import java.io.File;

public final class FileChange
{
    public FileChange()
    {
        // Starts as none, so a record made with the empty constructor has a non-null state even
        // before it is filled.
        state = ChangeState.none;
    }

    /**
     * Reads the File's metadata once, at creation; for a file that no longer exists, lastModified
     * and length both return 0.
     */
    private FileChange(File file, ChangeState state)
    {
        this.name = file.getName();
        this.lastModified = file.lastModified();
        this.length = file.length();
        this.state = state;
    }

    public static FileChange forAdded(File file)
    {
        return new FileChange(file, ChangeState.added);
    }

    public static FileChange forModified(File file)
    {
        return new FileChange(file, ChangeState.modified);
    }

    public static FileChange forRemoved(File file)
    {
        return new FileChange(file, ChangeState.removed);
    }

    public final ChangeState getState()
    {
        return state;
    }

    public final void setState(ChangeState state)
    {
        this.state = state;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final long getLastModified()
    {
        return lastModified;
    }

    public final void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    public final long getLength()
    {
        return length;
    }

    public final void setLength(long length)
    {
        this.length = length;
    }

    public final void readFromCursor(Cursor cursor)
    {
        int nameIdx         = cursor.getColumnIndex("name");
        int stateIdx        = cursor.getColumnIndex("state");
        int lastModifiedIdx = cursor.getColumnIndex("last_modified");
        int sizeIdx         = cursor.getColumnIndex("length");

        name         = cursor.getString(nameIdx);
        // The state column holds the enum constant's name; valueOf throws IllegalArgumentException
        // for any text that is not an exact constant name.
        state        = ChangeState.valueOf(cursor.getString(stateIdx));
        lastModified = cursor.getLong(lastModifiedIdx);
        length       = cursor.getLong(sizeIdx);
    }


    @Override
    public final boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        else if (o instanceof FileChange)
        {
            // Two records that both have a null name are equal; otherwise String.equals decides.
            return !(name != null ? !name.equals(((FileChange)o).name) : ((FileChange)o).name != null);
        }
        else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // Uses only the name, matching equals, so equal records always hash alike.
        return name != null ? name.hashCode() : 0;
    }

    private String name;
    private long lastModified;
    private long length;

    private ChangeState state;
}
