/*
 * Long-press handler for the drawing view that, in presentation mode, splits the screen into a top
 * band and the rest. A press in the band shows the action bar, calls startPresentationThread and,
 * if playing, pauses audio and the playback thread and switches the menu to its paused items; a
 * press elsewhere turns to the next page. It reads lastTouchY from the fragment, since onLongClick
 * gets no coordinates.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alvovan.phatpad_android.paper.ToolMode;

final class PresentationLongClickListener 
    implements View.OnLongClickListener
{
    final DrawingFragment fragment;
    
    PresentationLongClickListener(DrawingFragment fragment)
    {
        this.fragment = fragment;
    }
    
    /**
     * Handles long presses only in presentation mode; otherwise it returns false so the event
     * passes on.
     */
    public final boolean onLongClick(View view)
    {
        int topBand;
        int bandHeight;
        
        if (DrawingFragment.canvasMode == ToolMode.Presentation)
        {
            
            // The height comes from the default display, in pixels.
            Display display = ((WindowManager)this.fragment.getSherlockActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            
            // The top band is a tenth of the screen height, at least 50 px, plus the status bar;
            // e.g. 800 px gives 80 plus the status bar.
            bandHeight = display.getHeight() / 10;
            
            if (bandHeight <= 50)
                bandHeight = 50;
            // E.g. a 400 px screen gives 40, raised to 50, and a 25 px status bar makes the band
            // 75.
            topBand = bandHeight + this.fragment.getStatusBarHeight();
            // a long press near the top edge pauses playback and brings back the action bar
            if (this.fragment.lastTouchY < topBand)
            {
                // Uses the static DrawingFragment.instance, not this.fragment, for the action bar
                // and thread.
                DrawingFragment.instance.getSherlockActivity().getSupportActionBar().show();
                DrawingFragment.instance.startPresentationThread();
                // A press in the band while paused or stopped only shows the action bar and starts
                // the thread, then returns true.
                if (this.fragment.presentationState == PresentationState.Playing)
                {
                    this.fragment.presentationState = PresentationState.Paused;
                    // The audio position is kept before the thread is interrupted; stop becomes
                    // visible while timeouts and record are hidden.
                    if (this.fragment.mediaPlayer != null)
                    {
                        this.fragment.mediaPlayer.pause();
                        this.fragment.pausePosition = this.fragment.mediaPlayer.getCurrentPosition();
                    }
                    this.fragment.playbackThread.interrupt();
                    this.fragment.optionsMenu.findItem(R.id.presentation_stop).setVisible(true);
                    this.fragment.optionsMenu.findItem(R.id.presentation_timeouts).setVisible(false);
                    this.fragment.optionsMenu.findItem(R.id.presentation_record).setVisible(false);
                }
                // Returning true consumes the press, so no click follows it.
                return true;
            }
            // Long presses below the band advance to the next slide; while recording, the time
            // spent on the page left is stored with it.
            int left = PadState.getInstance().sdkManager.getCurrentPageIndex();
            PadState.getInstance().sdkManager.nextPage();
            // onPageChanged runs only when nextPage actually changed the index, and receives the
            // page that was left.
            if (left != PadState.getInstance().sdkManager.getCurrentPageIndex())
                this.fragment.onPageChanged(left);
            return true;
            
        }
        else
        {
            return false;
        }
    }
    
}
