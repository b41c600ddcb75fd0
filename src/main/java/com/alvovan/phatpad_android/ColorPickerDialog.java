/*
 * Shows a color picker dialog that edits one of three targets, chosen by its arguments: the styles
 * of the selected ink entities, the page background color, or one of five palette paint slots
 * along with the ink view's pen. The hue wheel, the opacity bar and the width bar all lead to
 * setColor, which stores the color in the static currentColor and calls onPenChanged to apply it
 * right away. newInstance packs the choices into the fragment arguments, and onCreateView reads
 * them back before any listener is attached. When the dialog is destroyed, selection edits are
 * committed as one StyleChangeCommand holding the saved original styles, and pen changes are added
 * to the cached pen style history.
 */
package com.alvovan.phatpad_android;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.alvovan.phatpad_android.tool3.SelectionController;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.command.StyleChangeCommand;
import com.alvovan.phatpad_android.entity.InkEntityBase;
import com.alvovan.phatpad_android.filesync.PenStyle;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.menu.popup.ColorPickerPopup;
import com.alvovan.phatpad_android.widget.menu.popup.PenChangeListener;
import com.alvovan.phatpad_android.widget.common.AbsoluteLayout;
import com.alvovan.phatpad_android.widget.common.AlphaRectView;
import com.alvovan.phatpad_android.widget.common.ColorChangeListener;
import com.alvovan.phatpad_android.widget.common.ColorPickerView;

import java.util.List;

/**
 * A helper class to display a Color Picker
 */
public final class ColorPickerDialog extends SherlockDialogFragment implements PenChangeListener, ColorChangeListener {

	ColorPickerView colorPicker;
	private PenChangeListener colorListener;
	private SeekBar opaquenessBar;
	private SeekBar penWidthBar;
	private AlphaRectView newColorPanel;
	private View penWidthText;
	private View penWidthRow;
	private View opaquenessRow;

	/**
	 * Static, so it holds the last color set by any instance and keeps that value after the dialog
	 * closes.
	 */
	public static int currentColor = 0;

	/**
	 * The style the dialog opened with; in selection mode onDestroy puts these back on the ink
	 * view's pen.
	 */
	private int originalColor;
	private int originalWidth;
	/**
	 * The same list object as PadState's inkEntities, read in onCreateView, so restyling changes
	 * those entities in place.
	 */
	private List<InkEntityBase> selectedItems;
	private InkView inkView;
	private boolean pageBackground;
	private boolean hasSelectedItems = false;
	/**
	 * Each selected entity's style before its first restyle, filled by index in onPenChanged and
	 * handed to the command in onDestroy; the array and its entries are only created when null, so
	 * later restyles keep the first snapshot.
	 */
	private PenStyle[] styles;

	/**
	 * Page background mode takes the ink view's background color and width 0. A non-null palette
	 * records which paint button to update, plus the given color and the ink view's pen width.
	 * With no palette, the selection flag is set only when PadState holds ink entities. The ink
	 * view is also stored in the static InkView.instance, which onCreateView reads back as
	 * inkView.
	 */
	public static ColorPickerDialog newInstance(PaletteDialog palette, int paintButtonId, int initialColor, int titleId, boolean penWidthBar, boolean penOpacityBar, InkView ink, boolean isPageBackground) {
		ColorPickerDialog dlg = new ColorPickerDialog();

		Bundle args = new Bundle();
		args.putInt("title", titleId);
		args.putBoolean("isSelectedItem", false);

		if(isPageBackground) {
			// there fill be no pen line width
			args.putInt("initialColor", InkView.getBackgroundColor());
			args.putInt("initialWidth", 0);
		} else {
			if(palette != null) {
				args.putInt("imageButtonId", paintButtonId);
				args.putInt("initialColor", initialColor);
				args.putInt("initialWidth", ink.getPenWidth());
			} else {
				if(PadState.getInstance().inkEntities.size() > 0) {
					args.putBoolean("isSelectedItem", true);
				}
			}
		}

		args.putBoolean("showPenWidthBar", penWidthBar);
		args.putBoolean("showPenOpaquenessBar", penOpacityBar);
		InkView.instance = ink;
		args.putBoolean("isPageBackground", isPageBackground);

		dlg.setArguments(args);

		return dlg;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_color_picker, null);

