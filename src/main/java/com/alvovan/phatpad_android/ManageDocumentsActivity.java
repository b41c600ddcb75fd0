/*
 * Hosts the document management layout, with an up button and an options menu for creating a
 * document, syncing and going back. Creating a document finishes with RESULT_OK and a documentName
 * extra of newDocument for the caller. Sync asks PadState's callbacks to synchronize and then
 * finishes. onCreate stores the newest instance in a static field.
 */
package com.alvovan.phatpad_android;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.alvovan.phatpad_android.preference.MainSettings;

public class ManageDocumentsActivity extends RoboSherlockFragmentActivity {

	/**
	 * Each new instance overwrites this in onCreate; nothing here clears it.
	 */
	public static ManageDocumentsActivity instance;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	instance = this;
    	setContentView(R.layout.manage_documents_activity);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.manage_documents_menu, menu);
        MenuItem syncItem = menu.findItem(R.id.sync);
        // The sync item's title depends on the setting read by isSkydriveSyncEnabled.
        if (MainSettings.isSkydriveSyncEnabled(ManageDocumentsActivity.this.getBaseContext()))
		{
        	syncItem.setTitle(getResources().getString(R.string.sync_skydrive));
		}
		else
		{
			syncItem.setTitle(getResources().getString(R.string.sync_button));
		}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) 
        {
        	case R.id.new_document:
        	{
        		Intent returnIntent = new Intent();
				returnIntent.putExtra("documentName","newDocument");
				setResult(RESULT_OK,returnIntent);
				finish();
				return true;
        	}
        	case R.id.sync:
        	{
        		// Passes true and this activity to the synchronize callback, then closes without
        		// setting a result.
        		PadState.getInstance().padCallbacks.synchronize(true, this);
        		finish();
        		return true;
        	}
        	case android.R.id.home:
                finish();
                return true;
        }
		// Unhandled items return false without reaching the superclass handler.
		return false;
    }
}
