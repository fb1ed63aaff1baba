/*
 * Keeps one shared read-write SQLite connection to the phrase database file in the directory given
 * by PhraseUtils.getDbDir. It opens the connection lazily and reopens it after it is closed. The
 * update methods use the cached field directly, so getDatabase must have run first. Before that
 * the field is null, and each update's exception is caught and printed. Boolean columns are stored
 * as 0 or 1, and rows are picked by _id.
 */
package app.phrases;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PhraseDatabase {

    private final static PhraseDatabase instance = new PhraseDatabase();

    private PhraseDatabase() {

    }

    public static PhraseDatabase getInstance() {
        return PhraseDatabase.instance;
    }

    SQLiteDatabase database = null;

    /**
     * Synchronized so two first calls cannot both open the file. If opening throws, whatever the
     * field already held is returned: null or a closed handle.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        try {
            if (this.database == null) {
                this.database = SQLiteDatabase.openDatabase(PhraseUtils.getDbDir(context).toString() + "/kophrases_v2", null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                if (!this.database.isOpen()) // reopen the database if it has been closed
                {
                    this.database = SQLiteDatabase.openDatabase(PhraseUtils.getDbDir(context).toString() + "/kophrases_v2", null, SQLiteDatabase.OPEN_READWRITE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.database;
    }

    public void resetFlags() {

        try {
            ContentValues cv = new ContentValues();
            cv.put("flag", 0);
            // Clears the flag on every flagged row of Koreaphrases in one statement.
            database.update("Koreaphrases", cv, "flag = 1", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set the flag for the value in the database table.
    public void setPhraseFlag(int iID, boolean bFlag) {
        try {

            int iValue = 0;
            if (bFlag)
                iValue = 1;
            ContentValues cv = new ContentValues();
            cv.put("flag", iValue);
            database.update("Koreaphrases", cv, "_id = " + iID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set the flag for the value in the database table.
    public void updateFlag(String tableName, int iValue, int iID) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("flag", iValue);
            // Unlike setPhraseFlag, the table is chosen by the caller and iValue is written as
            // given, not mapped from a boolean.
            database.update(tableName, cv, " _id = ? ", new String[]{"" + iID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set the remember value in the database table.
    public void setRemembered(int iID, boolean bChecked) {

        try {
            int iValue = 0;
            if (bChecked)
                iValue = 1;

            ContentValues cv = new ContentValues();
            cv.put("isremember", iValue);
            database.update("Koreaphrases", cv, "_id = " + iID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
