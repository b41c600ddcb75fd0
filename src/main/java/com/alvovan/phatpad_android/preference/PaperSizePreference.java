/*
 * Dialog-backed preference that lets the user type a custom paper width and height. When the
 * dialog view is built, both fields are filled from the size MainSettings currently holds. When
 * the dialog closes with OK, both values are parsed and checked against the 640x640 preset as a
 * lower bound and the A2 preset as an upper bound. Only a size inside both bounds is written into
 * the shared PaperSize.mCustom, saved and announced. The fields are assigned in onCreateDialogView
 * and read in onDialogClosed, so closing depends on the view having been built.
 */
package com.alvovan.phatpad_android.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.PaperSize;

/**
 * PaperSizePreference shows a modal dialog with fields for setting the user paper size.
 */
public class PaperSizePreference extends DialogPreference {

    private EditText widthField;

    private EditText heightField;

    public PaperSizePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaperSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // Inflate the custom_paper_size_dialog layout and find the fields
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_paper_size_dialog, null);

        this.widthField = (EditText) view.findViewById(R.id.width);
        this.heightField = (EditText) view.findViewById(R.id.height);

        // Whatever size is stored seeds the fields, so reopening the dialog shows the last saved
        // values.
        PaperSize size = MainSettings.loadPaperSize(context);

        // Fill the editboxes on the custom paper size dialog with the actual
        // width and height
        int width = size.getWidth();
        int height = size.getHeight();

        if (width == 0 || width < PaperSize.m640x640.getWidth()) {
            this.widthField.setText(String.valueOf(width));
        } else {
            this.widthField.setText(String.valueOf(width));
        }

        if (height == 0 || height < PaperSize.m640x640.getHeight()) {
            this.heightField.setText(String.valueOf(height));
        } else {
            this.heightField.setText(String.valueOf(height));
        }

        return view;
    }

    /**
     * An empty field counts as 0, which then fails the minimum check on close. Text that is not an
     * integer, such as "12a", makes Integer.parseInt throw NumberFormatException.
     */
    private int parseWidth() {
        String value = this.widthField.getText().toString();
        if (value.equals("")) {
            value = "0";
        }

        return Integer.parseInt(value);
    }

    private int parseHeight() {
        String value = this.heightField.getText().toString();
        if (value.equals("")) {
            value = "0";
        }

        return Integer.parseInt(value);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the value.
        if (positiveResult) {
            Context context = getContext();
            String message;
            // The lower bound is tested first and per dimension. A width of 500 with any height
            // shows the too-small toast and nothing is saved. A size of 700x3400 fails the upper
            // check only if 3400 is above the A2 preset's height.
            if (parseWidth() < PaperSize.m640x640.getWidth() || parseHeight() < PaperSize.m640x640.getHeight()) {
                message = context.getResources().getString(R.string.custom_size_too_small);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else if (parseWidth() > PaperSize.mA2_2380x3364.getWidth() || parseHeight() > PaperSize.mA2_2380x3364.getHeight()) {
                message = context.getResources().getString(R.string.custom_size_too_big);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                // mCustom is one shared object, so setting its width and height changes it for all
                // code that reaches PaperSize.mCustom, before it is saved.
                PaperSize custom = PaperSize.mCustom;
                custom.setWidth(parseWidth());
                custom.setHeight(parseHeight());
                MainSettings.savePaperSize(context, custom);
                // The size is persisted first, and listeners are then told about the same custom
                // object.
                MainSettings.notifyPaperSizeChanged(custom);
            }

        }
    }

}
