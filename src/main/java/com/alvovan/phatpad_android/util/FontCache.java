/*
 * Loads the typefaces in the assets "fonts" folder into a name-keyed map when init runs, and hands
 * them out through static lookups. init must be called first, because getTypeface and getFontNames
 * read the static instance, which stays null until then.
 */
package com.alvovan.phatpad_android.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class FontCache {

    private static FontCache instance;
    public final Map<String, Typeface> typefaces;

    private FontCache(AssetManager assetManager) {
        this.typefaces = new HashMap<>();
        try {
            // An exception while listing or loading ends the loop; fonts already put stay in the
            // map and the rest are skipped.
            for (final String fontFile : assetManager.list("fonts")) {

                final Typeface typeface = Typeface.createFromAsset(assetManager, "fonts/" + fontFile);

                // Keyed by the file name without its extension
                final String fontName = fontFile.substring(0, fontFile.indexOf("."));
                // Only the text before the first dot is kept, so "Serif.Bold.ttf" becomes "Serif";
                // two files with the same stem overwrite each other, the later one in listing
                // order winning.
                this.typefaces.put(fontName, typeface);

            }
        } catch (RuntimeException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static Typeface getTypeface(final String key) {

        return instance.typefaces.get(key);
    }

    public static Set<String> getFontNames() {
        // Returns the map's live key view, not a copy.
        return instance.typefaces.keySet();
    }

    public static void init(AssetManager assetManager) {
        instance = new FontCache(assetManager);
    }
}
