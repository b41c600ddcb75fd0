/*
 * Prepares shared content off the main thread. The constructor shows a progress dialog on the
 * document's context, and onPreExecute sets its message. doInBackground fills sharedContent from
 * exportPdf or exportPng. onPostExecute dismisses the dialog, then either sends the content or
 * shows an error toast. Unlike the export tasks, it leaves the zoom alone and has no onCancelled.
 */
package com.alvovan.phatpad_android.export;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.paper.ExportScope;
import com.alvovan.phatpad_android.util.StorageUtils;

import java.io.ByteArrayOutputStream;

/**
 * Builds shareable content in the background, either a whole-document PDF or a page PNG, and
 * passes it to shareHandler.sendFile.
 */
public final class ShareTask extends AsyncTask {

    public ShareTask(DocumentController document, PadCallbacks shareHandler, ExportScope scope, Bitmap bitmap) {
        
		this.document = document;
		this.shareHandler = shareHandler;
		this.scope = scope;
		this.bitmap = bitmap;
		
        progressDialog = new ProgressDialog(document.getContext());
        // Cancelling the dialog cancels the task, so onPostExecute and sendFile are skipped.
        progressDialog.setOnCancelListener(new ShareTaskCancelListener(this));
        progressDialog.show();
    }
    
    @Override
    protected final void onPreExecute() {
    	super.onPreExecute();
        progressDialog.setMessage(progressMessage);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return prepareShare();
	}
	
	@Override
    protected final void onPostExecute(Object result) {
        Boolean resultCode = (Boolean) result;
        progressDialog.dismiss();
        
        if(resultCode) {
        	shareHandler.sendFile(sharedContent);
    	} else {
    		document.showToast(errorMessage);
    	}
    }
	
	private Boolean prepareShare() {
        try {
        	// Every scope other than CurrentPageAsPNG is shared as a PDF of that scope.
        	if(scope != ExportScope.CurrentPageAsPNG) {
                sharedContent = document.exportPdf(scope);
            } else {
            	// For CurrentPageAsPNG the bitmap must be non-null. It is compressed losslessly
            	// and recycled once its bytes are copied.
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        	    byte[] imageBytes = baos.toByteArray();
        	    bitmap.recycle();
        	    StorageUtils.closeQuietly(baos);
        	    
                sharedContent = document.exportPng(imageBytes);
            }
            // A null path from either export counts as failure, just as an exception does.
            if (sharedContent != null) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
	
	/**
	 * Path returned by the export. It is set on the worker thread and read in onPostExecute.
	 */
	private String sharedContent;
	
	final String progressMessage = "Preparing document ...";
    final String errorMessage = "Error occurred while sharing";
	
	private final ProgressDialog progressDialog;
	private DocumentController document;
	private PadCallbacks shareHandler;
	private ExportScope scope;
	private Bitmap bitmap;
}
