/*
 * Names the four states a presentation can be in.
 */
package com.alvovan.phatpad_android;

/**
 * Presentation state enumerator
 *
 */
public enum PresentationState {
    Stopped,
    Paused,
    Playing,
    Recording
}
