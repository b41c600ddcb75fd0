/*
 * Preference that opens a yes/no confirmation dialog and, when the user confirms, tells the SDK to
 * reset the autocorrector.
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
 * An confirmation dialog to reset the autocorrector.
 * <p/>
 */
public class AutocorrectorResetPreference extends DialogPreference {

	/**
	 * Both constructors only pass through to DialogPreference so the preference can be inflated
	 * from XML.
	 */
	public AutocorrectorResetPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutocorrectorResetPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent; the dialog attaches the returned view itself.
		View root = inflater.inflate(R.layout.yes_no_dialog, null);
		TextView text = (TextView) root.findViewById(R.id.dialogText);
		// The dialog body reuses the preference summary string as its question.
		text.setText(getContext().getResources().getString(R.string.preference_recognizer_edit_autocorrector_reset_summary));
		return root;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// True only when the positive button closed the dialog. Any other close leaves
		// the autocorrector unchanged.
		if (positiveResult) PhatPadSDKManager.resetAutocorrector();
	}
}
