/*
 * Shows a contextual action mode for one canvas entity, the anchor, and sends each chosen item to
 * the InkView. Cut, copy and delete pass a one-element array holding the anchor. Send to back and
 * bring to front each build a command, run it, and pass it to inkView.addCommand. show must run
 * before any click, because the click handler casts the stored anchor. The started mode is stored
 * in PadState, and every handled item finishes it.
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
import com.alvovan.phatpad_android.widget.InkView;

public final class EntityActionMenu {

	/**
	 * The view that carries out every action; it is fixed at construction.
	 */
	final InkView inkView;
	/**
	 * Set by show and read only by the click handler, which casts it to CanvasEntity.
	 */
	View anchor;
	
	public EntityActionMenu(final InkView inkView, PadCallbacks sdk) {
		super();
		this.inkView = inkView;
	}

	private ActionMode.Callback callback = 
			new ActionMode.Callback() {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Returning true lets the mode start with the inflated items.
			mode.getMenuInflater().inflate(R.menu.image_menu_action_mode, menu);
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed here.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch(item.getItemId()) {
			case R.id.content_cut:
				inkView.cutEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				handled = true;
				mode.finish();
				break;
			case R.id.content_copy:
				inkView.copyEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				handled = true;
				mode.finish();
				break;
			case R.id.content_delete:
				inkView.deleteEntities(new CanvasEntity[] {(CanvasEntity)anchor});
				handled = true;
				mode.finish();
				break;
			case R.id.content_send_to_back:
				// The command has already run when the view receives it.
				Command sendToBack = new SendToBackCommand(inkView, (CanvasEntity)anchor);
				sendToBack.execute();
				inkView.addCommand(sendToBack);
				handled = true;
				mode.finish();
				break;
			case R.id.content_move_to_front:
				Command bringToFront = new BringToFrontCommand(inkView, (CanvasEntity)anchor);
				bringToFront.execute();
				inkView.addCommand(bringToFront);
				handled = true;
				mode.finish();
				break;
			}
			// Stays false when no case matches, so the click is reported as unhandled.
			return handled;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			return;
		}
	};
	
	/**
	 * Displays contextual menu
	 */
	public void show(final View anchor) {
		// Rejecting non-entities here means the casts in the click handler will succeed.
		if (!(anchor instanceof CanvasEntity))
			throw new UnsupportedOperationException("Anchor should be instance of Entity class");
		
		this.anchor = anchor;
		// The menu exists only after startActionMode has run onCreateActionMode, so items can be
		// removed only after this line.
		PadState.getInstance().actionMode = PadState.getInstance().getFragment().getSherlockActivity().startActionMode(callback);
		
		// With exactly one selected entity, the z-order items are removed; with zero, or two or
		// more, they stay.
		if(inkView.getEntityManager().getSelectedEntities().size() == 1)
			for(Integer i : new Integer [] {R.id.content_move_to_front, R.id.content_send_to_back})
				PadState.getInstance().actionMode.getMenu().removeItem(i);
	}
}
