/*
 * Writes the ticker's counts into the fragment's labels via PageListAdapter.formatTime: total time
 * from the shared array, presentation time from the static counter.
 */
package com.alvovan.phatpad_android;

final class ElapsedTimeUpdater implements Runnable {
	final ElapsedTimeTicker	ticker;

	ElapsedTimeUpdater(ElapsedTimeTicker tick) {
		ticker = tick;
	}

	@Override
	public final void run() {
		ticker.fragment.totalTimeView.setText("Total time: ".concat(PageListAdapter.formatTime(this.ticker.elapsedSeconds[0])));
		ticker.fragment.presentationTimeView.setText(PageListAdapter.formatTime(DrawingFragment.elapsedSeconds));
	}
}
