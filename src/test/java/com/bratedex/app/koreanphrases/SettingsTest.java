/*
 * Checks the settings screen: the summaries it shows, and that choosing an alarm time and a
 * maximum recording length stores them and reschedules the alarm. It also checks that the values
 * survive reopening and restoring from saved state, and that toggling the alarm switch leaves one
 * alarm scheduled. Tests first reset MainActivity's static alarmConfigured and alarmManager. open
 * starts SettingActivity, drains the looper and finds its preference fragment by the tag
 * "my_preference_fragment".
 */
package com.bratedex.app.koreanphrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import com.bratedex.app.koreanphrases.Activity.MainActivity;
import com.bratedex.app.koreanphrases.Activity.SettingActivity;

import app.phrases.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private PreferenceFragmentCompat open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("my_preference_fragment");
    }

    private static String summary(PreferenceFragmentCompat settings, String key) {
        return settings.findPreference(key).getSummary().toString();
    }

    @Test
    public void alarmTimeAndRecordTimeAreStored() {
        // Cleared so that setting the time schedules anew and assigns MainActivity.alarmManager,
        // which is read below.
        MainActivity.alarmConfigured = false;
        MainActivity.alarmManager = null;
        PreferenceFragmentCompat settings = open();
        // Defaults when nothing is stored: 08:00 AM, 7 seconds and personalized ads.
        assertEquals("08:00 AM", summary(settings, "TimeAlarmSetting"));
        assertEquals("7 seconds", summary(settings, "record_time"));
        assertEquals("Personalized Ads", summary(settings, "consent_setting"));

        settings.findPreference("TimeAlarmSetting").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picked 12:30 is stored as "12:30", shown in 12-hour form, and the first trigger
        // falls at 12:30 local time.
        picker.updateTime(12, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("12:30", PrefsHelper.getString(app, "pref_alarm_timeKO", ""));
        assertEquals("12:30 PM", summary(settings, "TimeAlarmSetting"));
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(shadowOf(MainActivity.alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(12, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));

        settings.findPreference("record_time").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.record_seekbar)).setProgress(3);
        assertEquals("4 seconds", ((TextView) dialog.findViewById(R.id.record_time_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(4, PrefsHelper.getInt(app, "pref_maxrecord_timeKO", 0));
        assertEquals("4 seconds", summary(settings, "record_time"));

        // A freshly opened screen reads the stored time back.
        assertEquals("12:30 PM", summary(open(), "TimeAlarmSetting"));

        // The process is killed while the settings are open: the screen comes back from its saved state.
        ActivityController<SettingActivity> killed = Robolectric.buildActivity(SettingActivity.class).setup();
        Bundle state = new Bundle();
        killed.pause().saveInstanceState(state).stop().destroy();
        // A new process starts with empty static fields, so the static appContext is cleared
        // before restoring from the saved bundle.
        ReflectionHelpers.setStaticField(SettingActivity.class, "appContext", null);
        SettingActivity restored = Robolectric.buildActivity(SettingActivity.class).setup(state).get();
        settings = (PreferenceFragmentCompat) restored.getSupportFragmentManager().findFragmentByTag("my_preference_fragment");
        assertEquals("4 seconds", summary(settings, "record_time"));
    }

    @Test
    public void switchingTheAlarmOnSchedulesIt() {
        MainActivity.alarmConfigured = false;
        MainActivity.alarmManager = null;
        PreferenceFragmentCompat settings = open();
        SwitchPreference alarm = settings.findPreference("isEnableAlarm");
        // The switch starts on, so two clicks turn it off and on again. It ends checked, with
        // exactly one alarm pending.
        alarm.performClick();
        alarm.performClick();
        assertTrue(alarm.isChecked());
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }
}
