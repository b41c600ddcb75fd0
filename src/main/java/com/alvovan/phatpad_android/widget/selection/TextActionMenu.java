/*
 * Shows a contextual action mode for a text or other canvas entity, the anchor, with edit,
 * clipboard, z-order and style items. onPrepareActionMode disables the z-order items while exactly
 * one entity is selected. show accepts any View. Copy, cut and delete check the anchor's type and
 * do nothing for other views, and edit acts only on a TextEntity. The z-order items cast the
 * anchor directly. Every known item finishes the mode.
 */
package com.alvovan.phatpad_android.widget.selection;

import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.StyleDialogFragment;
import com.alvovan.phatpad_android.command.BringToFrontCommand;
import com.alvovan.phatpad_android.command.Command;
import com.alvovan.phatpad_android.command.SendToBackCommand;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.widget.InkView;

public final class TextActionMenu {

	final InkView inkView;
	/**
	 * Any View can be stored here, because show does no type check.
	 */
	View anchor;
	
	public TextActionMenu(final InkView inkView) {
		super();
		this.inkView = inkView;
	}

	private ActionMode.Callback callback = 
			new ActionMode.Callback() {

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			MenuItem item_to_front = null, item_to_back = null;
			// Returning true reports that the menu was changed.
			final boolean singleSelection = inkView.getEntityManager().getSelectedEntities().size() == 1;
			if(singleSelection) {
				item_to_front = menu.findItem(R.id.content_move_to_front);
				item_to_back = menu.findItem(R.id.content_send_to_back);
				item_to_front.setEnabled(false);
				item_to_back.setEnabled(false);
				return true;
			} else
				return false;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) 
		{
			mode.getMenuInflater().inflate(R.menu.text_action_menu, menu);
			return true;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch(item.getItemId()) {
			case R.id.content_edit:
				// Edit starts the text entity, then registers it as pending with the selection
				// controller found under the Marquee tool mode; for any other anchor, only the
				// mode is finished.
				if(anchor instanceof TextEntity) {
					((TextEntity) anchor).start();
					((SelectionController) inkView.getEntityManager().getTool(ToolMode.Marquee)).addPending((TextEntity) anchor);
				}
				mode.finish();
				return true;
			case R.id.content_copy:
				// A non-entity anchor skips the action and only finishes the mode.
				if(anchor instanceof CanvasEntity)
					inkView.copyEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				mode.finish();
				return true;
			case R.id.content_cut:
				if(anchor instanceof CanvasEntity)
					inkView.cutEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				mode.finish();
				return true;
			case R.id.content_delete:
				if(anchor instanceof CanvasEntity)
					inkView.deleteEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				mode.finish();
				return true;
			case R.id.content_move_to_front:
				{
					// This case and send to back cast without a check, so they need a CanvasEntity
					// anchor.
					final Command bringToFront = new BringToFrontCommand(inkView, (CanvasEntity)anchor);
					bringToFront.execute();
					inkView.addCommand(bringToFront);
					mode.finish();
					return true;
				}
			case R.id.content_send_to_back:
				{
					final Command sendToBack = new SendToBackCommand(inkView, (CanvasEntity)anchor);
					sendToBack.execute();
					inkView.addCommand(sendToBack);
					mode.finish();
					return true;
				}
			case R.id.content_style:
				// The dialog receives the view, not the anchor, and is shown through the
				// activity's support fragment manager under the tag "popupTextStyleDialog".
				StyleDialogFragment.newInstance(inkView).show(
						PadState.getInstance().getFragment().getSherlockActivity().getSupportFragmentManager(),
						"popupTextStyleDialog");
				mode.finish();
				return true;
			default:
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

		this.anchor = anchor;
		// Starts the mode from DrawingFragment.instance rather than from the fragment held by
		// PadState; the result is still stored in PadState.actionMode.
		PadState.getInstance().actionMode = DrawingFragment.instance.getSherlockActivity().startActionMode(callback);
	}
}
