/*
 * Drives presentation mode: entering it from the menu, leaving it with back, playing, pausing,
 * stopping, recording and the timeouts dialog. Each test checks the document controller's current
 * page and stored page times, and the fragment's presentation state, views and menu. document(n)
 * builds every test's document, saved with its last page current. The slideshow and record timer
 * run on threads of their own and change the screen through the main looper. Tests therefore poll
 * with short real sleeps and idle the looper. leavePresentation ends the playback thread and
 * resets the static canvas mode after each test, because both outlive it.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.preference.MainSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** Presentation mode of the drawing screen: enter and leave, play, pause, record, page timeouts. */
@RunWith(AppTestRunner.class)
public class PresentationTest {

    @After
    public void leavePresentation() throws InterruptedException {
        // the slideshow and timer threads and the mode are the app's, not the test's: end them
        DrawingFragment fragment = DrawingFragment.instance;
        // Stopped is set before the interrupt; join then waits at most two seconds for the thread
        // to end.
        fragment.presentationState = PresentationState.Stopped;
        if (fragment.playbackThread != null) {
            fragment.playbackThread.interrupt();
            fragment.playbackThread.join(2000);
        }
        // canvasMode is static, so without this reset the next test would start in the mode this
        // one left.
        DrawingFragment.canvasMode = ToolMode.Ink;
    }

    /** A fresh document with a stroke on each of its pages, saved, the last page current. */
    private static DrawingFragment document(int pages) {
        DrawingFragment fragment = Screen.freshInstall();
        Screen.stroke(fragment);
        // Page 0 gets its stroke before the loop; each pass adds and shows one more page, so
        // document(3) ends on index 2.
        for (int i = 1; i < pages; i++) {
            fragment.tabHost.setCurrentTabByTag("#addpage");
            Screen.idle();
            Screen.stroke(fragment);
        }
        Screen.save(fragment);
        return fragment;
    }

    private static DocumentController document() {
        return PadState.getInstance().sdkManager;
    }

