/*
 * Screen that lists the SDK's user-dictionary words and lets the user add, edit and delete them.
 * On each resume it clears the adapter, registers as the SDK listener and requests the word list.
 * Words come back through onUserWord and are appended to the list the adapter shows. Every change
 * goes through saveWords, which sorts the list and rebuilds the SDK dictionary. Deletion starts
 * from a long press that opens an action mode, or from the context menu.
 */
package com.alvovan.phatpad_android.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.preference.adapter.UserDictionaryAdapter;
import com.alvovan.phatpad_android.preference.adapter.UserDictionaryViewHolder;
import com.alvovan.phatpad_android.preference.entity.FlaggedEntry;
import com.alvovan.phatpad_android.preference.entity.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for interaction with user dictionary, provides create,
 * edit and delete operations.
 */
public class UserDictionaryActivity extends SherlockFragmentActivity implements PhatPadSDKManager.OnUserDictionaryListener {

	ListView wordListView;
    UserDictionaryAdapter wordAdapter;
    /**
     * Backing list shared with wordAdapter. Its indexes match row positions, which is why edits
     * and deletes index it by row position.
     */
    List<TextItem> words;
    private ActionMode actionMode = null;
    
    /**
     * Row chosen by the last long press; the action-mode delete acts on this index.
     */
    int selectedPosition = 0;
    
    @Override
    protected void onResume() {
    	super.onResume();
    	wordAdapter.clear();
    	PhatPadSDKManager.setOnUserDictionaryListener(this);
    	PhatPadSDKManager.getEnumUserWordsList();
		// The sort orders only the words already added by the time getEnumUserWordsList returns.
		Collections.sort(words, 
				new CaseInsensitiveComparator());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = true;
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.add:
        	// Null text and position -1 mean an insert. The listener appends the word instead of
        	// replacing one, and blank or whitespace-only input is ignored.
        	PreferenceDialogs.createEditWordDialog(this, R.string.insert_word, 
        			null, new WordEditListener() {
						@Override
						public void onWordEdited(CharSequence word, int position) {
							String s = word.toString();
							if(s != null && s.trim().length() > 0){
								words.add(new TextItem(s));
								saveWords();
							}
						}
						@Override
						public void onItemEdited(FlaggedEntry item, int position) {
						}
					}, -1).show();
            break;
        case android.R.id.home:
        	finish();
        	break;
        default:
        	ret = super.onOptionsItemSelected(item);
        	break;
    	}
        return ret;
    }
    
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {  
        @Override  
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {  
            MenuInflater inflater = getSupportMenuInflater();  
            inflater.inflate(R.menu.menu_delete, menu);  
            return true;  
        }  

        @Override  
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {  
            return false;  
        }  
  
        @Override  
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {  
          switch (item.getItemId()) {  
          case R.id.delete:
        	  removeWord(selectedPosition);
            
            // actionMode is the mode started by the long press. Finishing it runs
            // onDestroyActionMode, which clears the row marks.
            actionMode.finish();  
            break;  
        }  
          return false;  
        }  
  
        @Override  
        public void onDestroyActionMode(ActionMode mode) {
            // Unmarks every row, so the highlight set on long press is cleared after a delete or
            // dismissal.
            for(int i = 0;i<wordAdapter.getCount();i++){
            	wordAdapter.getItemAt(i).marked = false;
            }
            wordAdapter.notifyDataSetChanged();
        }  
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_dictionary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wordListView =
        		(ListView) findViewById(R.id.user_dictionary_listview);
        words = new ArrayList<TextItem>();
        wordAdapter =
        		new UserDictionaryAdapter(this, words);
		wordListView.setAdapter(wordAdapter);
		wordListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, 
					View view, int position, long id) {
				selectedPosition = position;
				// The action mode must exist before setTitle uses it below. The pressed row is
				// marked so the adapter can highlight it.
				actionMode = startActionMode(actionModeCallback);
				wordAdapter.getItemAt(selectedPosition).marked = true;
				wordAdapter.notifyDataSetChanged();
				actionMode.setTitle(words.get(position).getText());
				return true;
			}
		});
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			AlertDialog editDialog;
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The current text comes from the row's view holder. The row position is passed
				// through, so the edit replaces the word at that index.
				UserDictionaryViewHolder holder = (UserDictionaryViewHolder) view.getTag();
				editDialog = PreferenceDialogs.createEditWordDialog(UserDictionaryActivity.this, R.string.edit_word, 
						holder.getTextView().getText(), new WordEditListener() {
							@Override
							public void onItemEdited(FlaggedEntry item, int position) {	
							}
							public void onWordEdited(CharSequence word, int position) {
								String s = word.toString();
								if(s != null && s.trim().length() > 0){
									words.set(position, new TextItem(s));
									saveWords();
								}
								// editDialog holds the dialog returned by show(), so the callback
								// can close it. A blank edit still closes the dialog and leaves
								// the word unchanged.
								editDialog.dismiss();
							}
						}, position).show();
			}
		});
		wordListView.setItemsCanFocus(false);	
        registerForContextMenu(wordListView);
    }
    
    
    /**
     * The position must be a valid index into words; an out-of-range value throws
     * IndexOutOfBoundsException.
     */
    private void removeWord(int position) {
        words.remove(position);
        saveWords();
	}

    // This is where all of the options to persist the data are here
    final void saveWords() {
    	// The SDK dictionary is replaced wholesale. A new empty dictionary is started, every
    	// current word is added in sorted order, and then it is saved, so the list decides what is
    	// kept.
    	Collections.sort(words, 
				new CaseInsensitiveComparator());
        PhatPadSDKManager.newUserDict();
        for (TextItem word : words) {
			PhatPadSDKManager.addWordToUserDict(word.toString());
        }
        PhatPadSDKManager.saveUserDict();
		wordAdapter.notifyDataSetChanged();
    }


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        case R.id.delete:
            // The row id from the context-menu info is used as the list index.
            removeWord((int) info.id);
            return true;
        default:
            return super.onContextItemSelected(item);
    }
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        android.view.MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_delete, menu);
		
	}


	@Override
	public void onUserWord(String word) {
        // Each reported word is appended, and the adapter is refreshed once per word.
        words.add(new TextItem(word));
		wordAdapter.notifyDataSetChanged();
	}
}
