/*
 * An edit that the selection controller keeps pending, then starts and stops.
 */
package com.alvovan.phatpad_android.tool3;

public interface EditAction {

    public void stop();
    public void start();
}
