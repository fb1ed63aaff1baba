/*
 * Exercises the daily-phrase notification chain. MainActivity.scheduleAlarm sets a repeating
 * alarm, MyReceiver turns a broadcast into JobIntentService work for NotificationService, and the
 * service posts a notification whose tap opens the phrase screen. fire plays this chain
 * synchronously: it calls the receiver, checks that a job for NotificationService was enqueued,
 * then calls onHandleWork on a new service with the same intent. setUp resets the static state the
 * chain keeps between tests and sets "notification_preference_updated" to "2", which the tests
 * treat as drawing only from bookmarked phrases. The last test replays scheduleAlarm across time
 * zones, frequencies and hours and compares each first trigger with a time computed here.
 */
package com.bratedex.app.koreanphrases.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import com.bratedex.app.koreanphrases.Activity.MainActivity;
import com.bratedex.app.koreanphrases.Activity.SettingActivity;
import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpagerFromNotification;
import com.bratedex.app.koreanphrases.Alarm.MyReceiver;
import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.TestDb;

import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DailyPhraseTest {

    private Context app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        notifications = app.getSystemService(NotificationManager.class);
        TestDb.install();
        // Static flag kept across tests; cleared so scheduleAlarm does not skip its work.
        MainActivity.alarmConfigured = false;
        // JobIntentService keeps its enqueuers in this static map, which outlives a single test.
        // Clearing it stops an enqueuer built in an earlier test from being reused.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("notification_preference_updated", "2").commit();
    }

    /**
     * Exactly one alarm must be pending after scheduling; that alarm is returned.
     */
    private ScheduledAlarm schedule() {
        MainActivity.scheduleAlarm(app);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    /**
     * The receiver rewrites the component of the intent it is given to NotificationService, and it
     * enqueues job id 1000 for that service. The same intent is then handed to the service.
     */
    private void fire(Intent intent) {
        new MyReceiver().onReceive(app, intent);
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(1000).getService().getClassName());
        Robolectric.buildService(NotificationService.class).create().get().onHandleWork(intent);
    }

    @Test
    public void alarmFirePostsABookmarkedPhraseThatOpensOnTap() {
        // Only phrase 5 is bookmarked, so the notification must show it. The intent saved in the
        // alarm's PendingIntent is delivered as the broadcast.
        PhraseDatabase.getInstance().setPhraseFlag(5, true);
        fire(shadowOf(schedule().operation).getSavedIntent());

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("phrases_of_the_day_notification_korean", posted.getChannelId());
        assertEquals("안녕히 계세요", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Goodbye (to someone staying)", posted.extras.getString(Notification.EXTRA_TEXT));

        // The content intent carries a stack of intents, and the last one opens the phrase screen.
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        ShowPhraseActivityViewpagerFromNotification screen = Robolectric.buildActivity(
                ShowPhraseActivityViewpagerFromNotification.class, stack[stack.length - 1]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("안녕히 계세요", text(screen, R.id.korean));
        assertEquals("Goodbye (to someone staying)", text(screen, R.id.targetView));
        // The romanization is shown in angle brackets.
        assertEquals("<annyeonghi gyeseyo>", text(screen, R.id.korean_phonetic));
    }

    @Test
    public void anyPhraseModePostsAPhraseOfTheDatabase() {
        SQLiteDatabase db = PhraseDatabase.getInstance().getDatabase(app);
        // Removing the preference switches the draw from bookmarked phrases to the whole database.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("notification_preference_updated").commit();
        // The draw is over ids 0 to 620 and id 0 posts nothing, so a few fires are allowed.
        for (int i = 0; i < 5 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            fire(new Intent(app, MyReceiver.class));
        }
        Notification posted = shadowOf(notifications).getNotification(0);
        // The posted title and text must match exactly one row by its Korean and English columns.
        try (Cursor row = db.rawQuery("SELECT _id FROM Koreaphrases WHERE ko = ? AND en = ?", new String[]{
                posted.extras.getString(Notification.EXTRA_TITLE), posted.extras.getString(Notification.EXTRA_TEXT)})) {
            assertEquals(1, row.getCount());
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void secondTapOnRecordStopsTheRecording() {
        // With RECORD_AUDIO granted, a tap starts recording straight away: the icon changes to the
        // recording image, and a second tap returns it to the mic.
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShowPhraseActivityViewpagerFromNotification screen = Robolectric.buildActivity(ShowPhraseActivityViewpagerFromNotification.class,
                new Intent(app, ShowPhraseActivityViewpagerFromNotification.class).putExtra("VERB_ID", 5)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View record = screen.findViewById(R.id.root_voice);
        ImageView mic = screen.findViewById(R.id.voiceIcon);
        record.performClick();
        assertEquals(R.drawable.icon_button_recording, shadowOf(mic.getDrawable()).getCreatedFromResId());
        record.performClick();
        assertEquals(R.drawable.icon_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noBookmarkedPhrasePostsNothing() {
        // No phrase is bookmarked in the installed database, so in bookmark mode a fire posts
        // nothing.
        fire(new Intent(app, MyReceiver.class));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void alertsOffCancelsTheAlarmAndPostsNothing() {
        // Turning the switch off clears "pref_enable_alrarmKO" and cancels the scheduled alarm. A
        // later boot broadcast neither schedules a new alarm nor posts anything.
        PhraseDatabase.getInstance().setPhraseFlag(5, true);
        schedule();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity.SettingsFragment fragment = (SettingActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentByTag("my_preference_fragment");
        ((SwitchPreference) fragment.findPreference("isEnableAlarm")).performClick();

        assertFalse(PrefsHelper.getBoolean(app, "pref_enable_alrarmKO", true));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        fire(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void firstTriggerFollowsTheConfiguredTimeAndFrequency() {
        // The default zone is restored in finally so the zones set here do not leak into other
        // tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Zones run from "GMT-11" to "GMT+12". Low frequencies are checked at every second
            // hour; high ones use a single time, because their expected trigger depends at most on
            // the minute.
            for (int offset = -11; offset <= 12; offset++) {
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
                for (int perDay : new int[] {1, 2, 3, 8, 12}) {
                    for (int hour = 0; hour < 24; hour += 2) {
                        assertFirstTrigger(perDay, hour, 5);
                    }
                }
                for (int perDay : new int[] {24, 48, 96, 1440}) {
                    assertFirstTrigger(perDay, 8, 20);
                }
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void assertFirstTrigger(int perDay, int hour, int minute) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("notification_preference_updated_frequency", String.valueOf(perDay)).commit();
        // Stored as "H:M" without padding, for example "8:5".
        PrefsHelper.putString(app, "pref_alarm_timeKO", hour + ":" + minute);
        Calendar now;
        ScheduledAlarm alarm;
        // Repeats if the minute or the half-minute changed between reading now and scheduling, so
        // the expected time and the alarm come from the same clock state.
        do {
            now = Calendar.getInstance();
            alarm = schedule();
        } while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE)
                || Calendar.getInstance().get(Calendar.SECOND) / 30 != now.get(Calendar.SECOND) / 30);
        // The interval is one day divided by the frequency: 3 a day gives 28,800,000 ms, which is
        // 8 hours.
        assertEquals(86_400_000L / perDay, alarm.getIntervalMs());

        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // At 1440 a day the alarm fires at second 30 of a minute. From second 30 onward, that is
        // the next minute.
        if (perDay == 1440) {
            assertEquals(30, alarm.getTriggerAtMs() / 1000 % 60);
            if (now.get(Calendar.SECOND) >= 30) {
                expected.add(Calendar.MINUTE, 1);
            }
        } else if (perDay > 24) {
            while (expected.get(Calendar.MINUTE) % (1440 / perDay) != 0) {
                expected.add(Calendar.MINUTE, 1);
            }
        } else if (perDay == 24) {
            expected.set(Calendar.MINUTE, minute);
            expected.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            Calendar nextHour = (Calendar) expected.clone();
            nextHour.set(Calendar.MINUTE, 0);
            nextHour.add(Calendar.HOUR_OF_DAY, 1);
            expected.set(Calendar.HOUR_OF_DAY, hour);
            expected.set(Calendar.MINUTE, minute);
            while (expected.before(nextHour)) {
                expected.add(Calendar.HOUR_OF_DAY, 24 / perDay);
            }
        }
        // Compared to the minute; the message names the case that failed.
        assertEquals(perDay + " a day from " + hour + ":" + minute + " at " + now.getTime(),
                expected.getTimeInMillis() / 60_000, alarm.getTriggerAtMs() / 60_000);
    }
}
