/*
 * Builds the 216-color web-safe palette as ARGB ints on the first request, caches it, and hands
 * every caller that same list.
 */
package com.alvovan.phatpad_android;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The class provides web safe color palette
 */
public final class ColorPalette {
    private static ArrayList<Integer> paletteCache = null;
    public static int defaultColor = Color.WHITE;

    public static ArrayList<Integer> getWebSafePalette() {
        if (paletteCache == null) {
            paletteCache = new ArrayList<>();

            for (int rm = 0; rm < 6; rm++) {
                for (int gm = 0; gm < 6; gm++) {
                    for (int bm = 0; bm < 6; bm++) {
                        // Each step is a fifth of 255, so every channel takes 0, 51, 102, 153, 204
                        // or 255. Blue changes fastest, so index 1 is (0, 0, 51).
                        int r = (int) (rm * 0.2 * 255);
                        int g = (int) (gm * 0.2 * 255);
                        int b = (int) (bm * 0.2 * 255);
                        int v = Color.rgb(r, g, b);

                        paletteCache.add(v);
                    }
                }
            }
        }

        return paletteCache;
    }
}
