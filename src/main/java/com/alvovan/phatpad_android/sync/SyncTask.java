/*
 * Synchronizes the local documents listed by CacheManager.listPwdFiles with a PhatPad folder in
 * Box on a background thread, behind a cancelable progress dialog. doInBackground creates or finds
 * that folder, and syncFolder then reads one listing of it into remoteItems and loads the saved
 * name-to-id map. It then runs five phases in a fixed order (rename local, upload, download,
 * delete local, delete remote), each publishing progress within its own band between 0 and 100.
 * Every phase compares against that one listing and the last-sync time. Afterwards the folder is
 * listed again, the map is saved and the sync time is stored. The cancelled flag, set from the UI
 * by CancelListener, is polled inside the phase loops, and onPostExecute acts on authFailed,
 * needsRefresh and openDocumentRenamed.
 */
package com.alvovan.phatpad_android.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.requests.requestobjects.BoxDefaultRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.boxjavalibv2.resourcemanagers.BoxFilesManager;
import com.box.boxjavalibv2.resourcemanagers.BoxFoldersManager;
import com.box.restclientv2.exceptions.BoxRestException;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;


public final class SyncTask extends AsyncTask {

    /**
     * Used for the dialog, the wake lock, the preferences and the private data directory that
     * holds the boxMap file.
     */
    private Context mContext;
    /**
     * Package-visible so CancelListener can dismiss it when the user cancels.
     */
    ProgressDialog progressDialog;
    /**
     * Set when removeStaleLocalFiles deletes a file; onPostExecute then reloads the list through
     * RefreshAfterSync instead of only reopening the document.
     */
    private boolean needsRefresh = false;
    /**
     * Set by renameLocalFiles when the file it renames is the document whose title is shown;
     * onPostExecute looks at it only when needsRefresh is false.
     */
    private boolean openDocumentRenamed = false;
    /**
     * New name of the open document after a remote rename; stays empty unless openDocumentRenamed
     * was set.
     */
    String renamedDocumentName = "";
    /**
     * Set on the UI thread by CancelListener, and checked per item by every phase loop. When true,
     * it also skips storing the sync time and the whole of onPostExecute, though the re-listing
     * and the map save still run.
     */
    boolean cancelled = false;
    /**
     * Set when Box raises AuthFatalFailureException while the folder is created, looked up or
     * first listed; onPostExecute then clears the saved client.
     */
    private Boolean authFailed = false;
    /**
     * Box file id by file name. It is loaded from boxMap before the phases so renameLocalFiles can
     * spot files renamed in Box, then rebuilt from a fresh listing and saved for the next run.
     */
    HashMap<String, String> remoteIdsByName = new HashMap<String, String>();
    /**
     * Filled by the counting pass of uploadFiles with the files chosen for upload, and cleared at
     * the start of each call.
     */
    List<FileChange> uploadList = new ArrayList<FileChange>();
    /**
     * Both managers are taken from SynchronizationSettings.boxClient at the start of syncWithBox
     * and are used by every phase.
     */
    BoxFoldersManager foldersManager;
    BoxFilesManager filesManager;
    /**
     * Listing of the PhatPad folder taken before the phases. All of them compare against this
     * snapshot, so changes made during the sync are not seen by later phases.
     */
    private BoxCollection remoteItems;

