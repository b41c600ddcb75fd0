/*
 * Shows the cached documents as a grid of thumbnails, with single choice, click, long-click and
 * selection listeners and an action-mode callback. Each onResume rebuilds the list from the cache,
 * opening every file with the SDK to read its page count, starts a thumbnail loader thread and
 * checks the item whose name equals the SDK's current file path. The static flags
 * keepLoadingThumbnails and restartThumbnails are shared by every instance: onPause clears the
 * first, and a reload that starts the loader sets it back. createThumbnail renders a view into a
 * bitmap sized from the page's aspect ratio.
 */
package com.alvovan.phatpad_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.view.ActionMode;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.widget.common.list.item.Document;
import com.alvovan.phatpad_android.widget.common.list.item.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ManageDocumentFragment extends RoboSherlockFragment 
{
	@InjectView(R.id.manage_documents_gridview) GridView gridView;
	
	protected Object actionMode;
	/**
	 * -1 means no item is selected.
	 */
	public int selectedPosition = -1;
	List<ListItem> documents;
	DocumentListAdapter adapter;
	
	
	public ManageDocumentFragment() {}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{
		View rootView = inflater.inflate( R.layout.manage_documents, container, false );

		return rootView;
	}
	

	public final Bitmap createThumbnail( View view, PaperSize paperSize, int backgroundColor ) 
	{
		// The width is 108dp converted to pixels, and the height follows the paper ratio. On a
		// density-2 screen a 400x300 page gives w=216 and h=162.
		float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, getResources().getDisplayMetrics());
		float h = w * paperSize.getHeight() / paperSize.getWidth();

		view.measure(View.MeasureSpec.makeMeasureSpec((int) w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) h, View.MeasureSpec.EXACTLY));
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		Drawable background = view.getBackground();

		// portrait pages get a fixed thumbnail height instead
		if ( paperSize.getWidth() < paperSize.getHeight() )
		{
			// Height becomes 140dp and the width keeps the paper ratio using integer math. A
			// 300x400 page at density 2 gives height 280 and width 210. The view itself stays
			// measured at the 108dp width.
			height = (int )TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
			width = paperSize.getWidth() * height / paperSize.getHeight();
		}

		// ARGB_4444 stores two bytes per pixel.
		Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444); 
		Canvas c = new Canvas(returnedBitmap);
		c.drawColor(backgroundColor);
		// The background is drawn over the fill color, then the view's content on top.
		if (background != null) {
			background.draw(c);
		}
		view.draw(c);
		return returnedBitmap;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// The static adapter caches are emptied so thumbnails and views from an earlier list are
		// not reused.
		DocumentListAdapter.thumbnailCache.clear();
		DocumentListAdapter.viewCache.clear();
		
		setHasOptionsMenu(true);
		
		documents = new ArrayList<ListItem>();
		adapter = new DocumentListAdapter(getSherlockActivity(), R.layout.manage_document_child_view, documents );
		gridView.setAdapter( adapter );
		try
		{
			// GridView lacks setChoiceMode before API level 11. The resulting NoSuchMethodError is
			// swallowed so older devices still get the grid.
			gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		}
		catch (NoSuchMethodError e)
		{
			//ignore error if this method does not exist
		}
	    gridView.setOnItemLongClickListener(new DocumentLongClickListener(this));
		gridView.setOnItemClickListener(new DocumentClickListener(this));
		gridView.setOnItemSelectedListener(new DocumentSelectionListener(this));
	}
	


	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume also starts a new thumbnail loader thread.
		reloadDocuments(true);
		adapter.notifyDataSetChanged();
		gridView.postInvalidate();
		
		int currentIndex = -1;
		// Each document name is compared with the SDK's file path; when none matches, nothing is
		// checked.
		String name = PadState.getInstance().sdkManager.getFilePath();
		
		for (int i = 0; i < adapter.getCount(); i++) {
			Document doc = (Document)adapter.getItem(i);
			if (doc.getName().equals(name)) 
			{
				currentIndex = i;
				break;
			}
		}
		if (currentIndex != -1)
			((Document)adapter.getItem(currentIndex)).setChecked(true);
		
	}
	
	/**
	 * These flags are static and therefore shared across all fragment instances.
	 */
	static boolean keepLoadingThumbnails = true;
	static boolean restartThumbnails = false;
	
	@Override
	public void onPause() {		
		Log.d("PhatPad", "onPause");
		keepLoadingThumbnails = false;
		super.onPause();
	}
	
	public final void reloadDocuments(boolean startThumbnailLoaderThread)
	{
		documents.clear();
		
		// A null list leaves documents empty and skips the adapter refresh and the loader thread.
		List<FileChange> files = CacheManager.getInstance(getSherlockActivity()).listPwdFiles();

		if (files != null)
	    {
		    for (FileChange file : files) 
		    {
		    	Document doc = new Document(file.getName(), file.getLastModified(), file.getLength());
		    	String path = String.format( "%s/%s", AppPaths.storageDir, file.getName() );
		    	try
		    	{
		    		// A file the SDK cannot open is deleted but still added, with no page count
		    		// set.
		    		doc.setPageCount(PhatPadSDKManager.openFile(path).getPagesCount());
		    	}
		    	catch ( RuntimeException e )
		    	{
		    		new File(path).delete(); //cannot open - trying to delete
		    	}
		    	catch ( Throwable t)
		    	{
		    		new File(path).delete(); //cannot open - trying to delete
		    	}
		    	documents.add( doc );
		    }
		    
		    // The adapter is null until onViewCreated has run.
		    if ( adapter != null )
	    	{
		    	adapter.notifyDataSetChanged();
	    		gridView.invalidate();

	    	}
		    if (startThumbnailLoaderThread)
		    {
		    	keepLoadingThumbnails = true;
			    restartThumbnails = false;
		    	//start loading thumbnails
		    	new Thread(new ThumbnailLoader(this)).start();
		    }
	    }
	}

	/**
	 * Created once per fragment instance and bound to this fragment.
	 */
	ActionMode.Callback actionModeCallback = new DocumentActionModeCallback(this);

}
