/*
 * Shows a frameless, full-screen palette anchored top right where the user picks one of five paint
 * colors or one of five pen width and opacity presets; each choice is pushed into the shared
 * InkView. All state lives in the activity's private SharedPreferences: color slots are
 * "alpha,red,green,blue" strings, pen slots are "width,opacity" strings, and the keys
 * selectedPaint, selectedMarker and isPaint record the current choices. onViewCreated parses those
 * strings into the int fields, wires one listener object per button, and shows either the paint
 * row or the pen row. selectPaint and selectPen write the choices back, each combining its own
 * half with the other half read from preferences.
 */
package com.alvovan.phatpad_android;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;
import com.alvovan.phatpad_android.widget.InkView;

import roboguice.inject.InjectView;

/**
 * Palette dialog class implementation
 */
public final class PaletteDialog extends RoboSherlockDialogFragment {

	/**
	 * Opacity and width of the last pen picked through selectPen; showPenStyleDialog passes them
	 * to the marker dialog as its initial values, and these defaults apply only until selectPen
	 * has run.
	 */
	private int								currentOpacity		= 255;
	private int							currentWidth		= 7;

	/**
	 * True while the paint row is shown instead of the pen row; loaded from isPaint in
	 * onViewCreated and flipped by PaletteToggleClickListener.
	 */
	boolean									isPaintMode;
	/**
	 * Static handle reassigned in onViewCreated to the palette whose view was created last;
	 * nothing in this class clears it.
	 */
	public static PaletteDialog				instance;
	
	/**
	 * Root frame: its top padding pushes the buttons below the action bar, and it receives the
	 * outside-touch listener.
	 */
	@InjectView(R.id.pallete_frame)
	private RelativeLayout paletteFrame;

	/**
	 * Paint pots tinted with the five slot colors; their ids are the cases selectPaint switches
	 * on.
	 */
	@InjectView(R.id.paint_botom_1)
	public ImageView paintButton1;

	@InjectView(R.id.paint_botom_2)
	public ImageView paintButton2;

	@InjectView(R.id.paint_botom_3)
	public ImageView paintButton3;

	@InjectView(R.id.paint_botom_4)
	public ImageView paintButton4;

	@InjectView(R.id.paint_botom_5)
	public ImageView paintButton5;

	/**
	 * Splat overlays, one per pot; hidePaintSplats hides all five before one is shown, so only the
	 * selected paint's splat is visible.
	 */
	@InjectView(R.id.paint_splat_botom_1)
	public ImageView paintSplat1;

	@InjectView(R.id.paint_splat_botom_2)
	public ImageView paintSplat2;

	@InjectView(R.id.paint_splat_botom_3)
	public ImageView paintSplat3;

	@InjectView(R.id.paint_splat_botom_4)
	public ImageView paintSplat4;

	@InjectView(R.id.paint_splat_botom_5)
	public ImageView paintSplat5;

	/**
	 * Mode toggle; its image is pens_button while in paint mode and paint_button while in pen
	 * mode.
	 */
	@InjectView(R.id.pens_color_image_view)
	ImageView colorToggle;

	// Pen - paint pots
	@InjectView(R.id.pen_botom_1)
	public ImageView penButton1;

	@InjectView(R.id.pen_botom_2)
	public ImageView penButton2;

	@InjectView(R.id.pen_botom_3)
	public ImageView penButton3;

	@InjectView(R.id.pen_botom_4)
	public ImageView penButton4;

	@InjectView(R.id.pen_botom_5)
	public ImageView penButton5;

	/**
	 * Frames around the pen images; the click listeners are set on these frames, yet they pass the
	 * pen image ids, which are what selectPen switches on.
	 */
	@InjectView(R.id.pen_botom_1_frame)
	public FrameLayout penFrame1;

	@InjectView(R.id.pen_botom_2_frame)
	public FrameLayout penFrame2;

	@InjectView(R.id.pen_botom_3_frame)
	public FrameLayout penFrame3;

	@InjectView(R.id.pen_botom_4_frame)
	public FrameLayout penFrame4;

	@InjectView(R.id.pen_botom_5_frame)
	public FrameLayout penFrame5;

	/**
	 * Width and opacity per pen slot, parsed from the "width,opacity" strings by applyPenWidths
	 * and copied into the InkView by selectPen.
	 */
	public int				firstPenWidth;

    public int				secondPenWidth;

