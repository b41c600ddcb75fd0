/*
 * File picker activity, built on FileExplorer, that imports a chosen text file as the recognizer's
 * user dictionary. importFile passes the file path to the SDK and shows a dialog reporting the
 * outcome, and that dialog's OK button closes the activity whether or not the import succeeded.
 */
package com.alvovan.phatpad_android.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.widget.FileExplorer;

import java.io.File;

public class ImportFileDictionary extends FileExplorer
{

    @Override
    protected final String getFileExtension()
    {
       // Dictionary files for this picker are expected to carry the plain .txt extension.
       return ".txt";
    }

    @Override
    protected final void importFile(File file)
    {
        // A false return from the SDK is reported as an invalid format; on success, e.g. picking
        // "words.txt", the dialog title reads "[words.txt] was imported".
        if (PhatPadSDKManager.importUserDictionary(file.getPath()))
        {
            new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("[" + file.getName() + "] was imported").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int whichButton)
                {
                    // Closing the activity returns the user to the screen that opened the picker.
                    ImportFileDictionary.this.finish();
                }

            }).show();
        }
        else
        {
            new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Invalid file format")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int whichButton)
                        {
                            ImportFileDictionary.this.finish();
                        }

                    }).show();
        }
    }

}
