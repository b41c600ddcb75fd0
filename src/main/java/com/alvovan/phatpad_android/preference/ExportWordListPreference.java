/*
 * Shows a yes/no confirmation dialog from the settings screen and, when the user confirms, exports
 * the autocorrector word list to a fixed CSV file in the app storage directory. onCreateDialogView
 * builds the dialog body, and the export runs only in onDialogClosed after a positive answer.
 */
package com.alvovan.phatpad_android.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.AppPaths;

public class ExportWordListPreference extends DialogPreference
{
    /**
     * Assigned when the dialog view is inflated; it stays null until the dialog has been shown
     * once.
     */
    TextView   dialogTextView;

    public ExportWordListPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ExportWordListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.yes_no_dialog, null);
        dialogTextView = (TextView) v.findViewById(R.id.dialogText);
        // The layout is shared with other yes/no dialogs, so only this message text identifies the
        // action.
        dialogTextView.setText(getContext().getResources().getString(R.string.preference_export_wordlist_summary));
        return v;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // Only the positive button triggers the export; cancelling or dismissing leaves storage
        // untouched.
        if (positiveResult)
        {
            // Joins storageDir and the fixed name with a slash; e.g. a storageDir of "/x" gives
            // "/x/PhatPadAutoCorrector.csv".
            String exportFilePath = String.format("%s/%s", AppPaths.storageDir, "PhatPadAutoCorrector.csv");
            PhatPadSDKManager.exportWordList(exportFilePath);
        }
    }
}
