package com.alvovan.phatpad_android.preference;

import android.content.Context;
import android.content.DialogInterface;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;

/**
 * Stores the tapped language in the settings and passes it to the SDK. The dialog is dismissed
 * first, whatever the code turns out to be.
 */
final class LanguageSelectListener implements DialogInterface.OnClickListener {

    private final Context context;

    LanguageSelectListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // read language codes if they are not loaded
        if (PreferenceDialogs.languageValues == null) {
            PreferenceDialogs.languageValues = context.getResources().getTextArray(
                    R.array.preference_main_settings_language_list_values);
        }

        // get the code of the selected language
        CharSequence code = PreferenceDialogs.languageValues[which];

        if (code != null) {
            // make language code string
            String lang = code.toString();

            // store it in the settings and pass it to the SDK
            HandWritingSettings.setLanguage(context, lang);
            PhatPadSDKManager.setLanguage(lang, context);
        }
    }
}
