/*
 * Handles the image-source dialog: item 0 starts a camera capture, any other item an image picker,
 * both for a result the fragment receives under request codes 1 and 3.
 */
package com.alvovan.phatpad_android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.preference.MainSettings;

import java.io.File;

final class ImagePickerListener implements DialogInterface.OnClickListener {

	final DrawingFragment	fragment;

	ImagePickerListener(DrawingFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		fragment.usingCamera = MainSettings.isReduceImageResolution(fragment.getSherlockActivity());
		if (item == 0) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			long time = System.currentTimeMillis();
			// The capture target is kept in fragment.imageUri, a file named tmp_avatar_ plus the
			// current milliseconds and .jpg in the storage directory, so the result handling can
			// find it.
			fragment.imageUri = Uri.fromFile(new File(AppPaths.storageDir, "tmp_avatar_" + String.valueOf(time) + ".jpg"));
			// With no camera activity, ActivityNotFoundException is swallowed and the click does
			// nothing.
			try {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
				intent.putExtra("return-data", true);
				fragment.startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			Intent intent = new Intent();

			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			if (fragment.usingCamera)
				intent.putExtra("return-data", true);
			else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
				intent.putExtra("return-data", false);
			}

			fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.complete_action_using)), 3);
		}
	}
}
