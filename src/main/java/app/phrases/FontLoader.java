package app.phrases;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Each asset font is created once and kept for the life of the process.
 */
public abstract class FontLoader {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * Returns null when the asset cannot be loaded; setTypeface(null) keeps the default font.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }
}
