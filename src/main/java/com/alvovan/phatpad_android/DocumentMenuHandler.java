/*
 * Answers the SDK's requests for the drawing screen. Page and document operations go to the SDK
 * manager held by PadState, while drawing, dialogs, toasts and outgoing intents go through the
 * fragment and its ink view. Share and export reject a document of at most one page whose current
 * page is empty, then show a page-choice list whose listener is given this handler. Without PDF
 * sharing, share goes straight to sendFile. synchronize starts the first enabled service among
 * Dropbox, Drive, SkyDrive and Box, or opens the sync settings when Dropbox or Box is not linked.
 * Most methods use the fragment's activity or resources, so they expect it to be attached.
 */
package com.alvovan.phatpad_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.microsoft.live.LiveAuthClient;
import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.util.PathUtils;
import com.alvovan.phatpad_android.dropboxsync.DropboxFileSync;
import com.alvovan.phatpad_android.dropboxsync.SyncPrepareTask;
import com.alvovan.phatpad_android.drive.DriveSync;
import com.alvovan.phatpad_android.sync.SyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Forwards the SDK's PadCallbacks to the drawing fragment and the shared SDK manager.
 */
final class DocumentMenuHandler implements PadCallbacks {
	/**
	 * The drawing screen this handler acts on; the ink view, title text, share provider and
	 * dialogs are all reached through it.
	 */
	final DrawingFragment	fragment;

	DocumentMenuHandler(DrawingFragment frag) {
		fragment = frag;
	}

	// Starts the Live sign-in for SkyDrive sync
	static void loginToSkyDrive(DocumentMenuHandler handler,
								LiveAuthClient client,
								Activity activity) {
		// Sign-in runs against the fragment's activity, while the activity argument is passed on
		// to SkyDriveLoginListener along with this handler.
		client.login(	handler.fragment.getSherlockActivity(),
						Arrays.asList(SynchronizationSettings.liveScopes),
						new SkyDriveLoginListener(handler, activity));
	}

	@Override
	public final void addEntity(CanvasEntity inkEntity) {
		// Adds the entity straight to the ink view; the SDK manager is not called here.
		fragment.inkView.addEntity(inkEntity);
	}

	@Override
	public final void duplicatePage() {
		PadState.getInstance().sdkManager.duplicatePage();
	}

	@Override
	public final void recognizeStrokes() {
		// A recognize_strokes UI event is logged first, then StrokeRecognitionTask is started with
		// the activity as its argument.
		EasyTracker.getInstance(fragment.getSherlockActivity())
														.send(MapBuilder.createEvent("ui_action",
																						"recognize_strokes",
																						"0",
																						null)
																						.build());

		new StrokeRecognitionTask(fragment).execute(fragment.getSherlockActivity());
	}

	@Override
	public final FileAttributes currentFile() {
		// Returns the SDK manager's file attributes; sendFile and reopenDocument read the document
		// path from the same source.
		return PadState.getInstance().sdkManager.getFileAttributes();
	}

