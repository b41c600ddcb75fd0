/*
 * Settings screen that loads its preferences from the preference_user_data XML resource after
 * BaseSettings has run its own onCreate.
 */
package com.alvovan.phatpad_android.preference;

import android.os.Bundle;

import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.entity.BaseSettings;

public class UserDataSettings extends BaseSettings {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_user_data);
    }
}