    /**
     * Maximum 100 matches the values the phases publish. The dialog can be cancelled with the back
     * key but not by touching outside it, and cancelling goes to CancelListener.
     */
    public SyncTask(Context context) {
        mContext = context;
        cancelled = false;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMax(100);
        progressDialog.setMessage("Synchronizing ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new CancelListener(this));
        progressDialog.setProgress(0);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // values[0] must be a Long, which is why every publishProgress call casts to long before
        // boxing; any other type would fail this cast.
        int progress = ((Long) values[0]).intValue();
        progressDialog.setProgress(progress);
        // The message comes from the band the value falls in: 50, for example, shows the
        // downloading message. 100 matches no branch and keeps the previous message.
        if (progress < 10) {
            progressDialog.setMessage("Renaming local files...");
        } else if (progress < 45) {
            progressDialog.setMessage("Uploading files...");
        } else if (progress < 80) {
            progressDialog.setMessage("Downloading files...");
        } else if (progress < 90) {
            progressDialog.setMessage("Deleting removed local files...");
        } else if (progress < 100) {
            progressDialog.setMessage("Deleting removed remote files...");
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return syncWithBox();
    }

    /**
     * Tries to create PhatPad under the Box root, id 0, and syncs it. Any failure other than an
     * auth failure leads to a search of the root instead. Because the catch also covers
     * syncFolder, an exception escaping syncFolder for a new folder leads into that search too.
     * Returns false only for an auth failure during creation.
     */
    private Boolean syncWithBox() {
        foldersManager = SynchronizationSettings.boxClient.getFoldersManager();
        filesManager = SynchronizationSettings.boxClient.getFilesManager();

        try {
            BoxFolder boxFolder = foldersManager.createFolder(BoxFolderRequestObject
                    .createFolderRequestObject("PhatPad", "0"));
            syncFolder(boxFolder);
        } catch (Exception e) {
            if (e instanceof AuthFatalFailureException) {
                authFailed = true;
                return false;
            } else {
                // the folder already exists: look it up in the root folder
                try {
                    // Only the first 1000 root items are read. Each entry that is a BoxFolder of
                    // type folder named PhatPad gets synced.
                    BoxCollection rootItems = foldersManager.getFolderItems(
                            "0", BoxFolderRequestObject
                                    .getFolderItemsRequestObject(1000, 0));
                    for (BoxTypedObject folderFromList : rootItems.getEntries()) {

                        if (folderFromList instanceof BoxFolder) {
                            BoxFolder folder = (BoxFolder) folderFromList;
                            if (folderFromList.getType().equals("folder")
                                    && folder.getName().equals("PhatPad")) {
                                syncFolder(folder);
                            }
                        }
                    }
                } catch (BoxRestException e1) {
                    e1.printStackTrace();
                } catch (BoxServerException e1) {
                    e1.printStackTrace();
                } catch (AuthFatalFailureException e1) {
                    // Recorded so onPostExecute clears the client; this path still returns true.
                    authFailed = true;
                    e1.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Runs the phases in order against one remoteItems snapshot and one last-sync time. Each band
     * boundary is published before its phase, so the dialog message matches the phase that is
     * running.
     */
    private void syncFolder(BoxFolder folder) {
        // The screen-dim wake lock keeps the device awake for the whole sync. It is released after
        // the last phase, or when the sync ends early.
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PhatPad");
        wakeLock.acquire();
        try {
        try {
            // modified_at is requested because every phase compares it with the last-sync time;
            // name and type let files be matched by name and told apart from folders.
            BoxFolderRequestObject requestObject = BoxFolderRequestObject
                    .getFolderItemsRequestObject(1000, 0);
            requestObject.addField("modified_at");
            requestObject.addField("name");
            requestObject.addField("type");
            remoteItems = foldersManager.getFolderItems(folder.getId(),
                    requestObject);
        } catch (BoxRestException e2) {
            // A listing failure returns before any phase runs, leaving the stored sync time and
            // boxMap unchanged; onPostExecute then dismisses the dialog unless the sync was
            // cancelled.
            return;
        } catch (BoxServerException e2) {
            return;
        } catch (AuthFatalFailureException e2) {
            authFailed = true;
            return;
        }
        // Milliseconds since the epoch of the last completed sync; files are compared with it to
        // decide what changed since then.
        long lastSyncRemote = MainSettings.getLongPreference(mContext,
                R.string.box_last_sync);
        Date lastSyncDate = new Date(lastSyncRemote);

        // remote file ids by name, saved by the previous synchronization
        try {
            // Any failure here, such as no boxMap file yet, is ignored and leaves the map empty on
            // a new task, so renameLocalFiles renames nothing.
            File boxMapFile = new File(mContext.getDir("data", Context.MODE_PRIVATE), "boxMap");
            ObjectInputStream objInputStream = new ObjectInputStream(new FileInputStream(
                    boxMapFile));
            remoteIdsByName = (HashMap<String, String>) objInputStream.readObject();
            objInputStream.close();
        } catch (Exception e1) {
        }

        publishProgress((long) 0);
        // rename local file names that changed in Box
        renameLocalFiles();

        publishProgress((long) 10);
        // upload all documents that were modified after last sync
        uploadFiles(lastSyncDate, folder, 10f, 45f);

        publishProgress((long) 45);
        // download files from Box that were modified after last sync
        downloadFiles(lastSyncDate, 45f, 80f);

        publishProgress((long) 80);
        // remove local files removed from Box after last sync
        removeStaleLocalFiles(lastSyncDate);

        publishProgress((long) 90);
        // remove remote files removed locally after last sync
        removeStaleRemoteFiles(lastSyncDate);

        // The map is rebuilt from a fresh listing so it holds names and ids as they are after the
        // phases. If that listing fails, remoteItems stays an empty collection and boxMap is not
        // rewritten, so the previous map survives.
        remoteIdsByName.clear();
        remoteItems = new BoxCollection();
        BoxFolderRequestObject requestObject = BoxFolderRequestObject
                .getFolderItemsRequestObject(1000, 0);
        requestObject.addField("modified_at");
        requestObject.addField("name");
        requestObject.addField("type");

        try {
            remoteItems = foldersManager.getFolderItems(folder.getId(),
                    requestObject);
            // Only files go into the map; folders inside PhatPad are left out.
            for (BoxTypedObject item : remoteItems.getEntries()) {
                if (item instanceof BoxFile) {
                    BoxFile fileInfo = (BoxFile) item;
                    remoteIdsByName.put(fileInfo.getName(), fileInfo.getId());
                }
            }
            try {
                File boxMapFile = new File(mContext.getDir("data", Context.MODE_PRIVATE),
                        "boxMap");
                ObjectOutputStream objStream = new ObjectOutputStream(new FileOutputStream(
                        boxMapFile));
                objStream.writeObject(remoteIdsByName);
                objStream.flush();
                objStream.close();
            } catch (Exception e) {
            }
        } catch (BoxRestException e) {
            e.printStackTrace();
        } catch (BoxServerException e) {
            e.printStackTrace();
        } catch (AuthFatalFailureException e) {
            e.printStackTrace();
        }

        // Taken after the downloads, so a file written by this sync has a local modification time
        // before the stored value and is not treated as a local change next time.
        Date now = new Date();
        // remember the time of this synchronization; a cancelled one keeps the previous time
        if (!cancelled)
            MainSettings.setLongPreference(mContext, R.string.box_last_sync, now.getTime());

        publishProgress((long) 100);

        } finally {
        wakeLock.release();
        }

        // Reached only when the phases ran; after the early returns above, onPostExecute does the
        // dismissal.
        this.progressDialog.dismiss();
    }

    /**
     * Deletes remote files that did not change since the last sync and have no local document of
     * the same name, treating them as removed locally. Local documents are listed afresh, so files
     * downloaded in this sync count as present. Example: a remote a.pwd modified before the last
     * sync with no local a.pwd is deleted from Box, while one modified after it is kept.
     */
    private void removeStaleRemoteFiles(Date lastSyncDate) {
        Date fileModified = new Date();
        List<FileChange> localDocuments = CacheManager.getInstance(mContext)
                .listPwdFiles();
        for (BoxTypedObject item : remoteItems.getEntries()) {
            if (cancelled) {
                break;
            }
            boolean foundLocally = false;
            if (item instanceof BoxFile) {
                BoxFile fileInfo = (BoxFile) item;
                try {
                    SimpleDateFormat simpleDate =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    fileModified = simpleDate.parse(fileInfo.getModifiedAt());
                } catch (Exception e) {
                    // An unparsable modified_at ends the whole phase, not just this file.
                    return;
                }
                if (fileModified.getTime() < lastSyncDate.getTime()) {
                    for (FileChange change : localDocuments) {
                        if (change.getName().equals(fileInfo.getName())) {
                            foundLocally = true;
                            break;
                        }
                    }
                    if (!foundLocally) {
                        try {
                            filesManager.deleteFile(fileInfo.getId(),
                                    BoxFileRequestObject.deleteFileRequestObject());
                        } catch (BoxRestException e) {
                            e.printStackTrace();
                        } catch (BoxServerException e) {
                            e.printStackTrace();
                        } catch (AuthFatalFailureException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes local documents that did not change since the last sync and are absent from the
     * remoteItems snapshot, treating them as removed in Box, and sets needsRefresh. Files edited
     * locally after the last sync are kept even when they are missing remotely, since uploadFiles
     * selects exactly those for upload.
     */
    private void removeStaleLocalFiles(Date lastSyncDate) {
        Date fileModified;
        List<FileChange> localDocuments = CacheManager.getInstance(mContext)
                .listPwdFiles();
        for (FileChange change : localDocuments) {
            if (cancelled) {
                break;
            }
            File fileInfo = new File(AppPaths.storageDir.concat("/")
                    .concat(change.getName()));
            fileModified = new Date(fileInfo.lastModified());
            if (fileModified.getTime() < lastSyncDate.getTime()) {
                boolean foundRemotely = false;
                for (BoxTypedObject item : remoteItems.getEntries()) {
                    if (item instanceof BoxFile) {
                        BoxFile remoteInfo = (BoxFile) item;
                        if (remoteInfo.getName().equals(fileInfo.getName())) {
                            foundRemotely = true;
                            break;
                        }
                    }
                }
                if (!foundRemotely) {
                    fileInfo.delete();
                    needsRefresh = true;
                }
            }
        }
    }

    /**
     * Downloads remote files changed at or after the last sync in two passes over remoteItems. The
     * first pass counts them to size progress steps from 45 to 80, and the second makes the same
     * choice and downloads. A file is skipped only when a local copy of that name also changed
     * since the last sync and the sync method keeps that copy: PhatPad always keeps it, and
     * LastModificationDate keeps it when it is newer than the remote one. Otherwise the local copy
     * is overwritten.
     */
    private void downloadFiles(Date lastSyncDate, float startProgress, float endProgress) {
        Date fileModified = new Date();
        List<FileChange> localDocuments = CacheManager.getInstance(mContext)
                .listPwdFiles();
        int filesToDownload = 0;
        Boolean skip = false;
        for (BoxTypedObject item : remoteItems.getEntries()) {
            if (cancelled) {
                return;
            }
            if (item instanceof BoxFile) {
                // Reset at every file so a decision for one remote file does not carry over to the
                // next.
                if (skip) {
                    skip = false;
                }
                BoxFile fileInfo = (BoxFile) item;
                try {
                    SimpleDateFormat simpleDate =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    fileModified = simpleDate.parse(fileInfo.getModifiedAt());

                    if (fileModified.getTime() >= lastSyncDate.getTime()) {
                        for (FileChange change : localDocuments) {
                            File fileTest = new File(AppPaths.storageDir.concat("/")
                                    .concat(change.getName()));
                            if (fileTest.getName().equals(fileInfo.getName())) {
                                Date modified = new Date(fileTest.lastModified());
                                // A local copy untouched since the last sync ends the search with
                                // skip still false, so the remote version replaces it.
                                if (modified.getTime() < lastSyncDate.getTime()) {
                                    break;
                                }
                                SyncMethod syncMethod =
                                        MainSettings.getSynchronizationMethod(mContext);
                                if (syncMethod == SyncMethod.PhatPad) {
                                    skip = true;
                                    break;
                                } else if (syncMethod == SyncMethod.LastModificationDate
                                        && fileModified.getTime() < modified.getTime()) {
                                    skip = true;
                                    break;
                                }
                            }
                        }
                        if (!skip) {
                            filesToDownload++;

                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves this file uncounted and dismisses the dialog, while
                    // the loop goes on.
                    this.progressDialog.dismiss();
                }
            }
        }
        if (filesToDownload != 0) {
            // Example: 7 files give steps of 5, published as 50, 55 and so on up to 80, each value
            // truncated to a long.
            float stepUp = (endProgress - startProgress) / filesToDownload;
            float progress = startProgress;

            for (BoxTypedObject item : remoteItems.getEntries()) {
                if (cancelled) {
                    return;
                }
                if (item instanceof BoxFile) {
                    if (skip) {
                        skip = false;
                    }
                    BoxFile fileInfo = (BoxFile) item;
                    try {
                        SimpleDateFormat simpleDate =
                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        fileModified = simpleDate.parse(fileInfo.getModifiedAt());
                        if (fileModified.getTime() >= lastSyncDate.getTime()) {
                            for (FileChange change : localDocuments) {
                                File fileTest = new File(AppPaths.storageDir.concat("/")
                                        .concat(change.getName()));
                                if (fileTest.getName().equals(fileInfo.getName())) {
                                    Date modified = new Date(fileTest.lastModified());
                                    if (modified.getTime() < lastSyncDate.getTime()) {
                                        break;
                                    }
                                    SyncMethod syncMethod =
                                            MainSettings.getSynchronizationMethod(mContext);
                                    if (syncMethod == SyncMethod.PhatPad) {
                                        skip = true;
                                        break;
                                    } else if (syncMethod == SyncMethod.LastModificationDate
                                            && fileModified.getTime() < modified.getTime()) {
                                        skip = true;
                                        break;
                                    }
                                }
                            }
                            // Kept files are passed over without moving the bar, matching the
                            // count above.
                            if (skip) {
                                continue;
                            }
                            File newFile = new File(AppPaths.storageDir.concat("/")
                                    .concat(fileInfo.getName()));

                            // Written only when the canonical path stays inside the storage
                            // directory, so a remote name containing .. cannot place a file
                            // elsewhere; the bar advances either way.
                            if (isInsideStorageDir(newFile)) {
                                filesManager.downloadFile(fileInfo.getId(),
                                        newFile, new DownloadListener(this), new BoxDefaultRequestObject());
                            }

                            // Not reached when the parse or the download throws, so such a file
                            // leaves the bar one step short of 80.
                            progress += stepUp;
                            publishProgress((long) progress);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            // Nothing to download: jump straight to the end of the band.
            publishProgress((long) 80);
        }
    }

    /**
     * Uploads local files changed since the last sync. uploadList collects the chosen ones. A
     * first pass counts them to size the progress steps (10..45, e.g. 5 files gives 7 each).
     */
    private void uploadFiles(Date lastSyncDate, BoxFolder folder, float startProgress, float endProgress) {
        // A local file changed at or after the last sync is uploaded unless a remote file of the
        // same name also changed since then and the sync method keeps the remote one. DropBox
        // always keeps it, and LastModificationDate keeps it when it is newer than the local file.
        // A remote copy unchanged since the last sync, or a date that fails to parse, does not
        // stop the upload.
        List<FileChange> localDocuments = CacheManager.getInstance(mContext)
                .listPwdFiles();
        Date fileModified = new Date();
        Date fileModifiedLocal = new Date();
        uploadList.clear();
        Boolean skip = false;
        int filesToUpload = 0;
        for (FileChange change : localDocuments) {
            if (cancelled) {
                return;
            }
            // Reset per document so one file's skip does not carry over to the next.
            if (skip) {
                skip = false;
            }
            File fileInfo = new File(AppPaths.storageDir.concat("/")
                    .concat(change.getName()));
            fileModified = new Date(fileInfo.lastModified());
            if (fileModified.getTime() >= lastSyncDate.getTime()) {
                for (BoxTypedObject item : remoteItems.getEntries()) {
                    if (item instanceof BoxFile) {
                        BoxFile remoteInfo = (BoxFile) item;
                        if (remoteInfo.getName().equals(change.getName())) {
                            try {
                                SimpleDateFormat simpleDate =
                                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                Date modified = simpleDate.parse(remoteInfo.getModifiedAt());
                                // A remote copy not changed since the last sync never blocks an
                                // upload: continue moves on and skip stays false.
                                if (modified.getTime() <= lastSyncDate.getTime()) {
                                    continue;
                                }
                                fileModifiedLocal = new Date(fileInfo.lastModified());
                                SyncMethod syncMethod =
                                        MainSettings.getSynchronizationMethod(mContext);
                                if (syncMethod == SyncMethod.DropBox) {
                                    skip = true;
                                } else if (syncMethod == SyncMethod.LastModificationDate
                                        && modified.getTime() > fileModifiedLocal.getTime()) {
                                    skip = true;
                                } else {
                                    continue;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                            break;
                        }
                    }
                }
                if (!skip) {
                    uploadList.add(change);
                    filesToUpload++;
                }
            }
        }

        if (filesToUpload != 0) {
            float stepUp = (endProgress - startProgress) / filesToUpload;
            float progress = startProgress;

            // Cleared because the counting pass may have ended on a skipped file.
            skip = false;

            for (FileChange change : localDocuments) {
                if (cancelled) {
                    return;
                }
                if (skip) {
                    skip = false;
                }
                File fileInfo = new File(AppPaths.storageDir.concat("/")
                        .concat(change.getName()));
                fileModified = new Date(fileInfo.lastModified());
                if (fileModified.getTime() >= lastSyncDate.getTime()) {
                    for (BoxTypedObject item : remoteItems.getEntries()) {
                        if (item instanceof BoxFile) {
                            BoxFile remoteInfo = (BoxFile) item;
                            if (!remoteInfo.getName().equals(change.getName())) {
                                continue;
                            }
                            try {
                                SimpleDateFormat simpleDate =
                                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                                Date modified = simpleDate.parse(remoteInfo.getModifiedAt());
                                if (modified.getTime() <= lastSyncDate.getTime()) {
                                    continue;
                                }
                                fileModifiedLocal = new Date(fileInfo.lastModified());
                                SyncMethod syncMethod =
                                        MainSettings.getSynchronizationMethod(mContext);
                                if (syncMethod == SyncMethod.DropBox) {
                                    skip = true;
                                } else if (syncMethod == SyncMethod.LastModificationDate
                                        && modified.getTime() > fileModifiedLocal.getTime()) {
                                    skip = true;
                                } else {
                                    continue;
                                }
                            } catch (Exception e) {
                                continue;
                            }

                            break;
                        }
                    }
                    if (!skip) {
                        // up to 10 attempts; on a server error a new version of the
                        // matching remote file is uploaded instead
                        for (int i = 0; i < 10; i++) {
                            if (cancelled) {
                                return;
                            }
                            // Each attempt opens a new FileInputStream on the local file. A
                            // BoxRestException, an auth failure or any other exception moves on to
                            // the next attempt, while a BoxServerException takes the new-version
                            // path and then ends the attempts.
                            try {
                                filesManager.uploadFile(BoxFileUploadRequestObject
                                        .uploadFileRequestObject(folder.getId(),
                                                change.getName(), new FileInputStream(fileInfo)));
                            } catch (BoxRestException e) {
                                Log.d("PhatApp", "Restarting upload");
                            } catch (BoxServerException e) {
                                // The name is looked up in the remoteItems snapshot; a file
                                // created in Box after that listing is not found, and then no new
                                // version is sent.
                                for (BoxTypedObject item : remoteItems.getEntries()) {
                                    if (item instanceof BoxFile) {
                                        BoxFile remoteInfo = (BoxFile) item;
                                        if (remoteInfo.getName().equals(fileInfo.getName())) {
                                            // A BoxRestException retries the new version up to 10
                                            // times; a success or any other exception ends this
                                            // inner loop.
                                            for (int j = 0; j < 10; j++) {
                                                try {
                                                    BoxFileUploadRequestObject requestObject = BoxFileUploadRequestObject
                                                            .uploadFileRequestObject(
                                                                    folder.getId(),
                                                                    change.getName(), new FileInputStream(fileInfo));
                                                    filesManager.uploadNewVersion(remoteInfo.getId(),
                                                            requestObject);
                                                    break;
                                                } catch (BoxRestException e1) {
                                                    Log.d("PhatApp", "Restarting upload");
                                                    continue;
                                                } catch (Exception e1) {
                                                    e.printStackTrace();
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                break;
                            } catch (AuthFatalFailureException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Unless the sync was cancelled, this is logged and the bar advances
                        // whatever the outcome of the attempts, so every counted file moves the
                        // progress by one step.
                        Log.d("PhatPad", "File uploaded: ".concat(fileInfo.getName()));
                        progress += stepUp;
                        publishProgress((long) progress);
                    }
                }
            }
        } else {
            // Nothing to upload: jump to the end of the band at 45.
            publishProgress((long) 45);
        }
    }

    /**
     * Follows renames done in Box. remoteIdsByName, saved by the previous sync, gives the id a
     * local name had then; if the snapshot now holds that id under a different name, the local
     * file takes the new name. Example: a map entry from a.pwd to id 123, with remote id 123 now
     * named b.pwd, renames local a.pwd to b.pwd.
     */
    private void renameLocalFiles() {
        List<FileChange> localDocuments = CacheManager.getInstance(mContext)
                .listPwdFiles();
        for (FileChange change : localDocuments) {
            if (cancelled) {
                break;
            }
            if (remoteIdsByName.containsKey(change.getName())) {
                for (BoxTypedObject item : remoteItems.getEntries()) {
                    if (item instanceof BoxFile) {
                        BoxFile remoteInfo = (BoxFile) item;
                        // TextUtils.equals compares without throwing when either id is null.
                        if (TextUtils.equals(remoteInfo.getId(), remoteIdsByName.get(change
                                .getName())) && !remoteInfo.getName().equals(change.getName())) {
                            File renamedFile = new File(AppPaths.storageDir.concat("/")
                                    .concat(remoteInfo.getName()));
                            // A remote name that would resolve outside the storage directory is
                            // not applied.
                            if (!isInsideStorageDir(renamedFile)) {
                                continue;
                            }
                            // The open document is recognised by its shown title plus .pwd, so
                            // onPostExecute can act on its rename.
                            if (DrawingFragment.instance.titleText.getText().toString()
                                    .concat(".pwd").equals(change.getName())) {
                                openDocumentRenamed = true;
                                renamedDocumentName = remoteInfo.getName();
                            }
                            new File(AppPaths.storageDir.concat("/")
                                    .concat(change.getName())).renameTo(renamedFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells whether a file lies under AppPaths.storageDir once both paths are made canonical,
     * which resolves .. segments and links. The separator appended to the base stops a sibling
     * such as /notes2 from matching a base of /notes, and also means the storage directory itself
     * does not count as inside. Any IOException gives false.
     */
    private static boolean isInsideStorageDir(File file) {
        try {
            String basePath = new File(AppPaths.storageDir).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath
                    : basePath.concat(File.separator);
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the UI thread after the sync and does nothing once cancelled, since CancelListener
     * has already dismissed the dialog. After an auth failure it clears the saved Box client. It
     * then takes one follow-up: a full reload if local files were deleted, which takes precedence
     * over reopening a renamed document, and otherwise a reopen of the current document.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (!cancelled) {
            publishProgress((long) 100);
            this.progressDialog.dismiss();

            if (authFailed) {
                authFailed = false;
                MainSettings.saveBoxClient(mContext, null);
                DrawingFragment.instance.refreshUiState();
            }
            if (needsRefresh) {
                // runOnUiThread runs the Runnable at once here, because onPostExecute is already
                // on the UI thread.
                DrawingFragment.instance.getSherlockActivity().runOnUiThread(new RefreshAfterSync(this));
            } else if (openDocumentRenamed) {
                DrawingFragment.instance.getSherlockActivity().runOnUiThread(new ReopenRenamedDocument(this));
            } else {
                DrawingFragment.instance.controller.reopenDocument();
            }
        }
    }
}
