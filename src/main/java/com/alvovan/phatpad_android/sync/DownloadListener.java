/*
 * Transfer listener passed with each Box download in SyncTask.downloadFiles. It keeps a reference
 * to the task, and all four of its callbacks have empty bodies.
 */
package com.alvovan.phatpad_android.sync;

import com.box.boxjavalibv2.interfaces.IFileTransferListener;

import java.io.IOException;

final class DownloadListener implements IFileTransferListener {

    final SyncTask task;

    DownloadListener(SyncTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long bytesTransferred) {

    }

    @Override
    public void onIOException(IOException e) {

    }

    @Override
    public void onComplete(String status) {

    }

    @Override
    public void onCanceled() {

    }
}