		final int MATCH_PARENT = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        int width  = MATCH_PARENT;
      
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        // Setting the window width to MATCH_PARENT makes the dialog span the screen width.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = width;
        getDialog().getWindow().setAttributes(params);
        selectedItems = PadState.getInstance().inkEntities;
        inkView = InkView.instance;
        pageBackground = getArguments().getBoolean("isPageBackground");
        boolean selectedItem = getArguments().getBoolean("isSelectedItem");
        int titleId = getArguments().getInt("title");
        // Only a picker opened for the selection restyles it; the list stays filled after that
        // picker closes, and the page background and palette pickers never take it.
        hasSelectedItems = selectedItem;
        penWidthBar = (SeekBar)v.findViewById(R.id.pen_width);
        new ColorPickerPopup(getSherlockActivity(), v).setupPaletteViews();
        opaquenessBar = (SeekBar)v.findViewById(R.id.opaqueness_bar);

        // Selection mode seeds both bars from the first selected entity only; for example stroke
        // width 6 and alpha 200 give width progress 4 and opacity progress 178.
        if(selectedItem) {
        	originalColor = selectedItems.get(0).getColor();
        	originalWidth = selectedItems.get(0).getStrokeWidth();
        	penWidthBar.setProgress(originalWidth-2);
    		opaquenessBar.setProgress(Color.alpha(originalColor) - 22);
        	inkView.updateEntityScale();
        } else {
        	originalColor = getArguments().getInt("initialColor");
        	originalWidth = getArguments().getInt("initialWidth");
        	penWidthBar.setProgress(originalWidth-2);
    		// Progress is stored as alpha minus 22, so 233 gives alpha 255 (fully opaque), and
    		// width minus 2, so the bar starts at the pen's own width.
    		opaquenessBar.setProgress(233);
        }

        titleId = pageBackground ? R.string.page_color : titleId;

		getDialog().setTitle(titleId);
		getDialog().setCanceledOnTouchOutside(true); 
  
		penWidthRow = v.findViewById(R.id.pen_width);
		penWidthText = v.findViewById(R.id.pen_width_text);
		colorPicker = (ColorPickerView) v.findViewById(R.id.color_picker_view);
		newColorPanel = (AlphaRectView) v.findViewById(R.id.new_color_panel);
		opaquenessRow = v.findViewById(R.id.pen_opaqueness_row);

		// setColor runs onPenChanged, so in selection mode this already restyles the entities with
		// the starting color and the bar's width, and fills styles with their prior styles before
		// any user change.
		setColor(originalColor);
		newColorPanel.invalidate();
		
