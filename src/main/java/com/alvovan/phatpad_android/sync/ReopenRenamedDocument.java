/*
 * Reopens a document under the name a sync task recorded in renamedDocumentName. It puts the bare
 * title in the drawing fragment's title field and opens title plus ".pwd".
 */
package com.alvovan.phatpad_android.sync;

import com.alvovan.phatpad_android.DrawingFragment;

final class ReopenRenamedDocument implements Runnable {

    final SyncTask task;

    ReopenRenamedDocument(SyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Strips the four-character ".pwd" suffix, e.g. "Notes.pwd" becomes "Notes". The name must
        // be at least four characters long.
        String title = task.renamedDocumentName.substring(0,
                task.renamedDocumentName.length() - 4);
        DrawingFragment.instance.titleText.setText(title);
        DrawingFragment.instance.openDocument(title.concat(".pwd"));
    }
}