	@Override
	public final void share() {
		// send share document event to GA
		EasyTracker.getInstance(fragment.getSherlockActivity())
														.send(MapBuilder.createEvent("ui_action",
																						"share",
																						"0",
																						null)
																						.build());

		// check if document is empty so no sharing
		FileAttributes attributes = PadState.getInstance().sdkManager.getFileAttributes();
		// A document of one page (or a page count of 0) whose current page has no ink cannot be
		// shared. With 2 pages and an empty current page, sharing goes on but offers only the
		// whole-document entry.
		if (attributes.getPagesCount() <= 1 && fragment.inkView.isPageEmpty()) {
			fragment.showToast(fragment.getResources()
											.getString(R.string.empty_document_cannot_be_shared_error_message));
		} else {
			// Boolean.parseBoolean is true only for the text "true" in any case, so any other
			// stored value selects sending the document file directly.
			boolean isSharedPdf = Boolean.parseBoolean(MainSettings.getEmailSettings(
																						fragment.getSherlockActivity())
																						.get("EMAIL_AS_PDF")
																						.toString());
			if (isSharedPdf) {

				// List order fixes the indices ShareOptionListener receives: 0 is the whole
				// document. Entries 1 and 2, current page and current page as picture, exist only
				// when the current page has ink.
				List<String> lst = new ArrayList<String>();
				lst.add(fragment.getResources().getString(R.string.export_whole_document));
				if (!fragment.inkView.isPageEmpty()) {
					lst.add(fragment.getResources().getString(R.string.export_current_page));
					lst.add(fragment.getResources().getString(R.string.export_current_page_pic));
				}

				String[] str = lst.toArray(new String[lst.size()]);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(	fragment.getSherlockActivity(),
																			android.R.layout.select_dialog_item,
																			str);

				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getSherlockActivity());
				builder.setTitle(R.string.share_phatpad_document);
				builder.setAdapter(adapter, new ShareOptionListener(this));

				// create alert dialog
				AlertDialog pagesToShareDialog = builder.create();
				pagesToShareDialog.show();
			} else {
				// The path argument is only read when PDF sharing is on, so null is enough here
				// and the document's own file is attached.
				sendFile(null);
			}
		}
	}

	@Override
	public final void setDocumentPath(String path) {
		// The full path goes into the SDK attributes and the bare file name into the last-document
		// setting. The title shows the name without folder or extension, e.g. "a/b/Notes.pwd"
		// becomes "Notes".
		PadState.getInstance().sdkManager.getFileAttributes().setFilePath(path);
		MainSettings.setLastDocumentName(fragment.getSherlockActivity(), PathUtils.getFileName(path));
		if (path.endsWith(".pwd"))
			path = path.substring(0, path.length() - 4);
		// lastIndexOf gives -1 when there is no slash, so the +1 keeps the whole name.
		path = path.substring(path.lastIndexOf("/") + 1);
		fragment.titleText.setText(path);
	}

	@Override
	public final void sendFile(String path) {
		// Builds one send-multiple intent with the document (or the given path when PDF sharing is
		// on) plus the voice note when there is one. It both shows the intent in a chooser and
		// sets it on the action bar share provider.
		FileAttributes attr = PadState.getInstance().sdkManager.getFileAttributes();
		String filePath = attr.getFilePath();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/octet-stream");
		Map emailSettings = MainSettings.getEmailSettings(fragment.getSherlockActivity());
		boolean isSharedPdf = Boolean.parseBoolean(emailSettings.get("EMAIL_AS_PDF").toString());

		String fileP = path;
		if (!isSharedPdf) {

			fileP = filePath;
		}

		String voicenotePath = String.format(	"%s/%s",
												AppPaths.storageDir,
												"voicenote.m4v");
		ArrayList<Uri> arr = new ArrayList<Uri>();
		arr.add(Uri.parse(String.format("file://%s", fileP)));
		if (attr.isVoiceExist()) {
			File voice = new File(attr.getVoiceFilePath());
			File newVoice = new File(voicenotePath);
			// Any earlier copy at the fixed voicenote.m4v path is deleted before the current voice
			// note is copied there.
			if (newVoice.exists()) {
				newVoice.delete();
			}
			StorageUtils.copyFile(voice, newVoice);

			arr.add(Uri.parse(String.format("file://%s", voicenotePath)));
		}

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arr);
		// The e-mail settings fill in the mail: addresses and the footnote as its text.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailSettings.get("DEFAULT_EMAIL_TO_ADDRESS").toString()});
		intent.putExtra(Intent.EXTRA_CC, new String[] {emailSettings.get("DEFAULT_EMAIL_CC_ADDRESS").toString()});
		intent.putExtra(Intent.EXTRA_BCC, new String[] {emailSettings.get("DEFAULT_EMAIL_BCC_ADDRESS").toString()});
		intent.putExtra(Intent.EXTRA_TEXT, emailSettings.get("DEFAULT_EMAIL_TEXT").toString());
		// The chooser starts now; the same intent also goes to the share provider, and
		// invalidating the options menu makes the action bar rebuild with it.
		fragment.startActivity(Intent.createChooser(intent, fragment.getResources()
																	.getString(R.string.share_phatpad_document)));
		fragment.shareProvider.setShareIntent(intent);
		fragment.getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@Override
	final public boolean isNewDocument() {
		return PadState.getInstance().sdkManager.isNewDocument();
	}

	@Override
	public final void prepareCanvas(FileAttributes fileAttr) {

		// Only while no default screen width is saved (stored as 0) is the ink view's current
		// width and height recorded as the default. A view not yet laid out reports 0, so the
		// recording is tried again on the next call.
		if (MainSettings.getIntPreference(fragment.getSherlockActivity(),
											R.string.default_screen_width_key) == 0
				&& MainSettings.getIntPreference(	fragment.getSherlockActivity(),
													R.string.default_screen_width_key) == 0) {
			MainSettings.setIntPreference(	fragment.getSherlockActivity(),
											R.string.default_screen_width_key,
											fragment.inkView.getWidth());
			MainSettings.setIntPreference(	fragment.getSherlockActivity(),
											R.string.default_screen_height_key,
											fragment.inkView.getHeight());
		}
		fragment.inkView.prepareCanvas();
		fragment.inkView.setInkPaperSettings(fileAttr);
	}

	@Override
	public final void exportDocument() {
		// send export file event to GA
		EasyTracker.getInstance(fragment.getSherlockActivity())
														.send(MapBuilder.createEvent("ui_action",
																						"export_pdf",
																						"0",
																						null)
																						.build());

		FileAttributes attributes = PadState.getInstance().sdkManager.getFileAttributes();
		// Same emptiness rule as share, with the export-specific error message.
		if (attributes.getPagesCount() <= 1 && fragment.inkView.isPageEmpty()) {
			fragment.showToast(fragment.getResources()
											.getString(R.string.empty_document_error_message));
		} else {
			// Same entry order as in share; ExportOptionListener gets the chosen index and this
			// handler.
			List<String> lst = new ArrayList<String>();
			lst.add(fragment.getResources().getString(R.string.export_whole_document));
			if (!fragment.inkView.isPageEmpty()) {
				lst.add(fragment.getResources().getString(R.string.export_current_page));
				lst.add(fragment.getResources().getString(R.string.export_current_page_pic));
			}

			String[] str = lst.toArray(new String[lst.size()]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getSherlockActivity(),
																	android.R.layout.select_dialog_item,
																	str);

			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getSherlockActivity());
			builder.setTitle(R.string.export_document);
			builder.setAdapter(adapter, new ExportOptionListener(this));

			// create alert dialog
			AlertDialog pagesToExportDialog = builder.create();
			pagesToExportDialog.show();
		}
	}

	@Override
	public final void movePageForward() {
		PadState.getInstance().sdkManager.movePageForward();
	}

	@Override
	public final void resetCanvas() {
		fragment.inkView.resetCanvas();
	}

	@Override
	public final void deletePage() {
		PadState.getInstance().sdkManager.deletePage();
	}

	@Override
	public final void newDocument() {
		PadState.getInstance().sdkManager.newDocument();
	}

	@Override
	public final void synchronize(	boolean showProgress,
									final Activity context) {
		// pending records showProgress before any service is checked, so it is set even when no
		// sync service is enabled.
		fragment.pending = showProgress;
		// The checks run in this order, so with several services enabled only the first one found
		// is used; with none enabled only pending changes.
		if (MainSettings.getBooleanPreference(	context,
												R.string.dropbox_enable_sync_key)) {
			EasyTracker.getInstance(fragment.getSherlockActivity())
															.send(MapBuilder.createEvent(	"ui_action",
																							"synchronize",
																							"dropbox",
																							null)
																							.build());
			DropboxAPI<AndroidAuthSession> api = com.alvovan.phatpad_android.preference.SynchronizationSettings.getDropboxApi(CacheManager.getInstance(fragment.getSherlockActivity()).context);
			// A null API or an unlinked session sends the user to the sync settings screen,
			// started from context, instead of syncing.
			if (api != null && api.getSession().isLinked()) {
				// Closes the document manager and both settings screens if open. Any exception,
				// such as a NullPointerException when an instance was never set, is ignored so
				// syncing still starts.
				try {
					ManageDocumentsActivity.instance.finish();
				} catch (Exception e) {
				}
				try {
					SynchronizationSettings.instance.finish();
				} catch (Exception e) {
				}
				try {
					MainSettings.instance.finish();
				} catch (Exception e) {
				}
	
				// DropboxFileSync is built over the fragment's controller, the shared file watcher
				// and the linked API; SyncPrepareTask then runs with it.
				DropboxFileSync dropboxFileSync = new DropboxFileSync(	fragment.getSherlockActivity(),
																		fragment.controller,
																		DrawingFragment.fileWatcher,
																		api);
				// The task gets the showProgress flag and whether the current document is new.
				new SyncPrepareTask(dropboxFileSync,
									fragment.getSherlockActivity(),
									showProgress,
									PadState.getInstance().sdkManager.isNewDocument()).execute();
			} else {
				Intent intent = new Intent(	CacheManager.getInstance(fragment.getSherlockActivity()).context,
											SynchronizationSettings.class);
				context.startActivity(intent);
			}
		} else if (MainSettings.getBooleanPreference(	fragment.getSherlockActivity(),
														R.string.drive_enable_sync_key)) {
			// send synchronize event to GA
			EasyTracker.getInstance(fragment.getSherlockActivity())
															.send(MapBuilder.createEvent(	"ui_action",
																							"synchronize",
																							"drive",
																							null)
																							.build());
			// Drive has no link check here; DriveSync is started directly with the activity.
			new DriveSync(fragment.getSherlockActivity()).execute();
		} else if (MainSettings.getBooleanPreference(	fragment.getSherlockActivity(),
														R.string.skydrive_enable_sync_key)) {
			// send synchronize event to GA
			EasyTracker.getInstance(fragment.getSherlockActivity())
															.send(MapBuilder.createEvent(	"ui_action",
																							"synchronize",
																							"skydrive",
																							null)
																							.build());
			String appClientId = "YOUR_LIVE_CLIENT_ID";
			// SkyDrive sync begins by initialising a Live client with the SkyDrive scopes;
			// SkyDriveInitListener gets this handler, the client and context to carry on once that
			// finishes.
			LiveAuthClient liveDriveAuthClient = new LiveAuthClient(fragment.getSherlockActivity().getApplication(), appClientId);

			liveDriveAuthClient.initialize(	Arrays.asList(com.alvovan.phatpad_android.preference.SynchronizationSettings.liveScopes),
											new SkyDriveInitListener(this, liveDriveAuthClient, context));
		} else if (MainSettings.getBooleanPreference(	fragment.getSherlockActivity(),
														R.string.box_enable_sync_key)) {
			EasyTracker.getInstance(fragment.getSherlockActivity())
															.send(MapBuilder.createEvent(	"ui_action",
																							"synchronize",
																							"box",
																							null)
																							.build());
			// Unlinked, the sync settings screen is opened instead.
			if (SynchronizationSettings.boxClient != null && SynchronizationSettings.boxClient.isAuthenticated()) {
				new SyncTask(fragment.getSherlockActivity()).execute();
			} else {
				Intent intent = new Intent(	CacheManager.getInstance(fragment.getSherlockActivity()).context,
											SynchronizationSettings.class);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public final void openDocument(String fileName) {
		// dirty is cleared before the open is tried, whatever its outcome. On success the name is
		// saved as the last document, the current page displayed and the canvas refreshed;
		// otherwise a corrupted-file toast is shown.
		PadState.getInstance().dirty = false;
		if (PadState.getInstance().sdkManager.openDocument(fileName)) {
			MainSettings.setLastDocumentName(fragment.getSherlockActivity(), fileName);
			PadState.getInstance().sdkManager.displayCurrentPage();
			fragment.inkView.refreshCanvas();
		} else {
			fragment.showToast(fragment.getResources()
											.getString(R.string.file_is_corrupted));
		}
	}

	@Override
	public final void setVerticalLinesEnabled(boolean b) {
		// The SDK manager stores the grid setting for the document and the ink view draws it;
		// invalidate makes the change visible at once.
		PadState.getInstance().sdkManager.setVerticalLinesEnabled(b);
		fragment.inkView.setVerticalGridLineEnabled(b);
		fragment.inkView.invalidate();
	}

	@Override
	public final void addPage(boolean f) {
		PadState.getInstance().sdkManager.addPage(f);
	}

	@Override
	public final void viewPng(String path) {
		// The package manager is asked first whether any activity can view images; if none can, a
		// long toast explains it instead of starting the chooser.
		Intent viewImageIntent = new Intent(Intent.ACTION_VIEW);
		viewImageIntent.setDataAndType(	Uri.parse(String.format("file://%s", path)),
										"image/*");
		if (fragment.getSherlockActivity().getPackageManager()
												.queryIntentActivities(viewImageIntent, 0).size() == 0)
			Toast.makeText(	fragment.getSherlockActivity(),
							fragment.getResources()
									.getString(R.string.no_application_for_view_png_error_message),
							Toast.LENGTH_LONG).show();
		else
			fragment.startActivity(Intent.createChooser(viewImageIntent,
														fragment.getResources()
																.getString(R.string.open_png_document)));
	}

	@Override
	public final void setHorizontalLinesEnabled(boolean b) {
		PadState.getInstance().sdkManager.setHorizontalLinesEnabled(b);
		fragment.inkView.setHorizontalGridLineEnabled(b);
		fragment.inkView.invalidate();
	}

	@Override
	public final void viewPdf(String path) {
		// Same check as viewPng, for application/pdf.
		Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
		viewPdfIntent.setDataAndType(	Uri.parse(String.format("file://%s", path)),
										"application/pdf");
		if (fragment.getSherlockActivity().getPackageManager()
												.queryIntentActivities(viewPdfIntent, 0).size() == 0)
			Toast.makeText(	fragment.getSherlockActivity(),
							fragment.getResources()
									.getString(R.string.no_application_for_view_pdf_error_message),
							Toast.LENGTH_LONG).show();
		else
			fragment.startActivity(Intent.createChooser(viewPdfIntent,
														fragment.getResources()
																.getString(R.string.open_pdf_document)));
	}

	@Override
	public final void movePageBackward() {
		PadState.getInstance().sdkManager.movePageBackward();
	}

	@Override
	public final void markNeedToSave() {
		// The voice note changed: the document is saved with it when it is next saved or left.
		PadState.getInstance().sdkManager.markNeedToSave();
	}

	@Override
	public final void reopenDocument() {
		// Reopens only when the file at the stored path still exists, passing the bare name, e.g.
		// "Notes.pwd" for "a/b/Notes.pwd".
		FileAttributes attr = PadState.getInstance().sdkManager.getFileAttributes();
		String filePath = attr.getFilePath();
		String fileName = new File(filePath).getName();

		if (new File(filePath).exists())
			PadState.getInstance().sdkManager.openFileOrShowError(fileName);
		else
			PadState.getInstance().sdkManager.getFileAttributes();
	}

	@Override
	public final void showRecognitionFailed() {
		fragment.getRecognitionErrorDialog().show();
	}

	@Override
	public final void runOnUiRefresh() {
		// UI refresh, state refresh and stroke syncing are handed straight to the fragment.
		fragment.runOnUiRefresh();
	}

	@Override
	public final void refreshUiState() {
		fragment.refreshUiState();
	}

	@Override
	public final int syncStrokes() {
		return fragment.syncStrokes();
	}

	@Override
	public final void showMessage(final String errorMsg, final String caption) {
		// Can be called off the UI thread: the dialog is built and shown inside runOnUiThread, and
		// its OK button has no listener, so it only closes the dialog.
		fragment.getSherlockActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(fragment.getSherlockActivity());
				b.setPositiveButton(R.string.ok, null);
				b.setTitle(caption);
				b.setMessage(errorMsg);
				b.show();
			}
		});
	}
}
