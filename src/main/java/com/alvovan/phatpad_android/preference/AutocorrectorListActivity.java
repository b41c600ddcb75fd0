/*
 * Shows and edits the autocorrector's source-to-replacement word pairs. Each resume reloads them:
 * reloadWords clears the adapter, registers this activity with the SDK and starts an enumeration
 * that calls onWordCorrected once per pair. Adding opens an edit dialog that reports back through
 * onItemEdited with position -1, while a non-negative position updates the entry at that index in
 * place; both then save through a background task behind a progress dialog. Deleting runs from the
 * context menu through a separate background task.
 */
package com.alvovan.phatpad_android.preference;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.adapter.AutocorrectorAdapter;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for autocorrector dictionary.
 * 
 */
public class AutocorrectorListActivity extends SherlockFragmentActivity implements
		PhatPadSDKManager.OnAutocorrectorListener, WordEditListener {

	/**
	 * Wraps wordPairs, so changes to that list reach the screen after notifyDataSetChanged.
	 */
	AutocorrectorAdapter adapter;

	List<FlaggedEntry> wordPairs;

	ActionMode.Callback actionModeCallback;
	
	ActionMode actionMode = null;

	int selectedPosition = 0;

	@Override
	protected void onResume() {
		super.onResume();
		reloadWords();
	}

	final void reloadWords() {
		adapter.clear();
		PhatPadSDKManager.setOnAutocorrectorWordListener(this);
		PhatPadSDKManager.getEnumWordList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.add:
			// An empty entry and position -1 tell onItemEdited to append the result instead of
			// overwriting a row.
			PreferenceDialogs.createEditAutocorrectorDialog(this, R.string.insert_word_pairs,
					new FlaggedEntry(), this, -1).show();
			break;
		default:
			// Items not handled here fall to the superclass, whose return value is passed on.
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Context menus are platform menus, so the platform inflater is used instead of the
		// support one used for the options menu.
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_delete, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The entry is looked up before the switch, so it is read even for items that are not
		// delete.
		FlaggedEntry wordPair = adapter.getItemAt(info.position);
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.delete:
			// Indeterminate and cancelable; the task receives it along with the entry and the menu
			// info.
			final ProgressDialog dialog = ProgressDialog.show(
					AutocorrectorListActivity.this, "", "Please wait...", true, true);
			new DeleteWordPairTask(this, dialog, wordPair, info)
					.execute();
			res = true;
			break;
		default:
			res = super.onContextItemSelected(item);
			break;
		}
		return res;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionModeCallback = new WordPairActionModeCallback(this);
		
		setContentView(R.layout.autocorrector);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ListView wordsList = (ListView) findViewById(R.id.autocorrector_listview);
		wordPairs = new ArrayList<FlaggedEntry>();
		adapter = new AutocorrectorAdapter(this, wordPairs);
		wordsList.setAdapter(adapter);
		Collections.sort(wordPairs);
		wordsList.setItemsCanFocus(false);
		
		wordsList.setOnItemLongClickListener(new WordPairLongClickListener(this));
		
		wordsList.setOnItemClickListener(new WordPairClickListener(this));
	}

	@Override
	public final void onWordEdited(final CharSequence newWord, int position) {
	}

	@Override
	public final void onWordCorrected(String src, String dst, int flags) {
		wordPairs.add(new FlaggedEntry(src, dst, flags));
		// Re-sorted case-insensitively after each arrival so the list stays ordered as the SDK
		// delivers pairs one at a time.
		Collections.sort(wordPairs, new CaseInsensitiveWordComparator());
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemEdited(FlaggedEntry wordPair, int position) {
		// Both title and summary must contain a non-whitespace character; otherwise the edit is
		// dropped with no dialog and no save.
		if (wordPair.getTitle() == null || wordPair.getTitle().trim().length() <= 0
				|| wordPair.getSummary() == null || wordPair.getSummary().trim().length() <= 0)
			return;
		final ProgressDialog pdialog = ProgressDialog.show(this, null,
				getString(R.string.please_wait), true, true);
		// A negative position means a new entry is being inserted
		if (position >= 0) {
			// Copying into the existing object keeps the list's reference, so the adapter shows
			// the change without replacing the row.
			FlaggedEntry changed = wordPairs.get(position);
			changed.copyFrom(wordPair);
		} else {
			// Appended at the end; the list is not re-sorted here.
			wordPairs.add(wordPair);
		}
		new SaveWordPairsTask(this, pdialog)
				.execute();
	}

}
