/*
 * Background loop over the fragment's documents that builds a thumbnail for each one missing from
 * DocumentListAdapter.thumbnailCache. For each such document it loads the file into a fresh
 * offscreen InkView through a DocumentController. It then hands both to a ThumbnailRenderer on the
 * UI thread and blocks on a FutureTask until that render ends. Two static flags on
 * ManageDocumentFragment steer it: restartThumbnails rewinds the scan and keepLoadingThumbnails
 * stops it.
 */
package com.alvovan.phatpad_android;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.list.item.Document;

import java.util.concurrent.FutureTask;

/**
 * Builds missing thumbnails one document at a time on a background thread and hands the drawing to
 * the UI thread.
 */
final class ThumbnailLoader implements Runnable {
    final ManageDocumentFragment fragment;

    ThumbnailLoader(ManageDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // size is read on every pass, so a list that changes during the scan moves the bound.
        for (int i = 0; i < fragment.documents.size(); i++) {
            if (ManageDocumentFragment.restartThumbnails) {
                // Cleared before rewinding, so one request causes only one rewind.
                ManageDocumentFragment.restartThumbnails = false;
                i = 0;
                continue;
            }
            // Checked on each pass so onPause stops the thread before the next document.
            if (!ManageDocumentFragment.keepLoadingThumbnails)
                return;
            final Document doc = (Document) fragment.documents.get(i);
            final int key = doc.getName().hashCode();

            // Documents that already have a cached thumbnail are skipped; the key is the name's
            // hashCode, as in rename.
            if (DocumentListAdapter.thumbnailCache.containsKey(key))
                continue;
            // Each document gets its own view and controller; the renderer clears both after
            // drawing.
            final InkView inkview = new InkView(fragment.getSherlockActivity(), null, 0, true);
            final DocumentController document = new DocumentController(doc.getName(), inkview, null);

            // Load failures are ignored, and a thumbnail is still drawn from whatever the view
            // holds.
            try {
                document.loadDocument();
                document.displayCurrentPage();
            } catch (Exception exception) {}
            try {
                // Pauses 250 ms between documents.
                Thread.sleep(250L);
            } catch (InterruptedException interruptedException) {}

            // A null activity means the fragment is detached, so the thread ends instead of
            // posting to it.
            if (fragment.getSherlockActivity() == null)
                return;
            // The next document is loaded only once this thumbnail is drawn and its clean-up has
            // cleared the SDK's shared data, which that load fills.
            FutureTask<Void> thumbnail = new FutureTask<Void>(new ThumbnailRenderer(this, document, inkview, key), null);
            fragment.getSherlockActivity().runOnUiThread(thumbnail);
            try {
                // Blocks this thread until the renderer has run on the UI thread. Any exception,
                // such as an interrupt, ends the whole loop.
                thumbnail.get();
            } catch (Exception exception) {
                return;
            }
        }
    }
}
