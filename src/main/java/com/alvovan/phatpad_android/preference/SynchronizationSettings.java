/*
 * Settings screen where the user picks one cloud back end for note sync (Dropbox, Live SkyDrive,
 * Box or Google Drive), links or unlinks an account with it, toggles auto sync and chooses a sync
 * method. Each checkbox writes a boolean preference through MainSettings, and the is*Enabled
 * checks treat a back end as active only when its own flag is set and the other three are clear.
 * Each back end has its own link flow. Dropbox authenticates through its session and is finished
 * in onResume, Live uses LiveAuthClient callbacks, Drive uses an account chooser (101) and a
 * consent screen (102), and Box uses an OAuth activity (100). Every flow ends in updateLinkState,
 * which records the per-back-end linked flag, rebuilds the spinner and sets the button text.
 */
package com.alvovan.phatpad_android.preference;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.SyncMethod;

import java.io.IOException;
import java.util.Arrays;

/**
 * Activity whose static fields are process-wide, so the API clients and sync flags outlive any
 * single instance of the screen.
 */
public class SynchronizationSettings extends SherlockFragmentActivity
{
	/**
	 * Set in onCreate to the most recently created screen.
	 */
	public static SynchronizationSettings instance = null;

	public static boolean syncPending = true;
	public static boolean syncInProgress = false;

	public static boolean dropboxAuthorized = false;
	public static boolean autoSyncEnabled = false;

	/**
	 * Reset to true in every onCreate and set to false by any successful link or by an unlink
	 * action.
	 */
	public static boolean firstSync = true;

	// google drive api client ID
	public static String googleClientId = "YOUR_GOOGLE_CLIENT_ID";
	public static String dropboxSecretKey = "YOUR_CLIENT_SECRET";
	/**
	 * Access type passed to both AndroidAuthSession constructors in getDropboxApi.
	 */
	private static final com.dropbox.client2.session.Session.AccessType dropboxAccessType = com.dropbox.client2.session.Session.AccessType.DROPBOX;
	/**
	 * Created lazily by getDropboxApi and reused afterwards; onCreate also assigns the result back
	 * here.
	 */
	static com.dropbox.client2.DropboxAPI<AndroidAuthSession> dropboxApi = null;
	public static BoxAndroidClient boxClient = null;
	public static Drive driveService = null;
	/**
	 * Built with the Drive OAuth scope either on the link button or in onCreate; an account name
	 * must be selected on it before the Drive service is built from it.
	 */
	public static GoogleAccountCredential driveCredential = null;

	// sky drive api client scope
	public static final String[] liveScopes = new String[]{
			"wl.signin", "wl.basic", "wl.offline_access",
			"wl.skydrive", "wl.skydrive_update"
	};

	/**
	 * Set true when a Dropbox, Drive or Box link flow starts and false on unlink; onResume only
	 * finishes Dropbox authentication while it is true. Being static, it is kept if the activity
	 * is recreated within the same process.
	 */
	static boolean linkInProgress = false;

	CheckBox dropboxCheckBox, skydriveCheckBox, boxCheckBox, driveCheckBox;
	CheckBox autoSyncCheckBox;
	LinearLayout syncSettingsLayout;
	Button linkButton;

	LiveAuthClient liveAuthClient;

	/**
	 * Per-back-end link state. updateLinkState writes only the flag of the back end that is
	 * currently enabled; dropboxLinked starts at Java's default false.
	 */
	boolean dropboxLinked, skydriveLinked = false, boxLinked = false, driveLinked = false;

	/**
	 * One dialog reference shared by every login flow; each ProgressDialog.show replaces it, and
	 * the background checks dismiss whichever dialog it holds at that moment.
	 */
	ProgressDialog progressDialog;

