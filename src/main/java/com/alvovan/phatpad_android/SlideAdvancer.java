/*
 * Posted to the UI thread by SlideshowPlayer; moves the document controller one page past its
 * current page.
 */
package com.alvovan.phatpad_android;

final class SlideAdvancer implements Runnable {
	final SlideshowPlayer	slideshow;

	SlideAdvancer(SlideshowPlayer player) {
		super();
		this.slideshow = player;
	}

	@Override
	public final void run() {
		this.slideshow.document.goToPage(this.slideshow.document.getCurrentPageIndex() + 1);
	}
}
