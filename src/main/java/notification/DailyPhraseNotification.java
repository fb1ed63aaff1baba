/*
 * Builds and posts a phrase-of-the-day notification from the phrases database, and returns the
 * built notification or null. createNotification checks the enable preference, then picks one
 * phrase by a random _id or at random among flagged rows. It reads the phrase's Korean text and
 * its translation in the chosen language. It then posts a notification whose tap opens the phrase
 * screen over a MainActivity back stack. Exceptions are logged and end the attempt.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.preference.PreferenceManager;

import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Activity.MainActivity;
import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpagerFromNotification;

import java.util.Random;

public abstract class DailyPhraseNotification {

    static String CHANNEL_ID = "phrases_of_the_day_notification_korean";

    public static Notification createNotification(Context mContext) {
        Random random = new Random();
        // The random id falls in 0 to 620 for the first mode. If no row has that _id, the method
        // returns null and nothing is posted.
        int randomId = random.nextInt(621);
        int verb_id = 0;
        boolean  enable = PrefsHelper.getBoolean(mContext, "pref_enable_alrarmKO", true);
        NotificationCompat.Builder builder = null;

        if (enable) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The language code serves as a column name, both in the query and when reading
                // the translation. Any case of "ko" becomes "en", since the ko column already
                // supplies the title.
                String language = sharedPreferences.getString("language_preference", "en");
                if (language.toLowerCase().equals("ko")) {
                    language = "en";
                }
                Cursor cursor = null;
                SQLiteDatabase db = PhraseDatabase.getInstance().getDatabase(mContext);
                String updated_daily_preference = sharedPreferences.getString("notification_preference_updated", "1");
                String data = "";
                String translation = "";
                // Mode "1", which is also the default, picks a random _id. Any other value picks
                // among rows whose flag is 1.
                if (updated_daily_preference.equals("1")) {
                    cursor = db.rawQuery("SELECT _id, ko, " + language + " FROM  Koreaphrases where _id = " + randomId, null);
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return null;
                    }
                    cursor.moveToFirst();

                } else {

                    cursor = db.rawQuery("SELECT _id, ko, " + language + " FROM  Koreaphrases where flag  =  1 ", null);

                    int count = cursor.getCount();

                    if (count <= 0) {
                        cursor.close();
                        return null;
                    }

                    if (count == 1) {
                        cursor.moveToFirst();

                    } else {

                        // pick a random flagged phrase
                        cursor.moveToFirst();
                        Random r = new Random();

                        // counter lies in 0 to count-1, and moveToNext runs that many times.
                        // Example: with 5 flagged rows and counter 3, the cursor lands on the
                        // fourth row.
                        int counter = r.nextInt(cursor.getCount());

                        while (counter > 0 && !cursor.isAfterLast()) {
                            cursor.moveToNext();
                            counter--;

                        }
                    }
                }

                // All three values are read before the cursor is closed, and the notification
                // needs nothing else from it.
                data = cursor.getString(cursor.getColumnIndex("ko"));
                translation = cursor.getString(cursor.getColumnIndex(language.toLowerCase()));
                verb_id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();

                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = mContext.getString(R.string.channel_name_phrases_of_the_day);
                    // Creating a channel whose id already exists updates that channel rather than
                    // adding another, so this runs on every call.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(mContext,CHANNEL_ID);

                    builder.setContentTitle(data);
                    builder.setContentText(translation);

                } else {
                    builder = new NotificationCompat.Builder(mContext)
                            .setContentTitle(data)
                            .setContentText(translation);
                }

                builder.setSmallIcon(R.drawable.ic_notification_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.ic_launcher));
                // The notification stays after a tap and can still be swiped away.
                builder.setAutoCancel(false);
                builder.setOngoing(false);

                Intent notificationIntent = new Intent(mContext, ShowPhraseActivityViewpagerFromNotification.class);
                Bundle args = new Bundle();
                args.putInt("VERB_ID", verb_id);
                // VERB_ID carries the chosen phrase's _id, and REQUEST_FROM is set to 2.
                args.putInt("REQUEST_FROM", 2);
                notificationIntent.putExtras(args);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                // Adds the back stack for the Intent (but not the Intent itself)
                stackBuilder.addParentStack(MainActivity.class);
                // Adds the Intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntent(notificationIntent);
                PendingIntent notificationPending =
                        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(notificationPending);

                // The fixed id 0 means each new phrase replaces the previous notification.
                notificationManager.notify(0, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // build is called a second time for the return value. builder stays null when
        // notifications are disabled or a failure happened before it was created, and the caller
        // then gets null.
        return builder != null ? builder.build() : null;
    }

}
