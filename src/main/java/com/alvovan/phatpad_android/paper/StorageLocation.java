package com.alvovan.phatpad_android.paper;

/**
 * Storage location types.
 */
public enum StorageLocation
{
    /**
     * Lower-case constant names are the strings name() and valueOf() use.
     */
    device,
    server,
    both
}
