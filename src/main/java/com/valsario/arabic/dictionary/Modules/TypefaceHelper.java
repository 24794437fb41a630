/*
 * Loads a Typeface from the app assets, falling back to a bundled Arabic font path when fontPath
 * is null or empty.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class TypefaceHelper {

    public static Typeface getTypeface(Context context, String fontPath) {
        if (TextUtils.isEmpty(fontPath)) {
            fontPath = "fonts/c_Traditional_Arabic.ttf";
        }
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }
}
