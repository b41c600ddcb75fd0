/*
 * Runs a two-way sync between the app's local .pwd documents and a Drive folder titled PhatPad, as
 * a background task behind a horizontal progress dialog. On the worker thread it gets an OAuth
 * token for the saved account, then finds or creates the folder. syncFolder then runs five steps
 * in a fixed order: rename local files, upload, download, delete local files, delete remote files.
 * Each step compares modification times against the time of the last finished sync. A
 * title-to-Drive-ID map, saved in private app storage between runs, lets remote renames be
 * detected. The static client, token and remote listing are shared by all steps, each step's loop
 * checks the cancel flag set on the UI thread, and onPostExecute then reloads or reopens documents
 * through DrawingFragment.
 */
package com.alvovan.phatpad_android.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Takes no input, publishes Long percentages from 0 to 100 to drive the dialog, and returns the
 * Boolean produced by syncWithDrive.
 */
public final class DriveSync extends AsyncTask<Void, Long, Boolean> {
   private ProgressDialog progressDialog;
   private Context context;
   /**
    * Rebuilt on each syncWithDrive call, and used by every step and by listAll.
    */
   private static Drive drive;
   /**
    * Holds the most recent listing: first every folder, then the PhatPad folder's untrashed
    * children. The steps read the children listing taken at the start of syncFolder, and it is
    * listed again after the steps to rebuild the ID map.
    */
   private static List<File> remoteFiles;
   /**
    * Set by deleteLocalFiles so that onPostExecute reloads the document list rather than just
    * reopening.
    */
   private boolean localFilesDeleted = false;
   /**
    * Set together with renamedDocumentName by renameLocalFiles when the document shown in the
    * title bar is renamed. That name keeps its .pwd extension.
    */
   private boolean openDocumentRenamed = false;
   String renamedDocumentName = "";
   /**
    * Set by the dialog's cancel listener. Each step checks it once per item and returns early, and
    * it also blocks the last-sync time update and all work in onPostExecute.
    */
   boolean cancelled = false;
   /**
    * Bearer token from getToken, added by hand to each download request because downloads bypass
    * the Drive client.
    */
   private static String accessToken = "";
   /**
    * Set when authorization fails or the folder listing fails, so that onPostExecute clears the
    * saved account.
    */
   private Boolean authRequired = false;
   /**
    * Maps file title to Drive file ID. It is loaded from the driveMap file at the start of
    * syncFolder and rebuilt from a fresh listing at the end.
    */
   HashMap<String, String> driveIdMap = new HashMap<String, String>();
   /**
    * Filled by the first pass of uploadFiles and cleared at the start of each pass.
    */
   List<FileChange> uploadList = new ArrayList<FileChange>();

   /**
    * Runs on the worker thread; the dialog and DrawingFragment are touched only from the UI-thread
    * callbacks.
    */
   protected final Boolean doInBackground(Void... params) {
      return syncWithDrive();
   }

   protected final void onPostExecute(Boolean result) {
      if (!this.cancelled) {
         Log.d("PhatPad", "GD Sync: onPostExecute");
         // Runs on the UI thread, so the bar is set to full and the dialog dismissed even when
         // syncFolder returned before reaching its own 100.
         publishProgress(100L);
         progressDialog.dismiss();
         // An empty account name is stored, so the next syncWithDrive reads no account instead of
         // reusing the one that failed.
         if (this.authRequired) {
            this.authRequired = false;
            MainSettings.setDriveAccountName(this.context, "");
            DrawingFragment.instance.refreshUiState();
         }
   
         // Deletion is checked before rename. The document list is reloaded and the controller
         // rebuilt before reopening, because the open document may be one of the deleted files.
         if (this.localFilesDeleted) {
            DrawingFragment.instance.getSherlockActivity().runOnUiThread(new Runnable() {
               public final void run() {
                  DrawingFragment.instance.loadDocumentList();
                  DrawingFragment.instance.initDocumentController();
                  DrawingFragment.instance.controller.reopenDocument();
               }
            });
         } else if (this.openDocumentRenamed) {
            DrawingFragment.instance.getSherlockActivity().runOnUiThread(new Runnable() {
               public final void run() {
                  String fileName = DriveSync.this.renamedDocumentName;
                  // Drops the four-character ".pwd" extension. For example "Notes.pwd" becomes
                  // "Notes", which is shown as the title and then opened again as "Notes.pwd".
                  fileName = fileName.substring(0, fileName.length() - 4);
                  DrawingFragment.instance.titleText.setText(fileName);
                  DrawingFragment.instance.openDocument(fileName + ".pwd");
               }
            });
         } else {
            // With no deletion or rename of the open document, reopening it shows any content
            // downloaded over it.
            DrawingFragment.instance.controller.reopenDocument();
         }
      }
   }