    	opaquenessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// progress + 22 maps the bar back to an alpha value; progress 0 gives alpha 22,
				// the faintest the bar allows.
				int c = colorPicker.getColorWithAlpha(progress + 22);
				setColor(c);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int c = colorPicker.getColorWithAlpha(getOpaqueness());
				setColor(c);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int c = colorPicker.getColorWithAlpha(getOpaqueness());
				setColor(c);
			}
			
		});
    	
    	// A width change re-sends the current color; setColor then reads the new width from the
    	// bar through getPenWidth.
    	penWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int c = colorPicker.getColorWithAlpha(getOpaqueness());
				setColor(c);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int c = colorPicker.getColorWithAlpha(getOpaqueness());
				setColor(c);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int c = colorPicker.getColorWithAlpha(getOpaqueness());
				setColor(c);
			}
			
		});

    	// Tapping the preview panel closes the dialog only when it was created with the width bar
    	// shown.
    	newColorPanel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Bundle arg = getArguments();
		    	if(arg.getBoolean("showPenWidthBar"))
					dismiss();
		    }
		});

		setColor(originalColor);
		 
		colorPicker.setOnColorChangedListener(this);
		
		colorPicker.setColor(originalColor, true, true);

    	setOpaquenessVisible(getArguments().getBoolean("showPenOpaquenessBar"));
		setPenWidthVisible(getArguments().getBoolean("showPenWidthBar"));

		return v;
	}

	private void setOpaquenessVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		opaquenessRow.setVisibility(visibility);
		opaquenessBar.setVisibility(visibility);
	}

	private void setPenWidthVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		penWidthText.setVisibility(visibility);
		penWidthRow.setVisibility(visibility);
	}

	/**
	 * The inverse of the minus-22 used when seeding the bar: progress 233 gives alpha 255.
	 */
	int getOpaqueness() {
		return opaquenessBar.getProgress() + 22;
	}

	/**
	 * Every color change passes through here: the preview panel is repainted, colorListener is
	 * notified when one is set, and the change is applied through this dialog's own onPenChanged
	 * with the width taken from the bar.
	 */
	public void setColor(int c) {
		currentColor = c;
		newColorPanel.setBackgroundColor(c);
		newColorPanel.invalidate();
		if(colorListener != null)
			colorListener.onPenChanged(c, getPenWidth());
		onPenChanged(c, getPenWidth());
	}

	private int getPenWidth() {
		return penWidthBar.getProgress() + 2;
	}

	@Override
	public void onColorChanged(float hue, float sat, float value) {
		float[] hsv = {hue, sat, value};
		int c = Color.HSVToColor(getOpaqueness(), hsv);
		setColor(c);
		if(!pageBackground) {
			if(hasSelectedItems) {
				setPickerColor(c);
				int width = getPenWidth();
				penWidthBar.setProgress(width - 2);
				int op = Color.alpha(c) - 22;
				opaquenessBar.setProgress(op);
				setColor(c);
			} else {
				setPickerColor(c);
				inkView.setPenWidth(getPenWidth());
				inkView.setPenColor(c);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.alvovan.phatpad_android.widget.menu.popup.PenChangeListener#onPenChanged(int, int)
	 */
	@Override
	public void onPenChanged(int penColor, int penWidth) {

		// With a selection, each entity is restyled in place, re-scaled about half its old stroke
		// width, and its layout params and position are set to its new rounded bounds. The marquee
		// selection box is resized to the union of the new bounds, and the repaint area is the
		// union of old and new bounds. Otherwise the page background is recolored and saved, or
		// the chosen palette slot is tinted and persisted.
		if(hasSelectedItems && selectedItems != null && selectedItems.size() > 0) {
			if(styles == null)
				styles = new PenStyle[selectedItems.size()];
			// oldBounds collects the bounds before restyling and newBounds the bounds after, so the
			// repaint covers both the old and new extents.
			Rect oldBounds = null;
			Rect newBounds = new Rect();
			for(int i = 0, n = selectedItems.size(); i < n; i++) {
				InkEntityBase item = selectedItems.get(i);
				if(styles[i] == null)
					styles[i] = new PenStyle(item.getColor(), item.getStrokeWidth());
				if(oldBounds == null) {
					oldBounds = item.getRoundedRect(inkView.getZoomFactor());
				} else {
					oldBounds.union(item.getRoundedRect(inkView.getZoomFactor()));
				}
				// Half the old stroke width, read before setStyle replaces it, is passed as the
				// scale origin.
				float origin = item.getStrokeWidth() / 2f;
				PenStyle newStyle = new PenStyle(penColor, penWidth, System.currentTimeMillis());
				item.cachedBitmap = null;
				item.setStyle(newStyle);
				item.applyScale(inkView.getZoomFactor(), origin);
				newBounds.union(item.getRoundedRect(inkView.getZoomFactor()));
				SelectionController selCtrl = (SelectionController)inkView.getEntityManager().getTool(ToolMode.Marquee);
				selCtrl.getSelectionBox().setBounds(newBounds);
				// Old bounds are merged in only after the selection box is set, so the box keeps
				// the new extents while the repaint area also covers where the strokes used to be.
				newBounds.union(oldBounds);
				Rect bounds = item.getRoundedRect(inkView.getZoomFactor());
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) item.getLayoutParams();
				lp.x = bounds.left;
				lp.y = bounds.top;
				lp.width = bounds.width();
				lp.height = bounds.height();
				item.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
			}
			inkView.updateEntityScale();
			// A negative inset grows the rect by 8 on each side: left 10 and right 50 become 2 and
			// 58.
			newBounds.inset(-8, -8);
			inkView.invalidate(newBounds);
			inkView.penColor = penColor;
			inkView.penWidth = penWidth;
			inkView.setPenWidth(penWidth);
			inkView.invalidate();

		}
		else if(pageBackground) {
			inkView.setBackgroundColor(penColor);
			// Each background change is saved at once through DrawingFragment.instance, which must
			// be set at this point.
			DrawingFragment.instance.saveDocument();
			inkView.performClick();
		}
		else {
			Drawable imageButton = getResources().getDrawable(R.drawable.splat);

			SharedPreferences prefs = DrawingFragment.instance.getSherlockActivity().getPreferences(android.content.Context.MODE_PRIVATE);
			imageButton.setColorFilter(penColor, PorterDuff.Mode.SRC_IN);

			ImageView paintButton;
			String prefPen;
			ImageView paintSplat;

			// The imageButtonId argument picks which of five palette slots to update; any other
			// id, including a missing one read as 0, returns without changes.
			switch(getArguments().getInt("imageButtonId")) {
				case R.id.paint_botom_1:
					paintButton = PaletteDialog.instance.paintButton1;
					PaletteDialog.instance.firstPaintColor =  penColor;
					prefPen = "penFirstColor";
					paintSplat = PaletteDialog.instance.paintSplat1;
				break; 
				case R.id.paint_botom_2:
					paintButton = PaletteDialog.instance.paintButton2;
					PaletteDialog.instance.secondPaintColor =  penColor;
					prefPen = "penSecondColor";
					paintSplat = PaletteDialog.instance.paintSplat2;
				break; 
				case R.id.paint_botom_3:
					paintButton = PaletteDialog.instance.paintButton3;
					PaletteDialog.instance.thirdPaintColor =  penColor;
					prefPen = "penThirdColor";
					paintSplat = PaletteDialog.instance.paintSplat3;
				break; 
				case R.id.paint_botom_4:
					paintButton = PaletteDialog.instance.paintButton4;
					PaletteDialog.instance.fourthPaintColor =  penColor;
					prefPen = "penFourthColor";
					paintSplat = PaletteDialog.instance.paintSplat4;
				break; 
				case R.id.paint_botom_5:
					paintButton = PaletteDialog.instance.paintButton5;
					PaletteDialog.instance.fifthPaintColor=  penColor;
					prefPen = "penFifthColor";
					paintSplat = PaletteDialog.instance.paintSplat5;
				break; 
				default:
					return;
			}

			paintSplat.setColorFilter(penColor, PorterDuff.Mode.SRC_IN);
			PaletteDialog.instance.clearPenFilters();
			// The button gets the color's RGB at full opacity, since Color.rgb always sets alpha
			// to 255, while the splat keeps the picked alpha.
			paintButton.setColorFilter(Color.rgb(Color.red(penColor), Color.green(penColor), Color.blue(penColor)), PorterDuff.Mode.SRC_IN);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("selectedPaint", prefPen); // save selected pen tool

			// save color
			int a = Color.alpha(penColor);
			editor.putString(prefPen, a+","+Color.red(penColor)+","+Color.green(penColor)+","+Color.blue(penColor));
			editor.commit();
			inkView.setPenColor(penColor);
			inkView.setPenWidth(penWidth);
		}
	}

	private int getPickedColor() {
		return colorPicker.getColorWithAlpha(getOpaqueness());
	}

	private void setPickerColor(int c) {
		colorPicker.setColor(c);
	}

	private int getPenWidthValue() {
		return penWidthBar.getProgress() + 2;
	}

	@Override
	public void onDestroy() {
		// Pen mode adds a pen style to the cache only when none exists or its color or width
		// differs from the latest. Selection mode resets the ink view's pen to the opening style,
		// then runs one StyleChangeCommand carrying the per-entity prior styles and the final
		// style, which is also cached unless it equals the latest.
		try {
		PenStyle style = CacheManager.getInstance(getSherlockActivity()).getLatestPenStyle();
		PenStyle newStyle = null;
		if(!hasSelectedItems && !pageBackground) {
			if(style == null || (style.getColor() != getPickedColor() || style.getWidth() != getPenWidthValue())) {
				newStyle = new PenStyle(getPickedColor(), getPenWidthValue(), System.currentTimeMillis());
				CacheManager.getInstance(getSherlockActivity()).addPenStyle(newStyle);
			}
		}

		if(hasSelectedItems && selectedItems != null && selectedItems.size() > 0) {
			inkView.setPenColor(originalColor);
			inkView.setPenWidth(originalWidth);
			if(newStyle == null) {
				newStyle = new PenStyle(getPickedColor(), getPenWidthValue(), System.currentTimeMillis());
				if(!newStyle.equals(style)) {
					CacheManager.getInstance(getSherlockActivity()).addPenStyle(newStyle);
				}
			}
			final StyleChangeCommand cmd = new StyleChangeCommand(inkView, selectedItems.toArray(new InkEntityBase[selectedItems.size()]));
			cmd.setStyles(styles);
			cmd.setNewStyle(newStyle);
			inkView.executeCommand(cmd);
			inkView.updateEntityScale();
			inkView.invalidate();
		}

		if(pageBackground) {
			setPenWidthVisible(false);
			setOpaquenessVisible(false);
		}
		} catch(RuntimeException x) {
		}
		// Runtime failures in the steps above are caught, so the fragment's own teardown still
		// runs.
		super.onDestroy();
	}

}
