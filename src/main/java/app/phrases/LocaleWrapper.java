package app.phrases;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * Language codes are the ones stored in the default preference "language_preference" (en, vi,
 * ko), each taken as a locale language.
 */
public abstract class LocaleWrapper {

    /**
     * Returns a context whose resources use the stored language, "en" when none is stored.
     */
    public static Context wrap(Context base) {
        String code = PreferenceManager.getDefaultSharedPreferences(base).getString("language_preference", "en");
        Locale locale = new Locale(code);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    /**
     * Applies the language to the given context's resources in place.
     */
    public static void setLocale(Context context, String code) {
        Locale locale = new Locale(code);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
