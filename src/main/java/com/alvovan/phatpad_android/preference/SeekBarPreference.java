/*
 * Dialog preference that picks grid line spacing with a seek bar. The bar starts at the spacing
 * stored in MainSettings. The label shows that value plus an offset, followed by " px". OK writes
 * the raw bar progress back through MainSettings.
 */
package com.alvovan.phatpad_android.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovan.phatpad_android.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    SeekBar seekBar;
    TextView progressText;

    /**
     * The offset is added only to the displayed label. Stored and restored values are raw
     * progress, so progress 30 shows "50 px" but saves 30.
     */
    int progressOffset = 20;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateDialogView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.seekbar, null);
        progressText = (TextView) view.findViewById(R.id.progress);
        seekBar = (SeekBar) view.findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        int gridSize = MainSettings.getGridLineSpacing(getContext());
        seekBar.setProgress(gridSize);
        showProgress(gridSize + progressOffset);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        showProgress(progress + progressOffset);
        // notifyChanged refreshes the preference on each drag step. Nothing is saved until OK.
        notifyChanged();
    }

    private void showProgress(int progress) {
        progressText.setText(progress + " px");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When there is nothing to restore, the default value is cast to Integer and persisted. A
        // null default would throw on unboxing.
        int value = restorePersistedValue ? getPersistedInt(50)
                : (Integer) defaultValue;
        if (!restorePersistedValue) {
            persistInt(value);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            MainSettings.setGridLineSpacing(this.getContext(), seekBar.getProgress());
        }
    }
}
