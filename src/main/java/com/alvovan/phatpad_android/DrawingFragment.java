/*
 * Runs the drawing screen: an ink canvas with one tab per page plus a trailing add-page tab, an
 * action-bar menu of tools and page actions, and a presentation mode that can record per-page
 * times and play them back with optional audio. The open document lives in PadState's shared
 * sdkManager, which this fragment replaces whenever a document is created or opened, and every
 * page, tab and save operation goes through it. onViewCreated builds the pen, the text style, the
 * controller, the document and the tabs. onResume restores the saved tool and scroll, and one-shot
 * layout listeners set the page scroll limits once the views are measured. Tool changes go through
 * switchMode, which sets the static canvasMode that both menu callbacks use to choose between the
 * editing menu and the presentation menu. MainSettings keeps the last document, page, tool, zoom
 * and scroll across pauses.
 */
package com.alvovan.phatpad_android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvovan.phatpad.sdk.DocumentController;
import com.alvovan.phatpad.sdk.FileAttributes;
import com.alvovan.phatpad.sdk.PadCallbacks;
import com.alvovan.phatpad.sdk.PageAttributes;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad_android.paper.AppPaths;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.paper.ToolMode;
import com.alvovan.phatpad_android.filesync.FileChange;
import com.alvovan.phatpad_android.filesync.TextStyle;
import com.alvovan.phatpad_android.cache.CacheManager;
import com.alvovan.phatpad_android.entity.CanvasEntity;
import com.alvovan.phatpad_android.entity.InkEntity;
import com.alvovan.phatpad_android.entity.TextEntity;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.SynchronizationSettings;
import com.alvovan.phatpad_android.preference.entity.SettingsListener;
import com.alvovan.phatpad_android.util.PathUtils;
import com.alvovan.phatpad_android.util.StorageUtils;
import com.alvovan.phatpad_android.watcher.FileWatcher;
import com.alvovan.phatpad_android.widget.CanvasTool;
import com.alvovan.phatpad_android.widget.InkView;
import com.alvovan.phatpad_android.widget.TwoDScrollView;
import com.alvovan.phatpad_android.widget.common.list.item.Document;
import com.alvovan.phatpad_android.widget.selector.PopupUtils;
import com.alvovan.phatpad_android.widget.selector.SelectorAdapter;
import com.alvovan.phatpad_android.widget.selector.SelectorItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Besides the fragment lifecycle, it receives tab selections (onTabChanged), the billing setup
 * result (onIabSetupFinished) and paper size and grid spacing changes, which MainSettings delivers
 * while this fragment is its registered listener, from onViewCreated until onDetach.
 */
public final class DrawingFragment extends RoboSherlockFragment implements TabHost.OnTabChangeListener, IabHelper.OnIabSetupFinishedListener, SettingsListener {

    /**
     * Static handle to the most recently created fragment, set by newInstance; unlike the PadState
     * registration, it is not cleared on detach.
     */
    public static DrawingFragment instance = null;
    // Fonts
    public static Typeface uiTypeface;
    /**
     * The active canvas tool, static so one value is shared by every user. switchMode is its only
     * writer in this class, and both menu callbacks branch on whether it is Presentation.
     */
    public static ToolMode canvasMode = ToolMode.Ink;
    /**
     * Shared watcher whose context is set again in each onCreateView; saveDocument stops it.
     */
    public static FileWatcher fileWatcher = new FileWatcher();
    public static boolean autoSave = true;
    // Recording timer
    static int elapsedSeconds = 0;
    /**
     * Recording is set by the record menu item, Playing by playPresentation, and Stopped by the
     * stop item, stopRecording and exitPresentation; playPresentation treats Paused as a resume of
     * the existing audio instead of a restart from page 0.
     */
    public PresentationState presentationState = PresentationState.Stopped;
    /**
     * Raw screen Y, in pixels, of the latest touch on the page area; it holds 100 until the first
     * touch arrives.
     */
    public float lastTouchY = 100.0F;
    public PadCallbacks controller;
    @InjectView(R.id.ink_view)
    public InkView inkView;
    @InjectView(R.id.parent_view)
    public RelativeLayout parentView;
    @InjectView(R.id.close_presentation)
    Button closePresentationButton;
    @InjectView(R.id.total_time)
    TextView totalTimeView;
    @InjectView(R.id.presentation_time)
    TextView presentationTimeView;
    @InjectView(R.id.page_number)
    TextView pageNumberView;
    @InjectView(R.id.main_layout)
    LinearLayout mainLayout;
    @InjectView(android.R.id.tabhost)
    TabHostExt tabHost;
    @InjectView(R.id.scrollviewer)
    HorizontalScrollView tabScrollView;
    @InjectView(R.id.presentation_record_popup)
    LinearLayout recordPopup;
    @InjectView(R.id.scene_scroller)
    TwoDScrollView sceneScroller;
    /**
     * Plays the document's voice file during presentation playback; the stop item and
     * exitPresentation both stop it and set it back to null.
     */
    public MediaPlayer mediaPlayer;
    public Thread playbackThread;
    /**
     * Audio position in milliseconds, saved by exitPresentation when it interrupts playback and
     * used as the seek target when playback resumes from Paused.
     */
    public int pausePosition;
    public TextView titleText;
    public ImageView fileManagerButton;
    public View rootView = null;
    Menu optionsMenu;
    AlertDialog recognitionErrorDialog;
    ShareActionProvider shareProvider;
    /**
     * Background thread started on entering presentation; switchMode interrupts whatever thread it
     * holds before changing tools, and a null value there is caught.
     */
    Thread modeThread;
    /**
     * The tool shown now; lastMode keeps the tool that was active before presentation so
     * exitPresentation can return to it. Both are written to preferences in onPause and read back
     * in onResume.
     */
    CanvasTool currentMode = CanvasTool.pen;
    CanvasTool lastMode;
    /**
     * File URI handed to the camera as its output target; onActivityResult deletes the file behind
     * it at the end of its RESULT_OK handling.
     */
    Uri imageUri;
    /**
     * The two entries of the insert-image dialog: index 0 is the camera and index 1 the gallery.
     */
    String[] cameraOptions;
    boolean usingCamera;
    /**
     * These flags mirror the canvas history. The listener in onViewCreated updates them, and
     * onPrepareOptionsMenu reads them to enable the undo and redo items.
     */
    boolean undoEnabled;
    boolean redoEnabled;
    private View titleView;
    /**
     * The document title. On entering presentation the title is replaced with "Presentation", and
     * exitPresentation puts this saved value back.
     */
    private String savedTitle;
    AdView adView;
    LicenseManager inkHandler;
    IabHelper iabHelper;
    boolean pending;

    /**
     * Checks the purchases on a new thread (c$1), which hides the ads when "ad_off" was bought.
     * result is not inspected; a failed setup makes the check fail and the ads stay.
     */
    @Override
    public void onIabSetupFinished(IabResult result) { // called when the in-app billing is set up
        Thread thread = new c$1(this);
        thread.start();
    }

