/*
 * Runs a two-way sync between the app's local .pwd documents and a SkyDrive folder named PhatPad
 * as a background task with a cancellable progress dialog. runSync finds or creates that folder,
 * then syncFolder lists its files, loads the name-to-id map saved by the previous sync, and runs
 * five phases in a fixed order: rename, upload, download, delete local, delete remote. Each phase
 * reports progress in its own slice of 0 to 100. The phases share remoteFiles, fileMap and the
 * cancelled flag, and compare modification times against the last sync stamp kept in preferences.
 * Afterwards the folder is listed again to store a fresh map and stamp, and onPostExecute
 * refreshes the drawing screen on the UI thread.
 */
package com.alvovan.phatpad_android.drive2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.OverwriteOption;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.SyncMethod;
import com.alvovan.phatpad_android.preference.MainSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic parameters are raw: progress values are Long percentages, and the result is the Boolean
 * returned by runSync.
 */
public final class SkyDriveSync extends AsyncTask {



	private Context context;
	private LiveConnectClient client;
	private ArrayList<FileItem> remoteFiles;
	/**
	 * Set by deleteLocalFiles when any local file is removed; onPostExecute then reloads the whole
	 * document list.
	 */
	private boolean localDeleted = false;
	/**
	 * Set by renameFiles when the file of the open document gets a new name; renamedDocumentName
	 * keeps the .pwd extension.
	 */
	private boolean openDocumentRenamed = false;
	String renamedDocumentName = "";
	/**
	 * Set by the dialog's cancel listener on the UI thread. The phases poll it between files and
	 * stop early, and it also blocks the new sync stamp and all UI work in onPostExecute.
	 */
	boolean cancelled = false;
	ProgressDialog progressDialog;
	// Remote file name -> SkyDrive file id, as stored after the previous sync
	HashMap<String, String> fileMap = new HashMap<String, String> ();
	
	@Override
	protected final Object doInBackground(Object params[])
	{
		// Yields false on an error reply from the service and true otherwise, including after a
		// swallowed exception.
		return runSync ();
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		if (!cancelled)
		{
			// Forces the bar full; at 100 onProgressUpdate leaves the message unchanged.
			publishProgress (100l);
			progressDialog.dismiss ();
			// Deleted local files invalidate the document list, so it is reloaded and the
			// controller rebuilt; this takes precedence over reopening a renamed
			// document.
			if (localDeleted)
			{
				DrawingFragment.instance.getSherlockActivity ().runOnUiThread (new Runnable(){

					@Override
					public final void run ()
					{
						DrawingFragment.instance.loadDocumentList ();
						DrawingFragment.instance.initDocumentController ();
						DrawingFragment.instance.controller.reopenDocument ();
					}				
				});
			}
			else if (openDocumentRenamed)
			{
				DrawingFragment.instance.getSherlockActivity ().runOnUiThread (new Runnable(){
					@Override
					public void run () 
					{
						// Strips the four-character extension, so "Ideas.pwd" becomes the title
						// "Ideas" and openDocument receives "Ideas.pwd" again.
						String name = renamedDocumentName.substring (0, renamedDocumentName.length () - 4);
						DrawingFragment.instance.titleText.setText (name);
						DrawingFragment.instance.openDocument (name + ".pwd");
					}					
				});
			}
			else
			{
				// Nothing was deleted or renamed, so only the current document is reopened through
				// the controller.
				DrawingFragment.instance.controller.reopenDocument ();
			}
		}
	}
	
	@Override
	protected final void onProgressUpdate(Object ... progress)
	{
		// The thresholds match the slices syncFolder gives each phase; for example 50 lies in
		// 45..79 and shows "Downloading files...".
		int progressValue = ((Long) progress[0]).intValue();
		progressDialog.setProgress(progressValue);
		if (progressValue < 10)
			progressDialog.setMessage ("Renaming local files...");
		else if (progressValue < 45)
			progressDialog.setMessage ("Uploading files...");
		else if (progressValue < 80)
			progressDialog.setMessage ("Downloading files...");
		else if (progressValue < 90)
			progressDialog.setMessage ("Deleting removed local files...");
		else if (progressValue < 100)
			progressDialog.setMessage ("Deleting removed remote files...");
	}

