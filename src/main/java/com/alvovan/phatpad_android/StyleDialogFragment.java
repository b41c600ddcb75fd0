/*
 * Shows a dialog for picking, creating, editing and removing text styles for an InkView. A
 * ViewFlipper holds five children: the style list, a StyleEditor, a text-color picker, a
 * background-color picker and a font list. The displayed child drives everything, because the left
 * button, the right button and the Back key each switch on it to decide whether to save, apply a
 * color, cancel or move to another panel. newInstance must run first, since it stores the InkView
 * in the static InkView.instance that onCreateView reads. Built-in styles are rebuilt each time
 * the view is created, while custom styles are read from and written to CacheManager.
 */
package com.alvovan.phatpad_android;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.util.FontCache;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.common.list.RoundedItemAdapter;
import com.alvovan.phatpad_android.widget.common.list.item.ListItem;
import com.alvovan.phatpad_android.widget.common.list.item.Separator;
import com.alvovan.phatpad_android.widget.common.list.item.TextStyleItem;
import com.alvovan.phatpad_android.widget.menu.popup.ColorPickerPopup;
import com.alvovan.phatpad_android.widget.menu.popup.PenChangeListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class StyleDialogFragment extends RoboSherlockDialogFragment
{
    /**
     * Holds the fragment last created by newInstance.
     */
    public static StyleDialogFragment instance = null;
    View styleListView;
    ViewFlipper flipper;
    Button leftButton;
    Button rightButton;
    /**
     * Taken from the static InkView.instance in onCreateView. Changes to the active style and
     * restyling of selected entities go through it.
     */
    InkView inkView;

    StyleEditor styleEditor;
    /**
     * Backing list of the rounded list adapter. Index 0 is always the Add style entry, then the
     * custom styles under their separator when any are cached, then the built-in ones. Any change
     * must be followed by notifyDataSetChanged.
     */
    LinkedList<ListItem> styleItems;

    /**
     * Style being edited: editStyle sets it and a click on Add style clears it. When the editor
     * panel is confirmed, a non-null value is updated in place and in the cache, while null makes
     * a new custom style.
     */
    TextStyleItem selectedItem;


    /**
     * Separate pickers keep their own state for text and background. Only the background one
     * pushes changes into the editor before a confirm.
     */
    ColorPickerPopup textColorPicker;
    ColorPickerPopup bgColorPicker;


    /**
     * Publishes the fragment and the given view through static fields and leaves the arguments
     * bundle empty. onCreateView therefore relies on InkView.instance still holding this view when
     * it runs.
     */
    public static StyleDialogFragment newInstance(InkView inkView)
    {
        StyleDialogFragment dialogFragment = new StyleDialogFragment();

        StyleDialogFragment.instance = dialogFragment;

        Bundle args = new Bundle();
        InkView.instance = inkView;

        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Builds every panel up front, wires the list clicks, both buttons and the Back key, and
     * returns the dialog content. The panels are added to the flipper in index order so the
     * Constants panel values match child positions.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_text_style_dialog, null, false);

        // Removes the dialog title bar. Window features have to be requested before the dialog's
        // content is set, and DialogFragment sets it after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.flipper = (ViewFlipper) view.findViewById(R.id.popup_text_style_view_flipper);
        this.leftButton = (Button) view.findViewById(R.id.popup_text_style_left_button);
        this.rightButton = (Button) view.findViewById(R.id.popup_text_style_right_button);

        this.inkView = InkView.instance;

        view.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimensionPixelSize(R.dimen.popup_width),
                (int) getResources().getDimensionPixelSize(R.dimen.popup_text_style_height)));

        this.styleListView = inflater.inflate(R.layout.text_styles_list_view, null, false);

        this.styleEditor = new StyleEditor(
                this.getSherlockActivity());
        // Font panel: a plain ListView over a copy of the FontCache font names, shown when the
        // editor's font row is tapped.
        final ListView fontListView = new ListView(this.getSherlockActivity());
        fontListView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        fontListView.setDividerHeight(0);
        final FontListAdapter adapter = new FontListAdapter(
                this.getSherlockActivity(), new ArrayList<>(FontCache.getFontNames()));
        fontListView.setAdapter(adapter);
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
                // The chosen font goes straight into the editor and the editor panel returns. The
                // left button is shown again because the font row listener hid it.
                StyleDialogFragment.this.styleEditor.setFontName((String) adapter.getItem(position));
                StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                StyleDialogFragment.this.leftButton.setVisibility(View.VISIBLE);
            }
        });

        // Text color picker starts at black. Its color reaches the editor only when the left
        // button is pressed on its panel.
        this.textColorPicker = new ColorPickerPopup(this.getSherlockActivity(),
                Color.BLACK, 0, false);
        this.textColorPicker.setupPaletteViews();

        this.bgColorPicker = new ColorPickerPopup(this.getSherlockActivity(),
                Color.WHITE, 0, false);
        this.bgColorPicker.setupPaletteViews();

        // Background colors reach the editor as soon as the picker reports them, so the preview
        // follows the picker before any confirm.
        this.bgColorPicker.setPenChangeListener(new PenChangeListener() {
            @Override
            public void onPenChanged(final int color, final int width) {
                StyleDialogFragment.this.styleEditor.setBgColor(color);
            }
        });

        // Seeds both pickers from the editor's starting values, black text on white, until a style
        // is loaded.
        this.textColorPicker.setPickerColor(this.styleEditor.getTextColor());
        this.bgColorPicker.setPickerColor(this.styleEditor.getBgColor());

        ListView list = (ListView) this.styleListView.findViewById(R.id.text_style_rounded_list);

        // The list must be filled before the adapter is built on it, and populateStyles places Add
        // style at index 0, which the click handler relies on.
        this.styleItems = new LinkedList<>();
        populateStyles();
        this.styleAdapter = new RoundedItemAdapter(this.getSherlockActivity(),
                R.layout.toolbar_popup_text_style_menu_item, this.styleItems);

        list.setAdapter(this.styleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is Add style. Clearing selectedItem makes the editor's confirm create
                // a new style, and clicking the left button while the list panel shows loads the
                // active style into the editor and opens it.
                if (position == 0) {
                    StyleDialogFragment.this.selectedItem = null;
                    StyleDialogFragment.this.leftButton.performClick();
                } else {
                    // Any other row is applied directly. A separator row fails the cast to
                    // TextStyleItem, and the catch turns that tap into a no-op.
                    try {
                        TextStyleItem style = (TextStyleItem) StyleDialogFragment.this.styleItems
                                .get(position);

                        // The style becomes the view's active style and is set on every selected
                        // entity, each cast to TextEntity. Any exception here also skips dismiss,
                        // so the dialog stays open.
                        StyleDialogFragment.this.inkView
                                .setActiveTextStyle(style);

                        for (CanvasEntity e : StyleDialogFragment.this.inkView
                                .getEntityManager().getSelectedEntities()) {
                            ((TextEntity) e).setTextStyle(style);
                            StyleDialogFragment.this.inkView.invalidate();
                        }

                        dismiss();

                    } catch (Exception ex) {
                    }
                }
            }
        });

        // addView with an explicit index needs the children added in ascending order. Otherwise
        // the index exceeds the child count, or the Constants values stop matching positions.
        this.flipper.addView(this.styleListView, Constants.STYLE_PANEL);
        this.flipper.addView(this.styleEditor.getRootView(), Constants.EDITOR_PANEL);
        this.flipper.addView(this.textColorPicker.getDialogView(), Constants.TEXT_COLOR_PANEL);
        this.flipper.addView(this.bgColorPicker.getDialogView(), Constants.BG_COLOR_PANEL);
        this.flipper.addView(fontListView, Constants.FONT_PANEL);

        // Back on key down mirrors the buttons. On the editor and color panels it acts as the left
        // button, which saves the style or applies the picked color; on the font panel it acts as
        // the right button; on the list it closes the dialog. Other keys and key-up events return
        // false and get the default handling.
        this.getDialog().setOnKeyListener(
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;

                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (StyleDialogFragment.this.flipper.getDisplayedChild() == Constants.EDITOR_PANEL) {
                                StyleDialogFragment.this.leftButton.callOnClick();
                                handled = true;
                            } else if (StyleDialogFragment.this.flipper.getDisplayedChild() == Constants.TEXT_COLOR_PANEL) {
                                StyleDialogFragment.this.leftButton.callOnClick();
                                handled = true;
                            } else if (StyleDialogFragment.this.flipper
                                    .getDisplayedChild() == Constants.BG_COLOR_PANEL) {
                                StyleDialogFragment.this.leftButton.callOnClick();
                                handled = true;
                            } else if (StyleDialogFragment.this.flipper.getDisplayedChild() == Constants.FONT_PANEL) {
                                StyleDialogFragment.this.rightButton.callOnClick();
                                handled = true;
                            } else {
                                StyleDialogFragment.this.dismiss();
                                handled = true;
                            }
                        }
                        return handled;
                    }
                });

        // Left button is the confirm or forward action, and what it does depends on the panel on
        // screen at the click.
        this.leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TextStyle style;

                switch (StyleDialogFragment.this.flipper.getDisplayedChild()) {
                    case Constants.STYLE_PANEL:
                        // add new style, then fall through to show the editor
                        StyleDialogFragment.this.styleEditor.setStyle(
                                Color.BLACK, Color.WHITE, Constants.DEFAULT_TEXTSIZE, "Verdana", 0);

                        // The defaults just set are overwritten field by field from the InkView's
                        // active style, so a new style starts as a copy of the current one.
                        // Alignment 0 from setStyle matches no case in StyleEditor.setAlignment,
                        // so it is only stored until the active gravity replaces it.
                        style = StyleDialogFragment.this.inkView.getActiveTextStyle();

                        StyleDialogFragment.this.styleEditor.setBgColor(style.getBackColor());
                        StyleDialogFragment.this.styleEditor.setAlignment(style.getGravity());
                        StyleDialogFragment.this.styleEditor.setTextColor(style.getTextColor());
                        StyleDialogFragment.this.styleEditor.setFontName(style.getFontName());
                        StyleDialogFragment.this.styleEditor.setTextSize(style.getTextSize());

                        StyleDialogFragment.this.textColorPicker.setCurrentColor(style
                                .getTextColor());
                        StyleDialogFragment.this.textColorPicker.setPickerColor(style.getTextColor());
                        StyleDialogFragment.this.textColorPicker.getNewColorPanel().setBackgroundColor(
                                style.getTextColor());
                        // Opaqueness progress is the color's alpha minus 22. For example, alpha
                        // 255 gives 233 and alpha 0 gives -22.
                        StyleDialogFragment.this.textColorPicker.setOpaquenessProgress(Color
                                .alpha(style.getTextColor()) - 22);

                        StyleDialogFragment.this.bgColorPicker.setCurrentColor(style
                                .getBackColor());
                        StyleDialogFragment.this.bgColorPicker.setPickerColor(style.getBackColor());
                        StyleDialogFragment.this.bgColorPicker.getNewColorPanel().setBackgroundColor(
                                style.getBackColor());
                        StyleDialogFragment.this.bgColorPicker
                                .setOpaquenessProgress(Color.alpha(style.getTextColor()) - 22);

                    // Reached from the font panel and by falling through from the list panel.
                    // Either way the editor shows with the left button visible.
                    case Constants.FONT_PANEL:
                        StyleDialogFragment.this.leftButton.setVisibility(View.VISIBLE);
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                        break;
                    case Constants.EDITOR_PANEL:
                        // Existing style: every editor field is copied into it, the cache entry is
                        // updated, and the list is redrawn so the row shows the new look.
                        if (StyleDialogFragment.this.selectedItem != null) {
                            @SuppressWarnings("unused")
                            TextStyle ts = StyleDialogFragment.this.selectedItem;

                            StyleDialogFragment.this.selectedItem.setFontName(StyleDialogFragment.this.styleEditor
                                    .getFontName());

                            StyleDialogFragment.this.selectedItem.setBackColor(StyleDialogFragment.this.styleEditor
                                    .getBgColor());
                            StyleDialogFragment.this.selectedItem.setTextSize(StyleDialogFragment.this.styleEditor
                                    .getTextSize());
                            StyleDialogFragment.this.selectedItem.setTextColor(StyleDialogFragment.this.styleEditor
                                    .getTextColor());
                            StyleDialogFragment.this.selectedItem.setFontName(StyleDialogFragment.this.styleEditor
                                    .getFontName());
                            StyleDialogFragment.this.selectedItem.setGravity(StyleDialogFragment.this.styleEditor
                                    .getAlignment());

                            CacheManager.getInstance(
                                    StyleDialogFragment.this.getSherlockActivity()).updateStyle(
                                    StyleDialogFragment.this.selectedItem);
                            ((RoundedItemAdapter) list.getAdapter()).notifyDataSetChanged();

                        } else {
                            // New custom style named from the custom_style string and the cached
                            // style count plus one, e.g. with two cached styles the name ends in
                            // 3.
                            TextStyleItem newStyle = new TextStyleItem(true);

                            newStyle.setName(String
                                    .format("%s %d", StyleDialogFragment.this
                                            .getSherlockActivity().getResources()
                                            .getString(R.string.custom_style),
                                            CacheManager.getInstance(
                                                    StyleDialogFragment.this.getSherlockActivity())
                                                    .getStyles().size() + 1));
                            newStyle.setFontName(StyleDialogFragment.this.styleEditor.getFontName());
                            newStyle.setBackColor(StyleDialogFragment.this.styleEditor
                                    .getBgColor());
                            newStyle.setGravity(StyleDialogFragment.this.styleEditor
                                    .getAlignment());
                            newStyle.setTextSize(StyleDialogFragment.this.styleEditor
                                    .getTextSize());
                            newStyle.setTextColor(StyleDialogFragment.this.styleEditor
                                    .getTextColor());
                            newStyle.setFontName(StyleDialogFragment.this.styleEditor
                                    .getFontName());

                            // contains relies on TextStyleItem equality. A style already listed is
                            // not added again, and the list panel is shown without hiding the left
                            // button.
                            if (!StyleDialogFragment.this.styleItems.contains(newStyle)) {
                                // Index 2 is the first row under the custom-styles separator when
                                // cached styles existed at populate time. With none cached, index
                                // 1 is the default-styles separator, so the new style lands at the
                                // top of the built-in group.
                                StyleDialogFragment.this.styleItems.add(2, newStyle);
                                CacheManager.getInstance(
                                        StyleDialogFragment.this.getSherlockActivity()).addStyle(newStyle);
                                ((RoundedItemAdapter) list.getAdapter()).notifyDataSetChanged();
                            } else {
                                StyleDialogFragment.this.flipper.setDisplayedChild(Constants.STYLE_PANEL);
                                break;
                            }
                        }

                        // The left button is hidden on the list panel. A click on Add style shows
                        // it again through the fall-through above.
                        StyleDialogFragment.this.leftButton.setVisibility(View.GONE);
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.STYLE_PANEL);
                        break;
                    case Constants.TEXT_COLOR_PANEL:
                        // Only here does the text picker's color reach the editor, since the right
                        // button on this panel discards it.
                        StyleDialogFragment.this.styleEditor.setTextColor(StyleDialogFragment.this
                                .textColorPicker.getPickedColor());
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                        break;
                    case Constants.BG_COLOR_PANEL:
                        // Applies the background picker's final color, which its pen-change
                        // listener may already have set.
                        StyleDialogFragment.this.styleEditor.setBgColor(StyleDialogFragment.this
                                .bgColorPicker.getPickedColor());
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                        break;
                }
            }
        });
        // Right button is the cancel or back action and never saves. It goes from the editor to
        // the list, and from any sub-panel to the editor.
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switch (StyleDialogFragment.this.flipper.getDisplayedChild()) {
                    case Constants.STYLE_PANEL:
                        // On the list panel it only disables itself.
                        StyleDialogFragment.this.rightButton.setEnabled(false);
                        break;
                    case Constants.EDITOR_PANEL:
                        StyleDialogFragment.this.rightButton.setText("Edit");
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.STYLE_PANEL);
                        StyleDialogFragment.this.rightButton.setEnabled(true);
                        break;
                    case Constants.TEXT_COLOR_PANEL:
                        StyleDialogFragment.this.rightButton.setText("Cancel");
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                        StyleDialogFragment.this.rightButton.setEnabled(true);
                        break;
                    // Cancel here does not undo background colors that the picker's pen-change
                    // listener has already set on the editor.
                    case Constants.BG_COLOR_PANEL:
                        StyleDialogFragment.this.rightButton.setText("Cancel");
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                        StyleDialogFragment.this.rightButton.setEnabled(true);
                        break;
                    case Constants.FONT_PANEL:
                        StyleDialogFragment.this.rightButton.setText("Cancel");
                        // Shown again because the font row listener hid it.
                        StyleDialogFragment.this.leftButton.setVisibility(View.VISIBLE);
                        StyleDialogFragment.this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
                        StyleDialogFragment.this.rightButton.setEnabled(true);
                        break;
                }

            }
        });

        // The editor's color swatches and font row only switch panels. Applying a choice happens
        // in the left button or the font list click.
        this.styleEditor.setBgColorListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StyleDialogFragment.this.flipper.setDisplayedChild(Constants.BG_COLOR_PANEL);
            }
        });

        this.styleEditor.setTextColorListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StyleDialogFragment.this.flipper.setDisplayedChild(Constants.TEXT_COLOR_PANEL);
            }
        });

        this.styleEditor.setFontPanelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button is hidden on the font list, so a font is chosen by tapping a
                // row, or the panel is left with Back or the right button.
                StyleDialogFragment.this.leftButton.setVisibility(View.GONE);
                StyleDialogFragment.this.flipper.setDisplayedChild(Constants.FONT_PANEL);
            }
        });

        return view;
    }

    /**
     * Kept so removeStyle can refresh the list after onCreateView has built it.
     */
    private RoundedItemAdapter styleAdapter;

    /**
     * Rebuilds styleItems from scratch. Built-in styles are appended after their separator; then
     * the cached custom styles, their separator and Add style are each pushed to the front.
     * Because each cached style goes to the front in turn, they show in reverse cache order:
     * cached A then B lists B above A.
     */
    private void populateStyles() {
        Resources res = this.getSherlockActivity().getResources();

        this.styleItems.clear();
        Separator sep = new Separator(res.getString(
                R.string.default_styles));

        this.styleItems.add(sep);

        TextStyleItem std = new TextStyleItem();
        std.setName(res.getString(R.string.standard));
        std.setFontName("Verdana");
        // Alpha 0 gives this style a fully transparent background.
        std.setBackColor(Color.argb(0x00, 0xff, 0xff, 0xff));
        std.setTextSize(22f);
        std.setTextColor(Color.argb(0xff, 0, 0, 0));

        this.styleItems.add(std);

        TextStyleItem hc = new TextStyleItem();
        hc.setName(res.getString(R.string.high_contrast_inverse));
        hc.setFontName("Verdana");
        hc.setBackColor(Color.argb(0xff, 0, 0, 0));
        hc.setTextSize(22f);
        hc.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));

        this.styleItems.add(hc);

        TextStyleItem gn = new TextStyleItem();
        gn.setName(res.getString(R.string.green_note));
        gn.setFontName("MarkerFelt-Thin");
        gn.setBackColor(Color.argb(0xee, 0xa8, 0xf3, 0x80));
        gn.setTextSize(24f);
        gn.setTextColor(Color.argb(0xff, 0, 0, 0));

        this.styleItems.add(gn);

        TextStyleItem lg = new TextStyleItem();
        lg.setName(res.getString(R.string.legal));
        lg.setFontName("Verdana");
        lg.setBackColor(Color.argb(0xff, 0xf2, 0xec, 0x89));
        lg.setTextSize(22f);
        lg.setTextColor(Color.argb(0xff, 0, 0, 0));

        this.styleItems.add(lg);

        TextStyleItem lp = new TextStyleItem();
        lp.setName(res.getString(R.string.lilac_papyrus));
        lp.setFontName("Papyrus");
        lp.setBackColor(Color.argb(0xaa, 0xed, 0xa2, 0xf6));
        lp.setTextSize(30f);
        lp.setTextColor(Color.argb(0xff, 0, 0, 0));

        this.styleItems.add(lp);

        TextStyleItem geo = new TextStyleItem();
        geo.setFontName("Georgia");
        geo.setBackColor(Color.argb(0xdd, 0xff, 0xff, 0xff));
        geo.setTextColor(Color.argb(0xff, 0, 0, 0x99));
        geo.setName(res.getString(R.string.georgia));
        geo.setTextSize(22f);

        this.styleItems.add(geo);

        TextStyleItem ct = new TextStyleItem();

        ct.setFontName("Courier-Bold");
        ct.setBackColor(Color.argb(0xff, 0, 0, 0));
        ct.setTextColor(Color.argb(0xff, 0, 0xff, 0));
        ct.setName(res.getString(R.string.classic_terminal));
        ct.setTextSize(30f);

        this.styleItems.add(ct);

        TextStyleItem colonial = new TextStyleItem();

        colonial.setFontName("Zapfino");
        colonial.setBackColor(Color.argb(0x00, 0xff, 0xff, 0xff));
        colonial.setTextColor(Color.argb(0xff, 0, 0, 0));
        colonial.setName(res.getString(R.string.colonial));
        colonial.setTextSize(35f);

        this.styleItems.add(colonial);

        TextStyleItem typewriter = new TextStyleItem();

        typewriter.setFontName("AmericanTypewriter");
        typewriter.setBackColor(Color.argb(0x00, 0xff, 0xff, 0xff));
        typewriter.setTextColor(Color.argb(0xff, 0x99, 0x66, 0x33));
        typewriter.setName(res.getString(R.string.classic_typewriter));
        typewriter.setTextSize(22f);

        this.styleItems.add(typewriter);

        TextStyleItem fluffy = new TextStyleItem();

        fluffy.setFontName("PartyLetPlain");
        fluffy.setBackColor(Color.argb(0xff, 0xf6, 0xc5, 0xe8));
        fluffy.setTextColor(Color.argb(0xff, 0, 0, 0));
        fluffy.setName(res.getString(R.string.fluffy));
        fluffy.setTextSize(30f);

        this.styleItems.add(fluffy);

        TextStyleItem chalk = new TextStyleItem();

        chalk.setFontName("Chalkduster");
        chalk.setBackColor(Color.argb(0xff, 0x9F, 0xC3, 0xEF));
        chalk.setTextColor(Color.argb(0xff, 0, 0, 0));
        chalk.setName(res.getString(R.string.blue_background));
        chalk.setTextSize(22f);

        this.styleItems.add(chalk);

        List<TextStyle> fStyles = CacheManager.getInstance(this.getSherlockActivity()).getStyles();

        // The custom separator is added only when at least one cached style exists, which decides
        // what index 2 means when a new style is inserted.
        if (fStyles.size() > 0) {
            for (TextStyle ts : fStyles) {
                this.styleItems.addFirst(new TextStyleItem(ts, false));
            }

            Separator customSeparator = new Separator(res.getString(R.string.custom_styles));

            this.styleItems.addFirst(customSeparator);
        }

        TextStyleItem newStyle = new TextStyleItem();

        newStyle.setName("Add style");
        newStyle.showIcon(true);
        newStyle.setFontName("Verdana");
        newStyle.setBackColor(Color.argb(0xdd, 0xff, 0xff, 0xff));
        newStyle.setTextSize(22f);
        newStyle.setTextColor(Color.argb(0xff, 0, 0, 0));

        // Added last and at the front, so Add style is always at position 0, which the list click
        // handler treats as the create action.
        this.styleItems.addFirst(new TextStyleItem(newStyle, true, false));
    }

    /**
     * Drops the row and its cached copy, then redraws. It needs onCreateView to have run so
     * styleItems and styleAdapter exist, and an item that is not a TextStyleItem fails the cast
     * after its row is already removed.
     */
    public final void removeStyle(final ListItem item) {
        this.styleItems.remove(item);

        CacheManager.getInstance(this.getSherlockActivity()).removeStyle((TextStyleItem) item);

        this.styleAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the given style into the editor and both pickers and shows the editor. Keeping it in
     * selectedItem makes the next left-button confirm on the editor update this style in place and
     * in the cache.
     */
    public final void editStyle(final ListItem item) {

        this.rightButton.setText("Edit");
        this.leftButton.setVisibility(View.VISIBLE);

        TextStyleItem style = (TextStyleItem) item;

        this.selectedItem = style;

        this.styleEditor.setBgColor(style.getBackColor());
        this.styleEditor.setAlignment(style.getGravity());
        this.styleEditor.setTextColor(style.getTextColor());
        this.styleEditor.setFontName(style.getFontName());
        this.styleEditor.setTextSize(style.getTextSize());

        this.textColorPicker.setCurrentColor(style.getTextColor());
        this.textColorPicker.setPickerColor(style.getTextColor());
        this.textColorPicker.getNewColorPanel().setBackgroundColor(style.getTextColor());
        this.textColorPicker.setOpaquenessProgress(Color
                .alpha(style.getTextColor()) - 22);

        this.bgColorPicker.setCurrentColor(style.getBackColor());
        this.bgColorPicker.setPickerColor(style.getBackColor());
        this.bgColorPicker.getNewColorPanel().setBackgroundColor(style.getBackColor());
        this.bgColorPicker.setOpaquenessProgress(Color.alpha(style.getTextColor()) - 22);

        this.flipper.setDisplayedChild(Constants.EDITOR_PANEL);
    }
}
