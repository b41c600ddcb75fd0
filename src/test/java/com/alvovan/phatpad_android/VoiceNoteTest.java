/*
 * Tests a document's voice note through the dialog that the drawing screen's menu opens. That
 * dialog records when the document has no note and plays the note when it has one. Because
 * Robolectric's recorder writes nothing, sound() puts bytes into the voice file itself before
 * recording stops. savedWithVoiceNote reopens the saved file with the SDK, so the checks see what
 * reached the disk, not only what is in memory. Stopping, cancelling, finishing playback and
 * deleting each end with the dialog removed.
 */
package com.alvovan.phatpad_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.view.View;

import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/** The voice note of a document: record, play, delete, from the drawing screen's menu. */
@RunWith(AppTestRunner.class)
public class VoiceNoteTest {

    private static File voiceFile() {
        // The voice file path comes from the open document's attributes, so it follows whichever
        // document is loaded.
        return new File(PadState.getInstance().sdkManager.getFileAttributes().getVoiceFilePath());
    }

    /** What the microphone would have written: Robolectric's recorder writes no file. */
    private static void sound(File voice) throws IOException {
        // try-with-resources closes the stream, so the file is complete before the dialog stops
        // recording.
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4});
        }
    }

    /** A fresh document with a stroke, saved with a voice note that the media player can play. */
    private static ActivityController<DrawingActivity> documentWithVoiceNote() throws IOException {
        ActivityController<DrawingActivity> app = AppLauncher.start(AppLauncher.emptySdcard());
        Screen.stroke(DrawingFragment.instance);
        Screen.voiceNote(5000);
        Screen.save(DrawingFragment.instance);
        // Fails the setup at once if saving dropped the note.
        assertTrue(savedWithVoiceNote());
        return app;
    }

    /** Whether the document's file holds a voice note. */
    private static boolean savedWithVoiceNote() {
        // Opens the saved file to read its voiceExists flag, then closes it so the app can open it
        // again.
        FileAttributes saved = PhatPadSDKManager.openFile(PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
        PhatPadSDKManager.closeFile();
        return saved.voiceExists;
    }

    private static VoiceRecordDialog openVoiceDialog(DrawingFragment fragment) {
        Screen.menu(fragment, R.id.sound_dialog);
        // The dialog is added under the tag "DrawingActivity".
        return (VoiceRecordDialog) fragment.getSherlockActivity().getSupportFragmentManager().findFragmentByTag("DrawingActivity");
    }

    /** The dialog's recorder, which it keeps to itself. */
    private static MediaRecorder recorder(VoiceRecordDialog voice) throws ReflectiveOperationException {
        // Reads the private field by its name, so renaming that field breaks this helper.
        Field field = VoiceRecordDialog.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(voice);
    }

    private static String title(VoiceRecordDialog voice) {
        return shadowOf(voice.getDialog()).getTitle().toString();
    }

    @Test
    public void recordingIsSavedIntoTheDocument() throws IOException {
        DrawingFragment fragment = Screen.freshInstall();
        VoiceRecordDialog voice = openVoiceDialog(fragment);
        // A document without a note starts recording as soon as the dialog opens.
        assertTrue(voice.recording);
        assertEquals(fragment.getString(R.string.recording), title(voice));
        assertEquals(fragment.getString(R.string.stop), voice.stopButton.getText().toString());
        // Written before the stop, so the save that follows finds a voice file.
        sound(voiceFile());

        voice.stopButton.performClick();
        Screen.idle();
        assertFalse(voice.recording);
        // Stopping closes the dialog.
        assertFalse(voice.isAdded());
        // The stop alone saves the note into the document, without an explicit save.
        assertTrue(savedWithVoiceNote());
    }

    @Test
    public void backEndsARecordingAndTheNoteIsSavedWithTheDocument() throws Exception {
        ActivityController<DrawingActivity> app = AppLauncher.start(AppLauncher.emptySdcard());
        VoiceRecordDialog voice = openVoiceDialog(DrawingFragment.instance);
        // The recorder is read before the cancel, so its state can still be checked afterwards.
        MediaRecorder recorder = recorder(voice);
        sound(voiceFile());
        // Cancelling the dialog is what the back key does.
        voice.getDialog().cancel();
        Screen.idle();
        assertFalse(voice.recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // Pausing the activity saves the document, and only then does the note reach the file.
        app.pause();
        assertTrue(savedWithVoiceNote());
    }

    @Test
    public void anExistingNotePlaysAndPausesAndCloses() throws IOException {
        documentWithVoiceNote();
        DrawingFragment fragment = DrawingFragment.instance;
        VoiceRecordDialog voice = openVoiceDialog(fragment);
        // With a saved note the dialog plays it instead of recording.
        assertFalse(voice.recording);
        assertTrue(voice.player.isPlaying());
        assertEquals(fragment.getString(R.string.playing), title(voice));
        assertEquals(View.VISIBLE, voice.pauseButton.getVisibility());

        voice.pauseButton.performClick();
        assertFalse(voice.player.isPlaying());
        assertEquals(View.VISIBLE, voice.playButton.getVisibility());
        voice.playButton.performClick();
        assertTrue(voice.player.isPlaying());

        // Simulates the end of playback.
        shadowOf(voice.player).invokeCompletionListener();
        Screen.idle();
        // When playback completes, the dialog drops its player and closes while the voice file
        // stays on disk.
        assertNull(voice.player);
        assertFalse(voice.isAdded());
        assertTrue(voiceFile().exists());
    }

    @Test
    public void deletingAPlayedNoteAsksFirst() throws IOException {
        ActivityController<DrawingActivity> app = documentWithVoiceNote();
        DrawingFragment fragment = DrawingFragment.instance;
        VoiceRecordDialog voice = openVoiceDialog(fragment);
        voice.getView().findViewById(R.id.delete).performClick();
        Screen.idle();
        ConfirmDialogFragment confirm = (ConfirmDialogFragment) fragment.getSherlockActivity().getSupportFragmentManager().findFragmentByTag("YesNoDialog");
        // The file stays until the deletion is confirmed.
        assertTrue(voiceFile().exists());

        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertFalse(voiceFile().exists());
        assertNull(voice.player);
        assertFalse(voice.isAdded());
        // leaving the screen saves the document without its note
        app.pause();
        assertFalse(savedWithVoiceNote());
    }

    @Test
    public void deletingWhileRecordingDropsTheNoteAtOnce() throws IOException {
        ActivityController<DrawingActivity> app = AppLauncher.start(AppLauncher.emptySdcard());
        DrawingFragment fragment = DrawingFragment.instance;
        Screen.stroke(fragment);
        VoiceRecordDialog voice = openVoiceDialog(fragment);
        sound(voiceFile());
        voice.getView().findViewById(R.id.delete).performClick();
        Screen.idle();
        // While recording, delete asks no question and removes the file at once.
        assertNull(fragment.getSherlockActivity().getSupportFragmentManager().findFragmentByTag("YesNoDialog"));
        assertFalse(voice.recording);
        assertFalse(voiceFile().exists());
        assertFalse(voice.isAdded());
        app.pause();
        assertFalse(savedWithVoiceNote());
    }
}
