package com.alvovan.phatpad_android.drive2;

import org.json.JSONObject;

/**
 * Base class representing a drive object, this can be a folder or a file.
 */
public abstract class DriveItem {

	protected final JSONObject json;

    /**
     * Factory method to create the correct instance based on the type of item.
     *
     * @param json The item JSON. This should represent a FolderItem or FileItem.
     * @return The matching instance of DriveItem, or null for an unknown type.
     * @exception NullPointerException Thrown if json is null.
     */
    public static DriveItem create(JSONObject json) {
        // A missing "type" reads as an empty string, so it falls through to the null branch.
        String type = json.optString("type");
        if (type.equals("folder")) {
            return new FolderItem(json);
        } else if (type.equals("file")) {
            return new FileItem(json);
        } else {
            // Unknown type
            return null;
        }
    }

    /**
     * Constructs a new DriveItem.
     *
     * @param json The definition of the object.
     */
    public DriveItem(JSONObject json) {
        // This is checked only when assertions are enabled; otherwise null is stored and every
        // getter throws NullPointerException.
        assert (null != json);
        this.json = json;
    }

    /**
     * Get the id of the item.
     */
    public final String getId() {
        // Getters return an empty string, never null, for absent keys.
        return json.optString("id");
    }

    /**
     * Get name of the item.
     */
    public final String getName() {
        return json.optString("name");
    }

    /**
     * Last update time.
     */
    public final String getUpdatedTime() {
        return json.optString("updated_time");
    }
}
