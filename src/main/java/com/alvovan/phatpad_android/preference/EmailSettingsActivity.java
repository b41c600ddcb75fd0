/*
 * Edits the default email settings: onCreate fills the fields and checkbox from
 * MainSettings.getEmailSettings, and onPause writes all five values back as strings to the private
 * EMAIL_SETTINGS preferences. Because the save runs on every pause, edits are kept whenever the
 * screen is left or hidden.
 */
package com.alvovan.phatpad_android.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alvovan.phatpad_android.R;

import java.util.HashMap;
import java.util.Map;

public class EmailSettingsActivity extends Activity {

	private EditText toAddressField;
	private EditText ccAddressField;
	private EditText bccAddressField;
	private EditText footnoteField;
	private CheckBox asPdfCheckBox;

	@Override
	protected void onPause() {
		// Values are gathered into a map first and then each is converted with toString, so the
		// text fields' contents and the checkbox state are all stored as strings.
		Map<String, Object> settings = new HashMap<String, Object>();
		settings.put("DEFAULT_EMAIL_TEXT", footnoteField.getText());
		settings.put("DEFAULT_EMAIL_TO_ADDRESS", toAddressField.getText());
		settings.put("DEFAULT_EMAIL_CC_ADDRESS", ccAddressField.getText());
		settings.put("DEFAULT_EMAIL_BCC_ADDRESS", bccAddressField.getText());
		settings.put("EMAIL_AS_PDF", asPdfCheckBox.isChecked());
		SharedPreferences.Editor preferenceEditor =
				getSharedPreferences("EMAIL_SETTINGS", Context.MODE_PRIVATE).edit();
		preferenceEditor.putString("DEFAULT_EMAIL_TEXT", settings.get("DEFAULT_EMAIL_TEXT").toString());
		preferenceEditor.putString("DEFAULT_EMAIL_TO_ADDRESS", settings.get("DEFAULT_EMAIL_TO_ADDRESS").toString());
		preferenceEditor.putString("DEFAULT_EMAIL_CC_ADDRESS", settings.get("DEFAULT_EMAIL_CC_ADDRESS").toString());
		preferenceEditor.putString("DEFAULT_EMAIL_BCC_ADDRESS", settings.get("DEFAULT_EMAIL_BCC_ADDRESS").toString());
		// The checkbox state is stored as the text true or false, which onCreate turns back into a
		// boolean.
		preferenceEditor.putString("EMAIL_AS_PDF", settings.get("EMAIL_AS_PDF").toString());
		// commit writes synchronously, so the values are saved before the pause completes.
		preferenceEditor.commit();
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_settings);
		footnoteField = (EditText) findViewById(R.id.email_footnote);
		toAddressField = (EditText) findViewById(R.id.default_email_to_address);
		ccAddressField = (EditText) findViewById(R.id.default_email_cc_address);
		bccAddressField = (EditText) findViewById(R.id.default_email_bcc_address);
		asPdfCheckBox = (CheckBox) findViewById(R.id.email_as_pdf);
		// Each of the five keys must map to a non-null value here, since every value is turned
		// into text with toString.
		Map<String, ? extends Object> settings = MainSettings.getEmailSettings(this);
		footnoteField.setText(settings.get("DEFAULT_EMAIL_TEXT").toString());
		toAddressField.setText(settings.get("DEFAULT_EMAIL_TO_ADDRESS").toString());
		ccAddressField.setText(settings.get("DEFAULT_EMAIL_CC_ADDRESS").toString());
		bccAddressField.setText(settings.get("DEFAULT_EMAIL_BCC_ADDRESS").toString());
		// parseBoolean yields true only for the text true, ignoring case; anything else leaves the
		// box unchecked.
		asPdfCheckBox.setChecked(Boolean.parseBoolean(settings.get("EMAIL_AS_PDF").toString()));
	}
}
