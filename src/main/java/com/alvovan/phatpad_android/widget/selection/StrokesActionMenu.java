/*
 * Shows a contextual action mode for one stroke-based entity, the anchor, and sends each chosen
 * item to the InkView or the pad callbacks. On creation, recognize is removed and the mode is
 * invalidated, which runs onPrepareActionMode. While one entity is selected, that step disables
 * the z-order items rather than removing them. Clicks cast the anchor, so change ink needs it to
 * be an InkEntityBase. Each handled item finishes the mode.
 */
package com.alvovan.phatpad_android.widget.selection;

import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.command.BringToFrontCommand;
import com.alvovan.phatpad_android.command.Command;
import com.alvovan.phatpad_android.command.SendToBackCommand;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.widget.InkView;

import java.util.ArrayList;
import java.util.List;

public final class StrokesActionMenu {

	protected View anchor;
	final InkView inkView;
	/**
	 * The callbacks that the recognize item calls.
	 */
	final PadCallbacks sdk;

	public StrokesActionMenu(final InkView inkView, PadCallbacks sdk) {
		super();
		this.inkView = inkView;
		this.sdk = sdk;
	}

	private ActionMode.Callback callback = 
			new ActionMode.Callback() {

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			MenuItem item_to_front = null, item_to_back = null;
			// Returning true reports that the menu was changed; false leaves it as it is.
			if(inkView.getEntityManager().getSelectedEntities().size() == 1) {
				item_to_front = menu.findItem(R.id.content_move_to_front);
				item_to_back = menu.findItem(R.id.content_send_to_back);
				// Disabled items stay visible but cannot be chosen.
				item_to_front.setEnabled(false);
				item_to_back.setEnabled(false);

				return true;
			} else
				return false;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) 
		{
			mode.getMenuInflater().inflate(R.menu.strokes_action_menu, menu);
			menu.removeItem(R.id.content_recognize);
			// invalidate makes the mode call onPrepareActionMode, which applies the
			// single-selection check to the new menu.
			mode.invalidate();
			return true;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()) {
			case R.id.content_cut:
				inkView.cutEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				mode.finish();
				return true;
			case R.id.content_copy:
				inkView.copyEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				mode.finish();
				return true;
			case R.id.content_delete:
				// In this case finish runs before deleteEntities; every other item acts first
				// and finishes afterwards.
				mode.finish();
				inkView.deleteEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				return true;
			case R.id.content_send_to_back:
				{
					final Command sendToBack = new SendToBackCommand(inkView, (CanvasEntity)anchor);
					sendToBack.execute();
					inkView.addCommand(sendToBack);
					mode.finish();
					return true;
				}
			case R.id.content_move_to_front:
				{
					final Command bringToFront = new BringToFrontCommand(inkView, (CanvasEntity)anchor);
					bringToFront.execute();
					inkView.addCommand(bringToFront);
					mode.finish();
					return true;
				}
			case R.id.content_recognize:
				sdk.recognizeStrokes();
				mode.finish();
				return true;
			case R.id.content_change_ink:
				{
					// changeInk takes a list, so the anchor is wrapped in a one-item list; the
					// cast throws ClassCastException unless the anchor is an InkEntityBase.
					final List<InkEntityBase> aList = new ArrayList<InkEntityBase>();
					aList.add((InkEntityBase) anchor);
					inkView.getPopupListener().changeInk(aList);
					mode.finish();
					return true;
				}
			default:
				// Unknown ids return false, so the click stays unhandled and the mode stays open.
				return false;
			}
		}

		public void onDestroyActionMode(ActionMode mode) {
			return;
		}
	};

	/**
	 * Displays contextual menu
	 */
	public void show(final View anchor) {
		// Only CanvasEntity anchors are accepted, since every click handler casts to that type.
		if (!(anchor instanceof CanvasEntity))
			throw new UnsupportedOperationException("Anchor should be instance of Entity class");
		PadState.getInstance().actionMode = PadState.getInstance().getFragment().getSherlockActivity().startActionMode(callback);
		// The anchor is stored after the mode starts; onCreateActionMode and onPrepareActionMode
		// never read it, and only the click handler does.
		this.anchor = anchor;
	}
}
