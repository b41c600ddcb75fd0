/*
 * Plays the slideshow from the current page: waits each page's presentation time, then posts a
 * SlideAdvancer. It stops once the last page's time has passed, Playing ends, or the thread is
 * interrupted.
 */
package com.alvovan.phatpad_android;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PageAttributes;

import java.util.LinkedList;

final class SlideshowPlayer implements Runnable {
	final DrawingFragment	fragment;
	final DocumentController	document;

	SlideshowPlayer(DrawingFragment frag, DocumentController controller) {
		super();
		this.fragment = frag;
		this.document = controller;
	}

	@Override
	public final void run() {
		int pageIndex = this.document.getCurrentPageIndex();

		while (true) {
			int nextIndex;

			try {
				LinkedList<PageAttributes> pages = this.document.getPages();
				nextIndex = pageIndex + 1;
				// Presentation time is in seconds; a page with 5 waits 5000 ms.
				Thread.sleep((long) pages.get(pageIndex).getPresentationTime() * 1000L);
			} catch (InterruptedException e) {
				// An interrupt returns at once, leaving the media player and state as they are.
				return;
			}

			if (this.fragment.presentationState != PresentationState.Playing) {
				return;
			}

			// The end is judged by pageIndex, the page just timed: the controller's current page
			// lags while advances posted earlier wait for the UI thread.
			if (pageIndex == this.document.getPageCount() - 1) {
				break;
			}

			this.fragment.getSherlockActivity().runOnUiThread(new SlideAdvancer(this));
			pageIndex = nextIndex;
		}

		// After the last page, the media player is stopped and dropped and the state set to
		// Stopped.
		if (this.fragment.mediaPlayer != null) {
			this.fragment.mediaPlayer.stop();
			this.fragment.mediaPlayer = null;
		}

		this.fragment.presentationState = PresentationState.Stopped;
	}
}