	public SkyDriveSync (Context context, LiveConnectClient client)
	{
		this.context = context;
		this.client = client;
		progressDialog= new ProgressDialog(this.context);
		progressDialog.setMax (100);
		progressDialog.setMessage ("Synchronizing ...");
		progressDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
		// The back key cancels the dialog, but a touch outside it does not.
		progressDialog.setCancelable (true);
		progressDialog.setCanceledOnTouchOutside (false);
		cancelled = false;
		progressDialog.setOnCancelListener (new DialogInterface.OnCancelListener () {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
				// The worker only sees this at its next check, so an upload or download already in
				// progress still finishes.
				cancelled = true;
			}
		});
		progressDialog.setProgress (0);
	}
	
	@Override
	protected final void onPreExecute()
	{
		progressDialog.show ();
	}
	
	// Called on the sync's worker thread, which has no looper to show a toast from.
	private void showToast (final String message)
	{
		DrawingFragment.instance.getSherlockActivity ().runOnUiThread (new Runnable(){
			@Override
			public void run ()
			{
				Toast.makeText (context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	// A remote name must denote a single file directly inside the storage folder
	private static boolean isPlainFileName (String name)
	{
		// A name containing a separator fails because getName returns only its last part:
		// "a/b.pwd" gives "b.pwd", which differs. "." and ".." are rejected explicitly since
		// getName returns them unchanged.
		return name != null && name.length () > 0 && !name.equals (".") && !name.equals ("..")
				&& new File (name).getName ().equals (name);
	}
	
	private void syncFolder(FolderItem folder)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Keeps the device awake with a dim screen for the whole sync; each return path in this
		// method releases it.
		PowerManager.WakeLock wakeLock = pm.newWakeLock (PowerManager.SCREEN_DIM_WAKE_LOCK, "PhatPad");
		wakeLock.acquire ();

		remoteFiles = new ArrayList<FileItem> ();
		JSONObject result;
		try
		{
			// Lists the folder's children. The exact class check keeps only FileItem entries, so
			// subfolders and unrecognised items are dropped.
			result = client.get (folder.getId () + "/files").getResult ();
		}
		catch (LiveOperationException e) 
		{
			wakeLock.release ();
			return;
		}
		if (!result.has("error")) 
		{
    		JSONArray data = result.optJSONArray("data");
    		for (int i = 0; i < data.length(); i++) 
    		{
    			// Cancelling during the listing abandons the sync before any phase runs, without a
    			// new stamp.
    			if (cancelled) { wakeLock.release (); return; }
    			DriveItem item = DriveItem.create (data.optJSONObject(i));
                if (item != null && item.getClass().equals(FileItem.class)) 
                	remoteFiles.add((FileItem) item);
            }
		}
		else
		{
    		showToast (result.optJSONObject("error").optString("message"));
    		progressDialog.dismiss ();
    		wakeLock.release ();
    		return;        			
		}

		// Every phase compares remote and local modification times against this stamp from the
		// previous successful sync.
		long lastSyncMillis = MainSettings.getLongPreference (context, R.string.skydrive_last_sync);
		Date lastSyncTime = new Date(lastSyncMillis);

		try
		{
			// The map is read from an app-private file. Any failure, such as no file on the first
			// sync, leaves fileMap empty, so renameFiles finds nothing to rename.
			File configFile = new File(context.getDir("data", Context.MODE_PRIVATE), "skydriveMap");
			ObjectInputStream inputStream = new ObjectInputStream (new FileInputStream(configFile));
			fileMap = (HashMap<String, String>) inputStream.readObject();
			inputStream.close();
		}
		catch (Exception e)
		{
		}

		// Renames run first so that later phases match local and remote files by the current
		// remote names. Both delete phases use the listing taken before uploads.
		publishProgress (0l);
		renameFiles ();
		publishProgress (10l);
		uploadFiles (lastSyncTime, folder, 10, 45);
		publishProgress (45l);
		downloadFiles (lastSyncTime, 45, 80);
		publishProgress (80l);
		deleteLocalFiles (lastSyncTime);
		publishProgress (90l);
		deleteRemoteFiles (lastSyncTime);

		// The folder is listed again after all changes so that the stored map holds ids for newly
		// uploaded files and current names.
		fileMap.clear ();
		
		remoteFiles = new ArrayList<FileItem> ();
		try
		{
			result = client.get (folder.getId () + "/files").getResult ();
		}
		catch (LiveOperationException e) 
		{
			wakeLock.release ();
			return;
		}
		if (!result.has("error")) 
		{
        	JSONArray data = result.optJSONArray("data");
    		for (int i = 0; i < data.length(); i++) 
    		{
    			if (cancelled) { wakeLock.release (); return; }
                DriveItem item = DriveItem.create (data.optJSONObject(i));
                if (item != null && item.getClass().equals(FileItem.class)) 
                	remoteFiles.add((FileItem) item);
            }
		}
		else
		{
    		showToast (result.optJSONObject("error").optString("message"));
    		progressDialog.dismiss ();
    		wakeLock.release ();
    		return;        			
		}

		for (FileItem remoteFile: remoteFiles)
		{
			// If two remote files share a name, the later entry's id replaces the earlier one.
			fileMap.put(remoteFile.getName (), remoteFile.getId ());
		}
		
		try
		{
			File configFile = new File(context.getDir("data", Context.MODE_PRIVATE), "skydriveMap");
			ObjectOutputStream outputStream = new ObjectOutputStream (new FileOutputStream(configFile));
			outputStream.writeObject(fileMap);
			outputStream.flush();
			outputStream.close();
		}
		catch (Exception e)
		{
		}


		// Stamped after all phases, so files changed during this sync count as newer next time. A
		// cancelled sync keeps the previous stamp.
		Date now = new Date ();
		if (!cancelled)
			MainSettings.setLongPreference (context, R.string.skydrive_last_sync, now.getTime ());
		
		publishProgress (100l);
		wakeLock.release ();
		progressDialog.dismiss ();
		
	}
	
	// Deletes remote files older than the last sync that no longer exist locally
	private void deleteRemoteFiles (Date lastSyncTime)
	{
		// Local documents are listed after the local deletions, so files removed in that phase
		// count as missing here.
		CacheManager cacheManager = CacheManager.getInstance(context);
		List<FileChange> localDocuments = cacheManager.listPwdFiles();
		for (FileItem remoteFile: remoteFiles)
		{
			if (cancelled) break;
			Date remoteFileDate;
			try 
			{
				// The Z pattern expects a numeric offset such as +0000. A parse failure ends this
				// whole phase, leaving later remote files untouched.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				remoteFileDate = formatter.parse (remoteFile.getUpdatedTime());
			} catch (ParseException e1) 
			{
				return;
			}
			// A remote file updated since the last sync is kept even when missing locally, since
			// it may be new from another device.
			if (remoteFileDate.getTime () >= lastSyncTime.getTime ()) continue;
			boolean found = false;
			for (FileChange localFile: localDocuments)
			{
				if (localFile.getName().equals (remoteFile.getName ()))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				try 
				{
					// Deletes by id. A failure ends the phase for all remaining files.
					client.delete (remoteFile.getId());
				} catch (LiveOperationException e) 
				{
					return;
				}
			}
		}
	}
	
	// Deletes local files older than the last sync that no longer exist remotely
	private void deleteLocalFiles (Date lastSyncTime)
	{
		CacheManager cacheManager = CacheManager.getInstance(context);
		List<FileChange> localDocuments = cacheManager.listPwdFiles();
		for (FileChange file: localDocuments)
		{
			if (cancelled) break;
			
			String localFileName = AppPaths.storageDir.concat("/").concat(file.getName());
			File localFile = new File (localFileName);
			long localDate = localFile.lastModified();
			// A local file changed since the last sync is kept, because it was created or edited
			// here and uploadFiles has already dealt with it.
			if (localDate >= lastSyncTime.getTime ()) continue;
			boolean found = false;
			// Matches by name against the pre-upload listing; a file older than the stamp with no
			// remote counterpart counts as deleted remotely.
			for (FileItem remoteFile: remoteFiles)
			{
				if (remoteFile.getName().equals (localFile.getName()))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				// localDeleted is set whatever delete returns.
				localFile.delete();
				localDeleted = true;
			}
		}	
	}
	
	/**
	 * Works in two passes with the same conflict rules: the first counts the files to fetch so the
	 * 45..80 slice can be split evenly, and the second downloads them.
	 */
	private void downloadFiles (Date lastSyncTime, float minProgress, float maxProgress)
	{
		CacheManager cacheManager = CacheManager.getInstance(context);
		List<FileChange> localDocuments = cacheManager.listPwdFiles();
		// Carries the inner loop's decision out to the counting step and is cleared before the
		// next file is checked.
		Boolean skip = false;
		int numFiles = 0;
		for (FileItem remoteFile: remoteFiles)
		{
			if (cancelled) return;
			if (skip)
			{
				skip = false;
			}


    		try 
    		{
    			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    			Date remoteFileDate = formatter.parse (remoteFile.getUpdatedTime());
    			// A remote file changed since the last sync clashes with a local copy changed
    			// since then. PhatPad keeps the local copy, LastModificationDate keeps it when it
    			// is newer, and any other method downloads over it.
    			if (remoteFileDate.getTime () >= lastSyncTime.getTime ())
    			{
    				for (FileChange localFile: localDocuments)
    				{
    					File localCopy = new File (AppPaths.storageDir.concat("/").concat(localFile.getName()));
    					if (localCopy.getName ().equals (remoteFile.getName ()))
    					{
    						if (localCopy.lastModified () < lastSyncTime.getTime ()) break;
    						SyncMethod method = MainSettings.getSynchronizationMethod (context);
    						if (method == SyncMethod.PhatPad)
    						{
    							skip = true;
    							break;
    						}
    						else if (method == SyncMethod.LastModificationDate)
    						{
    							if (remoteFileDate.getTime () < localCopy.lastModified ())
    							{
    								skip = true;
    								break;
    							}
    						}
    					}
    				}
    				if (!skip) numFiles++;
    			}
    		} 
    		catch (Exception e)
    		{
				progressDialog.dismiss ();
    		}
		}
		// Nothing to download, so the bar jumps to the end of this slice.
		if (numFiles == 0)
		{
			publishProgress (80l);
			return;
		}
		
		float progress = minProgress;
		// With 5 files the step is (80 - 45) / 5 = 7, giving 52, 59, 66, 73 and 80.
		float progressStep = (maxProgress - minProgress) / numFiles;
		
		HttpClient httpclient;
    	HttpGet httpget;
    	skip = false;
    	// One HTTP client is shared by all downloads in this pass.
    	httpclient = new DefaultHttpClient();
    	for (FileItem remoteFile: remoteFiles)
    	{
    		InputStream instream = null;
    		
    		if (cancelled) return;
    		
    		// Up to ten attempts per file. An IOException ends the attempts for that file; other
    		// exceptions are swallowed and logged as a retry; after the tenth such attempt the
    		// dialog is dismissed.
    		for (int retry = 0; retry < 10; retry++)
    		{
    			try 
    			{
    				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    				Date remoteFileDate = formatter.parse (remoteFile.getUpdatedTime());
    				// Remote file not changed since the last sync
    				if (remoteFileDate.getTime () < lastSyncTime.getTime ()) continue;
    				for (FileChange localFile: localDocuments)
    				{
    					File localCopy = new File (AppPaths.storageDir.concat("/").concat(localFile.getName()));
    					if (localCopy.getName ().equals (remoteFile.getName ()))
    					{
    						// A local copy untouched since the last sync is no conflict, so the
    						// download overwrites it.
    						if (localCopy.lastModified () < lastSyncTime.getTime ()) break;
    						SyncMethod method = MainSettings.getSynchronizationMethod(context);
    						if (method == SyncMethod.PhatPad)
    						{
    							skip = true;
    							break;
    						}
    						else if (method == SyncMethod.LastModificationDate)
    						{
    							if (remoteFileDate.getTime () < localCopy.lastModified ())
    							{
    								skip = true;
    								break;
    							}
    						}
    					}
    				}
    				if (skip)
    				{
    					skip = false;
    					break;
    				}
    				// Keeps the download path below the storage folder; see isPlainFileName.
    				if (!isPlainFileName (remoteFile.getName ()))
    				{
    					Log.d ("PhatPad", "Skipping file with invalid name " + remoteFile.getName ());
    					break;
    				}
    				String sourceUrl = remoteFile.getSource();
    				HttpEntity resEntity;
    				try 
    				{
    					Log.d ("PhatPad", "Starting file download " + remoteFile.getName ());
    					httpget = new HttpGet (sourceUrl);

    					HttpResponse response = httpclient.execute(httpget);
    					resEntity = response.getEntity();
    					// An error answer is not the file, so the local copy is kept.
    					if (resEntity != null && response.getStatusLine ().getStatusCode () == HttpStatus.SC_OK) 
    					{
    						instream = resEntity.getContent();
    						// Creates or overwrites the local file named after the remote file in
    						// the storage folder.
    						BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(AppPaths.storageDir.concat("/").concat(remoteFile.getName ())));
    						byte[] buffer = new byte[8096];
    						int read;
    						while ((read = instream.read(buffer)) != -1) 
    						{
    							Log.d ("PhatPad", "Writing chunk of file " + remoteFile.getName ());
    							outputStream.write(buffer, 0, read);
    						}
    						outputStream.flush();
    						outputStream.close();
    						instream.close();
    						// Progress advances only when the file was received; the cast truncates,
    						// so 45 + 5.0 is 50.
    						progress += progressStep;
    						publishProgress ((long)progress);
    						Log.d ("PhatPad", "File downloaded " + remoteFile.getName ());
    					}
    					else if (resEntity != null)
    					{
    						resEntity.consumeContent ();
    					}
    					// A completed request ends the attempts for this file whether or not the
    					// status was OK, so an error status is not retried.
    					break;
    				} 
    				catch (IOException e) 
    				{
    					e.printStackTrace();
    					break;
    				}
    			}
    			catch (Exception e)
    			{
    			}
    			Log.d ("PhatPad", "File download retry " + remoteFile.getName ());
    			if (retry == 9)
    			{
    				progressDialog.dismiss ();
    				break;
    			}
    		}
    	}
    	
	}
	
	// Applies remote renames (matched by file id) to the local files
	private void renameFiles ()
	{
		CacheManager cacheManager = CacheManager.getInstance(context);
		// Renames match a local name to a remote file through the id that the name had at the
		// previous sync. For example, local "Notes.pwd" with stored id X becomes "Ideas.pwd" if
		// the file with id X is now named that remotely.
		List<FileChange> localDocuments = cacheManager.listPwdFiles();
		for (FileChange file: localDocuments)
		{
			if (cancelled) break;
			// Only files known at the previous sync can be renamed; new local files have no stored
			// id.
			if (!fileMap.containsKey(file.getName ())) continue;
			for (FileItem remoteFile: remoteFiles)
			{
				if (remoteFile.getId ().equals (fileMap.get (file.getName ())))
				{
					if (!remoteFile.getName ().equals (file.getName ()) && isPlainFileName (remoteFile.getName ()))
					{
						// The open document's file is its title plus ".pwd"; the flag makes
						// onPostExecute reopen it under the new name.
						if ((DrawingFragment.instance.titleText.getText ().toString () + ".pwd").equals (file.getName ()))
						{
							openDocumentRenamed = true;
							renamedDocumentName = remoteFile.getName ();
						}
						File localFile = new File (AppPaths.storageDir.concat("/").concat(file.getName()));
						File newLocalFile = new File (AppPaths.storageDir.concat("/").concat(remoteFile.getName()));
						localFile.renameTo(newLocalFile);
					}
				}
			}
		}
	}
	
	
	/**
	 * Works in two passes with the same rules: the first counts the files to send so the 10..45
	 * slice is split evenly, and the second uploads them.
	 */
	private void uploadFiles (Date lastSyncTime, FolderItem folder, float minProgress, float maxProgress)
	{
		CacheManager cacheManager = CacheManager.getInstance(context);
		List<FileChange> localFiles = cacheManager.listPwdFiles();
		int numFiles = 0;
		Boolean skip = false;
		for (FileChange localFile: localFiles)
		{
			if (cancelled) return;
			if (skip)
			{
				skip = false;
			}
			File localCopy = new File (AppPaths.storageDir.concat("/").concat(localFile.getName()));
			// A local file not modified since the last sync is never uploaded.
			if (localCopy.lastModified () < lastSyncTime.getTime ()) continue;
			for (FileItem remoteFile: remoteFiles)
			{
				if (!remoteFile.getName ().equals (localFile.getName ())) continue;
				try
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
					Date remoteFileDate = formatter.parse (remoteFile.getUpdatedTime());
					// A remote copy not updated since the last sync is no conflict, so the upload
					// proceeds.
					if (remoteFileDate.getTime () <= lastSyncTime.getTime ()) continue;
					SyncMethod method = MainSettings.getSynchronizationMethod(context);
					// DropBox leaves a changed remote copy alone, and the download phase then
					// fetches it. LastModificationDate skips the upload only when the remote time
					// is later, e.g. remote 2000 ms against local 1500 ms; at equal times it
					// uploads. Any other method uploads over it.
					if (method == SyncMethod.DropBox)
					{
						skip = true;
						break;
					}
					else if (method == SyncMethod.LastModificationDate)
					{
						if (remoteFileDate.getTime () <= localCopy.lastModified ()) continue;
						skip = true;
						break;
					}
				}
				catch (ParseException e)
				{
				}
			}
			if (!skip) numFiles++;
		}
		
		if (numFiles == 0)
		{
			publishProgress (45l);
			return;
		}
		
		float progress = minProgress;
		// With 7 files the step is (45 - 10) / 7 = 5, giving 15, 20, ..., 45.
		float progressStep = (maxProgress - minProgress) / numFiles;
		
		skip = false;
		for (FileChange localFile: localFiles)
		{
			if (cancelled) return;
			if (skip)
			{
				skip = false;
			}
			File localCopy = new File (AppPaths.storageDir.concat("/").concat(localFile.getName()));
			if (localCopy.lastModified () < lastSyncTime.getTime ()) continue;
			for (FileItem remoteFile: remoteFiles)
			{
				if (!remoteFile.getName ().equals (localFile.getName ())) continue;
				try
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
					Date remoteFileDate = formatter.parse (remoteFile.getUpdatedTime());
					if (remoteFileDate.getTime () <= lastSyncTime.getTime ()) continue;
					SyncMethod method = MainSettings.getSynchronizationMethod(context);
					if (method == SyncMethod.DropBox)
					{
						skip = true;
						break;
					}
					else if (method == SyncMethod.LastModificationDate)
					{
						if (remoteFileDate.getTime () <= localCopy.lastModified ()) continue;
						skip = true;
						break;
					}
				}
				catch (ParseException e)
				{
				}
			}
			if (skip) continue;

    		Log.d ("PhatPad", "File uploaded: " + localCopy.getName ());
			// Uploads with overwrite, retrying a LiveOperationException up to ten times. After the
			// tenth failure the dialog is dismissed and the file is given up.
			for (int retry = 0; retry < 10; retry++)
			{
				if (cancelled) return;
				try 
        		{
					client.upload(folder.getId(), localCopy.getName (), localCopy, OverwriteOption.Overwrite);
        		} 
        		catch (LiveOperationException e) 
        		{
            		Log.d ("PhatPad", "File uploaded retry count: " + String.valueOf (retry));
        			if (retry != 9) continue;
        			progressDialog.dismiss ();
        		}
        		break;
			}
			// Progress advances even when every attempt failed, so the bar still reaches 45.
			progress += progressStep;
			publishProgress ((long)progress);
		}
	}

	
	private Boolean runSync()
	{		
        try
        {
        	// Lists the root of the user's SkyDrive to find the application folder.
        	JSONObject result = client.get ("me/skydrive/files").getResult ();

            if (result.has("error")) 
            {
        		showToast (result.optJSONObject("error").optString("message"));
        		progressDialog.dismiss ();
        		return false;        			
            }

           	List<DriveItem> items = new ArrayList<DriveItem>();
            JSONArray data = result.optJSONArray("data");
            for (int i = 0; i < data.length(); i++) 
            {
                DriveItem item = DriveItem.create(data.optJSONObject(i));
                if (item != null)
                {
                	items.add(item);
                }
            }
            
            FolderItem appDir = null;
            for (DriveItem item: items)
            {
            	// The class must match FolderItem exactly, and the first folder named PhatPad is
            	// used.
            	if (item.getClass().equals(FolderItem.class) && item.getName().equals ("PhatPad")) 
         		{
            		appDir = (FolderItem)item;
            		break;
        		}
            }
            
            // Create the application folder when it doesn't exist yet
            if (appDir == null)
            {
                JSONObject payload = new JSONObject();
                try
                {
                    payload.put("name", "PhatPad");
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
                // Posting a name to me/skydrive creates a folder in the root.
                result = client.post("me/skydrive", payload).getResult();

                if (result.has("error"))
                {
            		showToast (result.optJSONObject("error").optString("message"));
            		progressDialog.dismiss ();
            		return false;        			
                }
                
                // Lists the root again so the new folder arrives as a FolderItem with its id.
                result = client.get ("me/skydrive/files").getResult ();

                if (result.has("error")) 
                {
            		showToast (result.optJSONObject("error").optString("message"));
            		progressDialog.dismiss ();
            		return false;        			
                }

               	items = new ArrayList<DriveItem>();
                data = result.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) 
                {
                    DriveItem item = DriveItem.create(data.optJSONObject(i));
                    if (item != null)
                    {
                    	items.add(item);
                    }
                }
                
                for (DriveItem item: items)
                {
                	if (item.getClass().equals(FolderItem.class) && item.getName().equals ("PhatPad")) 
             		{
                		appDir = (FolderItem)item;
                		break;
            		}
                }
                if (appDir != null)
                	syncFolder (appDir);
                else
            		progressDialog.dismiss ();
            }
            else
            	syncFolder (appDir);
        }
        catch (Exception e) {
        }

        // Exceptions from the listing or the sync are swallowed above, so this also reports true
        // when the sync stopped partway.
        return true;
	}	

}
