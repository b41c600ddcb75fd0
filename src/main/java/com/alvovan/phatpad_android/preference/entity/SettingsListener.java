package com.alvovan.phatpad_android.preference.entity;

import com.alvovan.phatpad_android.paper.PaperSize;

/**
 * ****************************************************************************
 * Listener for settings changes
 */
public interface SettingsListener {
    /**
     * Called when paper size changes
     * 
     * @param ps new paper size
     */
    public void onPaperSizeChanged(PaperSize ps);
    
    /**
     * Called when grid line spacing changes
     * @param spacing new grid line spacing
     */
    public void onGridSpacingChanged(int spacing);
}
