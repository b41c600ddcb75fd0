/*
 * Posted to the UI thread by SyncTask.onPostExecute after a sync deleted local files. It reloads
 * the document list, re-initialises the document controller, then reopens the document.
 */
package com.alvovan.phatpad_android.sync;

import com.alvovan.phatpad_android.DrawingFragment;

final class RefreshAfterSync implements Runnable {

    final SyncTask task;

    RefreshAfterSync(SyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DrawingFragment.instance.loadDocumentList();
        DrawingFragment.instance.initDocumentController();
        DrawingFragment.instance.controller.reopenDocument();
    }
}
