/*
 * Dialog-backed preference for entering a registration code. The dialog view is built with the
 * saved license key prefilled and a NameInputFilter applied. On OK, the text is uppercased and
 * checked with Registration.isCodeValid. Only a valid code enables the application, stores the key
 * and asks MainSettings to remove the registration entry. An invalid code shows a toast and
 * changes nothing.
 */
package com.alvovan.phatpad_android.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alvovan.phatpad.utils.Registration;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.NameInputFilter;

/**
 * RegisterPreference shows a modal dialog with registration fields and
 * notifies the user if the code is incorrect.
 */
public class RegisterPreference extends DialogPreference {

    EditText codeField;

    public RegisterPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both constructors set the negative button to the register_later label.
        setNegativeButtonText(R.string.register_later);
    }

    public RegisterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNegativeButtonText(R.string.register_later);
    }

    @Override
    protected View onCreateDialogView() {
        // Inflate the register_dialog layout and find the fields
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.register_dialog, null);

        codeField = (EditText) view.findViewById(R.id.registration_code);

        codeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Once the code field gains focus, the dialog window is told to keep the soft
                    // keyboard visible.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        codeField.setFilters(new InputFilter[] { new NameInputFilter() });
        MainSettings.isEnabled();

        setDialogTitle(R.string.registered_already);

        // Prefilled with the stored key, so a user who registered before sees that code again.
        codeField.setText(MainSettings.getLicenseKey(getContext()));

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", check the entered code.
        if (positiveResult) {
            String code = codeField.getText().toString();
            // check registration code
            if (Registration.isCodeValid(code.toUpperCase())) {
                // register program
                MainSettings.setAlvovanEnabled(getContext(), true);
                // The key is stored as typed, not uppercased, even though validation used the
                // uppercase form. For example, "abc-1" is checked as "ABC-1" but stored as
                // "abc-1".
                MainSettings.setLicenseKey(getContext(), code);
                MainSettings.removeRegisterPreference();
                Toast.makeText(getContext(), R.string.application_registered, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.invalid_registration_code, Toast.LENGTH_LONG).show();
            }

        }
    }
}
