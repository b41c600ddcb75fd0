/*
 * Cancel handler for the crop dialog: cancelling removes the content at the stored Uri through the
 * activity's ContentResolver, so nothing is left behind at that Uri once the crop is abandoned.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.net.Uri;

final class CropCancelListener 
    implements DialogInterface.OnCancelListener
{
    final DrawingFragment fragment;
    final Uri uri;
    
    CropCancelListener(DrawingFragment fragment, Uri uri)
    {
      this.fragment = fragment;
      this.uri = uri;
    }

    /**
     * Cancelling deletes the content at uri; with a null uri nothing is removed.
     */
    public final void onCancel(DialogInterface dialog)
    {
        // Null selection and arguments make the delete target the Uri itself.
        if (this.uri != null)
            this.fragment.getSherlockActivity().getContentResolver().delete(this.uri, null, null);
    }
}
