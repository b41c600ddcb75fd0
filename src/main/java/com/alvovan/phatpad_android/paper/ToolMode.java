/*
 * Lists the editor's tool modes, from ink and shapes to pan, eraser and presentation.
 */
package com.alvovan.phatpad_android.paper;

/**
 * Tool modes.
 */
public enum ToolMode
{
    Ink,
    Shape,
    Image,
    Text,
    Marquee,
    Pan,
    Eraser,
    InvalidLicense,
    Presentation
}