    public int				thirdPenWidth;

    public int				fourthPenWidth;

    public int				fifthPenWidth;

    public int				firstPenOpacity;

    public int				secondPenOpacity;

    public int				thirdPenOpacity;

    public int				fourthPenOpacity;

    public int				fifthPenOpacity;

    /**
     * Opaque ARGB colors of the five paint slots, filled by applyPaintColors; the alpha is forced
     * to 255 whatever the stored first field says.
     */
    public int				firstPaintColor;

    public int				secondPaintColor;

    public int				thirdPaintColor;

    public int				fourthPaintColor;

    public int				fifthPaintColor;

    /**
	 * Class constructor
	 */
	public PaletteDialog() {
		// Empty constructor required for DialogFragment
	}
	
	/**
	 * Creates new instance of the palette dialog fragment
	 * @param arg Ink view
	 * @return The palette dialog fragment
	 */
	static PaletteDialog newInstance(InkView arg)
	{
		final PaletteDialog fragment = new PaletteDialog();
		final Bundle args = new Bundle();
		// The InkView is handed over through the static InkView.instance, not the empty arguments
		// bundle; selectPaint and selectPen read it from there.
		InkView.instance = arg;
		
		fragment.setArguments(args);
		fragment.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_Panel);
		return fragment;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final int actionBarHeight = this.getSherlockActivity().getSupportActionBar().getHeight();
		
		final Dialog dialog = getDialog();
		
		dialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);
		
		// Anchoring the window top right and stretching it to full screen lets the frame receive
		// touches anywhere; OutsideTouchListener then decides which ones dismiss.
		dialog.getWindow().setGravity(Gravity.TOP|Gravity.RIGHT);
		dialog.setCanceledOnTouchOutside(true);

		dialog.getWindow().getAttributes().windowAnimations = R.style.PalleteAnimation;
		dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		dialog.getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
		
		// The same actionBarHeight sets both this padding and the corner point the touch listener
		// measures from, so the two stay aligned.
		paletteFrame.setPadding(0, actionBarHeight, 0, 0);
		paletteFrame.setOnTouchListener(new OutsideTouchListener(this, actionBarHeight));
	}
	

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.palette, container, false);
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		// Replaces the action-bar padding set in onViewCreated and onActivityCreated with a fixed
		// 38 dp converted to pixels, for example 57 px at density 1.5.
		float padding = 38;
		padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, padding, this.getResources().getDisplayMetrics() );
		
		paletteFrame.setPadding(0, (int)padding, 0, 0);
	}


	@Override
	public final void onViewCreated(View view, final Bundle savedInstanceState) {
		PaletteDialog.instance = this;
		super.onViewCreated(view, savedInstanceState);
		
		final int actionBarHeight = this.getSherlockActivity().getSupportActionBar().getHeight();
		paletteFrame.setPadding(0, actionBarHeight, 0, 0);
		
		colorToggle.setOnClickListener(new PaletteToggleClickListener(this));

		// Must run before any paint listener fires, because selectPaint and the long-click
		// listeners read the slot color fields this fills.
		applyPaintColors();

		paintButton1.setOnClickListener(new PaintFirstClickListener(this));
		paintButton2.setOnClickListener(new PaintSecondClickListener(this));
		paintButton3.setOnClickListener(new PaintThirdClickListener(this));
		paintButton4.setOnClickListener(new PaintFourthClickListener(this));
		paintButton5.setOnClickListener(new PaintFifthClickListener(this));

		paintButton1.setOnLongClickListener(new PaintFirstLongClickListener(this));
		paintButton2.setOnLongClickListener(new PaintSecondLongClickListener(this));
		paintButton3.setOnLongClickListener(new PaintThirdLongClickListener(this));
		paintButton4.setOnLongClickListener(new PaintFourthLongClickListener(this));
		paintButton5.setOnLongClickListener(new PaintFifthLongClickListener(this));

		// Likewise fills the pen width and opacity fields that selectPen copies into the InkView.
		applyPenWidths();

		penFrame1.setOnClickListener(new PenFirstClickListener(this));
		penFrame2.setOnClickListener(new PenSecondClickListener(this));
		penFrame3.setOnClickListener(new PenThirdClickListener(this));
		penFrame4.setOnClickListener(new PenFourthClickListener(this));
		penFrame5.setOnClickListener(new PenFifthClickListener(this));

		penFrame1.setOnLongClickListener(new PenFirstLongClickListener(this));
		penFrame2.setOnLongClickListener(new PenSecondLongClickListener(this));
		penFrame3.setOnLongClickListener(new PenThirdLongClickListener(this));
		penFrame4.setOnLongClickListener(new PenFourthLongClickListener(this));
		penFrame5.setOnLongClickListener(new PenFifthLongClickListener(this));
		
		// The isPaint flag, written at the end of each toggle animation, decides which row starts
		// visible; when it is absent the pen row is shown.
		SharedPreferences pref = this.getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
		isPaintMode = pref.getBoolean("isPaint", false);

		if (isPaintMode)
		{
			colorToggle.setImageResource(R.drawable.pens_button);
			setPaintButtonsVisible(true);
			setPenButtonsVisible(false);
		}
		else
		{
			colorToggle.setImageResource(R.drawable.paint_button);
			// In pen mode the splats are hidden, because applyPaintColors above has just made one
			// of them visible.
			hidePaintSplats();
			setPenButtonsVisible(true);
			setPaintButtonsVisible(false);
		}
	}

	/**
	 * Makes paint buttons visible and enabled.
	 * 
	 * @param visible
	 *            true for visible state, false otherwise.
	 */
	void setPaintButtonsVisible(final boolean visible) {
		// GONE rather than INVISIBLE, so hidden pots take no layout space and receive no touches;
		// the splats are not affected here.
		final int visibility = visible ? View.VISIBLE : View.GONE;
		paintButton1.setVisibility(visibility);
		paintButton2.setVisibility(visibility);
		paintButton3.setVisibility(visibility);
		paintButton4.setVisibility(visibility);
		paintButton5.setVisibility(visibility);
	}

	/**
	 * Makes pen buttons visible and enabled.
	 * 
	 * @param visible
	 *            true for visible state, false otherwise.
	 */
	void setPenButtonsVisible(final boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		penButton1.setVisibility(visibility);
		penButton2.setVisibility(visibility);
		penButton3.setVisibility(visibility);
		penButton4.setVisibility(visibility);
		penButton5.setVisibility(visibility);

		// The frames are hidden together with the images, since the frames carry the pen
		// listeners.
		penFrame1.setVisibility(visibility);
		penFrame2.setVisibility(visibility);
		penFrame3.setVisibility(visibility);
		penFrame4.setVisibility(visibility);
		penFrame5.setVisibility(visibility);
	}

	/**
	 * Applies different color to the paint buttons.
	 */
	final void applyPaintColors() {
		final SharedPreferences pref = this.getSherlockActivity().getPreferences(Context.MODE_PRIVATE);

		// Each slot is "alpha,red,green,blue". Index 0 is ignored, so "255,85,203,85" becomes
		// argb(255, 85, 203, 85); a stored value with fewer than four fields or a non-numeric
		// field throws.
		final String[] firstPrefs = pref.getString("penFirstColor", "255,231,59,53").split(",");
		final String[] secondPrefs = pref.getString("penSecondColor", "255,85,203,85").split(",");
		final String[] thirdPrefs = pref.getString("penThirdColor", "255,27,85,175").split(",");
		final String[] fourthPrefs = pref.getString("penFourthColor", "255,249,209,23").split(",");
		final String[] fifthPrefs = pref.getString("penFifthColor", "255,0,0,0").split(",");
		// selectedPaint holds the preference key of the chosen slot, not a color value; it
		// defaults to the first slot.
		final String penColor = pref.getString("selectedPaint", "penFirstColor");

		firstPaintColor = Color.argb(255, Integer.valueOf(firstPrefs[1]).intValue(),
				Integer.valueOf(firstPrefs[2]).intValue(), Integer.valueOf(firstPrefs[3]).intValue());

		secondPaintColor = Color.argb(255, Integer.valueOf(secondPrefs[1]).intValue(),
				Integer.valueOf(secondPrefs[2]).intValue(), Integer.valueOf(secondPrefs[3]).intValue());

		thirdPaintColor = Color.argb(255, Integer.valueOf(thirdPrefs[1]).intValue(),
				Integer.valueOf(thirdPrefs[2]).intValue(), Integer.valueOf(thirdPrefs[3]).intValue());

		fourthPaintColor = Color.argb(255, Integer.valueOf(fourthPrefs[1]).intValue(),
				Integer.valueOf(fourthPrefs[2]).intValue(), Integer.valueOf(fourthPrefs[3]).intValue());

		fifthPaintColor = Color.argb(255, Integer.valueOf(fifthPrefs[1]).intValue(),
				Integer.valueOf(fifthPrefs[2]).intValue(), Integer.valueOf(fifthPrefs[3]).intValue());

		// SRC_IN tints only the opaque pixels of each pot image with that slot's color.
		paintButton1.setColorFilter(firstPaintColor,Mode.SRC_IN);
		paintButton2.setColorFilter(secondPaintColor,Mode.SRC_IN);
		paintButton3.setColorFilter(thirdPaintColor,Mode.SRC_IN);
		paintButton4.setColorFilter(fourthPaintColor,Mode.SRC_IN);
		paintButton5.setColorFilter(fifthPaintColor,Mode.SRC_IN);

		hidePaintSplats();

		// Falls back to the first slot whenever selectedPaint matches none of the other four keys.
		ImageView paintSplat = paintSplat1;
		int imageColor = firstPaintColor;

		if (penColor.equals("penSecondColor")) {
			paintSplat = paintSplat2;
			imageColor = secondPaintColor;
		}
		else if (penColor.equals("penThirdColor")) {
			paintSplat = paintSplat3;
			imageColor = thirdPaintColor;
		}
		else if (penColor.equals("penFourthColor")) {
			paintSplat = paintSplat4;
			imageColor = fourthPaintColor;
		}
		else if (penColor.equals("penFifthColor")) {
			paintSplat = paintSplat5;
			imageColor = fifthPaintColor;
		}


		paintSplat.setColorFilter(imageColor,Mode.SRC_IN);

		// Same animate-then-show sequence that selectPaint uses, applied to the restored
		// selection.
		final Animation anim = AnimationUtils.loadAnimation(this.getSherlockActivity(), R.anim.splat_animation);		
		paintSplat.startAnimation(anim);
		paintSplat.setVisibility(View.VISIBLE);

	}

	/**
	 * Applies different width, opacity and color to the pen buttons.
	 */
	final void applyPenWidths() {
		final SharedPreferences pref = this.getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
		// Each pen slot is "width,opacity"; the defaults give widths 3, 6, 12, 20 and 30, with the
		// last two at opacity 127.
		final String[] firstPrefs = pref.getString("penFirstWO", "3,255").split(",");
		final String[] secondPrefs = pref.getString("penSecondWO", "6,255").split(",");
		final String[] thirdPrefs = pref.getString("penThirdWO", "12,255").split(",");
		final String[] fourthPrefs = pref.getString("penFourthWO", "20,127").split(",");
		final String[] fifthPrefs = pref.getString("penFifthWO", "30,127").split(",");
		// selectedMarker names the chosen pen slot by its preference key; it defaults to the
		// second pen.
		final String selectedPen = pref.getString("selectedMarker", "penSecondWO");
		// Two-step lookup: selectedPaint yields a color key, and that key's "a,r,g,b" string is
		// read; only its RGB fields are used below.
		final String[] selectedColor = pref.getString(pref.getString("selectedPaint", "penFirstColor"), "255,231,59,53").split(",");
 
		firstPenWidth = Integer.valueOf(firstPrefs[0]).intValue();
		firstPenOpacity = Integer.valueOf(firstPrefs[1]).intValue();

		secondPenWidth = Integer.valueOf(secondPrefs[0]).intValue();
		secondPenOpacity = Integer.valueOf(secondPrefs[1]).intValue();

		thirdPenWidth = Integer.valueOf(thirdPrefs[0]).intValue();
		thirdPenOpacity = Integer.valueOf(thirdPrefs[1]).intValue();

		fourthPenWidth = Integer.valueOf(fourthPrefs[0]).intValue();
		fourthPenOpacity = Integer.valueOf(fourthPrefs[1]).intValue();

		fifthPenWidth = Integer.valueOf(fifthPrefs[0]).intValue();
		fifthPenOpacity = Integer.valueOf(fifthPrefs[1]).intValue();

		// Only the selected pen is tinted here and the other pens' filters are left untouched;
		// selectPen clears all five before retinting. An unknown key tints nothing.
		if (selectedPen.equals("penFirstWO")) {
			penButton1.setColorFilter(Color.rgb(Integer.valueOf(selectedColor[1]).intValue(), 
				Integer.valueOf(selectedColor[2]).intValue(), Integer.valueOf(selectedColor[3]).intValue()), Mode.SRC_IN);
		} else if (selectedPen.equals("penSecondWO")) {
			penButton2.setColorFilter(Color.rgb(Integer.valueOf(selectedColor[1]).intValue(), 
				Integer.valueOf(selectedColor[2]).intValue(), Integer.valueOf(selectedColor[3]).intValue()), Mode.SRC_IN);
		} else if (selectedPen.equals("penThirdWO")) {
			penButton3.setColorFilter(Color.rgb(Integer.valueOf(selectedColor[1]).intValue(), 
				Integer.valueOf(selectedColor[2]).intValue(), Integer.valueOf(selectedColor[3]).intValue()), Mode.SRC_IN);
		} else if (selectedPen.equals("penFourthWO")) {
			penButton4.setColorFilter(Color.rgb(Integer.valueOf(selectedColor[1]).intValue(), 
				Integer.valueOf(selectedColor[2]).intValue(), Integer.valueOf(selectedColor[3]).intValue()), Mode.SRC_IN);
		} else if (selectedPen.equals("penFifthWO")) {
			penButton5.setColorFilter(Color.rgb(Integer.valueOf(selectedColor[1]).intValue(), 
				Integer.valueOf(selectedColor[2]).intValue(), Integer.valueOf(selectedColor[3]).intValue()), Mode.SRC_IN);
		}
	}

	/**
	 * Makes appropriate pen button selected.
	 * 
	 * @param id
	 *            The id of the pen button to be selected.
	 */
	public final void selectPen(final int id) {
		// Reloads the pen fields so that values stored since the last load take effect; this also
		// retints the previously stored pen, which clearPenFilters below then undoes.
		applyPenWidths();

		int opaqueness=0;
		int width = 0;
		ImageView selectedButton = null;
		String btnPrefsName = "";

		final SharedPreferences pref = this.getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor = pref.edit();
		final InkView inkView = InkView.instance;

		clearPenFilters();
		// If selectedPaint is unset, this reads the second slot's key; if that key is unset too,
		// the literal fallback string is parsed instead.
		final String selectedPaint = pref.getString("selectedPaint", "penSecondColor");
		final String[] selectedColor = pref.getString(selectedPaint, "255,231,59,53").split(",");

		// An id that is not one of the five pen image ids returns here, after the filters were
		// cleared but before anything is saved or sent to the InkView.
		switch (id) {

			case R.id.pen_botom_1:
				selectedButton = penButton1;
				btnPrefsName = "penFirstWO";
				width = firstPenWidth;
				opaqueness = firstPenOpacity;
				break;

			case R.id.pen_botom_2:
				selectedButton = penButton2;
				btnPrefsName = "penSecondWO";
				width = secondPenWidth;
				opaqueness = secondPenOpacity;
				break;

			case R.id.pen_botom_3:
				selectedButton = penButton3;
				btnPrefsName = "penThirdWO";
				width = thirdPenWidth;
				opaqueness = thirdPenOpacity;
				break;

			case R.id.pen_botom_4:
				selectedButton = penButton4;
				btnPrefsName = "penFourthWO";
				width = fourthPenWidth;
				opaqueness = fourthPenOpacity;
				break;

			case R.id.pen_botom_5:
				selectedButton = penButton5;
				btnPrefsName = "penFifthWO";
				width = fifthPenWidth;
				opaqueness = fifthPenOpacity;
				break;

			default:
				return;
		}

		selectedButton.setColorFilter(Color.rgb(Integer.valueOf(selectedColor[1]).intValue(), 
			Integer.valueOf(selectedColor[2]).intValue(), Integer.valueOf(selectedColor[3]).intValue()), Mode.SRC_IN);

		// Width and opacity are also stored under derived keys, for example penThirdWO produces
		// penThirdWOwidth "12" and penThirdWOalpha "255" with the default values.
		prefEditor.putString("selectedMarker", btnPrefsName);
		prefEditor.putString(btnPrefsName + "width", String.valueOf(width));
		prefEditor.putString(btnPrefsName + "alpha", String.valueOf(opaqueness));

		// Cached for showPenStyleDialog, which reads them right after calling this method.
		currentOpacity = opaqueness;
		currentWidth =  width;

		prefEditor.commit();

		// The ink color joins the pen's opacity with the selected paint's RGB; pen four with paint
		// one at default values gives argb(127, 231, 59, 53).
		inkView.setPenColor(Color.argb(opaqueness, 
				Integer.valueOf(selectedColor[1]).intValue(), 
				Integer.valueOf(selectedColor[2]).intValue(), 
				Integer.valueOf(selectedColor[3]).intValue()));

		inkView.setPenWidth(width);
	}

	/**
	 * Selects the selected paint dot
	 * 
	 * @param id
	 *            The id of the paint dot that is selected.
	 */
	public final void selectPaint(final int id) {
		final InkView inkView = InkView.instance;
		// Keeps the ink's current alpha, so picking a color leaves the pen's opacity unchanged.
		int opacity = Color.alpha(inkView.getPenColor());			
		String btnPrefsName;
		final SharedPreferences.Editor prefEditor = this.getSherlockActivity().getPreferences(Context.MODE_PRIVATE).edit();

		// All splats are hidden first, so an unknown id returns with none of them shown.
		hidePaintSplats();

		ImageView paintSplat = null;
		int imageColor = 0;

		switch (id) {
			case R.id.paint_botom_1:
				btnPrefsName = "penFirstColor";
				imageColor = firstPaintColor;
				paintSplat = paintSplat1;
				break;

			case R.id.paint_botom_2:
				btnPrefsName = "penSecondColor";
				imageColor = secondPaintColor;
				paintSplat = paintSplat2;
				break;

			case R.id.paint_botom_3:
				btnPrefsName = "penThirdColor";
				imageColor = thirdPaintColor;
				paintSplat = paintSplat3;
				break;

			case R.id.paint_botom_4:
				btnPrefsName = "penFourthColor";
				imageColor = fourthPaintColor;
				paintSplat = paintSplat4;
				break;

			case R.id.paint_botom_5:
				btnPrefsName = "penFifthColor";
				imageColor = fifthPaintColor;
				paintSplat = paintSplat5;
				break;

			default:
				return;
		}

		paintSplat.setColorFilter(imageColor,Mode.SRC_IN);

		final Animation anim = AnimationUtils.loadAnimation(this.getSherlockActivity(), R.anim.splat_animation);		
		paintSplat.startAnimation(anim);
		
		paintSplat.setVisibility(View.VISIBLE);

		// Records the chosen slot and rewrites it with alpha 255, so applyPaintColors and
		// selectPen read the same color back.
		prefEditor.putString("selectedPaint",btnPrefsName);

		prefEditor.putString(btnPrefsName, "255," + Color.red(imageColor) + "," +
				Color.green(imageColor) + "," + Color.blue(imageColor));

		prefEditor.commit();

		inkView.setPenColor(Color.argb(opacity, Color.red(imageColor),
				Color.green(imageColor), Color.blue(imageColor)));
	}

	/**
	 * Shows pen style dialog.
	 * 
	 * @param id
	 *            The id of the selected pen button.
	 */
	public final void showPenStyleDialog(final int id) {
		// Select the appropriate pen color
		selectPen(id);
		
		// selectPen above must run first: it sets currentWidth and currentOpacity, which become
		// the dialog's initial values. An unknown id leaves those fields at their previous values.
		final MarkerDialogFragment fragment = new MarkerDialogFragment();
		final Bundle args = new Bundle();

		args.putInt("imageButtonId", id);
		args.putInt("initialWidth", currentWidth);
		args.putInt("initialOpaqueness", currentOpacity);
		fragment.setArguments(args);

		// Shown through the fragment manager of PadState's fragment's activity, under the same tag
		// the color picker uses.
		fragment.show(PadState.getInstance().getFragment().getSherlockActivity().getSupportFragmentManager(), "popupPenStyleDialog");
	}

	/**
	 * Clears filter from the pen button.
	 */
	public final void clearPenFilters() {
		// Removes the tint from all five pen images, so the one retinted afterwards is the only
		// one that looks selected.
		penButton1.clearColorFilter();
		penButton2.clearColorFilter();
		penButton3.clearColorFilter();
		penButton4.clearColorFilter();
		penButton5.clearColorFilter();
	}

	/**
	 * Hide paint splats.
	 */
	public final void hidePaintSplats() {
		paintSplat1.setVisibility(View.GONE);
		paintSplat2.setVisibility(View.GONE);
		paintSplat3.setVisibility(View.GONE);
		paintSplat4.setVisibility(View.GONE);
		paintSplat5.setVisibility(View.GONE);
	}



}
