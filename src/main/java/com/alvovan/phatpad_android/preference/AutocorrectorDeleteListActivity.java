/*
 * Lists the autocorrector's word pairs for selecting and deleting. onCreate wires the list, its
 * adapter and the OK, cancel and item-click listeners. onResume registers this activity with the
 * SDK and asks it to enumerate the words, and the SDK answers through onWordCorrected once per
 * entry.
 */
package com.alvovan.phatpad_android.preference;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.adapter.WordDeleteAdapter;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity for words dictionary.
 * 
 */
public class AutocorrectorDeleteListActivity extends Activity implements PhatPadSDKManager.OnAutocorrectorListener {

	/**
	 * Holds checked list positions rather than entries, so each refers to whatever entry sits at
	 * that index after the list is re-sorted.
	 */
	final Set<Integer> checkedPositions = new HashSet<Integer>();

	ArrayList<FlaggedEntry> items;

	WordDeleteAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Emptied on every resume before the new enumeration starts, so returning to the screen
		// starts from an empty list instead of adding the words a second time.
		adapter.clear();
		PhatPadSDKManager.setOnAutocorrectorWordListener(this);
		PhatPadSDKManager.getEnumWordList();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autocorrector_delete);

		Button button = (Button) findViewById(R.id.cancel_btn);
		button.setOnClickListener(new CancelDeleteListener(this));

		button = (Button) findViewById(R.id.ok_btn);
		button.setOnClickListener(new DeleteCheckedListener(this));

		ListView wordsList = (ListView) findViewById(R.id.autocorrector_listview);
		wordsList.setItemsCanFocus(false);
		items = new ArrayList<FlaggedEntry>();
		adapter = new WordDeleteAdapter(this, items);
		wordsList.setAdapter(adapter);
		wordsList.setOnItemClickListener(new WordCheckListener(this));
	}

	@Override
	public final void onWordCorrected(String src, String dst, int flags) {
		items.add(new FlaggedEntry(src, dst, flags));
		// Sorting after each insertion keeps the list ordered while entries arrive one by one.
		Collections.sort(items, new WordNameComparator());
		adapter.notifyDataSetChanged();
	}
}
