/*
 * Static helpers for storage directories, audio file names built from English phrases, dp-to-pixel
 * conversion, accent stripping, toasts and hiding the keyboard. getRecordDir and toFileName
 * together name the file that downloadAudio hands to AudioDownloader, and getDbDir gives the
 * folder that PhraseDatabase opens its file from. The directory helpers pick external app storage
 * when it is mounted and internal storage otherwise, and they return null if that check throws.
 */
package app.phrases;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bratedex.app.koreanphrases.R;

import java.io.File;
import java.text.Normalizer;
import java.util.regex.Pattern;

import listener.DownloadListener;

public abstract class PhraseUtils {

    /**
     * Synchronized on the class, so only one call at a time builds the path and starts the
     * handoff. The toast is shown before that work begins.
     */
    public synchronized static void downloadAudio(String name, final DownloadListener listener, Activity activity) {

        try {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.msg_pls_wait_download), Toast.LENGTH_SHORT).show();

            File outputFile = new File(getRecordDir(activity), toFileName(name));
            AudioDownloader.getInstance().playFile(outputFile, activity, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline, e.g. 16 dp at 480 dpi is 16 * 3.0 = 48
        // px.
        float pxPerDp = metrics.densityDpi / 160f;
        return dp * pxPerDp;
    }

    public static String capitalize(String s) {
        // The string must be non-empty; charAt(0) throws on an empty string.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static File getRecordDir(Context context) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            } else {
                // Only this internal fallback is created here when missing.
                File file = new File(context.getFilesDir(), "record");
                if (!file.exists())
                    file.mkdirs();
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toFileName(String engPhrase) {
        engPhrase = engPhrase.trim();
        // Example: "  Good morning, sir! " splits into Good, morning, and sir!, and becomes
        // goodMorningSir.anr. The first word keeps hyphens and is lowercased. Later words lose
        // punctuation and get a capital first letter, and words left empty are skipped so
        // capitalize never sees an empty string. (?U) makes \w match letters of any script.
        String[] words = engPhrase.split("\\s+");
        String output = "";

        for (int i = 0; i < words.length; i++) {
            if (i == 0)
                output += words[i].replaceAll("(?U)[^\\w\\s-]", "").trim().toLowerCase();
            else {
                String str = words[i].replaceAll("(?U)[^\\w\\s]", "");
                if (str.length() >= 1)
                    output += capitalize(str);
            }
        }
        return output + ".anr";
    }

    public static File getDbDir(Context context) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return new File(context.getExternalFilesDir(null), ".TitanGroup/db");
            } else {
                return new File(context.getFilesDir(), ".TitanGroup/db");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String removeAccents(String text) {

        // NFD splits letters such as é into a base letter plus combining marks, which the pattern
        // removes. Đ and đ have no decomposition, so they are replaced by hand.
        String normalizeText = Normalizer.normalize(text, Normalizer.Form.NFD);

        Pattern p = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return p.matcher(normalizeText).replaceAll("").replaceAll("Đ","D").replace("đ","d");
    }
}