   protected final void onProgressUpdate(Long... values) {
      // Picks the message by which step's range the value falls in, matching the marks published
      // in syncFolder: below 10 is renaming, 10–44 upload, 45–79 download, 80–89 local deletion,
      // 90–99 remote deletion. A value of 100 leaves the last message as it is.
      int progress = values[0].intValue();
      this.progressDialog.setProgress(progress);
      if (progress < 10)
         this.progressDialog.setMessage("Renaming local Drive files...");
      else if (progress < 45)
         this.progressDialog.setMessage("Uploading Drive files...");
      else if (progress < 80)
         this.progressDialog.setMessage("Downloading Drive files...");
      else if (progress < 90)
         this.progressDialog.setMessage("Deleting removed local Drive files...");
      else if (progress < 100)
         this.progressDialog.setMessage("Deleting removed remote Drive files...");
   }

   public DriveSync(Context context) {
      this.context = context;
      this.progressDialog = new ProgressDialog(context);
      this.progressDialog.setMax(100);
      this.progressDialog.setMessage("Synchronizing ...");
      // The horizontal bar shows progress as a percentage out of the max of 100.
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      this.progressDialog.setCancelable(true);
      this.progressDialog.setCanceledOnTouchOutside(false);
      this.cancelled = false;
      // Cancelling only dismisses the dialog and sets the flag. The background work continues
      // until the running step next checks the flag.
      this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         public final void onCancel(DialogInterface dialog) {
            progressDialog.dismiss();
            cancelled = true;
         }
      });
      this.progressDialog.setProgress(0);
   }

   protected final void onPreExecute() {
      // Called on the UI thread before doInBackground, so the dialog is visible for the whole
      // sync.
      this.progressDialog.show();
   }

   private Boolean syncWithDrive() {
      Log.d("PhatPad", "starting GD sync");
      String accountName = MainSettings.getDriveAccountName(context);
      // Requests the full Drive scope. getToken blocks on the network, which is acceptable only
      // because this runs on the worker thread.
      GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, "https://www.googleapis.com/auth/drive");
      credential.setSelectedAccountName(accountName);
      // A plain IOException returns false with nothing else changed. A GoogleAuthException also
      // sets authRequired, so the account is cleared afterwards.
      try {
         accessToken = credential.getToken();
      } catch (IOException e) {
         Log.d("PhatPad", "IOException on getToken");
         return false;
      } catch (GoogleAuthException e) {
         Log.d("PhatPad", "GoogleAuthException on getToken");
         authRequired = true;
         return false;
      }
      // The service root URL comes from the "drive.root.url" system property when set, otherwise
      // from the library's default.
      drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
      Boolean result = false;
      try {
         // A listing failure is treated as an authorization problem, and the method returns true
         // without syncing.
         remoteFiles = listAll("mimeType='application/vnd.google-apps.folder'");
      } catch (IOException e) {
         Log.d("PhatPad", "IOException on list().set()");
         this.authRequired = true;
         return true;
      }

      // Only the first folder titled PhatPad that is not explicitly trashed is synced. A null
      // trashed flag counts as not trashed.
      for(File folder : remoteFiles) {
         if (folder.getTitle().equals("PhatPad"))
            if (folder.getExplicitlyTrashed() == null || folder.getExplicitlyTrashed() != true) {
               Log.d("PhatPad", "PhatPad folder found. syncing it...");
               syncFolder(folder);
               result = true;
               break;
            }
      }
      // When no such folder exists, one is inserted with no parent and then synced. If creating it
      // fails, the error is logged and true is still returned.
      if (!result) {
         File newFolder = new File();
         newFolder.setTitle("PhatPad");
         newFolder.setMimeType("application/vnd.google-apps.folder");
         try {
            File insertedFile = drive.files().insert(newFolder).execute();
            Log.d("PhatPad", "PhatPad folder created. Syncing it...");
            syncFolder(insertedFile);
            result = true;
         } catch (IOException e) {
            Log.d("PhatPad", "Could not create the PhatPad folder.");
            result = true;
         }
      }
      return result;
   }

   /**
    * Every item the query matches. The service answers a page at a time, and each page's token
    * asks for the next one.
    */
   private static List<File> listAll(String query) throws IOException {
      // The query string uses Drive search syntax and is passed unchanged on every page request.
      Drive.Files.List request = drive.files().list().setQ(query);
      List<File> items = new ArrayList<File>();
      do {
         FileList list = request.execute();
         items.addAll(list.getItems());
         // The last page has no next token, so setting null ends the loop. For example, pages
         // returning token "A" and then null cost two requests.
         request.setPageToken(list.getNextPageToken());
      } while (request.getPageToken() != null);
      return items;
   }

   private void syncFolder(File folder) {
      Log.d("PhatPad", "Syncing folder...");
      try {
         // Only direct, untrashed children of the PhatPad folder take part in the sync steps.
         remoteFiles = listAll("'" + folder.getId() + "' in parents and trashed=false");
      } catch (IOException e) {
         Log.d("PhatPad", "IOException on setQ()");
         return;
      }
      //lock the cpu
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // Acquired only after the listing succeeds, so the early return above holds no lock. It is
      // released at the end, or when the second listing fails.
      PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PhatPad");
      wakeLock.acquire();
      // Milliseconds of the last finished sync. Every step treats files modified at or after this
      // time as changed.
      long lastSyncTime = MainSettings.getLongPreference(context, R.string.drive_last_sync);
      Date lastSyncDate = new Date(lastSyncTime);

      // load the map of drive file IDs
      try {
         // Any failure, such as no map file yet, leaves the map empty, and then renameLocalFiles
         // renames nothing.
         java.io.File fileMap = new java.io.File(context.getDir("data", Context.MODE_PRIVATE), "driveMap");
         ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(fileMap));
         this.driveIdMap = (HashMap<String, String>)objectInputStream.readObject();
         objectInputStream.close();
      } catch (Exception ex) {
      }

      // synchronize everything, one step after another
      Log.d("PhatPad", "Starting core sync routine");
      // Renames run first, so that local names match remote titles when uploads and downloads
      // compare them. Downloaded files get fresh local times and are not deleted by
      // deleteLocalFiles, and files inserted during upload are absent from the listing
      // deleteRemoteFiles walks.
      publishProgress(0L);
      this.renameLocalFiles();
      publishProgress(10L);
      this.uploadFiles(lastSyncDate, folder, 10, 45);
      publishProgress(45L);
      this.downloadFiles(lastSyncDate, 45, 80);
      publishProgress(80L);
      this.deleteLocalFiles(lastSyncDate);
      publishProgress(90L);
      this.deleteRemoteFiles(lastSyncDate);
      Log.d("PhatPad", "Ending core sync routine");
      
      // update drive ID map
      driveIdMap.clear();
      try {
         remoteFiles = listAll("'" + folder.getId() + "' in parents and trashed=false");
      } catch (IOException e) {
         wakeLock.release();
         return;
      }
      Log.d("PhatPad", "Got setQ() result");
      for(File remoteFile : remoteFiles) {
         Log.d("PhatPad", remoteFile.getKind());
         // Folders are left out, so the map holds only file IDs.
         if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) {
            driveIdMap.put(remoteFile.getTitle(), remoteFile.getId());
         }
      }
      // save the map of drive file IDs
      try {
         // Errors while saving are ignored, so the next run reads whichever map was last saved
         // successfully.
         java.io.File fileMap = new java.io.File(context.getDir("data", Context.MODE_PRIVATE), "driveMap");
         ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(fileMap));
         objectOutputStream.writeObject(driveIdMap);
         objectOutputStream.flush();
         objectOutputStream.close();
      } catch (Exception ex) {
      }

      Log.d("PhatPad", "And we're done");
      Date currentDate = new Date();
      // Written only after all steps finish, because every upload, download and delete decision
      // compares against this value. A cancelled sync keeps the previous value.
      if (!this.cancelled)
         MainSettings.setLongPreference(this.context, R.string.drive_last_sync, currentDate.getTime()); //sync is done
      publishProgress(100L);
      wakeLock.release(); //unlock the cpu
      // Dismissing here as well as in onPostExecute closes the dialog as soon as the work is done.
      progressDialog.dismiss();
   }

   /**
    * Deletes the remote files that have been deleted locally
    * @param lastSyncDate the date of the last sync
    */
   private void deleteRemoteFiles(Date lastSyncDate) {
      Log.d("PhatPad", "deleteRemoteFiles");
      // A remote file older than the last sync with no local .pwd of the same title is taken as
      // deleted locally since then. A remote file changed since the last sync is kept, even
      // without a local copy.
      List<FileChange> localDocuments = CacheManager.getInstance(this.context).listPwdFiles();
      for(File remoteFile : remoteFiles) {
         if (this.cancelled)
            return;
         if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) {
            // getValue gives the remote modification time in epoch milliseconds, the same unit as
            // lastSyncDate.getTime().
            if (remoteFile.getModifiedDate().getValue() < lastSyncDate.getTime()) {
               boolean delete = true;
               for(FileChange localDocument : localDocuments) {
                  if (localDocument.getName().equals(remoteFile.getTitle())) {
                     delete = false;
                     break;
                  }
               }
               if (!delete)
                  continue;
               try {
                  Log.d("PhatPad", "deleting remote file...");
                  // Drive's files.delete removes the file permanently rather than moving it to
                  // trash.
                  drive.files().delete(remoteFile.getId()).execute();
                  Log.d("PhatPad", "deleting remote file complete.");
               } catch (IOException e) {
                  Log.d("PhatPad", "deleting remote file got an IOException...");
                  e.printStackTrace();
                  // A failed deletion affects only that file, and the loop moves on to the next
                  // remote file.
                  continue;
               }
            }
         }
      }
   }
   
   /**
    * Deletes local files that have been deleted remotely.
    * @param lastSyncDate the date of the last sync
    */
   private void deleteLocalFiles(Date lastSyncDate) {
      Log.d("PhatPad", "deleteLocalFiles");
      List<FileChange> localDocuments = CacheManager.getInstance(this.context).listPwdFiles();
      for(FileChange localDocument : localDocuments) {
         if (this.cancelled)
            return;
         // A local file not modified since the last sync whose title is missing from the listing
         // is taken as deleted on Drive. Files changed locally since then are kept.
         java.io.File localFile = new java.io.File(AppPaths.storageDir.concat("/").concat(localDocument.getName()));
         if (localFile.lastModified() < lastSyncDate.getTime()) {
            boolean delete = true;
            for(File remoteFile : remoteFiles) {
               if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) {
                  if (remoteFile.getTitle().equals(localFile.getName())) {
                     delete = false;
                     break;
                  }
               }
            }
            if (delete) {
               Log.d("PhatPad", "deleting local file...");
               localFile.delete();
               // Setting this flag makes onPostExecute reload the document list and rebuild the
               // controller.
               this.localFilesDeleted = true;
            }
         }
      }
   }

   /**
    * Downloads remote files that have been modified since
    * the last sync and that are not also modified locally.
    * @param lastSyncDate the date of the last sync
    * @param startPercentage the progress percentage at which this function starts
    * @param endPercentage the progress percentage at which this function ends
    */
   private void downloadFiles(Date lastSyncDate, float startPercentage, float endPercentage) {
      Log.d("PhatPad", "downloadFiles");
      List<FileChange> localDocuments = CacheManager.getInstance(this.context).listPwdFiles();
      // Marks the current remote file as not to be downloaded. It is reset for each non-folder
      // remote file.
      Boolean skipCurrent = false;
      //do a preliminary pass to make a list of files to download
      List<File> filesToDownload = new ArrayList<File>();
      int count = 0;
      for(File remoteFile : remoteFiles) {
         if (this.cancelled)
            return;
         if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) { //don't handle folders
            if (skipCurrent) {
               skipCurrent = false;
            }
            // Example: with the last sync at 1000, a remote file modified at 1200 is a candidate
            // and one modified at 900 is not.
            if (remoteFile.getModifiedDate().getValue() >= lastSyncDate.getTime()) { //only download files that have changed since last sync
               //see if we need to download it
               try {
                  for(FileChange localDocument : localDocuments) {
                     java.io.File localFile = new java.io.File(AppPaths.storageDir.concat("/").concat(localDocument.getName()));
                     if (localFile.getName().equals(remoteFile.getTitle())) {
                        // Both copies changed since the last sync. The PhatPad method keeps the
                        // local copy, LastModificationDate keeps whichever is newer, and any other
                        // method downloads the remote copy.
                        if (localFile.lastModified() >= lastSyncDate.getTime()) { //check if the file has been modified since last sync
                           SyncMethod syncMethod = MainSettings.getSynchronizationMethod(this.context);
                           if (syncMethod == SyncMethod.PhatPad) {
                              skipCurrent = true; //local version wins
                              break;
                           } //is this file really newer?
                           if (syncMethod == SyncMethod.LastModificationDate && remoteFile.getModifiedDate().getValue() < localFile.lastModified()) {
                              skipCurrent = true; //no; keep the local version
                              break;
                           }
                        } else {
                           // The local copy is unchanged since the last sync, so the newer remote
                           // copy is downloaded over it.
                           break;
                        }
                     }
                  }
                  //we found a file we need to download, so add it to the download list
                  if (!skipCurrent) {
                     filesToDownload.add(remoteFile);
                     count++;
                  }
               } catch (Exception ex) {
                  progressDialog.dismiss();
               }
            }
         }
      }

      if (count != 0) {
         float progress = startPercentage;
         // Splits the 45–80 range evenly across the downloads. For example, 5 files advance the
         // bar by 7 each: 52, 59, 66, 73, 80.
         float increment = (endPercentage - startPercentage) / count;
         HttpClient client = new DefaultHttpClient();
         Log.d("PhatPad", "built a list of files to download with count: " + filesToDownload.size());
         for(File remoteFile : filesToDownload) {
            if (this.cancelled)
               return;
            java.io.File localFile = new java.io.File(AppPaths.storageDir.concat("/").concat(remoteFile.getTitle()));
            // The remote title becomes a local path, so a title that resolves outside the storage
            // directory, such as one containing "../", is skipped.
            if (!isInStorageDir(localFile)) {
               Log.d("PhatPad", "Skipping file download ".concat(remoteFile.getTitle()));
               continue;
            }
            try {
               Log.d("PhatPad", "Starting file download ".concat(remoteFile.getTitle()));
               HttpGet get = new HttpGet(remoteFile.getDownloadUrl());
               // The file is fetched with a plain HTTP GET on its download URL, authorized with
               // the token obtained in syncWithDrive.
               get.setHeader("Authorization", "Bearer " + accessToken);
               HttpResponse response = client.execute(get);
               HttpEntity entity = response.getEntity();
               // An error answer (expired authorization, file gone) is not the file, so the local
               // copy is kept.
               if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                  InputStream is = entity.getContent();
                  // Writes over any existing local file of the same name.
                  BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(localFile));
                  byte[] buffer = new byte[8096];
                  int bytesRead;
                  while ((bytesRead = is.read(buffer)) != - 1) {
                     Log.d("PhatPad", "Writing chunk of file ".concat(remoteFile.getTitle()));
                     os.write(buffer, 0, bytesRead);
                  }
                  os.flush();
                  os.close();
                  is.close();
                  progress += increment;
                  // The bar advances only for files that were written, and the cast truncates
                  // toward zero.
                  publishProgress((long)progress);
                  Log.d("PhatPad", "File downloaded ".concat(remoteFile.getTitle()));
               } else if (entity != null) {
                  // Consuming the error body releases the connection so the client can reuse it
                  // for the next file.
                  entity.consumeContent();
               }
            } catch (IOException e) {
               Log.d("PhatPad", "IOException on file download");
               e.printStackTrace();
               continue;
            }
         }
      } else {
         // With nothing to download, jumps straight to the end of this step's range.
         publishProgress(80L);
      }
   }
   
   /**
    * Renames local files that have been renamed remotely.
    */
   private void renameLocalFiles() {
      Log.d("PhatPad", "renameLocalFiles");
      List<FileChange> localDocuments = CacheManager.getInstance(this.context).listPwdFiles();
      for(FileChange localDocument : localDocuments) {
         if (this.cancelled)
            return;
         // Only documents recorded in the last run's map can be renamed. If the remote file
         // holding the stored ID now has a different title, it was renamed on Drive. For example,
         // with "a.pwd" mapped to ID X and X now titled "b.pwd", the local a.pwd becomes b.pwd.
         if (this.driveIdMap.containsKey(localDocument.getName())) {
            for(File remoteFile : remoteFiles) {
               if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) {
                  if (remoteFile.getId() != null && remoteFile.getId().equals(this.driveIdMap.get(localDocument.getName()))) {
                     if (!remoteFile.getTitle().equals(localDocument.getName())) {
                        java.io.File renamedFile = new java.io.File(AppPaths.storageDir.concat("/").concat(remoteFile.getTitle()));
                        // The same path check as for downloads keeps the new name inside the
                        // storage directory.
                        if (!isInStorageDir(renamedFile))
                           continue;
                        // If the renamed file is the open document, the flag makes
                        // onPostExecute reopen it under its new title.
                        if (DrawingFragment.instance.titleText.getText().toString().concat(".pwd").equals(localDocument.getName())) {
                           this.openDocumentRenamed = true;
                           this.renamedDocumentName = remoteFile.getTitle();
                        }
                        Log.d("PhatPad", "renaming local file");
                        java.io.File localFile = new java.io.File(AppPaths.storageDir.concat("/").concat(localDocument.getName()));
                        localFile.renameTo(renamedFile);
                     }
                  }
               }
            }
         }
      }
   }
   
   private static boolean isInStorageDir(java.io.File file) {
      try {
         // The canonical base ends with a separator, so a sibling such as "/x/notes2/a" does not
         // match a base of "/x/notes". Any IOException from resolving a path counts as outside.
         String base = new java.io.File(AppPaths.storageDir.concat("/")).getCanonicalPath();
         if (!base.endsWith(java.io.File.separator))
            base = base.concat(java.io.File.separator);
         return file.getCanonicalPath().startsWith(base);
      } catch (IOException e) {
         return false;
      }
   }

   private void uploadFiles(Date lastSyncDate, File folder, float startPercentage, float endPercentage) {
      Log.d("PhatPad", "uploadFiles");
      List<FileChange> localDocuments = CacheManager.getInstance(this.context).listPwdFiles();
      // The list is refilled on each call, so candidates from an earlier sync are not uploaded
      // again.
      this.uploadList.clear();
      Boolean skipCurrent = false;
      int count = 0;
      //do a preliminary pass to make a list of files to upload
      for(FileChange localDocument : localDocuments) {
         if (this.cancelled)
            return;
         if (skipCurrent) {
            skipCurrent = false;
         }
         java.io.File localFile = new java.io.File(AppPaths.storageDir.concat("/").concat(localDocument.getName()));
         // Example: with the last sync at 1000, a local file modified at 1500 is a candidate. If
         // its remote copy was modified at 1800 under LastModificationDate, it is skipped.
         if (localFile.lastModified() >= lastSyncDate.getTime()) { //only upload files that have changed since last sync
            //see if we need to upload it
            for(File remoteFile : remoteFiles) {
               if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) { //don't handle folders
                  if (remoteFile.getTitle().equals(localDocument.getName())) {
                     try {
                        long remoteFileModificationTime = remoteFile.getModifiedDate().getValue();
                        // Both copies changed since the last sync. The DropBox method keeps the
                        // remote copy, LastModificationDate keeps the newer one, and any other
                        // method uploads the local copy.
                        if (remoteFileModificationTime > lastSyncDate.getTime()) { //check whether remote file has been modified since last sync
                           SyncMethod syncMethod = MainSettings.getSynchronizationMethod(this.context);
                           if (syncMethod == SyncMethod.DropBox) {
                              skipCurrent = true; //Drive version wins
                              break;
                           } //is this file really newer?
                           if (syncMethod == SyncMethod.LastModificationDate && remoteFileModificationTime > localFile.lastModified()) {
                              skipCurrent = true; //no; keep the remote version
                              break;
                           }
                        }
                     } catch (Exception ex) {
                     }
                  }
               }
            }
            if (skipCurrent)
               continue;
            // Local files with no same-titled remote file reach this point as well, and are
            // inserted as new.
            this.uploadList.add(localDocument);
            count++;
         }
      }

      if (count != 0) {
         float progress = startPercentage;
         float increment = (endPercentage - startPercentage) / count;
         Log.d("PhatPad", "built a list of files to upload with count: " + this.uploadList.size());
         for(FileChange localFileEntry : this.uploadList) {
            if (this.cancelled)
               return;
            // first check if we need to update an existing file
            String fileID = "";
            java.io.File localFile = new java.io.File(AppPaths.storageDir.concat("/").concat(localFileEntry.getName()));

            // An existing remote file with the same title is updated by its ID. An empty ID means
            // a new file is inserted.
            for(File remoteFile : remoteFiles) {
               if (!remoteFile.getMimeType().equals("application/vnd.google-apps.folder")) {
                  if (remoteFile.getTitle().equals(localFileEntry.getName())) {
                     fileID = remoteFile.getId();
                     break;
                  }
               }
            }
            //upload file, retrying up to 10 times
            int retryCount = 0;
            // On success retryCount is set to 9, and the increment below makes it 10, which ends
            // the loop. Each failed attempt, whatever the exception type, uses one of the 10
            // attempts.
            while (retryCount < 10) {
               try {
                  Log.d("PhatPad", "uploading a file, retry count: " + retryCount);
                  FileContent mediaContent = new FileContent("application/octet-stream", localFile);
                  // update or insert a new file
                  File body = new File();
                  body.setTitle(localFile.getName());
                  body.setMimeType("application/octet-stream");

                  ParentReference parentReference = new ParentReference();
                  parentReference.setId(folder.getId());
                  // The parent reference places inserted files inside the synced PhatPad folder
                  // rather than the Drive root.
                  body.setParents(Arrays.asList(parentReference));
                  
                  if (fileID.length() > 0) {
                     drive.files().update(fileID, body, mediaContent).execute();
                  } else {
                     drive.files().insert(body, mediaContent).execute();
                  }
                  Log.d("PhatPad", "uploading a file, done");
                  retryCount = 9; //exit loop successfully
               }
               catch(UserRecoverableAuthIOException userRecAuth){
                  Log.d("PhatPad", "uploading a file, UserRecoverableAuthIOException");
                  userRecAuth.printStackTrace();
               }
               catch (IOException e) {
                  Log.d("PhatPad", "uploading a file, IOException");
                  e.printStackTrace();
               }
               catch(Exception e){
                  Log.d("PhatPad", "uploading a file, Exception");
                  e.printStackTrace();
               }
               retryCount++;
            }
            Log.d("PhatPad", "File uploaded: ".concat(localFileEntry.getName()));
            // Advances after each file's attempts. For example, 7 uploads move the bar by 5 each,
            // from 15 up to 45.
            progress += increment;
            publishProgress((long)progress);
         }
      } else {
         // With nothing to upload, jumps straight to the end of this step's range.
         publishProgress(45L);
      }
   }
}
