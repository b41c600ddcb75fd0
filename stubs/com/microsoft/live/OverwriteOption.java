package com.microsoft.live;

/**
 * Stand-in for the Live SDK's upload choice; Overwrite replaces a file of the same name.
 */
public enum OverwriteOption {
    Overwrite
}
