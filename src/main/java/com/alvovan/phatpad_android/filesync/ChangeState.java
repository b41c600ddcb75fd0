/*
 * Kind of change recorded for a file; stored and parsed back by constant name.
 */
package com.alvovan.phatpad_android.filesync;

public enum ChangeState
{
    none,
    added,
    modified,
    removed
}
