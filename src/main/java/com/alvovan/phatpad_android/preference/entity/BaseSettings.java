package com.alvovan.phatpad_android.preference.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.alvovan.phatpad.sdk.PhatPadSDKManager;
import com.alvovan.phatpad.sdk.RecognizerSettings;
import com.alvovan.phatpad_android.R;
import com.alvovan.phatpad_android.paper.PaperSize;
import com.alvovan.phatpad_android.preference.MainSettings;
import com.alvovan.phatpad_android.preference.PaperSizePreference;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * ****************************************************************************
 * Base settings
 */
public class BaseSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Only one listener is held for all instances; setSettingsListener replaces it, and it stays
     * set after this activity is destroyed.
     */
    static SettingsListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the current SDK flags and changes only the bit for this preference, so other bits stay
     * as they are.
     */
    private static void applyRecognizerFlag(SharedPreferences prefs, String key, int flag) {
        int flags = PhatPadSDKManager.getRecognizerFlags();
        boolean checked = prefs.getBoolean(key, false);
        // For 16384 a checked preference clears the bit and an unchecked one sets it.
        if (flag == 16384) {
            checked = !checked; // inverse logic for the add-space flag
        }
        // The preference defaults to false when absent, so bit 16384 gets set in that case.
        flags = RecognizerSettings.setFlag(flags, checked, flag);
        PhatPadSDKManager.setRecognizerFlags(flags);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // each recognizer preference toggles one bit of the SDK recognizer flags
        if (key.equals(getResources().getString(R.string.preference_recognizer_autocorrector_key))) {
            applyRecognizerFlag(prefs, key, 512);
        }
        else if (key.equals(getResources().getString(R.string.preference_recognizer_separate_letters_key))) {
            applyRecognizerFlag(prefs, key, 1);
        }
        else if (key.equals(getResources().getString(R.string.preference_recognizer_single_word_only_key))) {
            applyRecognizerFlag(prefs, key, 32);
        }
        else if (key.equals(getResources().getString(R.string.preference_dictionary_only_known_words_key))) {
            applyRecognizerFlag(prefs, key, 8);
        }
        else if (key.equals(getResources().getString(R.string.preference_dictionary_user_dictionary_key))) {
            applyRecognizerFlag(prefs, key, 2);
        }
        else if (key.equals(getResources().getString(R.string.preference_recognizer_add_space_key))) {
            applyRecognizerFlag(prefs, key, 16384);
        }
        else if (key.equals(getResources().getString(R.string.preference_custom_paper_size_enabled_key))) {
            // custom size enabled / disabled
            if (isCustomPaperSizeEnabled(this)) {
                // custom size enabled, do not change width/height, just set
                // size ID to CUSTOM and save
                PaperSize ps = loadPaperSize(this);
                // Copies the stored dimensions into the shared mCustom instance, so turning custom
                // on keeps the current size.
                PaperSize.mCustom.setWidth(ps.getWidth());
                PaperSize.mCustom.setHeight(ps.getHeight());
                savePaperSize(this, PaperSize.mCustom);
                updatePaperSizePreferences(true);
            }
            else {
                // custom size disabled, select size from the list, if id is
                // CUSTOM, try to find size by width/height
                String id = ((ListPreference) findPreference(getResources().getString(
                        R.string.preference_paper_size_list_key))).getValue();
                // When the list still holds the custom id, the size is matched on mCustom's
                // current dimensions. It stays mCustom if no predefined size matches.
                PaperSize ps = PaperSize.fromId(Integer.parseInt(id));
                if (ps == PaperSize.mCustom) {
                    ps = findPaperSize(ps.getWidth(), ps.getHeight());
                }
                savePaperSize(this, ps);
                updatePaperSizePreferences(false);
            }
        }

        else if (key.equals(getResources().getString(R.string.preference_share_user_data_key))) {
            // Sharing on sets the property to a fixed directory. Sharing off sets it to an empty
            // string, not removes it.
            System.setProperty("APP_USER_DATA", getBooleanPref(this,
                    R.string.preference_share_user_data_key, false) ? "/data/data/com.alvovan.phatpad/app_user"
                    : "");
        }

        else if (key.equals(getResources().getString(R.string.preference_paper_size_list_key))) {
            // handle PAPER SIZE value
            ListPreference tpf = (ListPreference) findPreference(key);
            // Saves and then reloads, so the summary and the listener get the size as
            // loadPaperSize resolves it.
            savePaperSize(this, PaperSize.fromId(Integer.parseInt(tpf.getValue())));
            PaperSize ps = loadPaperSize(getBaseContext());
            tpf.setSummary(ps.getLabel());
            notifyPaperSizeChanged(ps);
        }
        else if (key.equals(getResources().getString(R.string.preference_grid_line_spacing_key))) {
            // notify listener on change
            if (listener != null)
                listener.onGridSpacingChanged(MainSettings.getGridLineSpacingWithOffset(this));
        }
    }

    /**
     * Switch between custom and predefined paper size
     * 
     * @param enabled true = use custom size, false = user predefined one
     */
    private void updatePaperSizePreferences(boolean enabled) {
        // Exactly one of the two preferences is enabled at a time: the custom dialog or the
        // predefined list.
        PaperSizePreference psp = (PaperSizePreference) findPreference(getResources().getString(
                R.string.preference_custom_paper_size_dialog_key));
        ListPreference lsp = (ListPreference) findPreference(getResources().getString(
                R.string.preference_paper_size_list_key));
        psp.setEnabled(enabled);
        lsp.setEnabled(!enabled);

        lsp.setSummary(enabled ? "Custom" : loadPaperSize(getBaseContext()).getLabel());
    }

    /**
     * reads boolean from preferences
     * 
     * @param context Context
     * @param res Resources
     * @param resid preference resource id.
     * @param defaultValue if preference is undefined or not defined at all.
     * @return boolean value
     */
    protected static boolean readBooleanPref(Context context, Resources res, int resid, boolean defaultValue) {
        // A stored value always wins over defaultValue. Unlike getBooleanPref, nothing is written
        // when the key is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsKey = res.getString(resid);
        return prefs.contains(prefsKey)
                ? prefs.getBoolean(prefsKey, false)
                : defaultValue;
    }

    /**
     * Checks if user enabled custom paper size
     * 
     * @param context Context
     * @return enabled flag
     */
    private static boolean isCustomPaperSizeEnabled(Context context) {
        return readBooleanPref(context, context.getResources(),
                R.string.preference_custom_paper_size_enabled_key, false);
    }

    /**
     * Enables/disables custom paper size
     * 
     * @param context Context
     * @param size paper size; custom size enables it, any other disables it
     */
    public static void setCustomPaperSizeEnabled(Context context, PaperSize size) {
        // Any size other than mCustom turns custom off.
        boolean enabled = size == PaperSize.mCustom;
        putBooleanPref(context, R.string.preference_custom_paper_size_enabled_key, enabled);
    }

    /**
     * Notify the listener of paper size change
     * 
     * @param ps PaperSize object
     */
    public static void notifyPaperSizeChanged(PaperSize ps) {
        if (listener != null)
            listener.onPaperSizeChanged(ps);
    }

    /**
     * refresh paper size preferences
     */
    protected final void refreshPaperSizePreferences() {
        // ListPreference.setValue persists the id. While this activity is registered, a changed
        // value comes back through onSharedPreferenceChanged.
        updatePaperSizePreferences(isCustomPaperSizeEnabled(this));
        ((ListPreference) findPreference(getResources().getString(
                R.string.preference_paper_size_list_key))).setValue(
                String.valueOf(loadPaperSize(this).getId()));
    }

    /**
     * reads boolean preference and if not set, set to the specified default.
     * 
     * @param context {@link Context}
     * @param prefResId preference resource ID
     * @param def default value
     * @return boolean saved boolean preference
     */
    public static boolean getBooleanPref(Context context, int prefResId, boolean def) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = context.getResources().getString(prefResId);
        // Writes the default on first read, so later readBooleanPref calls find the key and stop
        // using their own default.
        if (!prefs.contains(prefKey))
            putBooleanPref(context, prefResId, def);
        return (prefs.getBoolean(prefKey, def));
    }

    public static BoxAndroidClient loadBoxClient(Context context) {
        BoxAndroidClient client = null;
        String str = getStringPref(context, R.string.box_token);
        // An empty string means no client is stored, which is what saveBoxClient writes for null.
        // The result is then null.
        if (str.length() != 0) {
            // Format: marshalled Parcel, gzip, Base64, the reverse of compressParcel.
            Parcel p = decompressParcel(str);
            client = new BoxAndroidClient(p);
        }
        return client;
    }

    public static void saveBoxClient(Context context, BoxAndroidClient client) {
        if (client == null) {
            putStringPref(context, R.string.box_token, "");
            return;
        }
        // The parcel is recycled inside compressParcel and must not be used after that call.
        Parcel p = Parcel.obtain();
        client.writeToParcel(p, 0);

        putStringPref(context, R.string.box_token, compressParcel(p));
    }

    private static String compressParcel(Parcel p) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(new BufferedOutputStream(byteOut));
            gz.write(p.marshall());
            // Closing before toByteArray flushes the buffered stream and writes the gzip trailer.
            // Without it the bytes are truncated.
            gz.close();
            // Flag 0 is Base64.DEFAULT, which includes line breaks. Base64.decode with 0 accepts
            // them.
            return Base64.encodeToString(byteOut.toByteArray(), 0);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Always recycles the caller's parcel, on success and on failure alike.
            p.recycle();
        }

        // Reached only after an IOException.
        return null;
    }

    private static Parcel decompressParcel(String str) {
        // The caller owns the returned parcel. It is not recycled here.
        Parcel p = Parcel.obtain();
        try {
            ByteArrayOutputStream bis = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            // Reads in 1024-byte chunks until -1, so payloads of any length are collected.
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, 0)));
            int readBytes;
            while ((readBytes = gz.read(buffer)) != -1)
                bis.write(buffer, 0, readBytes);
            gz.close();

            p.unmarshall(bis.toByteArray(), 0, bis.size());
            // Rewinds so the reader starts at the first marshalled byte, not at the end left by
            // unmarshall.
            p.setDataPosition(0);
        }
        catch (IOException e) {
            // On failure the parcel is returned without the stored data.
            e.printStackTrace();
        }

        return p;
    }

    /**
     * store boolean to preference
     * 
     * @param context {@link Context}
     * @param prefResId preference resource ID
     * @param value boolean preference to be stored
     */
    public static void putBooleanPref(Context context, int prefResId, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getResources().getString(prefResId), value);
        // commit writes synchronously, so a read right after sees the value.
        editor.commit();
    }

    /**
     * store string to preference
     * 
     * @param context {@link Context}
     * @param prefResId preference resource ID
     * @param value string preference to be stored
     */
    public static void putStringPref(Context context, int prefResId, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getResources().getString(prefResId), value);
        editor.commit();
    }

    public static String getStringPref(Context context, int prefResId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when the key is absent.
        return prefs.getString(context.getResources().getString(prefResId), "");
    }

    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onPause means changes made while paused are
        // not handled here.
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening for key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Save paper size settings to preference file
     * 
     * @param context {@link Context}
     * @param ps {@link PaperSize} object to be saved
     */
    public static void savePaperSize(Context context, PaperSize ps) {
        // Paper size lives in its own private preference file, separate from the default
        // preferences.
        SharedPreferences.Editor ed = context.getSharedPreferences("PAPER_SIZE_SETTINGS", 0).edit();
        ed.putInt("PAPER_SIZE_ID", ps.getId());
        ed.putInt("PAPER_SIZE_WIDTH", ps.getWidth());
        ed.putInt("PAPER_SIZE_HEIGHT", ps.getHeight());
        // The title is written but never read back by loadPaperSize.
        ed.putString("PAPER_SIZE_TITLE", ps.getLabel());
        ed.commit();
    }

    /**
     * Load paper size settings from preference file
     * 
     * @param context {@link Context}
     * @return paper size read from preferences
     */
    public static PaperSize loadPaperSize(Context context) {
        // Custom width and height are kept in the shared mCustom instance, so loading overwrites
        // its dimensions. For predefined ids, stored dimensions are ignored.
        PaperSize c = PaperSize.mCustom;
        SharedPreferences prefs =
                context.getSharedPreferences("PAPER_SIZE_SETTINGS", 0);
        // With nothing saved, the letter size is used.
        PaperSize defFormat = PaperSize.mLetter_1152x1656;
        int id = prefs.getInt("PAPER_SIZE_ID", defFormat.getId());
        if (id == c.getId()) {
            c.setWidth(prefs.getInt("PAPER_SIZE_WIDTH", defFormat.getWidth()));
            c.setHeight(prefs.getInt("PAPER_SIZE_HEIGHT", defFormat.getHeight()));
        }
        return PaperSize.fromId(id);
    }

    /**
     * Find the predefined paper size with given width and height
     * 
     * @param width width
     * @param height height
     * @return paper size
     */
    public static PaperSize findPaperSize(int width, int height) {
        PaperSize custom = PaperSize.mCustom;
        for (PaperSize ps : PaperSize.values()) {
            // mCustom is skipped even when its dimensions match. The first predefined match in
            // values() order wins.
            if (ps.getWidth() == width && ps.getHeight() == height && !ps.equals(PaperSize.mCustom))
                return ps;
        }
        return custom;
    }

    public static void setSettingsListener(SettingsListener l) {
        listener = l;
    }

}
