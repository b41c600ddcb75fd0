/*
 * Second half of the thumbnail pipeline that ThumbnailLoader starts. It takes a controller whose
 * document was loaded off the UI thread and the InkView that document drew into. It asks the
 * fragment for a bitmap sized by the file's paper size and filled with its background color, then
 * stores it under the name-hash key the loader checks.
 */
package com.alvovan.phatpad_android;

import android.graphics.Bitmap;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.widget.InkView;

/**
 * Runs on the UI thread: it renders the loaded page into a bitmap, caches it, then releases the
 * SDK file and data.
 */
final class ThumbnailRenderer implements Runnable {
	final ThumbnailLoader outer;
    final DocumentController doc;
    final InkView inkview;
    final int key;

    ThumbnailRenderer(ThumbnailLoader outer, final DocumentController doc, final InkView inkview, final int key) {
        this.outer = outer;
        this.doc = doc;
        this.inkview = inkview;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            Bitmap bitmap;
            this.doc.restoreView();

            PaperSize paperSize = doc.fileAttributes.getPaperSize();
            // Called here because createThumbnail measures and draws a view, which must happen on
            // the UI thread.
            if ((bitmap = this.outer.fragment.createThumbnail(inkview, paperSize, this.doc.getBackgroundColor())) != null) {
                DocumentListAdapter.thumbnailCache.put(key, bitmap);
                // Lets visible rows pick up the new bitmap from the cache.
                this.outer.fragment.adapter.notifyDataSetChanged();
            }

            // Cleanup comes after caching so the next document starts with an empty ink view; any
            // earlier exception skips it.
            this.inkview.clearAll();
            this.doc.clearPages();
            // These static calls act on SDK state shared by every document; the loader waits for
            // them before loading the next file.
            PhatPadSDKManager.closeFile();

            PhatPadSDKManager.deleteObjects();
            PhatPadSDKManager.freeData();
            PhatPadSDKManager.inkErase();
        }
        catch (Exception e) {}
    }
}
