/*
 * Screen for removing several user-dictionary words at once. On resume it registers as the SDK
 * listener and requests the words. They arrive through onUserWord and are kept sorted with
 * WordComparator. Tapping a row toggles its check mark and adds its word to selectedWords or
 * removes it. OK removes the selected words from the list, then rebuilds and saves the SDK
 * dictionary from the remaining words on a background thread. It then returns RESULT_OK and
 * closes; Cancel closes with RESULT_OK and changes nothing.
 */
package com.alvovan.phatpad_android.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.adapter.DictionaryWordAdapter;
import com.alvovan.phatpad_android.preference.adapter.WordDeleteViewHolder;
import com.alvovan.phatpad_android.preference.entity.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for deleting selected words from the user dictionary.
 */
public class UserDictionaryDeleteActivity extends Activity implements PhatPadSDKManager.OnUserDictionaryListener {

    private DictionaryWordAdapter wordAdapter;
    final List<TextItem> words = new ArrayList<TextItem>();
    /**
     * Holds TextItem objects taken from words; removeAll later drops the entries of words that
     * equal these items.
     */
    final List<TextItem> selectedWords = new ArrayList<TextItem>();


	@Override
	protected void onResume() {
		super.onResume();
    	wordAdapter.clear();
    	PhatPadSDKManager.setOnUserDictionaryListener(this);
    	PhatPadSDKManager.getEnumUserWordsList();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dictionary_delete);

        ListView wordListView =
	      		(ListView) this.findViewById(R.id.user_dictionary_listview);
	    wordAdapter =
	            new DictionaryWordAdapter(this, words);
		wordListView.setAdapter(wordAdapter);
		wordListView.setItemsCanFocus(false);
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	WordDeleteViewHolder holder = (WordDeleteViewHolder)view.getTag();
				TextItem word = (TextItem) holder.getWord();
            	// The new state is the opposite of the holder's current state. A checked row
            	// becomes unchecked and its word leaves selectedWords.
            	boolean sel = holder.isChecked();
            	holder.setChecked(!sel);
            	if(!sel){
            		selectedWords.add(word);
            	} else {
            		selectedWords.remove(word);
            	}
            }
        });
        
        
        Button btn = (Button)findViewById(R.id.cancel_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK,new Intent());
				finish();
			}
        });
        
        btn = (Button)findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuild the user dictionary in the background
	        	final ProgressDialog dialog = ProgressDialog.show(UserDictionaryDeleteActivity.this, "", "Please wait...", true, true);
	        	
	        	new AsyncTask(){
					@Override
					protected Object doInBackground(Object[] params) {
				    	// The dictionary is rebuilt from nothing: a new one is started, each
				    	// remaining word is added in sorted order, and then it is saved.
				    	Collections.sort(words, 
								new WordComparator());
				        PhatPadSDKManager.newUserDict();
				        for (TextItem word : words) {
							PhatPadSDKManager.addWordToUserDict(word.toString());
				        }
				        PhatPadSDKManager.saveUserDict();
				        return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						// Setting the result and finishing happen on the UI thread, only after
						// saving has returned.
						setResult(RESULT_OK,new Intent());
						finish();
						dialog.dismiss();
					}
					
					@Override
					protected void onCancelled() {
						dialog.dismiss();
					}
					
					@Override
					protected void onPreExecute() {
						dialog.show();
						// Runs on the UI thread before doInBackground, so the selected words are
						// removed from the list before the rebuild reads it.
						words.removeAll(selectedWords);
					}
	        	}.execute(new Void[0]);
			}
        });
	}
	@Override
	public void onUserWord(String word) {
		words.add(new TextItem(word));
		// The list is re-sorted after each arriving word, so it stays ordered whatever order the
		// SDK reports words in.
		Collections.sort(words, 
						new WordComparator());
		wordAdapter.notifyDataSetChanged();
	}
}
