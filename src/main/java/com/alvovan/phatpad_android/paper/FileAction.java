/*
 * Names the two file operations, copy and delete.
 */
package com.alvovan.phatpad_android.paper;

public enum FileAction
{
    copy,
    delete
}
