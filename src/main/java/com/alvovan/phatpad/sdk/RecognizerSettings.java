/*
 * Reads the stored handwriting preferences and writes them into the recognizer as one flag word,
 * then sets the language and shape detection. The current flags are read first, so any bit not
 * named here keeps its value.
 */
package com.alvovan.phatpad.sdk;

import android.content.Context;

import com.alvovan.phatpad_android.preference.HandWritingSettings;
import com.alvovan.phatpad_android.preference.MainSettings;

/**
 * Pushes the stored handwriting preferences to the recognizer, with the same bits the settings
 * screen toggles one by one.
 */
public final class RecognizerSettings {

    private RecognizerSettings() {
    }

    public static void applySettings(Context context) {
        int flags = PhatPadSDKManager.getRecognizerFlags();
        // Each setFlag call touches one bit only; e.g. starting from 0 with autocorrect on gives
        // 512, and separate letters off then leaves 512 unchanged.
        flags = setFlag(flags, MainSettings.isRecognizerAutocorrectorEnabled(context), 512);
        flags = setFlag(flags, MainSettings.isRecognizerSeparateLettersEnabled(context), 1);
        flags = setFlag(flags, MainSettings.isRecognizerSingleWordOnly(context), 32);
        flags = setFlag(flags, MainSettings.isDictionaryOnlyKnownWords(context), 8);
        flags = setFlag(flags, MainSettings.isDictionaryUserDictionaryEnabled(context), 2);
        // the bit means "no trailing space"
        flags = setFlag(flags, !MainSettings.isRecognizerAddSpaceEnabled(context), 16384);
        PhatPadSDKManager.setRecognizerFlags(flags);

        String language = HandWritingSettings.getLanguage(context);
        // A null language leaves the recognizer's language as it is.
        if (language != null) {
            PhatPadSDKManager.setLanguage(language, context);
        }
        PhatPadSDKManager.enableShapeRecognition(MainSettings.isDetectShapesEnabled(context));
    }

    /**
     * Sets the bit when on and clears it otherwise, passing every other bit through; e.g.
     * setFlag(7, false, 2) gives 5 and setFlag(5, true, 2) gives 7.
     */
    public static int setFlag(int flags, boolean on, int bit) {
        return on ? flags | bit : flags & ~bit;
    }
}
