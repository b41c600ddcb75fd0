/*
 * Counts seconds while recording, raising both the shared one-element array and the static
 * counter, and posts each new value to the UI thread.
 */
package com.alvovan.phatpad_android;

final class ElapsedTimeTicker implements Runnable {
	final DrawingFragment	fragment;
	final int[]				elapsedSeconds;

	ElapsedTimeTicker(DrawingFragment frag, int[] seconds) {
		super();
		this.fragment = frag;
		this.elapsedSeconds = seconds;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				Thread.sleep(1000L);
				elapsedSeconds[0]++;
				DrawingFragment.elapsedSeconds++;
			} catch (InterruptedException e) {
				return;
			}

			// Checked after counting, so the last second is counted but not displayed.
			if (this.fragment.presentationState != PresentationState.Recording) {
				return;
			}

			this.fragment.getSherlockActivity().runOnUiThread(new ElapsedTimeUpdater(this));
		}
	}
}
