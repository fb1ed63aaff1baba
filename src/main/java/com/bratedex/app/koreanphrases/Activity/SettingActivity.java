/*
 * Hosts the app's settings screen: the activity wraps its base context through LocaleWrapper,
 * fills a title bar whose back button finishes it, and places a SettingsFragment in the
 * preferences container. The fragment inflates the preferences XML and builds summaries for the
 * list preferences by matching stored values against resource arrays. It also wires click
 * listeners that open a record-time dialog, a consent reset dialog and a time picker for the
 * alarm. A shared-preference listener reacts to later changes: language or theme changes go to
 * restartApp, and frequency or alarm-switch changes call MainActivity.scheduleAlarm or
 * cancelAlarm. The static fields alarmEnabled, appContext and sharedPreferences carry state
 * between the activity, the fragment and its anonymous listeners.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.google.ads.consent.ConsentInformation;
import com.bratedex.app.koreanphrases.R;

import app.phrases.LocaleWrapper;
import app.phrases.PrefsHelper;

/**
 * Implements OnPreferenceStartScreenCallback so that taps on a nested PreferenceScreen are routed
 * to onPreferenceStartScreen below, which opens that screen as its own fragment.
 */
public class SettingActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Static so every anonymous listener in the fragment sees one value. The fragment's onCreate
     * loads it from PrefsHelper and the switch branch of the change listener flips it. The
     * frequency and time listeners check it before they reschedule.
     */
    static boolean alarmEnabled;
    ImageButton backButton;
    static Context appContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource this activity resolves later, including the title string set in onCreate,
        // comes through the context that LocaleWrapper.wrap returns.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // Held statically so the fragment's listeners and MainActivity.scheduleAlarm can reach a
        // context. The application context is kept, so a closed settings screen can be collected.
        appContext = getApplicationContext();
        // đổi title trên bar của activity
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(getString(R.string.setting_title));
        backButton = findViewById(R.id.top_back);
        ImageButton informationButton = findViewById(R.id.top_more);
        // The shared top bar has a second button, and this screen hides it.
        informationButton.setVisibility(View.GONE);

        backButton.setOnClickListener(view -> finish());

        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment, and committing another one here would stack a duplicate.
        if (savedInstanceState == null) {
            // Reuses a fragment already registered under the tag, otherwise creates one. The same
            // tag is passed to replace so that a later lookup finds it.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("my_preference_fragment");
            if (fragment == null) {
                fragment = new SettingsFragment();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_preferences, fragment, "my_preference_fragment");
            transaction.commit();
        }
    }

    @Override
    public boolean onPreferenceStartScreen(@NonNull PreferenceFragmentCompat caller, @NonNull PreferenceScreen pref) {
        // Create a new instance of the new PreferenceFragmentCompat, rooted at the requested screen.
        SettingsFragment newFragment = new SettingsFragment();
        Bundle args = new Bundle();
        // The screen's key travels as ARG_PREFERENCE_ROOT. SettingsFragment.onCreate reads it back
        // and makes the matching PreferenceScreen its root.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        newFragment.setArguments(args);

        // Replace the current fragment with the new one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The new fragment loads the same preferences XML in its onCreate and then shows the
        // PreferenceScreen that was asked for.
        transaction.replace(R.id.fragment_container_preferences, newFragment);
        // With the back-stack entry, the back key returns to the parent screen instead of
        // finishing the activity.
        transaction.addToBackStack(null);
        transaction.commit();

        // Returning true tells the preference library that the navigation was handled here.
        return true;
    }

    // Settings Fragment
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * The fragment's default preference store. The list preferences persist here, the
         * summaries are read from it, and the change listener is registered on it.
         */
        SharedPreferences prefs;
        ListPreference themePreference, notificationPreference, frequencyPreference;
        String[] languageValues, frequencyValues, frequencyLabels, notificationValues, notificationLabels;
        /**
         * Holds "1" only until onCreate reads the stored frequency. The change listener then keeps
         * it in step with the list preference.
         */
        String frequencyValue = "1";
        private Preference recordTimePref, alarmTimePref, consentPref;
        private TextView recordTimeText;
        private SeekBar recordSeekBar;
        private Button confirmButton;
        private Button cancelButton; // Thêm nút Cancel
        private Activity activity;
        private AlertDialog dialog;
        /**
         * Points to the private file "pref_englishphraseKO". Each fragment's onCreate reopens it,
         * and the record-time dialog reads and writes the max record time through it.
         */
        static SharedPreferences sharedPreferences;
        private SwitchPreference alarmSwitchPref;

        /**
         * These starting values are overwritten in onCreate from the stored alarm time, whose
         * default is "08:00".
         */
        int alarmHour = 7, alarmMinute = 0;
        TimePickerDialog timePickerDialog;


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preferences are added in onCreate().
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come first, because every findPreference call below returns null until the XML
            // is inflated.
            addPreferencesFromResource(R.xml.preferences);

            frequencyValues = getResources().getStringArray(R.array.frequency_values);
            frequencyLabels = getResources().getStringArray(R.array.frequency_labels);

            notificationValues = getResources().getStringArray(R.array.notification_values);
            notificationLabels = getResources().getStringArray(R.array.notification_labels);

            prefs = getPreferenceManager().getSharedPreferences();
            activity = getActivity();
            sharedPreferences = activity.getSharedPreferences("pref_englishphraseKO", Context.MODE_PRIVATE);
            ListPreference languagePreference = (ListPreference) findPreference("language_preference");
            String language = prefs.getString("language_preference", "en");

            // A stored "ko" is looked up as "en" when choosing the summary label. The stored value
            // itself is left as it is.
            if (language.toLowerCase().equals("ko".toLowerCase()))
                language = "en";

            languageValues = getResources().getStringArray(R.array.languages_values);

            // Starts one past the end as a not-found marker, and the loop overwrites it on the
            // first match.
            int index = languageValues.length;

            for (int i = 0; i < languageValues.length; i++) {
                if (languageValues[i].equals(language)) {
                    index = i;
                    break;
                }
            }

            // When nothing matches, the lookup falls back to the last entry. Example: with three
            // values and a stored "xx", index stays 3 and becomes 2, so the last label is shown.
            // An empty array gives -1, and the setSummary below throws, which the catch logs.
            if (index == languageValues.length)
                index = index - 1;

            try {
                // The label is picked with the same index, so languages_labels must be ordered
                // like languages_values. If the label array is shorter, this throws and the
                // exception is only logged.
                languagePreference.setSummary(getResources().getStringArray(R.array.languages_labels)[index]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            themePreference = (ListPreference) findPreference("theme_preference_updated");
            String theme = prefs.getString("theme_preference_updated", "1");

            String[] themeValues = getResources().getStringArray(R.array.theme_values);
            // Uses the same not-found marker and last-entry fallback as the language lookup. The
            // labels come from theme_values_label and must line up with theme_values.
            int themeIndex = themeValues.length;

            for (int i = 0; i < themeValues.length; i++) {
                if (themeValues[i].equals(theme)) {
                    themeIndex = i;
                    break;
                }
            }

            if (themeIndex == themeValues.length)
                themeIndex = themeIndex - 1;

            try {
                themePreference.setSummary(getResources().getStringArray(R.array.theme_values_label)[themeIndex]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            notificationPreference = (ListPreference) findPreference("notification_preference_updated");
            String notification = prefs.getString("notification_preference_updated", "1");

            // Same lookup as above; notificationLabels must be ordered like notificationValues.
            int notificationIndex = notificationValues.length;
            for (int i = 0; i < notificationValues.length; i++) {
                if (notificationValues[i].equals(notification)) {
                    notificationIndex = i;
                    break;
                }
            }

            if (notificationIndex == notificationValues.length)
                notificationIndex = notificationIndex - 1;

            try {
                notificationPreference.setSummary(notificationLabels[notificationIndex]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            frequencyPreference = (ListPreference) findPreference("notification_preference_updated_frequency");
            frequencyValue = prefs.getString("notification_preference_updated_frequency", "1");
            // Same lookup again for the frequency arrays. A stored value that is not listed shows
            // the last frequency label.
            int frequencyIndex = frequencyValues.length;

            for (int i = 0; i < frequencyValues.length; i++) {
                if (frequencyValues[i].equals(frequencyValue)) {
                    frequencyIndex = i;
                    break;
                }
            }

            if (frequencyIndex == frequencyValues.length)
                frequencyIndex = frequencyIndex - 1;

            try {
                frequencyPreference.setSummary(frequencyLabels[frequencyIndex]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            recordTimePref = findPreference("record_time");
            alarmTimePref = findPreference("TimeAlarmSetting"); // Khởi tạo Preference cho TimeAlarmSetting
            alarmSwitchPref = findPreference("isEnableAlarm");
            // The alarm state comes from PrefsHelper under "pref_enable_alrarmKO" (default on),
            // not from the switch's own key. Setting it here forces the switch to match.
            alarmEnabled = PrefsHelper.getBoolean(activity, "pref_enable_alrarmKO", true);
            alarmSwitchPref.setChecked(alarmEnabled);
            // Đọc giá trị từ SharedPreferences hoặc đặt mặc định nếu không tìm thấy.
            int maxRecordTime = PrefsHelper.getInt(activity, "pref_maxrecord_timeKO", 7);

            // Example: a stored 7 gives the summary "7" followed by the localized seconds string.
            updateSummary("record_time", maxRecordTime + " " + getString(R.string.seconds));
            // đọc alarm time từ SharedPreferences
            String timeString = PrefsHelper.getString(activity, "pref_alarm_timeKO", "08:00");
            // The picker stores the time unpadded, e.g. "8:5", which parseInt still reads as 8 and
            // 5. A value without ':' throws here, and nothing in onCreate catches it.
            String[] timeParts = timeString.split(":");
            alarmHour = Integer.parseInt(timeParts[0]);
            // Summary examples for the branches below: 19:30 shows "07:30 PM", 12:05 stays "12:05
            // PM", and 9:00 shows "09:00 AM".
            alarmMinute = Integer.parseInt(timeParts[1]);
            // xử lý AM với Pm
            if (alarmHour >= 0 && alarmHour < 12) {
                // Buổi sáng
                updateSummary("TimeAlarmSetting", String.format("%02d", alarmHour) + ":" + String.format("%02d", alarmMinute) + " AM");
            } else {
                // Buổi chiều
                updateSummary("TimeAlarmSetting", String.format("%02d", alarmHour > 12 ? alarmHour - 12 : alarmHour) + ":" + String.format("%02d", alarmMinute) + " PM");
            }

            recordTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Hiển thị dialog khi người dùng nhấn nút "Record Time"
                    showRecordTimeDialog();
                    // Returning false leaves the click unconsumed, so the preference library still
                    // runs its default handling after the dialog opens.
                    return false;
                }
            });

            consentPref = findPreference("consent_setting");
            consentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Hiển thị dialog khi người dùng nhấn nút "Consent Settings"
                    showConsentDialog();
                    return false;
                }
            });
            // Khởi tạo giá trị cho Consent Settings
            boolean consentValue = PrefsHelper.getBoolean(activity, "PREF_CONSENT_IS_EU", false);
            // A true PREF_CONSENT_IS_EU value maps to the non-personalized label, and false maps
            // to the personalized one.
            String consentSummary = consentValue ? "Non-Personalized Ads" : "Personalized Ads";
            updateSummary("consent_setting", consentSummary);

            alarmTimePref.setOnPreferenceClickListener(alarmTimeClickListener);

            // Registered only after all summaries are set, and paired with the unregister in
            // onDestroy. SharedPreferences does not keep a strong reference to its listeners, so
            // the listener is kept alive by the field that holds it.
            prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

            // A nested screen opened through onPreferenceStartScreen becomes this fragment's root.
            if (getArguments() != null) {
                // Must follow addPreferencesFromResource. The key is looked up in the full tree,
                // and that nested screen becomes the displayed root.
                setPreferenceScreen(findPreference(getArguments().getString(ARG_PREFERENCE_ROOT)));
            }
        }

        @Override
        public void onDestroy() {
            // Undoes the registration made in onCreate, so that a destroyed fragment stops
            // receiving changes from the shared store.
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
            super.onDestroy();
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }


        /**
         * Dispatches on the type of preference found for the changed key. A key with no preference
         * under the current root yields null, which matches neither branch, so nothing happens.
         */
        SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences changedPrefs, String key) {
                Preference pref = findPreference(key);
                if (pref instanceof ListPreference) {
                    // Language and theme changes are applied by restartApp, which relaunches the
                    // app and exits the process. The summary is set to the raw stored value just
                    // before that.
                    if (key.equals("language_preference") || key.equals("theme_preference_updated")) {
                        ListPreference listPreference = (ListPreference) pref;
                        prefs.edit().putString(key, key);
                        prefs.edit().commit();
                        pref.setSummary(listPreference.getValue());
                        restartApp();
                    } else if (key.equals("notification_preference_updated")) {
                        ListPreference listPreference = (ListPreference) pref;

                        // Uses the same not-found marker and last-entry fallback as in onCreate,
                        // applied to the newly chosen value.
                        int index = notificationValues.length;

                        for (int i = 0; i < notificationValues.length; i++) {
                            if (notificationValues[i].equals(listPreference.getValue())) {
                                index = i;
                                break;
                            }
                        }

                        if (index == notificationValues.length)
                            index = index - 1;

                        try {
                            pref.setSummary(notificationLabels[index]);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (key.equals("notification_preference_updated_frequency")) {
                        ListPreference listPreference = (ListPreference) pref;
                        // Kept in the field as well, so the fragment's copy follows the user's
                        // latest choice.
                        frequencyValue = listPreference.getValue();

                        int index = frequencyValues.length;

                        for (int i = 0; i < frequencyValues.length; i++) {
                            if (frequencyValues[i].equals(listPreference.getValue())) {
                                index = i;
                                break;
                            }
                        }

                        if (index == frequencyValues.length)
                            index = index - 1;

                        try {
                            pref.setSummary(frequencyLabels[index]);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        //Cập nhật lại báo thức mới khi isEnableAlarm đang bật và người dùng chọn tần suất mới
                        if (alarmEnabled){
                            MainActivity.scheduleAlarm(appContext);
                        }
                    }
                } else if (pref instanceof SwitchPreference) {
                    SwitchPreference switchPreference = (SwitchPreference) pref;
                    if (switchPreference.isChecked()) {
                        // Nếu bật, lập lịch thông báo
                        PrefsHelper.putBoolean(appContext, "pref_enable_alrarmKO", true);
                        // The call receives the application context kept by the activity, not this
                        // fragment's activity.
                        MainActivity.scheduleAlarm(appContext);
                        alarmEnabled = true;
                    } else {
                        // Nếu tắt, hủy bỏ thông báo
                        MainActivity.cancelAlarm();
                        alarmEnabled = false;
                        // Lưu SharedPreferences
                        PrefsHelper.putBoolean(appContext, "pref_enable_alrarmKO", alarmEnabled);
                    }
                    // Lưu SharedPreferences
                    PrefsHelper.putBoolean(appContext, "pref_enable_alrarmKO", alarmEnabled);
                }
            }
        };


        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            // TimePickerDialog always reports hourOfDay as 0–23, whichever display format the
            // picker used. The time is stored unpadded, e.g. 7:05 becomes "7:5", and readers split
            // it on ':'.
            @SuppressLint("DefaultLocale")
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Lưu giá trị giờ vào SharedPreferences
                PrefsHelper.putString(activity, "pref_alarm_timeKO", hourOfDay + ":" + minute);

                // Cập nhật giá trị hiển thị trong TimeAlarmSetting
                if (hourOfDay >= 0 && hourOfDay < 12) {
                    // Example: 9 gives "09 AM", 12 stays "12" with PM, and 15 becomes "03 PM".
                    updateSummary("TimeAlarmSetting", String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + " AM");
                } else {
                    updateSummary("TimeAlarmSetting", String.format("%02d", hourOfDay > 12 ? hourOfDay - 12 : hourOfDay) + ":" + String.format("%02d", minute) + " PM");
                }


                // The alarm is rescheduled only while it is enabled; otherwise the new time is
                // just stored.
                if (alarmEnabled){
                    MainActivity.scheduleAlarm(appContext);
                }
            }
        };

        /**
         * Reads the stored time fresh on each click into locals that shadow the fields. This way
         * the picker opens at the last saved time, even one just chosen in an earlier picker.
         */
        Preference.OnPreferenceClickListener alarmTimeClickListener = new Preference.OnPreferenceClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Lấy giờ và phút hiện tại từ SharedPreferences hoặc đặt mặc định nếu không tìm thấy.
                try {
                    String timeString = PrefsHelper.getString(activity, "pref_alarm_timeKO", "08:00");
                    String[] timeParts = timeString.split(":");
                    int alarmHour = Integer.parseInt(timeParts[0]);
                    int alarmMinute = Integer.parseInt(timeParts[1]);

                    // Hiển thị TimePickerDialog
                    timePickerDialog = new TimePickerDialog(
                            activity,
                            timeSetListener,
                            alarmHour, alarmMinute,
                            DateFormat.is24HourFormat(activity)
                    );
                    // Avoids showing a window on an activity that is already finishing.
                    if (timePickerDialog != null && !activity.isFinishing()){
                        timePickerDialog.show();
                    }
                }catch (Exception e){
                    // A malformed stored time throws during parsing and lands here, so the tap
                    // only logs the exception and opens nothing.
                    e.printStackTrace();
                }

                return false;
            }
        };

        /**
         * Builds a dialog with a SeekBar whose progress is the record time minus one, so progress
         * 0 means 1 second. The seek bar's maximum comes from the layout and bounds the choices.
         */
        private void showRecordTimeDialog() {
            // Hiển thị hộp thoại khi người dùng nhấn nút "Record Time"
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.record_time_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setCancelable(true);
            recordTimeText = dialogView.findViewById(R.id.record_time_text);
            recordSeekBar = dialogView.findViewById(R.id.record_seekbar);
            confirmButton = dialogView.findViewById(R.id.confirm_button);
            cancelButton = dialogView.findViewById(R.id.cancel_button); // Khởi tạo biến cancelButton

            if (!activity.isFinishing()) {
                dialog = builder.create();
                // Read straight from the static "pref_englishphraseKO" store. onCreate read the
                // summary value through PrefsHelper with the same key and default.
                int maxRecordTime = sharedPreferences.getInt("pref_maxrecord_timeKO", 7);

                // Hiển thị giá trị hiện tại của pref_maxrecord_timeKO trong hộp thoại
                recordTimeText.setText(maxRecordTime + " " + getString(R.string.seconds));
                // Example: 7 seconds sets progress 6. onProgressChanged and the confirm handler
                // both add the 1 back.
                recordSeekBar.setProgress(maxRecordTime - 1);

                // Listener khi giá trị của SeekBar thay đổi
                recordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Cập nhật thời gian hiển thị khi giá trị SeekBar thay đổi
                        recordTimeText.setText((progress + 1) + " " + getString(R.string.seconds));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Không cần xử lý
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Không cần xử lý
                    }
                });

                // Listener cho nút "Xác nhận"
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Progress 0 saves 1, so a confirmed record time is at least 1 second.
                        int selectedTime = recordSeekBar.getProgress() + 1;

                        // Lưu giá trị vào SharedPreferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("pref_maxrecord_timeKO", selectedTime);
                        // apply writes in the background. The summary update below uses
                        // selectedTime directly and does not read the store back.
                        editor.apply();
                        try {
                            // dialog is the shared field, so this closes whichever dialog was last
                            // created by either dialog method.
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Ignore exception
                        }

                        // Cập nhật summary của record_time Preference
                        updateSummary("record_time", selectedTime + " " + getString(R.string.seconds));
                    }
                });

                // Listener cho nút "Cancel"
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Đóng hộp thoại khi người dùng nhấn nút "Cancel"
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Ignore exception
                        }
                    }
                });

                dialog.show();
            }
        }

        /**
         * Builds a two-button dialog. Confirm calls ConsentInformation.reset on the consent
         * library and closes it, while cancel only closes it. Neither button changes
         * PREF_CONSENT_IS_EU or the summary set in onCreate.
         */
        private void showConsentDialog() {
            // Hiển thị hộp thoại khi người dùng nhấn nút "Consent Settings"
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.consent_setting_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setCancelable(true);
            confirmButton = dialogView.findViewById(R.id.confirm_button);
            cancelButton = dialogView.findViewById(R.id.cancel_button); // Khởi tạo biến cancelButton

            // Overwrites the shared dialog field used by the record-time flow. Both handlers below
            // read the field when clicked, not when created.
            dialog = builder.create();
            // Listener cho nút "Xác nhận"
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reset consent gdpr
                    ConsentInformation consentInformation = ConsentInformation.getInstance(
                            getActivity().getApplicationContext());
                    consentInformation.reset();
                    try {
                        if (dialog.isShowing() ) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Ignore exception
                    }
                }
            });

            // Listener cho nút "Cancel"
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Đóng hộp thoại khi người dùng nhấn nút "Cancel"
                    try {
                        if (dialog.isShowing() ) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Ignore exception
                    }
                }
            });
            // Unlike the record-time dialog, the views and listeners are wired even when the
            // activity is finishing; only show is skipped.
            if (!activity.isFinishing())
                dialog.show();
        }



        /**
         * Applies the saved language through LocaleWrapper.setLocale and starts the launcher
         * activity with CLEAR_TOP. System.exit then ends the process, so everything starts again
         * under the new settings. Any exception, such as a null launch intent failing at addFlags,
         * is logged, and the app keeps running without restarting.
         */
        private void restartApp() {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The default "en" matches the fallback used when building the language summary in
                // onCreate.
                String language = sharedPreferences.getString("language_preference", "en");
                LocaleWrapper.setLocale(getActivity(), language);

                Intent intent = getActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                System.exit(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Keys missing under the current root, as on a nested screen opened through
         * onPreferenceStartScreen, are silently ignored.
         */
        private void updateSummary(String key, String summary) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setSummary(summary);
            }
        }
    }
}
