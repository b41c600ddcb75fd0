package com.alvovan.phatpad_android.sync;

import com.alvovan.phatpad_android.DrawingFragment;

final class PasswordRenameUpdater implements Runnable {

    final SyncTask task;

    PasswordRenameUpdater(SyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Strips the four-character ".pwd" suffix, e.g. "Notes.pwd" becomes "Notes". The name must
        // be at least four characters long.
        String strFileName = task.passwordFileName.substring(0,
                task.passwordFileName.length() - 4);
        DrawingFragment.instance.titleText.setText(strFileName);
        DrawingFragment.instance.openDocument(strFileName.concat(".pwd"));
    }
}
