/*
 * Saves an already rendered bitmap as a PNG through the document controller on a background
 * thread, with a progress dialog shown meanwhile. The constructor shows the dialog. onPreExecute
 * then sets its message, switches the ink view to zoom 1 and keeps the old factor in savedZoom.
 * doInBackground compresses the bitmap and hands the bytes to exportPng. onPostExecute or
 * onCancelled puts the zoom back. On success the saved file is opened through the callbacks;
 * otherwise an error toast appears.
 */
package com.alvovan.phatpad_android.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.paper.ExportScope;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.widget.InkView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ExportBitmapTask extends AsyncTask {

    public ExportBitmapTask(Context context, InkView inkView, DocumentController document, PadCallbacks callbacks, ExportScope scope, Bitmap bitmap) {
        
        this.inkView = inkView;
		this.document = document;
		this.callbacks = callbacks;
		this.bitmap = bitmap;
		
        progressDialog = new ProgressDialog(context);
        // Cancelling the dialog, for example with the back key, cancels this task, so onCancelled
        // runs instead of onPostExecute.
        progressDialog.setOnCancelListener(new ExportBitmapTaskCancelListener(this));
        progressDialog.show();
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.setMessage(progressMessage);
        // Zoom is set to 1 during the export and restored in onPostExecute or onCancelled.
        savedZoom = inkView.getZoomFactor();
		// Only a zoom other than 1 is reset. The same test guards the restore later, so a view
		// already at 1 is never touched.
		if (savedZoom != 1f) {
			inkView.resetZoom();
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return exportBitmap();
	}

	@Override
    protected final void onPostExecute(Object result) {
        Boolean resultCode = (Boolean) result;
        if (savedZoom != 1f) {
			inkView.setZoomFactor(savedZoom);
		}
        progressDialog.dismiss();
        if(resultCode) {
    		File file = new File(outputPath);
    		// A non-null path from exportPng is still checked on disk before the file is offered
    		// for viewing.
    		if(file.exists()) {
    			document.showToast(String.format("The document was saved to \"%s\" folder", outputPath));
    			callbacks.viewPng(outputPath);
    		} else {
    			document.showToast(errorMessage);
    		}
    	} else {
    		document.showToast(errorMessage);
    	}
    }
	
	@Override
	protected final void onCancelled() {
		// A cancelled export skips onPostExecute, so the zoom is restored here.
		if (savedZoom != 1f) {
			inkView.setZoomFactor(savedZoom);
		}
	}
	
	private Boolean exportBitmap() {
        try {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	    byte[] imageBytes = baos.toByteArray();
    	    // The pixels are freed as soon as the PNG bytes are copied out, so the bitmap passed
    	    // in cannot be used after this task runs.
    	    bitmap.recycle();
    	    StorageUtils.closeQuietly(baos);
    	    
            outputPath = document.exportPng(imageBytes);
            if (outputPath != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
	
	String outputPath;
	final String progressMessage = "Exporting ...";
    final String errorMessage = "Export Error";
	
	private final InkView inkView;
	private final ProgressDialog progressDialog;
	private DocumentController document;
	private PadCallbacks callbacks;
	private float savedZoom;
	private Bitmap bitmap;
}
