package com.alvovan.phatpad_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;

public final class ConfirmDialogFragment extends RoboSherlockDialogFragment {
    Context context;
    String title = null;
    String message = null;

    DialogInterface.OnClickListener positiveListener;

    /**
     * For the framework, which makes the dialog again after the screen turns or the process comes
     * back. Its Context and listener are gone then, so onCreate closes it.
     */
    public ConfirmDialogFragment() {
    }

    /**
     * Keeps the Context and listener passed in; onCreateDialog builds the AlertDialog from them.
     */
    public ConfirmDialogFragment(Context ctx, String title, String message, DialogInterface.OnClickListener positive) {
        this.context = ctx;
        this.title = title;
        this.message = message;
        this.positiveListener = positive;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        // A null listener still closes the dialog when Yes is tapped, with no further action.
        builder.setPositiveButton("Yes", positiveListener);

        // No only closes the dialog; the caller gets no callback.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
