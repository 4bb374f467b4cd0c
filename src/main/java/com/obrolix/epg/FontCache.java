/*
 * Loads Typeface objects and keeps them in a static table keyed by font family name. get checks
 * the table first and calls createFont only on a miss. createFont tries the family as a .ttf and
 * then as a .otf file under the assets fonts folder, and falls back to a system typeface of that
 * family with the chosen style.
 */
package com.obrolix.epg;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static final String[] FILE_EXTENSIONS = {".ttf", ".otf"};
    /**
     * Keyed by family only, so the weight given on the first request for a family decides the
     * cached typeface, and later requests with another weight get that same object.
     */
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();
    private static final String FONTS_ASSET_PATH = "fonts/";

    private static Typeface createFont(final String fontFamily, final int fontWeight,Context context) {
        final AssetManager assetManager = context.getAssets();

        for (final String extension : FILE_EXTENSIONS) {
            try {
                return Typeface.createFromAsset(assetManager, FONTS_ASSET_PATH + fontFamily + extension);
            } catch (RuntimeException e) {
                // Simply check the next extension
            }
        }
        // Reached only when both asset loads have thrown a RuntimeException.
        return Typeface.create(fontFamily, fontWeight);
    }

    public static Typeface get(final String fontFamily, final String fontWeight,Context context) {
        try {
            Typeface typeface = fontCache.get(fontFamily);
            if (typeface == null) {
                // Only the exact string "bold" maps to BOLD, so "Bold" gives NORMAL; a null weight
                // throws here, and get then returns null without caching anything.
                typeface = createFont(fontFamily, fontWeight.equals("bold") ? Typeface.BOLD : Typeface.NORMAL,context);
                fontCache.put(fontFamily, typeface);
            }
            return typeface;
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
