/*
 * Confirmation dialog that, when accepted, clears the user dictionary through
 * PhatPadSDKManager.resetUserDict; declining does nothing. The dialog view is a yes/no layout
 * whose text is the reset summary string. It implements the SDK's user-dictionary listener, but
 * onUserWord is empty, so any word reported to it is ignored.
 */
package com.alvovan.phatpad_android.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.R;

/**
 * DialogPreference for resetting the user dictionary.
 */
public class ResetUserDictionaryPreference extends DialogPreference implements
		PhatPadSDKManager.OnUserDictionaryListener {
	
    TextView messageView;
	
	public ResetUserDictionaryPreference(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResetUserDictionaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected View onCreateDialogView() {
        // Inflate the yes_no_dialog layout and find the fields
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.yes_no_dialog, null);
        
        messageView = (TextView) view.findViewById(R.id.dialogText);
       	// The message uses the preference's summary string rather than a string of its own for the
       	// dialog.
       	messageView.setText(getContext().getResources()
    			.getString(R.string.preference_dictionary_user_dictionary_reset_summary));
       	
        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", reset the user dictionary.
        if (positiveResult) {
        	// Only the OK button reaches this call. The reset runs on the calling thread with no
        	// second confirmation.
        	PhatPadSDKManager.resetUserDict();
        }
    }


	@Override
	public void onUserWord(String word) {
	}

}
