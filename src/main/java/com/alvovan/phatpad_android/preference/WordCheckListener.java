/*
 * Row click listener for the delete-list screen. It keeps activity.checkedPositions in step with
 * each row's check box, and DeleteCheckedWordPairsTask later reads that set to decide which
 * entries to leave out.
 */
package com.alvovan.phatpad_android.preference;

import android.view.View;
import android.widget.AdapterView;

import com.alvovan.phatpad_android.preference.adapter.WordDeleteViewHolder;

final class WordCheckListener implements AdapterView.OnItemClickListener {

	WordCheckListener(final AutocorrectorDeleteListActivity activity) {
		this.activity = activity;
	}

	final AutocorrectorDeleteListActivity activity;

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// The row's check state lives in its view holder. Toggling it updates the check box, and a
		// newly checked row is recorded for deletion.
		WordDeleteViewHolder holder = (WordDeleteViewHolder) view.getTag();
		boolean checked = holder.isChecked();
		holder.setChecked(!checked);
		if (!checked) activity.checkedPositions.add(position);
		else activity.checkedPositions.remove(position);
	}

}
