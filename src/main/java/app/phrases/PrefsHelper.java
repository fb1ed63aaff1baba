/*
 * Reads and writes single boolean, int and string values in one private SharedPreferences file
 * used by all six methods. Each write commits synchronously before returning. Every method is
 * synchronized on the class, so calls from different threads run one at a time.
 */
package app.phrases;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsHelper {

    public static synchronized boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; a key stored with another type makes
        // getBoolean throw ClassCastException.
        return prefs.getBoolean(key, defaultValue);
    }

    public static synchronized void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit blocks until the write is stored, and its success result is not checked.
        editor.commit();
    }

    public static synchronized int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static synchronized void putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static synchronized String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static synchronized void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
