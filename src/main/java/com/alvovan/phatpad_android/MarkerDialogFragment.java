/*
 * Shows a title-less dialog for one pen button, with a list of stroke widths and an opacity
 * slider, and applies each change at once. The caller passes imageButtonId, initialWidth and
 * initialOpaqueness as arguments, and the button id picks both the width range and the preference
 * key. Every click or slider movement calls savePenSettings. That method tints the chosen button
 * in PaletteDialog.instance, writes to that activity's private preferences, and pushes the new
 * colour and width to InkView.instance.
 */
package com.alvovan.phatpad_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockDialogFragment;
import com.alvovan.phatpad_android.widget.InkView;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker dialog class.
 * 
 */
public final class MarkerDialogFragment extends RoboSherlockDialogFragment {

    /**
     * Current ink view
     */
    public InkView inkView;

    ListView widthList;
    private SeekBar opacitySeekBar;
    private WidthListAdapter widthAdapter;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.marker_dialog, container, false);
        // The title bar has to be removed before the dialog window receives its content, so it is
        // done here while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.DialogFragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        getDialog().setTitle(R.string.pen_color_and_width);
        inkView = InkView.instance;
        widthList = (ListView) view.findViewById(R.id.pen_width_list_view);
        // Index 2 is the fallback selection when initialWidth matches none of the generated
        // widths.
        int selectedIndex = 2;
        int widthCount = 5;
        int delta = 1;
        int start = 1;
        // Each button gets widthCount values that begin at start and are spaced by delta. Button 1
        // gives 1-4, button 2 gives 5-9, button 3 gives 10-15, button 4 gives 16 to 24 in steps of
        // 2, and button 5 gives 26 to 36 in steps of 2. Any other id gives 0-5.
        switch (getArguments().getInt("imageButtonId")) {
        case R.id.pen_botom_1:
            widthCount = 4;
            start = 1;
            delta = 1;
            break;

        case R.id.pen_botom_2:
            start = 5;
            delta = 1;
            break;

        case R.id.pen_botom_3:
            widthCount = 6;
            start = 10;
            delta = 1;
            break;

        case R.id.pen_botom_4:
            start = 16;
            delta = 2;
            break;

        case R.id.pen_botom_5:
            widthCount = 6;
            start = 26;
            delta = 2;
            break;

        default:
            widthCount = 6;
            start = 0;
            delta = 1;
            break;
        }
        int index = 0;
        List<Integer> dataList = new ArrayList<Integer>();
        // Stepping i by delta up to widthCount * delta still yields exactly widthCount values; for
        // button 4, i runs 0, 2, 4, 6, 8, giving widths 16 to 24.
        for (int i = 0; i < widthCount * delta; i += delta) {
            int value = start + i;
            // A matching initialWidth selects its own row; for example, initialWidth 12 on button
            // 3 selects index 2.
            if (value == getArguments().getInt("initialWidth")) {
                selectedIndex = index;
            }
            index++;
            dataList.add(value);
        }

        widthAdapter = new WidthListAdapter(getSherlockActivity(), R.layout.marker_width_list_child, dataList);
        widthList.setAdapter(widthAdapter);
        // Single choice mode is what lets getCheckedItemPosition in savePenSettings report the
        // selected width.
        widthList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        widthList.clearChoices();
        widthList.setItemChecked(selectedIndex, true);
        widthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, final int index, final long id) {
                // Clearing first keeps exactly one width checked before the settings are saved.
                widthList.clearChoices();
                widthList.setItemChecked(index, true);
                savePenSettings();
            }
        });

        opacitySeekBar = (SeekBar) view.findViewById(R.id.pen_opaqueness);
        // The slider works on opacity minus 22, and savePenSettings adds 22 back, so an opacity of
        // 200 shows as progress 178. Setting the progress before the listener is attached avoids
        // an immediate save.
        opacitySeekBar.setProgress(getArguments().getInt("initialOpaqueness") - 22);

        final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromSeekBar) {
                savePenSettings();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                savePenSettings();
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                savePenSettings();
            }
        };
        opacitySeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Save pen settings into shared preferences
     */
    public void savePenSettings() {
        // This reverses the offset applied at setup, so progress 0 stores an opacity of 22.
        int opacity = opacitySeekBar.getProgress() + 22;
        // The checked position indexes the list built in onViewCreated, which always checks one
        // row.
        int width = (Integer) widthAdapter.getItem(widthList.getCheckedItemPosition());

        // The preferences belong to the activity hosting PaletteDialog.instance, so that dialog
        // must still be attached when this runs.
        SharedPreferences settings = PaletteDialog.instance.getSherlockActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        ImageView v = null;
        String markerName = "";
        // The button id selects both the palette button to tint and the preference key prefix. An
        // unknown id returns before anything is written or applied.
        switch (getArguments().getInt("imageButtonId")) {
        case R.id.pen_botom_1:
            v = PaletteDialog.instance.penButton1;
            markerName = "penFirstWO";
            break;
        case R.id.pen_botom_2:
            v = PaletteDialog.instance.penButton2;
            markerName = "penSecondWO";
            break;
        case R.id.pen_botom_3:
            v = PaletteDialog.instance.penButton3;
            markerName = "penThirdWO";
            break;
        case R.id.pen_botom_4:
            v = PaletteDialog.instance.penButton4;
            markerName = "penFourthWO";
            break;
        case R.id.pen_botom_5:
            v = PaletteDialog.instance.penButton5;
            markerName = "penFifthWO";
            break;
        default:
            return;
        }

        PaletteDialog.instance.clearPenFilters();
        int c = inkView.getPenColor();
        // The tint uses the pen colour with its alpha dropped, so the button shows the hue at full
        // strength whatever the opacity.
        v.setColorFilter(Color.rgb(Color.red(c), Color.green(c), Color.blue(c)), PorterDuff.Mode.SRC_IN);

        editor.putString("selectedMarker", markerName);
        // The combined value is stored as width,opacity, for example "16,200".
        editor.putString(markerName, Integer.toString(width) + "," + Integer.toString(opacity));
        // The drawing screen's next start reads the pen from these keys, which selectPen writes too.
        editor.putString(markerName + "width", Integer.toString(width));
        editor.putString(markerName + "alpha", Integer.toString(opacity));
        editor.commit();

        // The opacity becomes the alpha of the pen colour, keeping its red, green and blue, so it
        // has to stay within 0-255.
        inkView.setPenColor(Color.argb(opacity, Color.red(c), Color.green(c), Color.blue(c)));
        inkView.setPenWidth(width);
    }

}
