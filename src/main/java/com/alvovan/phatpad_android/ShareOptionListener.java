/*
 * Handles a choice from the share dialog. The clicked index is mapped to an ExportScope and the
 * current page is saved. For the single-page PNG scope the ink view is captured at its zoom
 * factor. A ShareTask is then started with the SDK manager, the document controller, the scope and
 * that bitmap.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.alvovan.phatpad_android.paper.ExportScope;
import com.alvovan.phatpad_android.util.InkGeometry;
import com.alvovan.phatpad_android.export.ShareTask;

final class ShareOptionListener  implements DialogInterface.OnClickListener
{
    final DocumentMenuHandler owner;
    
    ShareOptionListener(DocumentMenuHandler owner)
    {
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // which is the clicked item's index, so the dialog's items must follow the order fromCode
        // maps.
        ExportScope exportScope = ExportScope.fromCode(which);
        // bitmap stays null for every scope except CurrentPageAsPNG, and ShareTask receives it
        // either way.
        Bitmap bitmap = null;
        // Ink is committed before the page is captured.
        PadState.getInstance().sdkManager.saveCurrentPage();
        if (exportScope == ExportScope.CurrentPageAsPNG)
            bitmap = InkGeometry.captureView(this.owner.fragment.inkView, this.owner.fragment.inkView.getZoomFactor());
        new ShareTask(PadState.getInstance().sdkManager, this.owner.fragment.controller, exportScope, bitmap).execute(new Void[0]);
    }
    
}