	/**
	 * Returns instance of the Dropbox API. Unless user is already logged in,
	 * returned instance will be unauthorized.
	 *
	 * @param ctx context
	 * @return the Dropbox API instance
	 */
	public static com.dropbox.client2.DropboxAPI<AndroidAuthSession> getDropboxApi(Context ctx)
	{
		// The client is built only once. Later calls return the same instance even if the stored
		// key and secret have changed since.
		if (dropboxApi == null)
		{
			com.dropbox.client2.session.AppKeyPair keys = new com.dropbox.client2.session.AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");

			String key = MainSettings.getDropboxAccessKey(ctx);
			String secret = MainSettings.getDropboxAccessSecret(ctx);
			String[] stored = null;
			// A stored pair is used only if key and secret are both non-null and non-empty. For
			// example, a key "abc" with an empty secret gives an unauthenticated session.
			if (key != null && !key.equals("") && secret != null && !secret.equals(""))
				stored = new String[]{key, secret};

			AndroidAuthSession session;

			if (stored != null)
			{
				com.dropbox.client2.session.AccessTokenPair access = new com.dropbox.client2.session.AccessTokenPair(stored[0], stored[1]);
				session = new AndroidAuthSession(keys, dropboxAccessType, access);
			} else
				session = new AndroidAuthSession(keys, dropboxAccessType);

			dropboxApi = new com.dropbox.client2.DropboxAPI<AndroidAuthSession>(session);
		}
		return dropboxApi;
	}