    /** Presses and holds the page at the height y of the screen. */
    private static void longPress(DrawingFragment fragment, float y) {
        long now = SystemClock.uptimeMillis();
        // The down event places the press at height y before the long click; the cancel ends the
        // gesture without an up event.
        fragment.parentView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        fragment.parentView.performLongClick();
        fragment.parentView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 100, y, 0));
        Screen.idle();
    }

    private static boolean visible(DrawingFragment fragment, int item) {
        return fragment.optionsMenu.findItem(item).isVisible();
    }

    @Test
    public void presentationOpensFromTheMenuAndBackLeavesItOnThePageItStartedFrom() {
        DrawingFragment fragment = document(2);
        // Kept to check that leaving presentation restores the document title.
        String title = Screen.title(fragment);
        Screen.menu(fragment, R.id.canvas_presentation);
        assertEquals(ToolMode.Presentation, DrawingFragment.canvasMode);
        assertEquals("Presentation", Screen.title(fragment));
        assertEquals(View.GONE, fragment.tabHost.getTabWidget().getVisibility());
        assertTrue(visible(fragment, R.id.presentation_play));
        // Moves to page 0, while the document had been on page 1; back must return to 1.
        Screen.menu(fragment, R.id.presentation_to_first_page);
        assertEquals(0, document().getCurrentPageIndex());

        // Back goes through the activity's key handler, as a hardware key would.
        fragment.getSherlockActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screen.idle();
        assertEquals(ToolMode.Ink, DrawingFragment.canvasMode);
        assertEquals(title, Screen.title(fragment));
        assertEquals(View.VISIBLE, fragment.tabHost.getTabWidget().getVisibility());
        assertEquals(1, document().getCurrentPageIndex());
    }

    @Test
    public void playShowsTheSlidesFromTheFirstForTheirTimesWithTheVoiceNote() throws Exception {
        DrawingFragment fragment = document(2);
        // The shadow player can play the note only once its media info is registered; 10 s
        // outlasts this slideshow.
        Screen.voiceNote(10000);
        // Page 0 shows for 1 second; page 1 has time 0, which ends the slideshow on it.
        document().setPresentationTime(0, 1);
        document().setPresentationTime(1, 0);
        Screen.menu(fragment, R.id.canvas_presentation);
        Screen.menu(fragment, R.id.presentation_play);
        assertEquals(PresentationState.Playing, fragment.presentationState);
        assertEquals(0, document().getCurrentPageIndex());
        // Playing hides the action bar.
        assertFalse(fragment.getSherlockActivity().getSupportActionBar().isShowing());
        assertTrue(fragment.mediaPlayer.isPlaying());
        // after page 1's second the second page shows; its time 0 ends the slideshow there
        for (int i = 0; i < 150 && document().getCurrentPageIndex() == 0; i++) {
            // Real sleeps because the slideshow thread uses wall time; idling runs the page change
            // it posts. The limit is 150 × 20 ms = 3 s for a one-second page.
            Thread.sleep(20);
            Screen.idle();
        }
        assertEquals(1, document().getCurrentPageIndex());
        // Once the last page is reached the thread ends, while the mode stays Presentation.
        fragment.playbackThread.join(2000);
        assertFalse(fragment.playbackThread.isAlive());
        assertEquals(ToolMode.Presentation, DrawingFragment.canvasMode);
    }

    @Test
    public void theSlideshowEndsOnTheLastPageWhileItsAdvancesWaitForTheScreen() throws Exception {
        DrawingFragment fragment = document(3);
        for (int page = 0; page < 3; page++) {
            // With every time at 0 the player posts each advance at once.
            document().setPresentationTime(page, 0);
        }
        document().goToPage(0);
        // The state is set by hand and the player runs on a test thread, skipping the menu and the
        // media player.
        fragment.presentationState = PresentationState.Playing;
        // pages of no time post their advances faster than the screen's thread runs them
        Thread slideshow = new Thread(new SlideshowPlayer(fragment, document()));
        slideshow.start();
        // Every advance is still queued when idle runs them after the join; they stop at index 2,
        // the last page, and set Stopped.
        slideshow.join(2000);
        Screen.idle();
        assertEquals(PresentationState.Stopped, fragment.presentationState);
        assertEquals(2, document().getCurrentPageIndex());
    }

    @Test
    public void holdingTheTopPausesThenPlayResumesAndStopEnds() throws Exception {
        DrawingFragment fragment = document(2);
        Screen.voiceNote(10000);
        // 30 s on page 0 keeps the slideshow on that page through the pause and resume.
        document().setPresentationTime(0, 30);
        Screen.menu(fragment, R.id.canvas_presentation);
        Screen.menu(fragment, R.id.presentation_play);
        MediaPlayer player = fragment.mediaPlayer;

        // Height 5 is at the top of the page, where holding pauses; 300, lower down, advances
        // instead.
        longPress(fragment, 5);
        assertEquals(PresentationState.Paused, fragment.presentationState);
        assertTrue(fragment.getSherlockActivity().getSupportActionBar().isShowing());
        assertFalse(player.isPlaying());
        // The paused menu offers stop but hides timeouts.
        assertTrue(visible(fragment, R.id.presentation_stop));
        assertFalse(visible(fragment, R.id.presentation_timeouts));
        // Pausing ends the playback thread; play starts a new one.
        fragment.playbackThread.join(2000);
        assertFalse(fragment.playbackThread.isAlive());

        Screen.menu(fragment, R.id.presentation_play);
        assertEquals(PresentationState.Playing, fragment.presentationState);
        // The player taken before the pause plays again, so it was resumed and not replaced.
        assertTrue(player.isPlaying());
        assertEquals(0, document().getCurrentPageIndex());

        longPress(fragment, 5);
        // Pausing first brings back the action bar; stop then releases the player, clears the
        // field and shows the record item again.
        Screen.menu(fragment, R.id.presentation_stop);
        assertEquals(PresentationState.Stopped, fragment.presentationState);
        assertNull(fragment.mediaPlayer);
        assertTrue(visible(fragment, R.id.presentation_record));
    }

    @Test
    public void holdingLowerDownShowsTheNextSlide() {
        DrawingFragment fragment = document(2);
        Screen.menu(fragment, R.id.canvas_presentation);
        Screen.menu(fragment, R.id.presentation_to_first_page);
        // In presentation but not playing, holding low moves to the next page without starting
        // playback.
        longPress(fragment, 300);
        assertEquals(1, document().getCurrentPageIndex());
        assertEquals(PresentationState.Stopped, fragment.presentationState);
    }

    @Test
    public void volumeOffPlaysTheSlidesWithoutTheVoiceNote() throws Exception {
        DrawingFragment fragment = document(1);
        Screen.voiceNote(10000);
        Screen.menu(fragment, R.id.canvas_presentation);
        // The volume item turns the presentation audio setting off, so play creates no media
        // player even though a voice note exists.
        Screen.menu(fragment, R.id.presentation_volume);
        assertFalse(MainSettings.isPresentationAudioOn(fragment.getSherlockActivity()));
        Screen.menu(fragment, R.id.presentation_play);
        assertEquals(PresentationState.Playing, fragment.presentationState);
        assertNull(fragment.mediaPlayer);
    }

    @Test
    public void recordStoresTheTimeSpentOnEachPage() throws Exception {
        DrawingFragment fragment = document(3);
        Screen.menu(fragment, R.id.canvas_presentation);
        Screen.menu(fragment, R.id.presentation_to_first_page);
        // Page 0 is shown first so recording starts from the first page.
        Screen.menu(fragment, R.id.presentation_record);
        assertEquals(PresentationState.Recording, fragment.presentationState);
        assertEquals(View.VISIBLE, fragment.recordPopup.getVisibility());
        assertEquals("Page 1 of 3", fragment.pageNumberView.getText().toString());
        // the timer thread counts the seconds on the screen
        for (int i = 0; i < 150 && DrawingFragment.elapsedSeconds == 0; i++) {
            Thread.sleep(20);
            Screen.idle();
        }
        int onFirstPage = DrawingFragment.elapsedSeconds;
        assertTrue(onFirstPage >= 1);
        // The time reads mm:ss; the "00:0" prefix holds because the 3 s poll limit keeps the count
        // under ten.
        assertEquals("00:0" + onFirstPage, fragment.presentationTimeView.getText().toString());

        // Advancing stores the seconds counted on page 0 into that page and restarts the shown
        // counter.
        longPress(fragment, 300);
        assertEquals(1, document().getCurrentPageIndex());
        assertEquals(onFirstPage, (int) document().getPages().get(0).getPresentationTime());
        assertEquals("Page 2 of 3", fragment.pageNumberView.getText().toString());
        assertEquals("00:00", fragment.presentationTimeView.getText().toString());

        longPress(fragment, 300);
        DrawingFragment.elapsedSeconds = 4; // four more seconds on the last page
        // Closing the record popup stores the last page's count, 4, and ends recording.
        fragment.closePresentationButton.performClick();
        assertEquals(PresentationState.Stopped, fragment.presentationState);
        assertEquals(View.GONE, fragment.recordPopup.getVisibility());
        // Page 1 was left at once, so it stored 0.
        assertEquals(0, (int) document().getPages().get(1).getPresentationTime());
        assertEquals(4, (int) document().getPages().get(2).getPresentationTime());
    }

    @Test
    public void timeoutsDialogSetsThePageTimesAndBackClosesIt() {
        DrawingFragment fragment = document(2);
        Screen.menu(fragment, R.id.canvas_presentation);
        Screen.menu(fragment, R.id.presentation_timeouts);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View firstRow = dialog.getListView().getChildAt(0);
        // Two taps on the first row's increase button change page 0's time, read from the model
        // after idling.
        firstRow.findViewById(R.id.timeout_increase).performClick();
        firstRow.findViewById(R.id.timeout_increase).performClick();
        Screen.idle();
        assertEquals(7, (int) document().getPages().get(0).getPresentationTime());

        // Back is sent to the dialog itself, which closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void outsidePresentationHoldingThePageTogglesTheToolbar() {
        DrawingFragment fragment = document(1);
        // In Ink mode holding the page only hides the action bar and leaves the page unchanged.
        longPress(fragment, 300);
        assertFalse(fragment.getSherlockActivity().getSupportActionBar().isShowing());
        assertEquals(0, document().getCurrentPageIndex());
    }
}
