package com.alvovan.phatpad_android.drive2;

import org.json.JSONObject;

/**
 * Represents a file.
 */
public class FileItem extends DriveItem {

    public FileItem(JSONObject json) {
        super(json);
    }

    /**
     * The source of this file.
     */
    public final String getSource() {
        // Returns an empty string, not null, when the JSON has no "source" key.
        return json.optString("source");
    }
}
