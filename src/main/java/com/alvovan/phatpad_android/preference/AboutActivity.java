/*
 * Shows the about screen: fills the site-link and version labels injected from the layout, makes
 * the link tappable, and turns the action bar's home button into an Up control that closes the
 * activity.
 */
package com.alvovan.phatpad_android.preference;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.alvovan.phatpad_android.R;

import roboguice.inject.InjectView;

public class AboutActivity extends RoboSherlockActivity {
	@InjectView(R.id.version)
	TextView versionLabel;
	@InjectView(R.id.site_url)
	TextView siteUrlView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The layout must be set before the injected labels are used below.
		setContentView(R.layout.about_activity);

		siteUrlView.setText(R.string.site_url);

		// This enables the link
		Linkify.addLinks(siteUrlView, Linkify.ALL);

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String appName = "PhatPad Lite";
			String appVersion = info.versionName;
			String[] versions = appVersion.split("\\.");

			appVersion = appName + "®" + versions[0] + "." + versions[1] + "." + versions[2] + " build #" + versions[3];
			versionLabel.setText(appVersion);
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; any other item reports false so it is left
		// unhandled.
		boolean res = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				res = true;
				break;
			default:
				break;
		}
		return res;
	}
}