	/**
	 * Handles three request codes with independent ifs: 102 for Drive consent, 101 for the Google
	 * account chooser and 100 for the Box OAuth activity.
	 */
	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data)
	{
		Log.d("PhatPad", "Got an activity result from Google Drive library...");

		// Code 102 returns from the consent intent launched when a Drive call threw
		// UserRecoverableAuthIOException. The link state is cleared first and restored only if
		// listing files now succeeds.
		if (requestCode == 102)
		{
			Log.d("PhatPad", "...and request code is 102");
			driveLinked = false;
			updateLinkState(driveLinked);
			if (resultCode == RESULT_OK)
			{
				Log.d("PhatPad", "...and result code is RESULT_OK");
				// The Drive request is network I/O, so it runs on its own thread. Every dialog or
				// link-state change is posted back with runOnUiThread.
				new Thread()
				{
					@Override
					public final void run()
					{
						try
						{
							// The file list serves only as a probe that the credential works; a
							// null result leaves Drive unlinked.
							FileList files = driveService.files().list().execute();
							Log.d("PhatPad", "...and got files list from Google Drive");
							if (files == null)
							{
								Log.d("PhatPad", "...and it is NULL.");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										progressDialog.dismiss();
										updateLinkState(driveLinked);
									}
								});
							} else
							{
								Log.d("PhatPad", "...and it is NOT NULL.");
								// Rebuilds the service from the same credential. The root URL
								// comes from the drive.root.url system property when set,
								// otherwise Drive.DEFAULT_ROOT_URL.
								driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
										                                new GsonFactory(), driveCredential).setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
								driveLinked = true;
								if (firstSync)
									firstSync = false;

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										progressDialog.dismiss();
										updateLinkState(driveLinked);
									}
								});
							}
						}
						catch (UserRecoverableAuthIOException userRecoverableException)
						{
							Log.d("PhatPad", "...and got a UserRecoverableAuthIOException. Restarting the GD activity with code 102.");
							// Consent is still needed, so the intent is launched again under 102.
							// This loop continues until access is granted or the user returns a
							// non-OK result, which leaves driveLinked false.
							SynchronizationSettings.this.startActivityForResult(
									userRecoverableException.getIntent(), 102);
						}
						catch (IOException e)
						{
							Log.d("PhatPad", "...and got a IOException. Dismissing the progress dialog now.");
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progressDialog.dismiss();
								}
							});
						}
					}

				}.start();
			}
		}

		// Code 101 is the account chooser launched from the link button with a fresh
		// driveCredential.
		if (requestCode == 101)
		{
			Log.d("PhatPad", "...and request code is 101");
			driveLinked = false;
			updateLinkState(driveLinked);
			// ProgressDialog.show already displays the dialog; the extra show() call is harmless.
			progressDialog = ProgressDialog.show(SynchronizationSettings.this, "PhatPad", "Logging in to Google Drive...", true);
			progressDialog.show();

			// A cancelled chooser or an empty result skips the check, and Drive stays unlinked.
			if (resultCode == RESULT_OK && data != null &&
					    data.getExtras() != null)
			{
				Log.d("PhatPad", "...and RESULT_OK and data not NULL");

				final String accountName =
						data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// The name is saved before it is validated, so a null or empty name is stored as
				// well, which onCreate later reads as not linked.
				MainSettings.setDriveAccountName(SynchronizationSettings.this, accountName);

				if (accountName != null && accountName.length() > 0)
				{
					Log.d("PhatPad", "...and accountName not NULL or empty");

					new Thread()
					{
						@Override
						public final void run()
						{
							try
							{
								// The credential must carry the chosen account before the service
								// is built, because the list call below authorizes with it.
								driveCredential.setSelectedAccountName(accountName);
								MainSettings.setDriveAccountName(SynchronizationSettings.this, accountName);
								driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
										                                new GsonFactory(), driveCredential).setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();

								FileList files = driveService.files().list().execute();
								Log.d("PhatPad", "...and got files list from GD");
								if (files == null)
								{
									Log.d("PhatPad", "...and it was empty");
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											progressDialog.dismiss();
											updateLinkState(driveLinked);
										}
									});
								} else
								{
									// driveLinked is written on this worker thread and read in the
									// posted runnable on the UI thread.
									driveLinked = true;
									if (firstSync)
										firstSync = false;

									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											progressDialog.dismiss();
											updateLinkState(driveLinked);
										}
									});
								}
							}
							catch (UserRecoverableAuthIOException userRecoverableException)
							{
								Log.d("PhatPad", "...and got UserRecoverableAuthIOException and restarted with 102");
								SynchronizationSettings.this.startActivityForResult(
										userRecoverableException.getIntent(), 102);
							}
							catch (IllegalArgumentException e)
							{
								Log.d("PhatPad", "...and got IllegalArgumentException");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										progressDialog.dismiss();
									}
								});
							}
							catch (IOException e)
							{
								Log.d("PhatPad", "...and got IOException");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										progressDialog.dismiss();
									}
								});
							}
						}
					}.start();
				}
			}
		}

		// onActivityResult runs on the UI thread, so this runnable executes at once and dismisses
		// the current dialog for every request code, including the one just shown for 101.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});

		// Code 100 is the Box OAuth activity. RESULT_CANCELED unlinks; any other result code reads
		// the client from the "boxAndroidClient" extra.
		if (requestCode == 100)
		{
			if (resultCode == android.app.Activity.RESULT_CANCELED)
			{
				// The Box last-sync time is reset to 0 in both branches.
				MainSettings.setLongPreference(this, R.string.box_last_sync, 0L);
				boxLinked = false;
			} else
			{
				boxClient =
						data.getParcelableExtra("boxAndroidClient");
				MainSettings.setLongPreference(this, R.string.box_last_sync, 0L);
				// Persisted so onCreate and the Box checkbox can restore it later with
				// loadBoxClient.
				MainSettings.saveBoxClient(this, boxClient);
				boxLinked = true;
				if (firstSync)
					firstSync = false;
			}

			updateLinkState(boxLinked);
		}

	}

	/**
	 * The home item is the up arrow enabled in onCreate, and it simply closes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Order matters. The layout and link button exist before Live initialization, which can call
	 * updateLinkState. The checkboxes are restored from preferences before the link state of the
	 * enabled back end is checked at the end.
	 */
	@Override
	protected void onCreate(Bundle bun)
	{
		super.onCreate(bun);
		firstSync = true;

		setContentView(R.layout.synchronization);

		linkButton = (Button) findViewById(R.id.link_with_to_dropbox);

		liveAuthClient = new LiveAuthClient(getApplication(), "YOUR_LIVE_CLIENT_ID");
		// A dialog is shown up front only for SkyDrive or Drive. The Live callbacks or the Drive
		// check at the end of onCreate are what dismiss it.
		if (isSkydriveEnabled())
		{
			progressDialog = ProgressDialog.show(SynchronizationSettings.this, "PhatPad", "Logging in to Skydrive...", true);
			progressDialog.show();
		} else if (isDriveEnabled())
		{
			progressDialog = ProgressDialog.show(SynchronizationSettings.this, "PhatPad", "Logging in to Google Drive...", true);
			progressDialog.show();
			Log.d("PhatPad", "Progress dialog for Google Drive displayed");
		}
		// initialize tries to restore an earlier Live session. A null session means not linked,
		// and the UI is touched only when SkyDrive is the enabled back end.
		liveAuthClient.initialize(new LiveAuthListener()
		{
			@Override
			public final void onAuthComplete(LiveStatus status,
											 LiveConnectSession session, Object userState)
			{
				if (session == null)
				{
					skydriveLinked = false;
					if (isSkydriveEnabled())
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							progressDialog.dismiss();
							updateLinkState(skydriveLinked);
						}
					});
				} else
				{
					skydriveLinked = true;
					if (isSkydriveEnabled())
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								progressDialog.dismiss();
							}
							catch (Exception ex)
							{
								// failures while dismissing the dialog are ignored
							}
							updateLinkState(skydriveLinked);
						}
					});
				}
			}

			// An initialization error marks SkyDrive unlinked; exceptions while dismissing or
			// updating are swallowed.
			public final void onAuthError(LiveAuthException exception, Object userState)
			{
				skydriveLinked = false;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							progressDialog.dismiss();
							updateLinkState(skydriveLinked);
						}
						catch (Exception ex)
						{
							// failures while dismissing the dialog are ignored
						}
					}
				});
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		instance = this;
		syncSettingsLayout = (LinearLayout) findViewById(R.id.dropbox_sync_settings);
		autoSyncCheckBox = (CheckBox) findViewById(R.id.checkbox_auto_sync);
		autoSyncCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainSettings.setDropboxAutosyncEnabled(SynchronizationSettings.this, autoSyncCheckBox.isChecked());
			}
		});

		dropboxApi = getDropboxApi(this);

		// The button acts on whichever single back end is enabled, and that back end's linked flag
		// picks between unlink and link.
		linkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isDropboxEnabled())
				{
					if (dropboxLinked)
					{
						firstSync = false;
						// A Dropbox unlink clears the whole "prefs" shared-preferences file. It
						// then replaces the session token pair with empty strings and blanks the
						// stored key and secret, so onResume sees no stored login.
						if (MainSettings.getBooleanPreference(SynchronizationSettings.this, R.string.dropbox_enable_sync_key))
						{
							dropboxApi.getSession().unlink();

							SharedPreferences.Editor preferences = SynchronizationSettings.this.getSharedPreferences("prefs", MODE_PRIVATE).edit();
							preferences.clear();
							preferences.commit();

							dropboxApi.getSession().setAccessTokenPair(new com.dropbox.client2.session.AccessTokenPair("", ""));

							MainSettings.setDropboxAccessKey(SynchronizationSettings.this, "");
							MainSettings.setDropboxAccessSecret(SynchronizationSettings.this, "");
						} else if (isSkydriveEnabled())
						{

						}

						updateLinkState(false);
						linkInProgress = false;
					} else
					{
						linkInProgress = true;
						// Opens the Dropbox auth screen. Because linkInProgress is now true,
						// onResume completes the link when the user returns.
						dropboxApi.getSession().startAuthentication(SynchronizationSettings.this);
					}

				} else if (isSkydriveEnabled())
				{
					if (skydriveLinked)
					{
						firstSync = false;
						// The logout callback resets the SkyDrive last-sync time and the link
						// state only if SkyDrive is still the enabled back end when it arrives.
						// Errors are ignored.
						liveAuthClient.logout(new LiveAuthListener()
						{
							@Override
							public final void onAuthComplete(LiveStatus status,
															 LiveConnectSession session, Object userState)
							{
								skydriveLinked = false;
								if (isSkydriveEnabled())
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										MainSettings.setLongPreference(SynchronizationSettings.this, R.string.skydrive_last_sync, 0L);
										updateLinkState(skydriveLinked);
									}
								});
							}

							public final void onAuthError(LiveAuthException exception, Object userState)
							{
							}
						});

					} else
					{
						// Requests the scopes in liveScopes. A CONNECTED status marks SkyDrive
						// linked; any other status is shown to the user in a toast.
						liveAuthClient.login(SynchronizationSettings.this, Arrays.asList(liveScopes), new LiveAuthListener()
						{
							@Override
							public final void onAuthComplete(LiveStatus status,
															 LiveConnectSession session, Object userState)
							{
								if (status == LiveStatus.CONNECTED)
								{
									skydriveLinked = true;
									updateLinkState(skydriveLinked);
									// firstSync is cleared only when a session was actually
									// returned.
									if (firstSync)
										if (session != null)
											firstSync = false;

								} else
									showToast("Login did not connect. Status is " + status + ".");
							}

							public final void onAuthError(LiveAuthException exception, Object userState)
							{
								showToast(exception.getMessage());
							}
						});
					}
				} else if (isDriveEnabled())
				{
					// A Drive unlink is local only. It clears the stored account name, while
					// driveCredential and driveService are left as they are.
					if (driveLinked)
					{
						firstSync = false;
						linkInProgress = false;
						driveLinked = false;
						MainSettings.setDriveAccountName(SynchronizationSettings.this, "");
						updateLinkState(driveLinked);
					} else
					{
						linkInProgress = true;
						// A fresh credential with the Drive scope. The chooser's result comes back
						// as request 101.
						driveCredential = GoogleAccountCredential.usingOAuth2(SynchronizationSettings.this,
								                                                     "https://www.googleapis.com/auth/drive");
						startActivityForResult(driveCredential.newChooseAccountIntent(),
								101);
					}
				} else if (isBoxEnabled())
				{
					if (boxLinked)
					{
						firstSync = false;
						linkInProgress = false;
						boxLinked = false;
						updateLinkState(boxLinked);
						// A Box unlink swaps in a new client that has not been authenticated and
						// stores null, so the next load finds no saved client.
						boxClient = new BoxAndroidClient("YOUR_BOX_CLIENT_ID",
								                                "YOUR_BOX_CLIENT_SECRET");
						MainSettings.saveBoxClient(SynchronizationSettings.this, null);
					} else
					{
						linkInProgress = true;
						// The Box OAuth activity returns its client in the result under request
						// 100.
						Intent authIntent =
								com.box.boxandroidlibv2.activities.OAuthActivity.createOAuthActivityIntent(
										SynchronizationSettings.this, "YOUR_BOX_CLIENT_ID",
										"YOUR_BOX_CLIENT_SECRET");
						SynchronizationSettings.this.startActivityForResult(authIntent,
								100);
					}
				}
			}
		});

		skydriveCheckBox = (CheckBox) findViewById(R.id.checkbox_enable_sync_skydrive);
		dropboxCheckBox = (CheckBox) findViewById(R.id.checkbox_enable_sync_dropbox);
		boxCheckBox = (CheckBox) findViewById(R.id.checkbox_enable_sync_box);
		driveCheckBox = (CheckBox) findViewById(R.id.checkbox_enable_sync_drive);

		// The four checkbox listeners share one pattern. Each persists its flag and shows or hides
		// the settings block. When checked, it clears the other three in the UI and in preferences
		// so only it is enabled. Unchecking leaves no back end enabled.
		boxCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.box_enable_sync_key, boxCheckBox.isChecked());
				syncSettingsLayout.setVisibility(boxCheckBox.isChecked() ? View.VISIBLE : View.GONE);
				// The saved client is loaded even when the box is being unchecked.
				boxClient = MainSettings.loadBoxClient(SynchronizationSettings.this);
				if (boxCheckBox.isChecked())
				{
					skydriveCheckBox.setChecked(false);
					dropboxCheckBox.setChecked(false);
					driveCheckBox.setChecked(false);

					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.skydrive_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.drive_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.dropbox_enable_sync_key, false);

					// Box counts as linked only if a saved client exists and reports that it is
					// authenticated.
					boxLinked = (boxClient != null && boxClient.isAuthenticated());
					updateLinkState(boxLinked);
				}
			}
		});

		driveCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.drive_enable_sync_key, driveCheckBox.isChecked());
				syncSettingsLayout.setVisibility(driveCheckBox.isChecked() ? View.VISIBLE : View.GONE);
				if (driveCheckBox.isChecked())
				{
					skydriveCheckBox.setChecked(false);
					dropboxCheckBox.setChecked(false);
					boxCheckBox.setChecked(false);

					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.skydrive_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.dropbox_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.box_enable_sync_key, false);

					// Drive always starts unlinked when selected here, until the link button runs
					// the chooser.
					updateLinkState(false);
				}
			}
		});

		dropboxCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.dropbox_enable_sync_key, dropboxCheckBox.isChecked());
				syncSettingsLayout.setVisibility(dropboxCheckBox.isChecked() ? View.VISIBLE : View.GONE);
				if (dropboxCheckBox.isChecked())
				{
					skydriveCheckBox.setChecked(false);
					boxCheckBox.setChecked(false);
					driveCheckBox.setChecked(false);

					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.skydrive_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.drive_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.box_enable_sync_key, false);

					// Dropbox takes its state straight from the session's own linked flag.
					updateLinkState(dropboxApi.getSession().isLinked());
				}
			}
		});

		skydriveCheckBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.skydrive_enable_sync_key, skydriveCheckBox.isChecked());
				syncSettingsLayout.setVisibility(skydriveCheckBox.isChecked() ? View.VISIBLE : View.GONE);
				if (skydriveCheckBox.isChecked())
				{
					dropboxCheckBox.setChecked(false);
					boxCheckBox.setChecked(false);
					driveCheckBox.setChecked(false);

					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.dropbox_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.drive_enable_sync_key, false);
					MainSettings.putBooleanPref(SynchronizationSettings.this, R.string.box_enable_sync_key, false);

					// SkyDrive reuses the last state reported by the Live callbacks and resets its
					// last-sync time.
					updateLinkState(skydriveLinked);
					MainSettings.setLongPreference(SynchronizationSettings.this, R.string.skydrive_last_sync, 0L);
				}
			}
		});

		// setChecked called from code does not fire the OnClickListeners, so restoring the boxes
		// leaves the preferences untouched.
		dropboxCheckBox.setChecked(isDropboxEnabled());
		skydriveCheckBox.setChecked(isSkydriveEnabled());
		boxCheckBox.setChecked(isBoxEnabled());
		driveCheckBox.setChecked(isDriveEnabled());

		autoSyncCheckBox.setChecked(MainSettings.isDropboxAutosyncEnabled(SynchronizationSettings.this));

		setupSyncMethodSpinner();

		syncSettingsLayout.setVisibility(dropboxCheckBox.isChecked() || skydriveCheckBox.isChecked() || boxCheckBox.isChecked() || driveCheckBox.isChecked() ? View.VISIBLE : View.GONE);

		// Only the enabled back end is checked here. SkyDrive is left to the Live initialize
		// callback above.
		if (dropboxCheckBox.isChecked())
			updateLinkState(dropboxApi.getSession().isLinked());
		else if (boxCheckBox.isChecked())
		{
			boxClient = MainSettings.loadBoxClient(SynchronizationSettings.this);
			boxLinked = (boxClient != null && boxClient.isAuthenticated());
			updateLinkState(boxLinked);
		} else if (driveCheckBox.isChecked())
		{
			String accountName = MainSettings.getDriveAccountName(SynchronizationSettings.this);
			// With a stored account name, the Drive login is verified by listing files on a worker
			// thread. The dialog shown at the start of onCreate is dismissed when the check ends.
			if (accountName != null && accountName.length() != 0)
			{
				updateLinkState(false);
				driveCredential = GoogleAccountCredential.usingOAuth2(SynchronizationSettings.this,
						                                                     "https://www.googleapis.com/auth/drive");
				driveCredential.setSelectedAccountName(accountName);
				Log.d("PhatPad", "Checking if we're really logged in to Google Drive...");
				new Thread()
				{
					@Override
					public final void run()
					{
						try
						{

							driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
									                                new GsonFactory(), driveCredential).setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
							FileList files = driveService.files().list().execute();
							Log.d("PhatPad", "Got file list from Google Drive...");
							if (files == null)
							{
								Log.d("PhatPad", "...and it is NULL. Dismissing progress dialog now.");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										progressDialog.dismiss();
										updateLinkState(skydriveLinked);
									}
								});
							} else
							{
								Log.d("PhatPad", "...and it is NOT NULL. Dismissing progress dialog now.");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// driveLinked is set on the UI thread here, just before
										// updateLinkState records it.
										driveLinked = true;
										updateLinkState(driveLinked);
										progressDialog.dismiss();
									}
								});
							}
						}
						catch (IOException e)
						{
							Log.d("PhatPad", "...and got an IOException. Dismissing progress dialog now.");
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progressDialog.dismiss();
									updateLinkState(driveLinked);
								}
							});
							e.printStackTrace();
						}
					}
				}.start();

			}
			else
			{
				// This path is already on the UI thread, so the posted dismiss runs at once.
				Log.d("PhatPad", "Google drive account name is empty or null. Dismissing progress dialog...");
				driveLinked = false;
				updateLinkState(driveLinked);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Dropbox gets sync_method_array and every other case gets sync_method_array_skydrive. The
	 * spinner position is converted with SyncMethod.fromCode and saved. This runs on every
	 * updateLinkState, so the adapter is rebuilt each time.
	 */
	private void setupSyncMethodSpinner()
	{
		ArrayAdapter<CharSequence> adapter;
		if (isDropboxEnabled())
			adapter = ArrayAdapter.createFromResource(this,
					R.array.sync_method_array, android.R.layout.simple_spinner_item);
		else
			adapter = ArrayAdapter.createFromResource(this,
					R.array.sync_method_array_skydrive, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		Spinner spinner = (Spinner) findViewById(R.id.sync_method_spinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SyncMethod method = SyncMethod.fromCode(position);
				MainSettings.setSynchronizationMethod(SynchronizationSettings.this, method);
			}

			@Override
			public final void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		// The stored method's code is used directly as a spinner position, the inverse of the
		// fromCode mapping above.
		spinner.setSelection(MainSettings.getSynchronizationMethod(this).getCode());
	}

	/**
	 * Used by the Live login listener to report a failed connection or an error message.
	 */
	public final void showToast(String text)
	{
		Toast.makeText(SynchronizationSettings.this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Completes Dropbox linking when the user returns from the Dropbox auth screen.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		linkButton = (Button) findViewById(R.id.link_with_to_dropbox);


		if (isDropboxEnabled())
		{
			// When no link is under way and no key is stored, Dropbox is shown as unlinked without
			// asking the session.
			if (!linkInProgress && MainSettings.getDropboxAccessKey(this).length() == 0)
				updateLinkState(false);
			else
			{
				updateLinkState(dropboxApi.getSession().isLinked());

				AndroidAuthSession session = dropboxApi.getSession();
				// The authentication is finished only while a link is under way and the session
				// reports success. The token pair is then stored so getDropboxApi can rebuild an
				// authorized session.
				if (linkInProgress && session.authenticationSuccessful())
				{
					try
					{
						// An IllegalStateException from finishing is ignored, so the state set
						// from isLinked above remains.
						session.finishAuthentication();
						TokenPair pair = session.getAccessTokenPair();
						if (pair.key.length() != 0)
						{
							String key = pair.key;
							String secret = pair.secret;

							MainSettings.setDropboxAccessKey(SynchronizationSettings.this, key);
							MainSettings.setDropboxAccessSecret(SynchronizationSettings.this, secret);

							updateLinkState(true);

							if (firstSync)
								firstSync = false;
						}
					}
					catch (IllegalStateException e)
					{
					}
				}
			}
		}
	}

	/**
	 * True only when the Dropbox flag is set and the other three are false. For example, Dropbox
	 * and Box both on makes both isDropboxEnabled and isBoxEnabled false.
	 */
	final boolean isDropboxEnabled()
	{
		return MainSettings.getBooleanPreference(this, R.string.dropbox_enable_sync_key) &&
				       !MainSettings.getBooleanPref(this, R.string.drive_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.skydrive_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.box_enable_sync_key, false);
	}

	/**
	 * Same rule as isDropboxEnabled, applied to the SkyDrive flag.
	 */
	final boolean isSkydriveEnabled()
	{
		return MainSettings.getBooleanPreference(this, R.string.skydrive_enable_sync_key) &&
				       !MainSettings.getBooleanPref(this, R.string.drive_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.dropbox_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.box_enable_sync_key, false);
	}

	/**
	 * Same exclusive rule for Box. The other three flags default to false when absent.
	 */
	final boolean isBoxEnabled()
	{
		return MainSettings.getBooleanPreference(this, R.string.box_enable_sync_key) &&
				       !MainSettings.getBooleanPref(this, R.string.drive_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.dropbox_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.skydrive_enable_sync_key, false);
	}

	/**
	 * Same exclusive rule for Drive, so at most one of the four checks is true at a time.
	 */
	final boolean isDriveEnabled()
	{
		return MainSettings.getBooleanPreference(this, R.string.drive_enable_sync_key) &&
				       !MainSettings.getBooleanPref(this, R.string.dropbox_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.box_enable_sync_key, false) &&
				       !MainSettings.getBooleanPref(this, R.string.skydrive_enable_sync_key, false);
	}

	/**
	 * Rebuilds the spinner, stores linked into the enabled back end's flag, and sets the matching
	 * link or unlink text. With no back end enabled, no flag is written and the button text stays
	 * unchanged.
	 */
	final void updateLinkState(boolean linked)
	{
		setupSyncMethodSpinner();

		if (isDropboxEnabled())
			dropboxLinked = linked;
		else if (isSkydriveEnabled())
			skydriveLinked = linked;
		else if (isBoxEnabled())
			boxLinked = linked;
		else if (isDriveEnabled())
			driveLinked = linked;

		if (linked)
		{
			if (isDropboxEnabled())
				linkButton.setText(getResources().getText(R.string.unlink_from_dropbox));
			else if (isSkydriveEnabled())
				linkButton.setText(getResources().getText(R.string.unlink_from_skydrive));
			else if (isBoxEnabled())
				linkButton.setText(getResources().getText(R.string.unlink_from_box));
			else if (isDriveEnabled())
				linkButton.setText(getResources().getText(R.string.unlink_from_drive));
		} else
		{
			if (isDropboxEnabled())
				linkButton.setText(getResources().getText(R.string.link_with_dropbox));
			else if (isSkydriveEnabled())
				linkButton.setText(getResources().getText(R.string.link_with_skydrive));
			else if (isBoxEnabled())
				linkButton.setText(getResources().getText(R.string.link_with_box));
			else if (isDriveEnabled())
				linkButton.setText(getResources().getText(R.string.link_with_drive));
		}
	}
}
