/*
 * Shows a contextual action mode for the current selection or for a touch point on the canvas.
 * show records the point and inspects the selection list. It then builds a list of item ids to
 * strip from the inflated menu. With a selection, the menu keeps cut, copy, delete and insert
 * image, plus change ink when every selected entity is ink. With an empty selection, it keeps
 * paste (when the view can paste), insert text and insert image. moveBy shifts the stored point,
 * which paste and insert text use later.
 */
package com.alvovan.phatpad_android.widget.selection;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad_android.DrawingFragment;
import com.alvovan.phatpad_android.PadState;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.widget.InkView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InkSelectionMenu {

	final InkView inkView;
	/**
	 * Taken once from the entity manager in the constructor; show may clear it.
	 */
	final List<CanvasEntity> entities;
	/**
	 * The point where paste and insert text act; show sets it and moveBy shifts it.
	 */
	float touchX;
	float touchY;
	/**
	 * The ids removed from the menu; show rebuilds this list from empty on every call.
	 */
	private final Collection<Integer> menuItemIds;
	PadCallbacks sdk = null;
	
	public InkSelectionMenu(final InkView inkView, PadCallbacks sdk) {
		super();
		this.inkView = inkView;
		this.sdk = sdk;
		this.entities = inkView.getEntityManager().getSelectedEntities();
		menuItemIds = new ArrayList<Integer>();
	}

	private ActionMode.Callback callback = 
			new ActionMode.Callback() {
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.ink_entity_base_action_menu, menu);
			// Recognize is removed at creation, so it never appears in this menu, whatever show
			// adds to menuItemIds.
			menu.removeItem(R.id.content_recognize);
			
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = false;
			switch(item.getItemId()) {
			case R.id.content_copy:
				// Passing an array of the right size lets toArray fill it directly instead of
				// allocating another.
				inkView.copyEntities(entities.toArray(new CanvasEntity[entities.size()]));
				handled = true;
				mode.finish();
				break;
			case R.id.content_cut:
				inkView.cutEntities(entities.toArray(new CanvasEntity[entities.size()]));
				handled = true;
				mode.finish();
				break;
			case R.id.content_delete:
				inkView.deleteEntities(entities.toArray(new CanvasEntity[entities.size()]));
				handled = true;
				mode.finish();
				break;
			case R.id.content_paste:
				inkView.pasteAt(touchX, touchY);
				handled = true;
				mode.finish();
				break;
			case R.id.content_insert_text:
				inkView.insertTextAt(touchX, touchY);
				handled = true;
				mode.finish();
				break;
			case R.id.content_insert_image:
				// The cast assumes the fragment held by PadState is a DrawingFragment; the dialog
				// it returns is shown at once.
				final DrawingFragment frag = ((DrawingFragment) PadState.getInstance().getFragment());
				frag.showInsertImageDialog().show();
				handled = true;
				mode.finish();
				break;
			case R.id.content_recognize:
				sdk.recognizeStrokes();
				handled = true;
				mode.finish();
				break;
			case R.id.content_change_ink:
				// Passes the selection list itself rather than an array built from it.
				inkView.getPopupListener().changeInk(entities);
				handled = true;
				mode.finish();
				break;
			}
			return handled;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
		}
	};
	
	/**
	 * Moves the point the menu acts at by the drag.
	 */
	public void moveBy(final float dx, final float dy) {
		// Example: a point at (100, 50) moved by (5, -10) becomes (105, 40).
		touchX += dx;
		touchY += dy;
	}

	/**
	 * Displays contextual menu
	 */
	public void show(final float touchX, final float touchY) {
		this.touchX = touchX;
		this.touchY = touchY;
		
		// count tallies the ink entities and inkFound notes whether there are any; both are taken
		// before a one-entity selection is cleared below. Example: one ink stroke plus one text
		// entity gives count 1 and inkFound true.
		boolean inkFound = false;
		int count = 0;
		for(CanvasEntity e : entities) {
			if(e instanceof InkEntityBase)
				++count;
			if(!inkFound)
				inkFound = (e instanceof InkEntityBase);
		}
		menuItemIds.clear();
		// When there is no ink, recognize is also listed for removal.
		if(!inkFound)
			menuItemIds.add(R.id.content_recognize);
		
		// A single entity has its own action mode, so here it is dropped from the selection and
		// the menu is the one for the point alone.
		if(entities.size() == 1) {
			entities.clear();
			inkView.refreshMarquee();
		}
		// Read after the possible clear, so a one-entity selection takes the empty branch.
		final int selectionSize = entities.size();
		// Example: with two selected entities of which one is ink, count 1 differs from size 2, so
		// change ink is removed along with paste and insert text.
		if(selectionSize > 0) {
			// some canvas entities are selected. no paste available
			menuItemIds.add(R.id.content_paste);
			menuItemIds.add(R.id.content_insert_text);
			
			// Change ink stays only when every selected entity is ink.
			if(count != entities.size())
				menuItemIds.add(R.id.content_change_ink);
		} else {
			// no entities are selected
			if(!inkView.canPaste())
				menuItemIds.add(R.id.content_paste);
			// With nothing selected, the entity actions are all removed, leaving paste (when
			// allowed) and the insert items.
			menuItemIds.add(R.id.content_change_ink);
			menuItemIds.add(R.id.content_cut);
			menuItemIds.add(R.id.content_copy);
			menuItemIds.add(R.id.content_delete);
		}
		// Items can be removed only after startActionMode has inflated the menu through
		// onCreateActionMode, so the removal loop comes after this call.
		PadState.getInstance().actionMode = PadState.getInstance().getFragment().getSherlockActivity().startActionMode(callback);
		for(Integer i : menuItemIds)
			PadState.getInstance().actionMode.getMenu().removeItem(i);
	}
}