    /**
     * The document name is relative to AppPaths.storageDir. When the name is empty or its file is
     * missing, onViewCreated creates and saves a new document instead.
     */
    public static DrawingFragment newInstance(String documentName) {
        DrawingFragment fragment = new DrawingFragment();
        Bundle args = new Bundle();
        args.putString("lastDocument", documentName);
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension by name and returns its size in
     * pixels, or 0 when the resource id cannot be found.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Setup runs only while the tab host has no tab widget. The standard TabHost returns null
        // here until setup() has run, and refreshTabs below calls it, so a repeated call on the
        // same views skips the whole block.
        if (tabHost.getTabWidget() == null) {
            parentView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent event) {
                    // Keeps the height of the press on the screen for PresentationLongClickListener.
                    lastTouchY = event.getRawY();
                    // Returning false leaves the event unconsumed, so the long-press listener
                    // below still receives the gesture.
                    return false;
                }
            });
            // Outside presentation a long press on the page toggles the action bar.
            parentView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // In presentation PresentationLongClickListener takes the press: near the top it
                    // brings the toolbar back and pauses playback, lower down it shows the next slide.
                    if (new PresentationLongClickListener(DrawingFragment.this).onLongClick(view)) {
                        return true;
                    }
                    if (getSherlockActivity().getSupportActionBar().isShowing()) {
                        getSherlockActivity().getSupportActionBar().hide();
                    } else {
                        getSherlockActivity().getSupportActionBar().show();
                    }
                    return true;
                }
            });
            getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
            // ****************************** Camera operation options ******************************//
            cameraOptions = new String[]{getResources().getString(R.string.take_from_camera), getResources().getString(R.string.select_from_gallery)};
            // Toolbar height in pixels, used later as the page's top scroll limit through
            // setPageTop.
            AppPaths.pageLimit = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            // The text style cached from the last session wins; without one, new text defaults to
            // black Verdana at size 22 on a white background.
            TextStyle defaultStyle = CacheManager.getInstance(getSherlockActivity()).getActiveTextStyle();
            if (defaultStyle == null) {
                defaultStyle = new TextStyle();
                defaultStyle.setTextColor(Color.BLACK);
                defaultStyle.setBackColor(Color.WHITE);
                defaultStyle.setFontName("Verdana");
                defaultStyle.setTextSize(22.0F);
            }
            inkView.setActiveTextStyle(defaultStyle);
            int alpha = 255;
            SharedPreferences prefs = getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
            String selectedPaint = prefs.getString("selectedPaint", null); // presumed last selected pen or Marker
            // Default pen color, opaque (231, 59, 53). It is used when no paint is stored or its
            // stored value cannot be parsed.
            int selectedColor = Color.argb(255, 231, 59, 53);
            if (selectedPaint != null) {
                try {
                    String col = prefs.getString(selectedPaint, "255,231,59,53"); // ARGB color of above selected paint
                    // The stored value reads "alpha,red,green,blue". For example, "255,231,59,53"
                    // splits into four parts and gives Color.argb(255, 231, 59, 53). A value with
                    // fewer than four parts or a non-number throws, and the default stays.
                    String[] parts = col.split(",");
                    selectedColor = Color.argb(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]), Integer.valueOf(parts[3]));
                } catch (Exception ex) {
                    // keep selectedColor default
                }
            }
            String selectedMarker = prefs.getString("selectedMarker", null); // presumed last selected marker
            if (selectedMarker != null) {
                try {
                    String a = prefs.getString(selectedMarker.concat("alpha"), "255"); // alpha of the selected marker
                    alpha = Integer.valueOf(a);
                    // Marker settings use keys formed by appending "alpha" and "width" to the
                    // stored marker key, and the width defaults to 7. Both reads sit in one try
                    // block, so a bad alpha also skips the width.
                    String w = prefs.getString(selectedMarker.concat("width"), "7");
                    int width = Integer.valueOf(w);
                    inkView.setPenWidth(width);
                } catch (Exception ex) {
                    // keep defaults
                }
            }
            // The marker alpha replaces the paint's own alpha. For example, a stored paint
            // "255,231,59,53" with marker alpha 128 gives a pen color of argb(128, 231, 59, 53).
            // With no marker stored, the alpha stays 255.
            selectedColor = Color.argb(alpha, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
            inkView.setPenColor(selectedColor);
            // Invalidating the menu makes onPrepareOptionsMenu run again with the new flags; the
            // null check covers callbacks that arrive after the fragment has left its activity.
            inkView.setOnHistoryChangeListener(new InkView.OnHistoryChangeListener() {
                @Override
                public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                    undoEnabled = canUndo;
                    redoEnabled = canRedo;
                    if (getSherlockActivity() != null) {
                        getSherlockActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
            // Only a switch into Marquee is forwarded. That keeps the select tool, its menu icon
            // and the saved current tool in step when the canvas changes mode on its own.
            inkView.setOnInkModeChangeListener(new InkView.OnInkModeChangeListener() {
                @Override
                public void onInkModeChange(ToolMode mode) {
                    if (mode == ToolMode.Marquee) {
                        switchMode(CanvasTool.select);
                    }
                }
            });
            // The controller must exist before it is published to PadState and passed to the
            // DocumentController constructors below.
            initDocumentController();
            PadState.getInstance().padCallbacks = controller;
            // Registers for paper size and grid spacing callbacks; onDetach removes the
            // registration.
            MainSettings.setSettingsListener(this);
            inkView.setHScrollView(sceneScroller);
            // ******************************* Undo/Redo ****************************************//
            undoEnabled = false;
            redoEnabled = false;
            setHasOptionsMenu(true);
            getSherlockActivity().supportInvalidateOptionsMenu();
            LayoutInflater inflater = getSherlockActivity().getLayoutInflater();
            View customTitle = inflater.inflate(R.layout.custom_title_layout, null);
            titleView = customTitle;
            titleText = (TextView) customTitle.findViewById(R.id.actionbar_document_title);
            customTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    saveDocument();
                }
            });
            fileManagerButton = (ImageView) customTitle.findViewById(R.id.actionbar_file_manager);
            fileManagerButton.setOnClickListener(new ManageDocumentsClickListener(this));
            // ************** Check if file name passed to the fragment. If not create new **************//
            String lastDocument = getArguments().getString("lastDocument");
            String filename = String.format("%s/%s", AppPaths.storageDir, lastDocument);
            File file = new File(filename);
            // New-document path. The previous document is saved first, and a missing controller or
            // a failing save is ignored so that creation still goes ahead.
            if (lastDocument.isEmpty() || !file.exists()) {
                try {
                    PadState.getInstance().sdkManager.saveDocument(); // Save old drawing before creating new one
                } catch (Exception ignored) {
                }
                PadState.getInstance().sdkManager = new DocumentController(inkView, controller);
                PadState.getInstance().sdkManager.newDocument();
                // The new file is recorded in the cache as an added change, stamped with the
                // current time, before the first save writes it.
                FileChange fileChange = FileChange.forAdded(new File(PadState.getInstance().sdkManager.fileAttributes.getFilePath()));
                fileChange.setLastModified(new Date().getTime());
                CacheManager.getInstance(getSherlockActivity()).saveChange(fileChange);
                // Save new document
                saveDocument();
                ((DrawingActivity) getSherlockActivity()).refreshDocuments(); // update file list
                String title = fileChange.getName();
                // Titles hide the ".pwd" extension. For example, "notes.pwd" has length 9, so
                // substring(0, 5) gives "notes".
                if (title.endsWith(".pwd")) {
                    title = title.substring(0, title.length() - 4);
                }
                titleText.setText(title);
            } else {
                // Existing document: a controller bound to that name is built first, then
                // controller.openDocument loads its contents into the canvas.
                PadState.getInstance().sdkManager = new DocumentController(lastDocument, inkView, controller);
                controller.openDocument(lastDocument);
                String title = lastDocument;
                if (title.endsWith(".pwd")) {
                    title = title.substring(0, title.length() - 4);
                }
                titleText.setText(title);
            }
            PopupUtils.init(inkView, controller);
            inkView.setOnInkPopupListener(new InkView.OnInkPopupListener() {
                @Override
                public void onPopup() {
                    getSherlockActivity().supportInvalidateOptionsMenu();
                }
            });
            // Automatic synchronization runs only when at least one of the two cloud sync options
            // is on and the setting read by isDropboxAutosyncEnabled is also on.
            boolean skydriveEnabled = MainSettings.isSkydriveSyncEnabled(getSherlockActivity().getBaseContext()); // SkyDrive is enabled
            boolean dropboxEnabled = MainSettings.isDropboxSyncEnabled(getSherlockActivity().getBaseContext()); // Dropbox is enabled
            if (skydriveEnabled || dropboxEnabled) {
                if (MainSettings.isDropboxAutosyncEnabled(getSherlockActivity().getBaseContext())) {
                    controller.synchronize(false, getSherlockActivity());
                }
            }
            getSherlockActivity().supportInvalidateOptionsMenu();
            // Tabs are built after the document has loaded, so there is one per loaded page. The
            // change listener is attached only afterwards, so this first build does not route
            // through onTabChanged.
            refreshTabs();
            tabHost.setOnTabChangedListener(this);
            // The load and save above count as unchanged state.
            PadState.getInstance().dirty = false;
            closePresentationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopRecording();
                }
            });
            getSherlockActivity().getSupportActionBar().setCustomView(customTitle);
            // With ads disabled, the ad view is removed from the layout and its placeholder
            // hidden.
            if (MainSettings.areAdsDisabled(getSherlockActivity())) {
                mainLayout.removeView(v.findViewById(R.id.adView));
                ImageView placeHolder = (ImageView) v.findViewById(R.id.placeholder_banner);
                placeHolder.setVisibility(View.GONE);
            } else {
                ImageView placeHolder = (ImageView) v.findViewById(R.id.placeholder_banner);
                // Setting a click listener makes the placeholder clickable, so taps on it are
                // consumed instead of reaching the views underneath.
                placeHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }

    @Override
    public void onTabChanged(String tag) {
        // Any open action mode is finished first; when there is none, the exception is swallowed.
        try {
            PadState.getInstance().actionMode.finish();
        } catch (Exception ignored) {
        }
        // Adding a page saves, rebuilds the tabs and selects index tabCount - 2, which is the new
        // last page just before the add-page tab. With 3 pages there were 4 tabs and now there are
        // 5, so tab 3 is selected.
        if (tag.equals("#addpage")) {
            controller.addPage(true);
            saveDocument();
            refreshTabs();
            tabHost.setCurrentTab(tabHost.getTabWidget().getTabCount() - 2);
        } else {
            // Any other tag parses straight to a page index, and the entity scale is recomputed
            // for the page shown.
            PadState.getInstance().sdkManager.goToPage(Integer.parseInt(tag));
            inkView.updateEntityScale();
        }
        getSherlockActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Rebuilds every tab from the controller's pages, so tab index i matches page i and the
     * "#addpage" tab always comes last. The final setCurrentTab selects the controller's current
     * page.
     */
    public void refreshTabs() {
        int pageCount = PadState.getInstance().sdkManager.getPageCount();
        LinkedList<PageAttributes> pages = PadState.getInstance().sdkManager.getPages();
        if (tabHost.getTabWidget() != null) {
            // Tab 0 is selected before the tabs are cleared, and setup() then reinitialises the
            // host.
            tabHost.setCurrentTab(0);
            tabHost.clearAllTabs();
        }
        tabHost.setup();
        // Below API 11, the tab widget gets an explicit divider here. Once all tabs exist, it also
        // gets the compatibility styling of styleTabs.
        if (Build.VERSION.SDK_INT < 11) {
            tabHost.getTabWidget().setDividerDrawable(R.drawable.abs__list_divider_holo_light);
        }
        for (int i = 0; i < pageCount; i++) {
            String name = pages.get(i).getPageName();
            // Unnamed pages are labelled with their 1-based position, so index 2 shows "Page 3".
            if (null == name) {
                name = getResources().getString(R.string.page) + " " + (i + 1);
            }
            addPageTab(String.valueOf(i), name);
        }
        addPageTab("#addpage", getResources().getString(R.string.add_page));
        tabHost.setCurrentTab(PadState.getInstance().sdkManager.getCurrentPageIndex());
        if (Build.VERSION.SDK_INT < 11) {
            styleTabs(tabHost);
        }
    }

    /**
     * Gives each tab the compatibility background and removes its margins. The existing layout
     * params are changed in place, so no new params object is set.
     */
    @SuppressWarnings("deprecation")
    private static void styleTabs(TabHost tabHost) {
        int tabCount = tabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            tabView.setBackgroundResource(R.drawable.tab_indicat_compat_holo);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
        }
    }

    @SuppressWarnings({"deprecation", "NewApi"})
    private void addPageTab(String tag, String title) {
        TabHost.TabSpec spec;
        spec = tabHost.newTabSpec(tag);
        // Below API 11, the indicator is a custom layout: the title in bold uppercase 12sp dark
        // gray, with 14dp margins on every side except the bottom.
        if (Build.VERSION.SDK_INT < 11) {
            // Replace tab sizes with layout.
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            int tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

            TextView tv = new TextView(getActivity());
            tv.setText(title.toUpperCase());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(Color.DKGRAY);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(uiTypeface, Typeface.BOLD);
            linearLayout.addView(tv, 0);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(tabMargin, tabMargin, tabMargin, 0);
            tv.setLayoutParams(lp);
            spec.setIndicator(linearLayout);
        } else {
            spec.setIndicator(title);
        }
        spec.setContent(new PageTabContentFactory(getSherlockActivity()));
        tabHost.addTab(spec);
        int numTabs = tabHost.getTabWidget().getTabCount();
        // Child index of the tab just added, so its long-press handler can be attached.
        int pageTab = numTabs - 1;
        if (Build.VERSION.SDK_INT < 11) {
            // Below API 11, the divider set in refreshTabs puts a divider view between tabs among
            // the widget's children, so tab n sits at child 2n. For example, the third tab (n = 2)
            // is child 4.
            pageTab = pageTab * 2;
        }
        // A long press opens the rename dialog, which acts on the currently selected tab rather
        // than on the tab that was pressed.
        tabHost.getTabWidget().getChildAt(pageTab).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                createRenamePageDialog().show();
                return true;
            }
        });
        tabHost.getTabWidget().getChildAt(tabHost.getTabWidget().getTabCount() - 1).getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    /**
     * Works on the page at the current tab, relying on refreshTabs adding page tabs in page order.
     * Unnamed pages show "Page n". Renaming writes the name straight into the PageAttributes and
     * relabels the current tab.
     */
    AlertDialog createRenamePageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(R.string.rename_page);
        View view = getSherlockActivity().getLayoutInflater().inflate(R.layout.rename_document_layout, null, false);
        Typeface typeface = Typeface.createFromAsset(getSherlockActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        final EditText input = (EditText) view.findViewById(R.id.renamed_edit_text);
        input.setTypeface(typeface);
        final int currentTab = tabHost.getCurrentTab();
        final LinkedList<PageAttributes> pages = PadState.getInstance().sdkManager.getPages();
        String pageName = pages.get(currentTab).getPageName();
        input.setText(pageName == null
                ? getResources().getString(R.string.page) + " " + (currentTab + 1)
                : pageName);
        // Selecting all makes the first keystroke replace the whole name.
        input.selectAll();
        builder.setView(view);
        builder.setPositiveButton(R.string.rename, new RenamePageListener(this, input, pages, currentTab));
        builder.setNegativeButton(R.string.cancel, new CancelRenamePageListener(this));
        return builder.create();
    }

    /**
     * Renaming renames the document's file and shows the new name as the title.
     */
    AlertDialog createRenameDocumentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(R.string.rename_document);
        View view = getSherlockActivity().getLayoutInflater().inflate(R.layout.rename_document_layout, null, false);
        Typeface typeface = Typeface.createFromAsset(getSherlockActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        final EditText input = (EditText) view.findViewById(R.id.renamed_edit_text);
        input.setTypeface(typeface);
        // The box starts with the title as shown, which already lacks the ".pwd" extension.
        input.setText(titleText.getText());
        input.selectAll();
        builder.setView(view);
        builder.setPositiveButton(R.string.rename, new RenameDocumentListener(this, input));
        builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The watcher context, the static box client and the static typeface read by addPageTab
        // are set before inflation. The fragment registers with PadState here, ahead of
        // onViewCreated, which relies on PadState for the document.
        fileWatcher.context = getSherlockActivity();
        SynchronizationSettings.boxClient = MainSettings.loadBoxClient(getSherlockActivity());
        // Any views already in the container are removed before the new layout is inflated.
        if (container != null) container.removeAllViews();
        uiTypeface = Typeface.createFromAsset(getSherlockActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        View view = inflater.inflate(R.layout.drawing_layout, container, false);
        PadState.getInstance().setFragment(this);
        rootView = view;
        adView = (AdView) view.findViewById(R.id.adView);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Editing mode gets the full menu and a share provider. Presentation mode gets its own
        // menu, kept in optionsMenu, which the presentation methods and items use. It starts with
        // stop hidden and with timeouts and record shown.
        if (canvasMode != ToolMode.Presentation) {
            inflater.inflate(R.menu.menu, menu);
            shareProvider = new ShareActionProvider(getSherlockActivity());
            shareProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        } else {
            inflater.inflate(R.menu.presentation_menu, menu);
            MenuItem item = menu.findItem(R.id.presentation_volume);
            updateVolumeItem(item);
            optionsMenu = menu;
            optionsMenu.findItem(R.id.presentation_stop).setVisible(false);
            optionsMenu.findItem(R.id.presentation_timeouts).setVisible(true);
            optionsMenu.findItem(R.id.presentation_record).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are matched by their localized titles rather than by ids, and only top-level items
        // are visited; next and nextPage hold the same string.
        if (canvasMode != ToolMode.Presentation) {
            String nextPage = getString(R.string.next_page);
            String newPage = getString(R.string.new_page);
            String next = getString(R.string.next_page);
            String prev = getString(R.string.prev);
            String undo = getString(R.string.undo);
            String redo = getString(R.string.redo);
            String share = getString(R.string.share);
            String exportPdf = getString(R.string.export);
            String mode = getString(R.string.canvas_mode);
            MenuItem horizontalGridItem = menu.findItem(R.id.horizontal_grid);
            horizontalGridItem.setChecked(MainSettings.isHorizontalGridEnabled(getSherlockActivity()));
            MenuItem verticalGridItem = menu.findItem(R.id.vertical_grid);
            verticalGridItem.setChecked(MainSettings.isVerticalGridEnabled(getSherlockActivity()));
            MenuItem detectShapesItem = menu.findItem(R.id.detect_shapes);
            detectShapesItem.setChecked(MainSettings.isDetectShapesEnabled(getSherlockActivity()));
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                String title = item.getTitle().toString();
                // Inside the share submenu, PDF export is offered only when the canvas holds at
                // least one entity.
                if (title.equals(share)) {
                    SubMenu subMenu = item.getSubMenu();
                    MenuItem exportPdfItem = subMenu.findItem(R.id.exportToPdf);
                    if (exportPdfItem != null) {
                        if (inkView.isEntityListEmpty()) {
                            exportPdfItem.setVisible(false);
                        } else {
                            exportPdfItem.setVisible(true);
                        }
                    }
                }
                // Previous is enabled according to the controller's hasPreviousPage, and stays
                // enabled when there is no controller.
                if (title.equals(prev)) {
                    boolean hasPreviousPage = true;
                    if (PadState.getInstance().sdkManager != null) {
                        hasPreviousPage = PadState.getInstance().sdkManager.hasPreviousPage();
                    }
                    item.setEnabled(hasPreviousPage);
                } else {
                    if (title.equals(undo)) {
                        item.setEnabled(undoEnabled);
                    }
                    if (title.equals(redo)) {
                        item.setEnabled(redoEnabled);
                    }
                    // The mode item shows the icon and title of the active tool; Presentation
                    // changes only its title.
                    if (title.equals(mode)) {
                        switch (canvasMode) {
                            case Ink:
                                item.setIcon(R.drawable.content_edit);
                                item.setTitle(R.string.canvas_mode_draw);
                                break;
                            case Eraser:
                                item.setIcon(R.drawable.content_remove);
                                item.setTitle(R.string.canvas_mode_erase);
                                break;
                            case Marquee:
                                item.setIcon(R.drawable.content_select);
                                item.setTitle(R.string.canvas_mode_select);
                                break;
                            case Pan:
                                item.setIcon(R.drawable.content_pan);
                                item.setTitle(R.string.canvas_mode_pan);
                                break;
                            case Presentation:
                                item.setTitle(R.string.canvas_mode_presentation);
                                break;
                            default:
                                break;
                        }
                    } else if (!title.equals(nextPage) && !title.equals(newPage)) {
                        // Share and export are enabled whenever a controller exists; without one,
                        // they follow PadState.isSaveAllowed.
                        if (title.equals(share)) {
                            boolean exportEnabled = false;
                            if (PadState.getInstance().sdkManager != null) {
                                exportEnabled = true;
                            } else {
                                exportEnabled = PadState.isSaveAllowed();
                            }
                            item.setEnabled(exportEnabled);
                        } else if (title.equals(exportPdf)) {
                            boolean exportEnabled = false;
                            if (PadState.getInstance().sdkManager != null) {
                                exportEnabled = true;
                            } else {
                                exportEnabled = PadState.isSaveAllowed();
                            }
                            item.setEnabled(exportEnabled);
                        }
                    } else if (PadState.getInstance().sdkManager != null) {
                        boolean hasNextPage = true;
                        if (PadState.getInstance().sdkManager == null) {
                            hasNextPage = true;
                        } else {
                            hasNextPage = PadState.isSaveAllowed();
                        }
                        item.setEnabled(hasNextPage);
                        item.setTitle(PadState.getInstance().sdkManager.hasNextPage() ? next : newPage);
                    }
                }
            }
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Pending changes are saved first. Then the tools are stored for onResume, along with the zoom
     * and scroll offsets outside presentation. Any exception while storing is swallowed so the
     * pause still completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (PadState.getInstance().sdkManager.getFileAttributes().isNeedToSave) {
            saveDocument();
        }
        try {
            MainSettings.setCurrentMode(getSherlockActivity(), currentMode.code);
            MainSettings.setLastMode(getSherlockActivity(), lastMode.code);
            if (canvasMode != ToolMode.Presentation) {
                MainSettings.setLastDocumentZoom(getSherlockActivity(), inkView.getZoomFactor());
                MainSettings.setLastDocumentX(getSherlockActivity(), inkView.getScrollView().getScrollX());
                MainSettings.setLastDocumentY(getSherlockActivity(), inkView.getScrollView().getScrollY());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the save flag and asks the controller to save. It then records the file name and
     * current tab as the document and page to reopen, closes the cache and stops the watcher.
     */
    public void saveDocument() {
        try {
            PadState.getInstance().sdkManager.getFileAttributes().isNeedToSave = true;
            PadState.getInstance().sdkManager.requestSave();
            String filename = PathUtils.getFileName(PadState.getInstance().sdkManager.getFileAttributes().getFilePath());
            MainSettings.setLastDocumentName(getSherlockActivity(), filename);
            MainSettings.setLastDocumentPage(getSherlockActivity(), tabHost.getCurrentTab());
            try {
                CacheManager.getInstance(getSherlockActivity()).close();
            } catch (Exception ignored) {
            }
            fileWatcher.stopWatching();
            // The flag is cleared only here. An IndexOutOfBoundsException earlier leaves it set,
            // so the next onPause saves again.
            PadState.getInstance().sdkManager.getFileAttributes().isNeedToSave = false;
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar height is read again because the dimension may differ in the new
        // configuration.
        AppPaths.pageLimit = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // Captured now so that the listener, which runs after the next layout pass, uses this
        // document's paper size.
        final FileAttributes attr = PadState.getInstance().sdkManager.getFileAttributes();
        // Wait for view creation
        ViewTreeObserver observer = parentView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Unregister observer
                ViewTreeObserver observer = parentView.getViewTreeObserver();
                // The listener removes itself so it fires only once; the removal method was
                // renamed in API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    observer.removeGlobalOnLayoutListener(this);
                } else {
                    observer.removeOnGlobalLayoutListener(this);
                }
                // Define page scroll limits
                int displayWidth = getSherlockActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Sets the page scroll limits. With a paper width of 800 the left limit is -799,
                // and on a 1080-pixel-wide display the right limit is 1079.
                inkView.setPageLeft(1 - attr.getPaperSize().getWidth());
                inkView.setPageTop(AppPaths.pageLimit);
                inkView.setPageRight(displayWidth - 1);
            }
        });
    }

    public void initDocumentController() {
        // The menu handler serves as the PadCallbacks that is passed to every DocumentController
        // and published through PadState.
        controller = new DocumentMenuHandler(this);
    }

    /**
     * Rebuilds the SDK's stroke data from the canvas. The SDK is reinitialised and its ink and
     * objects are deleted, then each Ink entity is added in list order. It returns how many
     * strokes were added: a page with 3 ink strokes and 2 text boxes gives 3.
     */
    public int syncStrokes() {
        PhatPadSDKManager.initializeData(PadState.getInstance().getFragment().getSherlockActivity());
        PhatPadSDKManager.inkErase();
        PhatPadSDKManager.deleteObjects();

        int count = 0;

        List<CanvasEntity> list = inkView.getEntityManager().getEntities();
        for (CanvasEntity e : list) {
            if (e.getType() == ToolMode.Ink) {
                PhatPadSDKManager.addStroke((InkEntity) e);
                count++;
            }
        }
        return count;
    }

    /**
     * Lets code running off the UI thread rebuild the tabs by posting the rebuild to the UI
     * thread.
     */
    public void runOnUiRefresh() {
        getSherlockActivity().runOnUiThread(new Runnable() {
            public void run() {
                DrawingFragment.this.refreshTabs();
            }
        });
    }

    private Bitmap pendingBitmap = null;

    /**
     * Posted to the UI thread. A waiting bitmap is inserted once and the field cleared, then the
     * canvas redraws and the menu is prepared again.
     */
    public void refreshUiState() {
        getSherlockActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (pendingBitmap != null) {
                    inkView.insertImage(pendingBitmap);
                    pendingBitmap = null;
                }

                inkView.invalidate();
                getSherlockActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onPaperSizeChanged(PaperSize size) {
        // Reports the change as an analytics event before applying it.
        EasyTracker.getInstance(getSherlockActivity()).send(MapBuilder.createEvent("ui_action", "paper_size_changed", "", null).build());
        FileAttributes attr = PadState.getInstance().sdkManager.getFileAttributes();

        // true ^ x is !x, so only a document that is not new is marked as needing a save; a new
        // document gets false.
        attr.isNeedToSave = true ^ PadState.getInstance().sdkManager.isNewDocument();
        attr.setPaperSize(size);
        inkView.setInkPaperSettings(attr);
    }

    @Override
    public void onGridSpacingChanged(int value) {
        EasyTracker.getInstance(getSherlockActivity()).send(MapBuilder.createEvent("ui_action", "gridline_space_changed", String.valueOf(value), null).build());
        inkView.setGridSpacing(value);
    }

    @SuppressWarnings("deprecation")
    final AlertDialog getRecognitionErrorDialog() {
        if (recognitionErrorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
            recognitionErrorDialog = builder.create();
            recognitionErrorDialog.setTitle(getResources().getString(R.string.recognition_error));
            recognitionErrorDialog.setButton(getResources().getString(R.string.ok), new RecognitionErrorOkListener(this));
            // However it closes, the ink it was shown over is committed.
            recognitionErrorDialog.setOnDismissListener(new SavePageOnDismissListener(this));
            recognitionErrorDialog.setMessage(getResources().getString(R.string.selected_ink_is_not_legible));
        }
        return recognitionErrorDialog;
    }

    /**
     * Interrupts any running presentation thread, ignoring a null one. It then applies the tool to
     * canvasMode and the canvas, prepares the menu again and records the tool in currentMode last.
     */
    public void switchMode(CanvasTool mode) {
        try {
            modeThread.interrupt();
        } catch (Exception ignored) {
        }
        switch (mode) {
            // Every drawing tool shows the action bar and the file manager button again.
            case pen:
                getSherlockActivity().getSupportActionBar().show();
                fileManagerButton.setVisibility(View.VISIBLE);
                canvasMode = ToolMode.Ink;
                break;
            case erase:
                getSherlockActivity().getSupportActionBar().show();
                fileManagerButton.setVisibility(View.VISIBLE);
                canvasMode = ToolMode.Eraser;
                break;
            case select:
                getSherlockActivity().getSupportActionBar().show();
                fileManagerButton.setVisibility(View.VISIBLE);
                canvasMode = ToolMode.Marquee;
                break;
            case scroll:
                getSherlockActivity().getSupportActionBar().show();
                fileManagerButton.setVisibility(View.VISIBLE);
                canvasMode = ToolMode.Pan;
                break;
            case presentation:
                // The zoom, scroll and return tool are saved only when entering from another tool.
                // Re-entering, as onResume does when it restores presentation, keeps the values
                // saved the first time.
                if (currentMode != CanvasTool.presentation) {
                    MainSettings.setLastDocumentZoom(getSherlockActivity(), inkView.getZoomFactor());
                    MainSettings.setLastDocumentX(getSherlockActivity(), inkView.getScrollView().getScrollX());
                    MainSettings.setLastDocumentY(getSherlockActivity(), inkView.getScrollView().getScrollY());
                    lastMode = currentMode;
                }
                canvasMode = ToolMode.Presentation;
                fitPageToScreen();
                // Presentation disables the title view and hides the tabs and the file manager
                // button. "Presentation" stays as the title until exitPresentation.
                titleView.setEnabled(false);
                tabHost.getTabWidget().setVisibility(View.GONE); // Hide the tabs.
                fileManagerButton.setVisibility(View.GONE);
                savedTitle = (String) titleText.getText();
                titleText.setText("Presentation");
                // The cursor remembers the page that presentation began on, and exitPresentation
                // returns to it.
                PadState.getInstance().sdkManager.setCursor(tabHost.getCurrentTab());
                startPresentationThread();
                break;
            default:
                break;
        }
        inkView.setMode(canvasMode);
        try {
            getSherlockActivity().supportInvalidateOptionsMenu();
        } catch (Exception ignored) {
        }
        // Updated last, so the check above still compares against the tool being left.
        currentMode = mode;
    }

    /**
     * Picks the zoom that fits the whole page: the smaller of width / paper width and (height -
     * reserved) / paper height. The reserved height is 103dp, plus 50 pixels when ads show. On a
     * 1080 x 1920 screen at density 3 with ads, that is 309 + 50 = 359. An 800 x 1100 page then
     * gives min(1.35, 1561 / 1100 = 1.42) = 1.35, and the view scrolls to its origin.
     */
    void fitPageToScreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getSherlockActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float sbHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, getResources().getDisplayMetrics());

        if (!MainSettings.areAdsDisabled(getSherlockActivity())) {
            sbHeight += 50;
        }
        int displayHeight = displaymetrics.heightPixels;
        float displayWidth = displaymetrics.widthPixels;

        float heightZoom = (displayHeight - sbHeight) / controller.currentFile().getPaperSize().getHeight();
        float minZoom = Math.min(displayWidth / controller.currentFile().getPaperSize().getWidth(), heightZoom);
        inkView.updateEntityScale();
        inkView.setZoomFactor(minZoom);

        inkView.getScrollView().scrollTo(0, 0);
    }

    /**
     * Same fit as fitPageToScreen, except the zoom is applied through zoomToPage for the given
     * page index.
     */
    private void fitPageToScreenForPage(int page) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getSherlockActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float sbHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, getResources().getDisplayMetrics());

        if (!MainSettings.areAdsDisabled(getSherlockActivity())) {
            sbHeight += 50;
        }
        int displayHeight = displaymetrics.heightPixels;
        float displayWidth = displaymetrics.widthPixels;

        float heightZoom = (displayHeight - sbHeight) / controller.currentFile().getPaperSize().getHeight();
        float minZoom = Math.min(displayWidth / controller.currentFile().getPaperSize().getWidth(), heightZoom);
        inkView.updateEntityScale();
        inkView.zoomToPage(minZoom, page);

        inkView.getScrollView().scrollTo(0, 0);
    }

    /**
     * The thread only posts the fit of the current page to the UI thread, where view work must
     * run; switchMode interrupts it on the next tool change.
     */
    public void startPresentationThread() {
        modeThread = new Thread(new Runnable() {
            public void run() {
                // Calculate zoom for the current page
                getSherlockActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        fitPageToScreenForPage(PadState.getInstance().sdkManager.getCurrentPageIndex());
                    }
                });
            }
        });
        modeThread.start();
    }

    @Override
    protected void finalize() {
        LicenseManager handler = this.inkHandler;
    }

    @Override
    public void onDestroy() {
        // The shared text editor and its background belong to this screen.
        TextEntity.editor = null;
        TextEntity.editBackground = null;
        super.onDestroy();
    }

    /**
     * Clears the canvas and the pages. It unregisters from MainSettings and PadState so that later
     * callbacks do not reach this fragment, and drops the root view.
     */
    @Override
    public void onDetach() {
        inkView.clearAll();
        MainSettings.setSettingsListener(null);
        PadState.getInstance().sdkManager.clearPages();
        PadState.getInstance().setFragment(null);
        rootView = null;
        super.onDetach();
    }

    /**
     * Does nothing when the file is missing. Otherwise a fresh controller replaces the shared one,
     * the file is loaded and the tabs rebuilt; the native heap size is logged between the steps.
     */
    public void openDocument(String path) {
        String filename = String.format("%s/%s", AppPaths.storageDir, path);
        File file = new File(filename);
        if (file.exists()) {
            Log.d("PhatPad", "Memory taken: " + String.valueOf(Debug.getNativeHeapAllocatedSize()));
            PadState.getInstance().sdkManager = new DocumentController(inkView, controller);
            Log.d("PhatPad", "Memory taken: " + String.valueOf(Debug.getNativeHeapAllocatedSize()));
            // Load file
            controller.openDocument(path);
            Log.d("PhatPad", "Memory taken: " + String.valueOf(Debug.getNativeHeapAllocatedSize()));

            refreshTabs();
            Log.d("PhatPad", "Memory taken: " + String.valueOf(Debug.getNativeHeapAllocatedSize()));

            String title = path;
            if (title.endsWith(".pwd")) {
                title = title.substring(0, title.length() - 4);
            }
            // The saved zoom and scroll are reset only when a different document is opened, so
            // reopening the current one keeps its position.
            if (!titleText.getText().equals(title)) {
                MainSettings.setLastDocumentZoom(getSherlockActivity(), 1.0F);
                MainSettings.setLastDocumentX(getSherlockActivity(), 0);
                MainSettings.setLastDocumentY(getSherlockActivity(), 0);
            }
            titleText.setText(title);
            titleText.invalidate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Holds the image to insert when no crop app is involved.
        Bitmap bm = null;
        if (resultCode == Activity.RESULT_OK) {
            // Request 4 returns a document choice in the "documentName" extra, and the value
            // "newDocument" asks for a new document.
            if (requestCode == 4) {
                if (data.getExtras().getString("documentName").equals("newDocument")) {
                    // The old document is saved first. A new controller then makes the file, gives
                    // it one empty page, and writes and closes it through the SDK before it is
                    // registered in the cache, listed and opened like any other file.
                    final DrawingFragment fragment = (DrawingFragment) PadState.getInstance().getFragment();
                    // Save old drawing before creating new one
                    PadState.getInstance().sdkManager.saveDocument();
                    PadState.getInstance().sdkManager = new DocumentController(fragment.inkView, fragment.controller);
                    PadState.getInstance().sdkManager.newDocument();
                    File saveFile = new File(PadState.getInstance().sdkManager.fileAttributes.getFilePath());
                    PadState.getInstance().sdkManager.fileAttributes.voiceExists = PadState.getInstance().sdkManager.fileAttributes.isVoiceExist();
                    PhatPadSDKManager.fileCreate(PadState.getInstance().sdkManager.fileAttributes);
                    PadState.getInstance().sdkManager.addPage(true);
                    fragment.inkView.reset();
                    fragment.inkView.pageChanged = true;
                    // Save to file
                    PadState.getInstance().sdkManager.saveCurrentPage();
                    PhatPadSDKManager.saveToFile(fragment.getSherlockActivity(), PadState.getInstance().sdkManager.getCurrentPage());
                    PhatPadSDKManager.closeFile();
                    FileChange fileChange = FileChange.forAdded(saveFile);
                    fileChange.setLastModified(new Date().getTime());
                    CacheManager.getInstance(fragment.getSherlockActivity()).saveChange(fileChange);
                    ((DrawingActivity) fragment.getSherlockActivity()).refreshDocuments(); // update file list
                    // Open document
                    fragment.controller.openDocument(fileChange.getName());
                    fragment.refreshTabs();
                    String title = fileChange.getName();
                    if (title.endsWith(".pwd")) {
                        title = title.substring(0, title.length() - 4);
                    }
                    fragment.titleText.setText(title);
                    // A new document starts with the pen, zero scroll and zoom 1. The early return
                    // also skips the image cleanup at the end.
                    MainSettings.setCurrentMode(fragment.getSherlockActivity(), CanvasTool.pen.code);
                    MainSettings.setLastMode(fragment.getSherlockActivity(), fragment.currentMode.code);
                    MainSettings.setLastDocumentZoom(getSherlockActivity(), 1.0F);
                    MainSettings.setLastDocumentX(getSherlockActivity(), 0);
                    MainSettings.setLastDocumentY(getSherlockActivity(), 0);
                    return;
                } else {
                    // Open document
                    String filename = String.format("%s/%s", AppPaths.storageDir, data.getExtras().getString("documentName"));
                    File file = new File(filename);
                    // A name that is empty or points to a missing file falls through to the image
                    // handling below.
                    if (!data.getExtras().getString("documentName").isEmpty() && file.exists()) {
                        Log.d("PhatPad", "Native memory taken in document view: " + String.valueOf(Debug.getNativeHeapAllocatedSize()));
                        PadState.getInstance().sdkManager = new DocumentController(inkView, controller);
                        controller.openDocument(data.getExtras().getString("documentName"));

                        refreshTabs();
                        String title = data.getExtras().getString("documentName");
                        if (title.endsWith(".pwd")) {
                            title = title.substring(0, title.length() - 4);
                        }
                        // As in openDocument, the saved position is reset only when a different
                        // document is opened.
                        if (!titleText.getText().equals(title)) {
                            MainSettings.setLastDocumentZoom(getSherlockActivity(), 1.0F);
                            MainSettings.setLastDocumentX(getSherlockActivity(), 0);
                            MainSettings.setLastDocumentY(getSherlockActivity(), 0);
                        }
                        titleText.setText(title);
                        titleText.invalidate();
                        return;
                    }
                }
            }
            // With usingCamera set, each picture passes through the crop app: request 1 is a
            // camera capture, 3 a gallery pick and 2 the cropped result.
            if (usingCamera) {
                switch (requestCode) {
                    case 1:
                        // A photo the camera hands back as a URI goes to the crop app as it is.
                        // Without returned data the photo is in imageUri, the EXTRA_OUTPUT file.
                        // It is added to the media store, and its content URI goes to the crop
                        // app.
                        if (data != null && data.getData() != null) {
                            imageUri = data.getData();
                            startImageCrop(imageUri);
                        } else {
                            try {
                                String url = MediaStore.Images.Media.insertImage(getSherlockActivity().getContentResolver(), imageUri.getPath(), "image" + System.currentTimeMillis() + ".jpg", "");
                                startImageCrop(Uri.parse(url));
                            } catch (FileNotFoundException ignored) {
                            }
                        }
                        break;
                    case 2: {
                        // The crop intent asked for return-data, so the cropped bitmap arrives in
                        // the "data" extra. The temporary capture file is deleted below.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = (Bitmap) extras.getParcelable("data");
                            inkView.insertImage(photo);
                        }
                        break;
                    }
                    case 3:
                        // The picked picture is the user's own: imageUri holds only the camera's
                        // temporary file.
                        imageUri = null;
                        startImageCrop(data.getData());
                        break;
                    default:
                        break;
                }
            } else {
                // Without cropping, a gallery pick or the camera file is decoded directly at a
                // reduced size.
                if (requestCode == 3 && data.getData() != null) {
                    InputStream stream = null;
                    try {
                        stream = getSherlockActivity().getContentResolver().openInputStream(data.getData());
                    } catch (FileNotFoundException e) {
                        return;
                    }
                    // The first decode reads only the bounds and consumes the stream, so the
                    // stream is opened a second time for the real decode.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(stream, null, options);
                    StorageUtils.closeQuietly(stream);
                    options.inJustDecodeBounds = false;
                    // The sample size divides both sides by the same factor. A 1600 x 1200 picture
                    // gives max(8, 6) = 8 and decodes to 200 x 150. A picture smaller than 200
                    // pixels gives 0, which the decoder treats as 1.
                    options.inSampleSize = Math.max(options.outWidth / 200, options.outHeight / 200);
                    try {
                        stream = getSherlockActivity().getContentResolver().openInputStream(data.getData());
                        bm = BitmapFactory.decodeStream(stream, null, options);
                    } catch (FileNotFoundException e) {
                        return;
                    }
                    StorageUtils.closeQuietly(stream);
                } else if (imageUri != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageUri.getPath(), options);
                    options.inJustDecodeBounds = false;
                    // The camera file is sized the same way as a gallery picture.
                    options.inSampleSize = Math.max(options.outWidth / 200, options.outHeight / 200);
                    bm = BitmapFactory.decodeFile(imageUri.getPath(), options);
                }
                // A failed decode returns here, before anything is inserted and before the camera
                // file is deleted.
                if (bm == null) {
                    return;
                }
                // save bitmap to temp file
                File tempFile = new File(AppPaths.storageDir, "tmp_crop" + System.currentTimeMillis() + ".png");
                // The bitmap makes a round trip through a PNG file in the storage directory and is
                // replaced by the reloaded copy; PNG is lossless, so quality 0 has no effect. If
                // the file cannot be created, the decoded bitmap is inserted as it is.
                try {
                    FileOutputStream outStream = new FileOutputStream(tempFile);
                    bm.compress(Bitmap.CompressFormat.PNG, 0, outStream);
                    bm.recycle();
                    StorageUtils.closeQuietly(outStream);
                    bm = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                    tempFile.delete();
                } catch (FileNotFoundException e) {
                    // keep the original bitmap
                }
                inkView.insertImage(bm);
            }
            // Finally, any camera capture file behind imageUri is deleted.
            if (imageUri != null) {
                File imageFile = new File(imageUri.getPath());
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            }
        }
    }

    /**
     * This function used to do image crop
     *
     * @param imageUri Image file uri
     */
    private void startImageCrop(Uri imageUri) {
        // The crop action is not a platform guarantee, so handlers are queried first. None shows a
        // toast, one is launched directly, several get a chooser. Results come back as request
        // code 2 with a 200x200 square bitmap.
        final ArrayList<SelectorItem> cropOptions = new ArrayList<SelectorItem>();
        // CROP function for image
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        // check which apps can handle the crop intent
        List<ResolveInfo> listResolver = getSherlockActivity().getPackageManager().queryIntentActivities(intent, 0);
        int size = listResolver.size();
        // if no app can crop, tell the user
        if (size == 0) {
            Toast.makeText(getSherlockActivity(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
        } else {
            intent.setData(imageUri);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            // if there is only one crop app, call it directly
            if (size == 1) {
                // The copy is pinned to the single crop activity, so the system shows no chooser.
                Intent i = new Intent(intent);
                ResolveInfo res = listResolver.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, 2);
                // if more than one crop app is available, show a chooser
            } else {
                // Each choice gets its own copy of the intent, pinned to that app's crop activity,
                // along with the app's label and icon for the list.
                for (ResolveInfo res : listResolver) {
                    final SelectorItem item = new SelectorItem();
                    item.label = getSherlockActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    item.icon = getSherlockActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    item.intent = new Intent(intent);
                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropOptions.add(item);
                }

                SelectorAdapter adapter = new SelectorAdapter(getSherlockActivity().getApplicationContext(), cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                builder.setTitle(getString(R.string.choose_crop_app));
                builder.setAdapter(adapter, new CropAppChoiceListener(this, cropOptions));
                // Cancelling deletes the media-store copy the camera path made (the imageUri field
                // then holds its temporary file); a picked picture is the user's own and stays.
                builder.setOnCancelListener(new CropCancelListener(this, this.imageUri == null ? null : imageUri));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Copies the app assets to storage when the cache's removed list is empty. It then lists the
     * removed entries with their page counts and opens the first. A file whose header cannot be read is deleted but stays in
     * the list.
     */
    public void loadDocumentList() {
        if (StorageUtils.isExternalStorageReady()) {
            if (CacheManager.getInstance(getSherlockActivity()).listPwdFiles().size() == 0)
                StorageUtils.copyAssetsToStorage(getSherlockActivity(), true);
            List<Document> items = new ArrayList<Document>();
            items.clear();
            List<FileChange> removed = CacheManager.getInstance(getSherlockActivity()).listPwdFiles();
            if (removed != null) {
                for (FileChange fc : removed) {
                    Document item = new Document(fc.getName(), fc.getLastModified(), fc.getLength());
                    String filename = String.format("%s/%s", AppPaths.storageDir, fc.getName());
                    try {
                        // Get header information (page count)
                        item.setPageCount(PhatPadSDKManager.openFile(filename).getPagesCount());
                    } catch (RuntimeException re) {
                        File f = new File(filename);
                        f.delete();
                    } catch (Throwable t) {
                        File f = new File(filename);
                        f.delete();
                    }
                    items.add(item);
                }
                Document firstDocument = items.get(0);
                openDocument(firstDocument.getName());
            }
        }
    }

    /**
     * Option 0 captures to a new temp file under the storage directory (request 1); option 1 picks
     * any image (request 3). ImagePickerListener sets usingCamera from the reduce-resolution
     * setting, which sends both through the crop app.
     */
    public AlertDialog showInsertImageDialog() {
        // The analytics event is sent when the dialog is built, before the user picks anything.
        EasyTracker.getInstance(getSherlockActivity()).send(MapBuilder.createEvent("ui_action", "insert_picture", "", null).build());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.select_dialog_item, cameraOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setTitle(R.string.select_image); // Select Dialog Title
        builder.setAdapter(adapter, new ImagePickerListener(this));
        return builder.create();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that return early report true without reaching the superclass. Items that break
        // out go on to super.onOptionsItemSelected, whose result is returned instead.
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home saves the document and finishes the activity.
                PadState.getInstance().sdkManager.saveDocument();
                getSherlockActivity().finish();
                return value;
            case R.id.canvas_draw:
                switchMode(CanvasTool.pen);
                return value;
            case R.id.canvas_erase:
                switchMode(CanvasTool.erase);
                return value;
            case R.id.canvas_select:
                switchMode(CanvasTool.select);
                return value;
            case R.id.canvas_pan:
                switchMode(CanvasTool.scroll);
                return value;
            case R.id.canvas_presentation:
                switchMode(CanvasTool.presentation);
                return value;
            case R.id.canvas_mode:
                return value;
            case R.id.share:
                controller.share();
                getSherlockActivity().supportInvalidateOptionsMenu();
                return value;
            case R.id.exportToPdf:
                if (!inkView.isEntityListEmpty()) {
                    controller.exportDocument();
                }
                getSherlockActivity().supportInvalidateOptionsMenu();
                return value;
            case R.id.horizontal_grid:
                // The grid and shape items toggle: value starts true and turns false when the
                // setting is on. So an enabled horizontal grid is saved as disabled, removed from
                // the canvas and unchecked.
                if (MainSettings.isHorizontalGridEnabled(getSherlockActivity())) {
                    value = false;
                }
                MainSettings.setHorizontalGridEnabled(getSherlockActivity(), value);
                controller.setHorizontalLinesEnabled(value);
                item.setChecked(value);
                break;
            case R.id.vertical_grid:
                if (MainSettings.isVerticalGridEnabled(getSherlockActivity())) {
                    value = false;
                }
                MainSettings.setVerticalGridEnabled(getSherlockActivity(), value);
                controller.setVerticalLinesEnabled(value);
                item.setChecked(value);
                break;
            case R.id.detect_shapes:
                if (MainSettings.isDetectShapesEnabled(getSherlockActivity())) {
                    value = false;
                }
                MainSettings.setShapeRecognitionEnabled(getSherlockActivity(), value);
                inkView.invalidate();
                item.setChecked(value);
                break;
            case R.id.manage_pages: {
                // The seven page actions are listed in this order for ManagePagesListener.
                ArrayList<String> items = new ArrayList<String>();
                items.add(getString(R.string.insert_empty_page));
                items.add(getString(R.string.rename_page));
                items.add(getString(R.string.duplicate_page));
                items.add(getString(R.string.delete_page));
                items.add(getString(R.string.move_page_up));
                items.add(getString(R.string.move_page_down));
                items.add(getString(R.string.page_color));
                ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.select_dialog_item, items);
                AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                builder.setTitle(R.string.manage_pages);
                builder.setAdapter(itemsAdapter, new ManagePagesListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            }
            case R.id.manage_document: {
                // Two document actions, rename and delete, listed in that order for
                // DocumentOptionsListener.
                ArrayList<String> libraryListEntries = new ArrayList<String>();
                libraryListEntries.add(getString(R.string.rename_document));
                libraryListEntries.add(getString(R.string.delete_document));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.select_dialog_item, libraryListEntries);
                AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                builder.setTitle(R.string.manage_document);
                builder.setAdapter(adapter, new DocumentOptionsListener(this));
                builder.create().show();
                return value;
            }
            case R.id.options: {
                Intent intent = new Intent(getSherlockActivity(), MainSettings.class);
                getSherlockActivity().startActivity(intent);
                return value;
            }
            case R.id.palette:
                PaletteDialog.newInstance(inkView).show(PadState.getInstance().getFragment().getSherlockActivity().getSupportFragmentManager(), "tag");
                return value;
            case R.id.undo:
                inkView.undo();
                getSherlockActivity().supportInvalidateOptionsMenu();
                return value;
            case R.id.redo:
                inkView.redo();
                getSherlockActivity().supportInvalidateOptionsMenu();
                return value;
            case R.id.insert_picture:
                showInsertImageDialog().show();
                break;
            case R.id.insert_text:
                // Insert default text area on screen
                this.inkView.insertDefaultText();
                break;
            case R.id.sound_dialog: { // Record voice note
                VoiceRecordDialog voice = new VoiceRecordDialog();
                voice.show(getSherlockActivity().getSupportFragmentManager(), "DrawingActivity");
                break;
            }
            case R.id.presentation_play: {
                // Playback hides the action bar, and the toast tells the user how to bring it
                // back.
                getSherlockActivity().getSupportActionBar().hide();
                Toast toast = Toast.makeText(getSherlockActivity(), "Tap and hold on top of the screen to show the toolbar.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // An IOException from the audio setup is ignored. playPresentation throws it
                // before the state turns Playing and before the timer thread starts.
                try {
                    playPresentation();
                } catch (IOException ignored) {
                }
                break;
            }
            case R.id.presentation_stop:
                // Stop returns to the Stopped state and drops the player, so the next play starts
                // again from page 0 with fresh audio.
                presentationState = PresentationState.Stopped;
                optionsMenu.findItem(R.id.presentation_stop).setVisible(false);
                optionsMenu.findItem(R.id.presentation_timeouts).setVisible(true);
                optionsMenu.findItem(R.id.presentation_record).setVisible(true);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer = null;
                }
                break;
            case R.id.presentation_timeouts: {
                AlertDialog.Builder pagesDialogBuilder = new AlertDialog.Builder(getSherlockActivity());
                pagesDialogBuilder.setTitle(R.string.presentation_timeouts);
                int layoutId = R.layout.page_timeout_layout;
                // Lists every page with its timeout; picking one jumps to that page and fits it to
                // the screen.
                PageListAdapter adapter = new PageListAdapter(getSherlockActivity(), layoutId, PadState.getInstance().sdkManager.getPages());
                pagesDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DocumentController controller = PadState.getInstance().sdkManager;
                        controller.goToPage(which);
                        fitPageToScreen();
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = pagesDialogBuilder.create();
                dialog.setOnKeyListener(new BackKeyDismissListener(this, dialog));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface d) {
                        getSherlockActivity().supportInvalidateOptionsMenu();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.presentation_volume:
                // Flips the stored audio setting, then updates the item's title and icon to match.
                MainSettings.setPresentationAudioOn(getSherlockActivity(), !MainSettings.isPresentationAudioOn(getSherlockActivity()));
                updateVolumeItem(item);
                break;
            case R.id.presentation_record: {
                EasyTracker.getInstance(getSherlockActivity()).send(MapBuilder.createEvent("ui_action", "record_presentation", "", null).build());
                getSherlockActivity().getSupportActionBar().hide();
                Toast toast = Toast.makeText(getSherlockActivity(), "Tap and hold on top of the screen to show the toolbar.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // Recording shows a popup with the page number, the time on this page and the
                // total time, both times starting at zero.
                recordPopup.setVisibility(View.VISIBLE);
                presentationState = PresentationState.Recording;
                DocumentController control = PadState.getInstance().sdkManager;
                pageNumberView.setText(getResources().getString(R.string.page) + " " + String.valueOf(control.getCurrentPageIndex() + 1) + " of " + String.valueOf(control.getPageCount()));
                // A one-element array lets the posted runnables increment a total held in this
                // final local.
                final int[] total = {0};
                elapsedSeconds = 0;
                totalTimeView.setText("Total time: " + PageListAdapter.formatTime(total[0]));
                presentationTimeView.setText(PageListAdapter.formatTime(elapsedSeconds));
                // Ticks once a second while the state stays Recording. Both counters are updated
                // on the UI thread, and an interrupt ends the thread.
                Thread recordingThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (presentationState == PresentationState.Recording) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ignored) {
                                return;
                            }
                            getSherlockActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ++elapsedSeconds;
                                    ++total[0];
                                    totalTimeView.setText("Total time: " + PageListAdapter.formatTime(total[0]));
                                    presentationTimeView.setText(PageListAdapter.formatTime(elapsedSeconds));
                                }
                            });
                        }
                    }
                });
                recordingThread.start();
                break;
            }
            case R.id.presentation_to_first_page:
                // Page moves go through the controller and then refit the page.
                PadState.getInstance().sdkManager.goToPage(0);
                fitPageToScreen();
                break;
            case R.id.presentation_previous_page:
                PadState.getInstance().sdkManager.previousPage();
                fitPageToScreen();
                break;
            case R.id.presentation_next_page:
                PadState.getInstance().sdkManager.nextPage();
                fitPageToScreen();
                break;
            default:
                break;
        }
        value = super.onOptionsItemSelected(item);
        return value;
    }

    /**
     * While recording, the seconds counted so far are stored with setPresentationTime against
     * the page just left and the per-page counter restarts. In presentation mode the new page is
     * fitted to the screen.
     */
    public void onPageChanged(int leftPageIndex) {
        DocumentController control = PadState.getInstance().sdkManager;
        if (presentationState == PresentationState.Recording) {
            // For example, leaving page index 2 after 14 ticks stores 14 seconds for page 2, and
            // the per-page counter starts again from 0.
            control.setPresentationTime(leftPageIndex, elapsedSeconds);
            elapsedSeconds = 0;
            presentationTimeView.setText(PageListAdapter.formatTime(elapsedSeconds));
            pageNumberView.setText(getResources().getString(R.string.page) + " " + String.valueOf(control.getCurrentPageIndex() + 1) + " of " + String.valueOf(control.getPageCount()));
        }
        if (canvasMode == ToolMode.Presentation) {
            fitPageToScreen();
        }
    }

    public void stopRecording() {
        if (presentationState == PresentationState.Recording) {
            DocumentController control = PadState.getInstance().sdkManager;
            // The seconds counted since the last page change are stored against the document's
            // last page, index getPageCount() - 1. The popup is then hidden and the presentation
            // items reset.
            control.setPresentationTime(control.getPageCount() - 1, elapsedSeconds);
            try {
                getSherlockActivity().getSupportActionBar().show();
            } catch (Exception ignored) {
            }
            presentationState = PresentationState.Stopped;
            recordPopup.setVisibility(View.GONE);
            elapsedSeconds = 0;
            optionsMenu.findItem(R.id.presentation_stop).setVisible(false);
            optionsMenu.findItem(R.id.presentation_timeouts).setVisible(true);
            optionsMenu.findItem(R.id.presentation_record).setVisible(true);
        }
    }

    /**
     * Shows the on or muted title and icon, matching the stored audio setting.
     */
    private void updateVolumeItem(MenuItem item) {
        if (MainSettings.isPresentationAudioOn(getSherlockActivity())) {
            item.setTitle(getSherlockActivity().getResources().getString(R.string.presentation_volume_on));
            item.setIcon(R.drawable.presentation_volume_on);
        } else {
            item.setTitle(getSherlockActivity().getResources().getString(R.string.presentation_volume_muted));
            item.setIcon(R.drawable.presentation_volume_muted);
        }
    }

    /**
     * Resuming from Paused seeks the existing player to pausePosition, if there is a player and
     * audio is on. Any other state restarts from page 0. A player is created only when the voice
     * file exists, audio is on and no player is left.
     */
    public void playPresentation() throws IOException {
        EasyTracker.getInstance(getSherlockActivity()).send(MapBuilder.createEvent("ui_action", "play_presentation", "", null).build());
        optionsMenu.findItem(R.id.presentation_record).setVisible(false);
        final DocumentController control = PadState.getInstance().sdkManager;
        File voiceFile = new File(control.getFileAttributes().getVoiceFilePath());
        if (presentationState == PresentationState.Paused) {
            if (mediaPlayer != null && MainSettings.isPresentationAudioOn(getSherlockActivity())) {
                mediaPlayer.seekTo(pausePosition);
                mediaPlayer.start();
            }
        } else {
            control.goToPage(0);
            if (voiceFile.exists() && MainSettings.isPresentationAudioOn(getSherlockActivity())) {
                if (mediaPlayer == null) {
                    Uri playUri = Uri.fromFile(voiceFile);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepare() runs synchronously; an IOException from here reaches the caller
                    // before any state changes.
                    mediaPlayer.setDataSource(getSherlockActivity(), playUri);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            } else {
                mediaPlayer = null;
            }
        }
        presentationState = PresentationState.Playing;
        playbackThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Waits each page's presentation time in page order, then moves to the next page
                // on the UI thread. Times 5, 3 and 0 advance after 5 s, then after 3 s more, then
                // end the thread on the third page without leaving presentation. exitPresentation
                // runs only when every page has a positive time.
                List<PageAttributes> playPages = control.getPages();
                for (PageAttributes pa : playPages) {
                    int seconds = (int) pa.getPresentationTime();
                    if (seconds <= 0) {
                        return;
                    }
                    try {
                        Thread.sleep(1000L * seconds);
                    } catch (InterruptedException ignored) {
                        // An interrupt, as exitPresentation sends, ends the thread at once.
                        return;
                    }
                    getSherlockActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            control.nextPage();
                            fitPageToScreen();
                        }
                    });
                }
                getSherlockActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        exitPresentation();
                    }
                });
            }
        });
        playbackThread.start();
    }

    public void showToast(String message) {
        Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment registers with PadState again, since onDetach clears it. The tabs are
        // rebuilt only when none exist.
        PadState.getInstance().setFragment(this);
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (tabHost.getTabWidget().getTabCount() == 0) {
            Log.d("PhatPad", "Calling setupTabHost()");
            refreshTabs();
        }
        final FileAttributes attr = PadState.getInstance().sdkManager.getFileAttributes();
        // ******************************* Mode settings ************************************//
        int modeCode = MainSettings.getLastMode(getSherlockActivity());
        // Stored tool codes are compared with each CanvasTool; a code that matches none leaves the
        // field as it was.
        if (modeCode == CanvasTool.pen.code) {
            lastMode = CanvasTool.pen;
        }
        if (modeCode == CanvasTool.select.code) {
            lastMode = CanvasTool.select;
        }
        if (modeCode == CanvasTool.scroll.code) {
            lastMode = CanvasTool.scroll;
        }
        if (modeCode == CanvasTool.erase.code) {
            lastMode = CanvasTool.erase;
        }
        if (modeCode == CanvasTool.presentation.code) {
            lastMode = CanvasTool.presentation;
        }
        modeCode = MainSettings.getCurrentMode(getSherlockActivity());
        if (modeCode == CanvasTool.pen.code) {
            currentMode = CanvasTool.pen;
        }
        if (modeCode == CanvasTool.select.code) {
            currentMode = CanvasTool.select;
        }
        if (modeCode == CanvasTool.scroll.code) {
            currentMode = CanvasTool.scroll;
        }
        if (modeCode == CanvasTool.erase.code) {
            currentMode = CanvasTool.erase;
        }
        if (modeCode == CanvasTool.presentation.code) {
            currentMode = CanvasTool.presentation;
        }
        // currentMode already holds the restored tool, so restoring presentation does not
        // overwrite lastMode or the saved zoom inside switchMode.
        switchMode(currentMode);
        if (currentMode != CanvasTool.presentation) {
            // Outside presentation, the saved scroll offsets are restored.
            inkView.getScrollView().setScrollPosition(MainSettings.getLastDocumentX(getSherlockActivity()), MainSettings.getLastDocumentY(getSherlockActivity()));
        }
        // Wait for view creation
        if (MainSettings.areAdsDisabled(getSherlockActivity())) {
            ViewTreeObserver observer = parentView.getViewTreeObserver();
            // After the first layout: the scroller takes the ad's room, and the saved zoom returns.
            observer.addOnGlobalLayoutListener(new FitToScreenLayoutListener(this, attr));
            // Sets the page scroll limits once after layout, as onConfigurationChanged does.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // Unregister observer
                    ViewTreeObserver observer = parentView.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT < 16) {
                        observer.removeGlobalOnLayoutListener(this);
                    } else {
                        observer.removeOnGlobalLayoutListener(this);
                    }
                    // Define page scroll limits
                    int displayWidth = getSherlockActivity().getWindowManager().getDefaultDisplay().getWidth();
                    inkView.setPageLeft(1 - attr.getPaperSize().getWidth());
                    inkView.setPageTop(AppPaths.pageLimit);
                    inkView.setPageRight(displayWidth - 1);
                }
            });
        } else {
            ViewTreeObserver observer = parentView.getViewTreeObserver();
            // After the first layout: room for the ad, the saved zoom, and the billing check that
            // hides the ad once "ad_off" is bought.
            observer.addOnGlobalLayoutListener(new IabSetupLayoutListener(this, attr));
            // Same one-shot scroll limits as in the branch without ads.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // Unregister observer
                    ViewTreeObserver observer = parentView.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT < 16) {
                        observer.removeGlobalOnLayoutListener(this);
                    } else {
                        observer.removeOnGlobalLayoutListener(this);
                    }
                    // Define page scroll limits
                    int displayWidth = getSherlockActivity().getWindowManager().getDefaultDisplay().getWidth();
                    inkView.setPageLeft(1 - attr.getPaperSize().getWidth());
                    inkView.setPageTop(AppPaths.pageLimit);
                    inkView.setPageRight(displayWidth - 1);
                }
            });
        }

    }

    /**
     * Does nothing outside presentation.
     */
    public void exitPresentation() {
        if (canvasMode == ToolMode.Presentation) {
            // Interrupting playback pauses the audio and keeps its position before the timer
            // thread is stopped.
            if (presentationState == PresentationState.Playing) {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    pausePosition = mediaPlayer.getCurrentPosition();
                }
                playbackThread.interrupt();
                optionsMenu.findItem(R.id.presentation_stop).setVisible(true);
                optionsMenu.findItem(R.id.presentation_timeouts).setVisible(false);
                optionsMenu.findItem(R.id.presentation_record).setVisible(false);
            }
            // Leaving while recording ends the recording without storing the current page's
            // seconds, unlike stopRecording.
            if (presentationState == PresentationState.Recording) {
                try {
                    getSherlockActivity().getSupportActionBar().show();
                } catch (Exception ignored) {
                }
                presentationState = PresentationState.Stopped;
                elapsedSeconds = 0;
                recordPopup.setVisibility(View.GONE);
                optionsMenu.findItem(R.id.presentation_stop).setVisible(false);
                optionsMenu.findItem(R.id.presentation_timeouts).setVisible(true);
                optionsMenu.findItem(R.id.presentation_record).setVisible(true);
            }
            // The zoom goes back to 1 here, and the saved zoom is applied further down.
            inkView.setZoomFactor(1.0F);
            presentationState = PresentationState.Stopped;
            // Without a remembered tool, the pen is used.
            if (lastMode == null) {
                lastMode = CanvasTool.pen;
            }
            switchMode(lastMode);
            try {
                getSherlockActivity().supportInvalidateOptionsMenu();
            } catch (Exception ignored) {
            }
            try {
                getSherlockActivity().getSupportActionBar().show();
            } catch (Exception ignored) {
            }
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
            // Returns to the page that presentation began on, as recorded in the cursor by
            // switchMode.
            if (PadState.getInstance().sdkManager.getCurrentPageIndex() != PadState.getInstance().sdkManager.getCursor()) {
                PadState.getInstance().sdkManager.goToPage(PadState.getInstance().sdkManager.getCursor());
            }
            titleView.setEnabled(true);
            titleText.setText(savedTitle);

            // Close media player
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer = null;
            }
            // Set the current zoom.
            float factor = MainSettings.getLastDocumentZoom(getSherlockActivity());
            // The saved zoom is applied only when it differs from the current one and is positive;
            // a zero or negative saved value leaves the zoom at 1.
            if (inkView.zoomFactor != factor) {
                if (factor > 0) {
                    inkView.setZoomFactor(factor);
                }
            }
            inkView.getScrollView().setScrollPosition(MainSettings.getLastDocumentX(getSherlockActivity()), MainSettings.getLastDocumentY(getSherlockActivity()));
        }
    }

}
