/*
 * Handles a pick in the export dialog: the row index becomes an ExportScope through
 * ExportScope.fromCode, and one AsyncTask is started for the choice with the fragment's activity,
 * ink view, SDK manager and controller. The dialog is dismissed first so it is gone while the
 * export runs.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.alvovan.phatpad_android.paper.ExportScope;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.export.ExportBitmapTask;
import com.alvovan.phatpad_android.export.ExportTask;

final class ExportOptionListener 
    implements DialogInterface.OnClickListener
{
    final DocumentMenuHandler owner;
    
    ExportOptionListener(DocumentMenuHandler owner)
    {
      this.owner = owner;
    }
    
    /**
     * The pending ink is committed before any export starts.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
      // Saving before choosing the task means either task reads the page as last drawn.
      PadState.getInstance().sdkManager.saveCurrentPage();
      ExportScope exportScope = ExportScope.fromCode(which);
      // Only CurrentPageAsPNG captures the page bounds to a bitmap here, before its task runs;
      // every other scope goes through ExportTask.
      if (exportScope == ExportScope.CurrentPageAsPNG)
      {
        // The bitmap is taken on the calling thread before the task starts, at the view's current
        // zoom factor.
        Bitmap bitmap = InkGeometry.captureView(this.owner.fragment.inkView, this.owner.fragment.inkView.getZoomFactor());
        new ExportBitmapTask(this.owner.fragment.getSherlockActivity(), this.owner.fragment.inkView, PadState.getInstance().sdkManager, this.owner.fragment.controller, exportScope, bitmap).execute(new Void[0]);
      }
      else
      {
        new ExportTask(this.owner.fragment.getSherlockActivity(), this.owner.fragment.inkView, PadState.getInstance().sdkManager, this.owner.fragment.controller, exportScope).execute(new Void[0]);
      }
    }
}
