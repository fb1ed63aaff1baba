package tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.phrases.PrefsHelper;

import com.bratedex.app.koreanphrases.Activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled phrase database to dirPath + "/kophrases_v2" off the UI thread. Once the copy
 * succeeds, "pref_finish_copy_db_android_nKO" is set and MainActivity goes on to the language
 * dialog. The context must be the MainActivity.
 */
public class DatabaseCopyTask extends AsyncTask<Void, Void, Boolean> {

    private InputStream in;
    private String dirPath;
    private Context context;

    public DatabaseCopyTask(InputStream in, String dirPath, Context context) {
        this.in = in;
        this.dirPath = dirPath;
        this.context = context;
    }

    /**
     * An existing file is overwritten. A failed copy is only printed, and the flag stays unset.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            new File(dirPath).mkdirs();
            OutputStream out = new FileOutputStream(dirPath + "/kophrases_v2");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.flush();
            out.close();
            in.close();
            PrefsHelper.putBoolean(context, "pref_finish_copy_db_android_nKO", true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean copied) {
        if (copied)
            ((MainActivity) context).openLanguageDialog();
    }
}
