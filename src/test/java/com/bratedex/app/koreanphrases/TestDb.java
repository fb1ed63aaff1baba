package com.bratedex.app.koreanphrases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

/** Test set-up: the state after a finished first start (database copied, translation language chosen). */
public final class TestDb {

    private TestDb() {
    }

    /** Copies R.raw.kophrases where the first start puts it and returns the app's own handle to it. */
    public static SQLiteDatabase install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = PhraseUtils.getDbDir(context);
        dir.mkdirs();
        try (InputStream in = context.getResources().openRawResource(R.raw.kophrases);
             OutputStream out = new FileOutputStream(new File(dir, "kophrases_v2"))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        PrefsHelper.putBoolean(context, "pref_finish_copy_db_android_nKO", true);
        PrefsHelper.putBoolean(context, "PREF_PREF_SETTING_TRANSLATE_KO", true);
        // The app keeps one handle for the whole process: drop the one an earlier test opened.
        SQLiteDatabase open = PhraseDatabase.getInstance().getDatabase(context);
        if (open != null) {
            open.close();
        }
        return PhraseDatabase.getInstance().getDatabase(context);
    }
}
