/*
 * Fixed paths under the shared external storage root, computed once when the class loads;
 * dbFilePath is the database file name appended to dbDirPath.
 */
package app.phrases;

import android.os.Environment;

public abstract class StoragePaths {
    public final static String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    public static final String dbDirPath = externalStorageDir+"/.TitanGroup/App/koreanphrases/db/";
    public static final String recordDirPath = externalStorageDir+"/.TitanGroup/App/koreanphrases/record/";
    public static final String verbDataDirPath = externalStorageDir+"/.TitanGroup/Titan/verb/Korean/data/";
    public static final String dbFilePath = dbDirPath+"kophrases_v2";
}
