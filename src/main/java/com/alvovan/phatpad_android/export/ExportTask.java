/*
 * Exports the document to a PDF for the given scope on a background thread, behind a progress
 * dialog that the constructor builds and shows. It follows the same order of steps as the bitmap
 * export. The view is set to zoom 1 before the work, the saved factor is restored in onPostExecute
 * or onCancelled, and on success the PDF is opened through the callbacks.
 */
package com.alvovan.phatpad_android.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.paper.ExportScope;
import com.alvovan.phatpad_android.widget.InkView;

import java.io.File;

public final class ExportTask extends AsyncTask {

    public ExportTask(Context context, InkView inkView, DocumentController document, PadCallbacks callbacks, ExportScope scope) {
        
        this.inkView = inkView;
		this.document = document;
		this.callbacks = callbacks;
		this.scope = scope;
		
        progressDialog = new ProgressDialog(context);
        // Cancelling the dialog calls cancel(true) on this task, which sends completion to
        // onCancelled instead of onPostExecute.
        progressDialog.setOnCancelListener(new ExportTaskCancelListener(this));
        progressDialog.show();
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.setMessage(progressMessage);
        // The export runs at zoom 1; the previous factor is kept so onPostExecute or onCancelled can
        // restore it.
        savedZoom = inkView.getZoomFactor();
		if (savedZoom != 1f) {
			inkView.resetZoom();
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return exportPdf();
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
    		// The path string alone is not enough: the file must exist on disk before viewPdf is
    		// called.
    		if(file.exists()) {
    			document.showToast(String.format("The document was saved to \"%s\" folder", outputPath));
    			callbacks.viewPdf(outputPath);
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
	
	private Boolean exportPdf() {
        try {
            // Any exception thrown by exportPdf is reported as false and ends in the error toast.
            outputPath = document.exportPdf(scope);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
	/**
	 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground has finished.
	 */
	String outputPath;
	final String progressMessage = "Exporting ...";
    final String errorMessage = "Export Error";
	
	private final InkView inkView;
	private final ProgressDialog progressDialog;
	private DocumentController document;
	private PadCallbacks callbacks;
	private ExportScope scope;
	private float savedZoom;
}
