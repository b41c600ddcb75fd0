/*
 * Records and plays back a single voice note whose path comes from the current document's file
 * attributes. On creation, when external storage is ready, the dialog plays the note if the file
 * exists, and otherwise starts recording into that path. The recording flag, pauseTime, and the
 * recorder and player fields carry the session between the button handlers. Stop either begins a
 * recording or calls reset, which releases the recorder, saves the document and dismisses.
 * Deleting removes the file and marks the document as needing a save, asking for confirmation
 * unless a recording is in progress.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.util.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * A helper class to record and play voice comments.
 */
public class VoiceRecordDialog extends SherlockDialogFragment {
	
	Button stopButton;
	Button pauseButton;
	Button playButton;
	private ImageButton deleteButton;
	String recordLabel;
	private String stopLabel;
	/**
	 * Elapsed-realtime stamp of the last pause, 0 when not paused; startPlayback uses it to shift
	 * the chronometer, and startRecording uses it to choose between restarting the existing
	 * recorder and building a new one.
	 */
	long pauseTime;
    Chronometer recordTimer;
    private MediaRecorder recorder;
    boolean recording = false;
    MediaPlayer player;
    File voiceFile;

	public VoiceRecordDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.popup_record_voice, container, false);

		recordTimer = (Chronometer) v.findViewById(R.id.chronometer);
		stopButton = (Button) v.findViewById(R.id.stop);
		playButton = (Button) v.findViewById(R.id.play);
		pauseButton = (Button) v.findViewById(R.id.pause);
		deleteButton = (ImageButton) v.findViewById(R.id.delete);
		// The Stop button's text is compared to recordLabel to decide whether a tap starts or ends
		// a recording.
		recordLabel = CacheManager.getInstance(getSherlockActivity()).context.getString(R.string.record);
		stopLabel = CacheManager.getInstance(getSherlockActivity()).context.getString(R.string.stop);
		CacheManager.getInstance(getSherlockActivity()).context.getString(R.string.play);

        if(!PadState.getInstance().padCallbacks.isNewDocument()) {
            voiceFile = createFile(PadState.getInstance().sdkManager.getFileAttributes().getVoiceFilePath());
        }

		if(StorageUtils.isExternalStorageReady()) {
			voiceFile = createFile(PadState.getInstance().sdkManager.getFileAttributes().getVoiceFilePath());
			if(!recording && voiceFile.exists()) {
				if(player != null && player.isPlaying()) {
					getDialog().setTitle(R.string.playing);
					playButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.VISIBLE);
				}
				else {
					recordTimer.setBase(SystemClock.elapsedRealtime());
					getDialog().setTitle(R.string.stopped);
					playButton.setVisibility(View.VISIBLE);
					pauseTime = 0;
					pauseButton.setVisibility(View.GONE);
					// Opening on an existing note starts playback immediately; startPlayback then
					// shows only the pause button.
					startPlayback(CacheManager.getInstance(getSherlockActivity()).context);
				}
				stopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play, 0, 0, 0);
				stopButton.setVisibility(View.GONE);
			}
			else {
				// With no file at the path, a fresh recording starts there; startRecording deletes
				// any earlier file first.
				getDialog().setTitle(R.string.recording);
				playButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.VISIBLE);
				startRecording(PadState.getInstance().sdkManager.getFileAttributes().getVoiceFilePath());
			}
		}

		deleteButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// A live recording is deleted without asking; a saved note is deleted only after
		    	// the user confirms, and the dialog then closes.
		    	if(recording)
		    		deleteRecording();
		    	else {
	                new ConfirmDialogFragment(getSherlockActivity(),
	                		getResources().getString(R.string.voice_delete_confirmation_title), getResources().getString(R.string.voice_delete_confirmation_message),
	                                new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                deleteRecording();
	                                try {
	                                	dismiss();
	                                } catch (Exception x) {} 
	                            }
	                           }).show(getFragmentManager(), "YesNoDialog");
		    	}
		    }

		    // When recording, reset runs first, which saves the document and dismisses this dialog
		    // before the file is deleted and the document is marked changed.
		    final void deleteRecording() {
		    	if(recording)
		    		reset();
		    	if(player != null) {
		    		player.stop();
		    		player.release();
		    		player = null;
		    	}
				recording = false;
				pauseTime = 0;
		    	File f = VoiceRecordDialog.this.voiceFile;
		    	f.delete();
		    	PadState.getInstance().padCallbacks.markNeedToSave();
		    }
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The pause moment is kept so the next startPlayback can move the chronometer base
		    	// forward by the time spent paused.
		    	pauseTime = SystemClock.elapsedRealtime();
		    	playButton.setVisibility(View.VISIBLE);
		    	stopButton.setVisibility(View.GONE);
		    	pauseButton.setVisibility(View.GONE);
		    	player.pause();
		    	recordTimer.stop();
		    }
		});

		playButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	startPlayback(CacheManager.getInstance(getSherlockActivity()).context);
		    }
		});

		stopButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        PadState.getInstance().padCallbacks.markNeedToSave();
		    	if(stopButton.getText().equals(recordLabel))
		    		startRecording(null);
		    	else
		    		reset();
		    }
		});

		return v;
	}

	/**
	 * The player is created and prepared only when null, so after a pause the same player resumes
	 * where it stopped. The chronometer base is shifted by the pause: base 1000, paused at 5000,
	 * resumed at 8000 gives base 4000, so the shown time skips the 3000 ms pause.
	 */
	private void startPlayback(Context context) {
		try {
			if(player == null) {
				Uri ringtoneUri = Uri.fromFile(voiceFile);
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(context, ringtoneUri);
				player.prepare();
			}
			if(pauseTime > 0)
				recordTimer.setBase(recordTimer.getBase() - pauseTime + SystemClock.elapsedRealtime());
			else
				recordTimer.setBase(SystemClock.elapsedRealtime());
      		recordTimer.start();
			player.start();
			getDialog().setTitle(R.string.playing);
			// On completion the player is released and set to null, so the next play builds a new
			// one from the file, and the dialog closes.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
		    	public void onCompletion(MediaPlayer mp) {
		    		recordTimer.stop();
		    		pauseTime = 0;
			    	playButton.setVisibility(View.VISIBLE);
			    	stopButton.setVisibility(View.GONE);
		    		player.stop();
		    		player.release();
		    		player = null;
			    	pauseButton.setVisibility(View.GONE);
					try {
						getDialog().setTitle(R.string.stopped);
					} catch (Exception x) { }
					try {
				    	dismiss();
					} catch (Exception x) { }
		    	}
			});
		} catch (IOException e) { }
    	playButton.setVisibility(View.GONE);
    	stopButton.setVisibility(View.GONE);
    	pauseButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing mid-recording stops and releases the recorder so the microphone is let go;
		// unlike reset, it neither saves the document nor resets the button.
		if(recording) {
			recording = false;
			// As in reset, the recorder is released even when stop fails.
			if(recorder != null) {
				try {
					recorder.stop();
				} catch (RuntimeException x) {
				}
				recorder.release();
			}
			recordTimer.stop();
		}
		super.onDismiss(dialog);
	}

	private void startRecording(String filename) {
		File f = null;
		EasyTracker.getInstance(getSherlockActivity()).send(MapBuilder.createEvent("ui_action", // category
				"voice_record", // Action
				"0", // Label
				null).build());
		// A first start deletes any earlier file at the path so the new recording replaces it;
		// while already recording, a call that passes a filename does nothing.
		if(!recording) {
			PadState.getInstance().padCallbacks.markNeedToSave();
			f = createFile(filename);
			if(f.exists())
				f.delete();
		}
		else {
			if(filename != null)
				return;
		}

		recording = true;
		getDialog().setTitle(R.string.recording);

		// A positive pauseTime restarts the existing recorder. Otherwise a new recorder is set up
		// for raw AMR narrowband from the microphone, following MediaRecorder's required order of
		// source, format, encoder, output file and prepare before start.
		if(pauseTime > 0)
			recorder.start();
		else {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				assert f != null;
				recorder.setOutputFile(f.getAbsolutePath());
				recorder.prepare();
			} catch (IOException x) {
				// The file cannot be written, so nothing is recorded: the recorder goes, and Stop
				// or Back closes the dialog.
				recorder.release();
				recorder = null;
				recording = false;
				getDialog().setTitle(R.string.stopped);
				return;
			}
			recorder.start();
		}
		
		// With pauseTime 0 the chronometer counts from zero.
		recordTimer.setBase(pauseTime + SystemClock.elapsedRealtime());
		recordTimer.start();
		stopButton.setText(stopLabel);
        deleteButton.setEnabled(true);
        stopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0, 0);
	}
	
	private static File createFile(String filename) {
		return new File(filename);
	}
	
	/**
	 * Ends a recording session: stops and releases the recorder, returns the Stop button to its
	 * record label and icon, clears pauseTime and stops the chronometer before saving and closing.
	 */
	public final void reset() {
        deleteButton.setEnabled(true);
		recording = false;
		if(recorder != null) {
			// Failures from stop are caught so reset still releases the recorder, clears the
			// session and dismisses the dialog.
			try {
				recorder.stop();
	        } catch (RuntimeException x){
	        }
			recorder.release();
			recorder = null;
		}
		stopButton.setText(recordLabel);
        stopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_record, 0, 0, 0);
		pauseTime = 0;
		recordTimer.stop();
		recording = false;
	    // Saves the document, voice note included (markNeedToSave marked it changed), before the dialog
	    // closes.
	    PadState.getInstance().sdkManager.saveDocument();
		dismiss();
	}
}
