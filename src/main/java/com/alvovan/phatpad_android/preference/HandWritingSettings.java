/*
 * Settings screen for handwriting options whose language entry opens a language picker dialog and
 * shows the chosen language as its summary. The activity keeps itself in a static field so the
 * static setLanguage can store a new language in the default shared preferences and then refresh
 * the visible summary. That refresh needs onCreate to have run first. getLanguage reads the same
 * resource-named key back.
 */
package com.alvovan.phatpad_android.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.BaseSettings;

public class HandWritingSettings extends BaseSettings {

    static HandWritingSettings instance;
    static Marker languageCallback;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else so static callers such as setLanguage can reach this
		// activity.
		instance = this;
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_handwriting);
		Preference languagePreference = findPreference(getResources().getString(R.string.preference_main_settings_language_key));

		// Runs after the XML is loaded, since the summary is set on the entry found there.
		updateLanguageSummary();

		languagePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// The dialog is created with the window token of the currently focused view.
				AlertDialog dialog = PreferenceDialogs.createLanguageDialog(HandWritingSettings.this, getCurrentFocus().getWindowToken() );
				dialog.show();
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

    public static String getLanguage(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String languageKey = context.getResources().getString(R.string.preference_main_settings_language_key);
        // Returns null when no language has been saved yet.
        return prefs.getString(languageKey, null);
    }

    /**
     * Loads the language settings through PreferenceDialogs, then uses its selectedLanguage as the
     * index into languageNames to get the summary text.
     */
    private void updateLanguageSummary() {
		PreferenceDialogs.loadLanguageSettings(HandWritingSettings.this);
		Preference languagePreference = findPreference(getResources().getString(R.string.preference_main_settings_language_key));
		languagePreference.setSummary(PreferenceDialogs.languageNames[PreferenceDialogs.selectedLanguage]);
	}

	public static void setLanguage(Context context, String language) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	editor.putString(context.getResources().getString(R.string.preference_main_settings_language_key), language);
		// commit writes the value synchronously, before the summary is refreshed below.
		editor.commit();

		instance.updateLanguageSummary();
		if (languageCallback != null) {
			language.toUpperCase();
		}
	}

}
