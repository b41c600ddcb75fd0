/*
 * Wraps the JSON of a folder item and adds nothing to what DriveItem reads.
 */
package com.alvovan.phatpad_android.drive2;

import org.json.JSONObject;

/**
 * Represents a folder.
 */
public class FolderItem extends DriveItem {

    public FolderItem(JSONObject json) {
        super(json);
    }
}
