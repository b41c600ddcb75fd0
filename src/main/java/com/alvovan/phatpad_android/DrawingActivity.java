/*
 * Main drawing screen. On creation it prepares fonts, the cache and storage, copies assets,
 * initializes the recognizer SDK, builds the document list and shows a DrawingFragment for the
 * last-used document. If the asset copy or the document scan fails, it shows a toast about the SD
 * card and finishes. loadDocuments builds the list by opening each cached file with the SDK to
 * count its pages. Saved state carries the navigation index and the page index, which onCreate
 * reads back on recreation, and the back key leaves presentation mode through the current
 * fragment.
 */
package com.alvovan.phatpad_android;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad.sdk.RecognizerSettings;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.util.FontCache;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.watcher.DocumentSync;
import com.alvovan.phatpad_android.widget.common.list.item.Document;
import com.alvovan.phatpad_android.widget.common.list.item.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DrawingActivity extends RoboSherlockFragmentActivity {

	private DrawingFragment currentFragment;
	public int currentIndex;
	public List<ListItem> documents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
                      
		super.onCreate(savedInstanceState);
		// The split action bar option is applied only from API level 11 onward; older levels skip
		// it.
		if (Build.VERSION.SDK_INT > 10) 
		{
			getSherlock().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
		}	
		
		documents = new ArrayList<ListItem>();

		FontCache.init(this.getAssets());

		StorageUtils.clearCache();

		CacheManager.init(DrawingActivity.this);

		// Setup runs only when copyAssetsToStorage returns true; otherwise the else branch shows a
		// toast and finishes without setting a content view.
		if ( StorageUtils.copyAssetsToStorage(DrawingActivity.this, false) )
		{
			PhatPadSDKManager.recoInit(this);
			PhatPadSDKManager.initializeData(this);
			
			RecognizerSettings.applySettings(this.getBaseContext());

			
			try
			{
				// Any exception from the scan is treated as unavailable storage: the activity
				// shows a toast, finishes and returns before any layout or fragment is set up.
				loadDocuments();
			}
			catch ( Exception e )
			{
				Toast.makeText(DrawingActivity.this, "Please insert or unmount your SD card and start PhatPad again.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			DocumentSync.sync(DrawingActivity.this);
			setContentView(R.layout.main_fragment);


			// Hide title
			final ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(false);

			CacheManager.getInstance(DrawingActivity.this).fileWatcher.startWatching();

			// On recreation this reads the key written by onSaveInstanceState; a fresh start uses
			// 0.
			if (savedInstanceState != null)
			{
				currentIndex = savedInstanceState.getInt("curr_index");
			}
			else
			{
				currentIndex = 0;
			}

			try
			{
				// Reopens the saved page, or page 0 on a fresh start; any failure is ignored so
				// startup continues.
				PadState.getInstance().sdkManager.goToPage(savedInstanceState != null ? savedInstanceState.getInt("curr_page_index") : 0);
			}
			catch ( Exception e )
			{
				/*
				 * do nothing
				 */
			}

			// If the last-used name is not in the list, the first listed document is used instead.
			// The casts hold because loadDocuments only adds Document items.
			String currentDoc = MainSettings.getLastDocumentName(DrawingActivity.this);

			boolean isCurrentDocExist = false;

			for (ListItem doc : documents)
			{
				if ( ((Document)doc).getName().equals( currentDoc ) )
				{
					isCurrentDocExist = true;
					break;
				}
			}

			if (!isCurrentDocExist && documents.size() > 0)
			{
				currentDoc = ((Document) documents.get(0)).getName();
			}

			// With no documents the fragment is created with an empty name.
			if ( documents.size() > 0 )
				currentFragment = DrawingFragment.newInstance(currentDoc);
			else
				currentFragment = DrawingFragment.newInstance("");

			// swap fragment
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.drawing, currentFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.commit();

			org.b.a.a.b = 3;
			org.b.a.a.a(this);

		}
		else
		{
			Toast.makeText(DrawingActivity.this, "Please insert or unmount your SD card and start PhatPad again.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean stop = false;
		// In presentation mode the back key only exits the presentation and is consumed; every
		// other case goes to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && DrawingFragment.canvasMode == ToolMode.Presentation)
		{
			currentFragment.exitPresentation();
			stop = true;
		}
		return stop ? true : super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		super.onResume();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reloads the list of documents.
	 */
	public final void refreshDocuments()
	{
		loadDocuments();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putInt("curr_index", getSupportActionBar().getSelectedNavigationIndex());
        outState.putInt("curr_page_index", PadState.getInstance().sdkManager.getCurrentPageIndex());
        // The page index is also kept in the shared PadState, outside the bundle.
        PadState.getInstance().savedPageIndex = PadState.getInstance().sdkManager.getCurrentPageIndex();
    }
	
	/**
	 * Rebuilds documents from CacheManager.listPwdFiles(); a null result leaves the list empty. A
	 * file that cannot be opened is deleted but still listed, with no page count set.
	 */
	public final void loadDocuments()
	{
		documents.clear();

		List<FileChange> files = new ArrayList<FileChange>();

		List<FileChange> r = CacheManager.getInstance(DrawingActivity.this).listPwdFiles();
		if (r != null)
		{
			files.addAll(r);
		}

		if (files != null)
	    {
		    for (FileChange file : files) 
		    {
		    	Document doc = new Document(file.getName(), file.getLastModified(), file.getLength());
		    	// The path is the storage directory joined to the file name with a slash, so a
		    	// file named a under directory /x gives /x/a.
		    	String path = String.format( "%s/%s", AppPaths.storageDir, file.getName() );
		    	try
		    	{
		    		doc.setPageCount(PhatPadSDKManager.openFile(path).getPagesCount());
		    	}
		    	catch ( RuntimeException e )
		    	{
		    		new File(path).delete(); //cannot open - trying to delete
		    	}
		    	catch ( Throwable t )
		    	{
		    		new File(path).delete(); //cannot open - trying to delete		    		
		    	}
		    	documents.add( doc );
		    }
	    }
	}
}
