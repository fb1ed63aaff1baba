/*
 * Drives the app's main screen from start-up to the running UI. onCreate applies the saved theme
 * and sets up ads and the static alarm objects. It then checks whether the bundled phrase database
 * was already copied: if not, it hands the copy to DatabaseCopyTask, otherwise it goes to the
 * language step. With no saved interface language, a blocking picker stores the choice and
 * restarts the activity; with one, setupViews builds the toolbar, drawer, tabs and reminder alarm,
 * and checkConsentStatus decides whether a consent form must appear before the banner and
 * interstitial ads start. The search view opens a phrase screen for a clicked or first suggestion,
 * and the static alarm fields are shared by scheduleAlarm and cancelAlarm under the class lock.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import ads.BaseAdAppCompatActivity;

import app.phrases.InterstitialAdManager;
import app.phrases.LocaleWrapper;
import app.phrases.PermissionUtils;
import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bratedex.app.koreanphrases.Alarm.MyReceiver;
import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

import adapters.PhraseSearchAdapter;
import adapters.TabPagerAdapter;

import tasks.DatabaseCopyTask;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen activity that acts as its own bottom navigation listener and permission result
 * callback, while the drawer, search, dialog and consent callbacks are anonymous classes.
 */
public class MainActivity extends BaseAdAppCompatActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds this activity from onCreate onward; callbacks and dialogs use it both as a Context
     * and, by cast, as an Activity, so it must be set before any of them run.
     */
    static Context sharedContext;

    /**
     * The two storage permissions asked for again when the user taps OK in the denial dialog; that
     * request uses code 0, which onRequestPermissionsResult matches.
     */
    private static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Static alarm state shared by onCreate, scheduleAlarm and cancelAlarm; scheduleAlarm replaces
     * alarmManager and alarmPendingIntent whenever it gets past its early returns.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent alarmPendingIntent;
    public static Intent alarmIntent;
    /**
     * While true, scheduleAlarm returns at once without reading preferences or touching the alarm.
     */
    public static boolean alarmConfigured = false;
    private FirebaseAnalytics firebaseAnalytics;

    NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View bottomNavRootView;
    private Handler uiHandler;
    private ProgressBar progressBar;
    //---------- Main --------
    BottomNavigationView bottomNav;
    private ConsentForm consentForm;
    /**
     * Read in onCreate; "2" selects the dark theme and night layout, and any other value the light
     * one.
     */
    String themePreference;

    //---------- Language Dialog -
    AlertDialog languageDialog;
    AlertDialog.Builder languageDialogBuilder;
    String[] languageOptions;

    //------------ Fragment ---------------
    ArrayList tabTitles;
    ArrayList tabTags;
    TabPagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    ViewPager viewPager;
    TabLayout tabLayout;
    Handler mainHandler;
    //-------- Search variable
    SearchView searchView;
    PhraseSearchAdapter suggestionsAdapter;
    Cursor suggestionCursor = null;
    /**
     * Interface language code, "en" until setupViews reads language_preference;
     * onCreateOptionsMenu passes it to the suggestions adapter.
     */
    String languagePreference = "en";
    String jniResult = "";
    /**
     * Stays -1 until an item in the language dialog is tapped; the OK handler uses it to index the
     * language code array.
     */
    int selectedLanguageIndex = -1;

    /**
     * Set by the first Back press and cleared 3 seconds later by a delayed runnable; a second
     * press while it is set finishes the activity.
     */
    private Boolean backPressedOnce = false;

    /**
     * Chooses between the first-run language picker and normal start-up: with no saved choice it
     * shows a modal single-choice dialog, otherwise it builds the screen and starts the consent
     * check. Any exception thrown while setting up either path is printed and swallowed.
     */
    private void showLanguageDialog(){
        try{

            // The flag is written only by the item listener below, so it means that a language has
            // been picked at least once.
            if (!PrefsHelper.getBoolean(sharedContext, "PREF_PREF_SETTING_TRANSLATE_KO", false)) {  // if there not set yet
                languageDialogBuilder  = new AlertDialog.Builder(this);
                languageDialogBuilder.setTitle(getString(R.string.app_name));
                languageOptions = getResources().getStringArray(R.array.language_list_name_ko);
                languageDialogBuilder.setSingleChoiceItems(languageOptions, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  // which  start 0
                        // which is the 0-based position in language_list_name_ko; the index and
                        // the flag are saved as soon as an item is tapped, before OK is pressed.
                        PrefsHelper.putInt(sharedContext, "PREF_TRANSLATE_KO", which);
                        PrefsHelper.putBoolean(sharedContext, "PREF_PREF_SETTING_TRANSLATE_KO", true); // this user prefer interface language
                        selectedLanguageIndex = which;
                    }
                });

                // A positive button must be declared for it to exist; its listener is replaced
                // after show() so that tapping OK no longer dismisses the dialog by default.
                languageDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                languageDialog = languageDialogBuilder.create();
                // Neither Back nor a tap outside can close it, so the only way out is OK after a
                // choice.
                languageDialog.setCancelable(false);
                languageDialog.setCanceledOnTouchOutside(false);

                if (!((Activity)sharedContext).isFinishing()) {
                    languageDialog.show();
                }

                // Dialog buttons are created when the dialog is shown, so this lookup has to come
                // after show().
                Button okButton = languageDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without a choice the dialog stays open and only the toast appears.
                        if (!PrefsHelper.getBoolean(sharedContext, "PREF_PREF_SETTING_TRANSLATE_KO", false)) {
                            Toast.makeText(sharedContext, "Please select translate language in above list before continue", Toast.LENGTH_SHORT).show();
                        } else {
                            //Dismiss once everything is OK.
                            if (languageDialog != null && languageDialog.isShowing()){
                                try{
                                    languageDialog.dismiss();
                                }catch (Exception ex){}
                            }

                            try{
                                // store the chosen interface language and restart
                                Resources res = sharedContext.getResources();
                                // Codes are looked up by the same index as the displayed names, so
                                // language_list_entry_ko and language_list_name_ko must keep the
                                // same order and length.
                                String[] languageCodes = res.getStringArray(R.array.language_list_entry_ko);

                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(sharedContext).edit();
                                editor.putString("language_preference", languageCodes[selectedLanguageIndex]);
                                // commit writes synchronously, so the new code is stored before
                                // the activity restarts and setupViews reads it.
                                editor.commit();

                                String languageCode = languageCodes[selectedLanguageIndex];

                                LocaleWrapper.setLocale(sharedContext, languageCode);

                                // Restarts with the same intent; in the new instance the flag is
                                // set, so showLanguageDialog takes the else branch and builds the
                                // screen.
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }catch (Exception e){}
                        }
                    }
                });
            }else { // have set language
                // A saved choice skips the dialog: the screen is built first, then consent is
                // requested, and the ads start from that request's callbacks.
                setupViews();

                checkConsentStatus();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Cancels the stored alarm only if both the manager and the PendingIntent exist; it shares the
     * class lock with scheduleAlarm, which calls it while already holding that lock.
     */
    public static synchronized void cancelAlarm() {
        if (alarmManager != null && alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    /**
     * Loads a consent form offering personalized and non-personalized ads and shows it once
     * loaded; closing the form or an error in it leads to starting the banner and interstitial
     * ads.
     */
    private void showConsentForm() {
        try {
            // Kept in a field because onConsentFormLoaded calls consentForm.show() after this
            // method has returned.
            consentForm = new ConsentForm.Builder(sharedContext, getPrivacyPolicyUrl())
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Consent form closed.
                            try {
                                // PERSONALIZED stores false for PREF_CONSENT_IS_EU, while
                                // NON_PERSONALIZED and UNKNOWN both store true.
                                if (consentStatus == ConsentStatus.PERSONALIZED) {
                                    PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                                } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                    PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", true);
                                } else if (consentStatus == ConsentStatus.UNKNOWN) {
                                    PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", true);
                                }

                                // Brings back the consent status container that checkConsentStatus
                                // hid before opening the form.
                                RelativeLayout consentContainer = (RelativeLayout)findViewById(R.id.consent_form_status_container);
                                if (consentContainer != null) {
                                    consentContainer.setVisibility(View.VISIBLE);
                                }

                                // Banner first, then the interstitial manager is given this
                                // activity before loading, the same order used on every consent
                                // path.
                                initAdContainer();
                                InterstitialAdManager.getInstance().setActivity((Activity) sharedContext);
                                InterstitialAdManager.getInstance().loadAd((Activity) sharedContext);
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // On error nothing is written to PREF_CONSENT_IS_EU, so any value stored
                        // earlier stays; ads are started anyway.
                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.
                            initAdContainer();
                            InterstitialAdManager.getInstance().setActivity((Activity) sharedContext);
                            InterstitialAdManager.getInstance().loadAd((Activity) sharedContext);
                        }

                        @Override
                        public void onConsentFormOpened() {

                        }

                        @Override
                        public void onConsentFormLoaded() {
                            // On a finishing activity the form is not shown, so no close callback
                            // runs and no ads start from this path.
                            if (!((Activity) sharedContext).isFinishing())
                                consentForm.show();
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            // Loading is asynchronous; onConsentFormLoaded or onConsentFormError fires later.
            consentForm.load();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the privacy policy address as a URL, or null if it cannot be parsed.
     */
    private URL getPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL("https://firebasestorage.googleapis.com/v0/b/privacy-policy.example/o/privacy_policy.html?alt=media&token=YOUR_ACCESS_TOKEN");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Consent stuff
     */
    private void checkConsentStatus() {
        // Asks the consent SDK for the current status for this app's publisher ID and branches on
        // the answer; only an UNKNOWN status inside the EEA or with an unknown location opens the
        // form, and the other outcomes start ads directly.
        ConsentInformation consentInformation = ConsentInformation.getInstance(sharedContext);
        // The admob_app_id string resource is passed as the single publisher ID.
        String[] publisherIds = { getString(R.string.admob_app_id) };
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onFailedToUpdateConsentInfo(String consentStatusString) {

                try {
                    // A failed lookup is treated like a user outside the EEA: false is stored and
                    // ads start.
                    PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);

                    initAdContainer();
                    InterstitialAdManager.getInstance().setActivity((Activity) sharedContext);
                    InterstitialAdManager.getInstance().loadAd((Activity) sharedContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                RelativeLayout consentContainer = null;
                try {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                            initAdContainer();
                            InterstitialAdManager.getInstance().setActivity((Activity)sharedContext);
                            InterstitialAdManager.getInstance().loadAd((Activity)sharedContext);
                            break;
                        case NON_PERSONALIZED:
                            PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", true);
                            initAdContainer();
                            InterstitialAdManager.getInstance().setActivity((Activity)sharedContext);
                            InterstitialAdManager.getInstance().loadAd((Activity)sharedContext);
                            break;
                        case UNKNOWN:
                            // UNKNOWN splits on location: inside the EEA or when the location is
                            // unknown the form is shown, otherwise false is stored, as for a
                            // failed lookup.
                            boolean isRequestLocationInEeaOrUnknown = ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown();
                            if (isRequestLocationInEeaOrUnknown) {
                                consentContainer = (RelativeLayout)findViewById(R.id.consent_form_status_container);
                                if (consentContainer != null) {
                                    // Hidden while the form is up; onConsentFormClosed makes it
                                    // visible again.
                                    consentContainer.setVisibility(View.GONE);
                                }

                                showConsentForm();
                            } else {
                                PrefsHelper.putBoolean(getApplicationContext(), "PREF_CONSENT_IS_EU", false);
                                initAdContainer();
                                InterstitialAdManager.getInstance().setActivity((Activity) sharedContext);
                                InterstitialAdManager.getInstance().loadAd((Activity) sharedContext);
                            }
                            break;
                    }
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

            }

        });

    }


    //--------------- Main ---------------
    private void setupViews(){
        // set up handler
        mainHandler = new Handler();
        // Builds the main UI once a language is known: toolbar with a drawer button, drawer
        // navigation, hiding the ad while the drawer is open, opening the database, scheduling the
        // alarm and adding the three tabs. It relies on sharedContext having been set in onCreate.
        Toolbar mytoolBar =  findViewById(R.id.toolbar);
        setSupportActionBar(mytoolBar);

        ActionBar actionBar = getSupportActionBar();
        // The home button shows a menu icon; onOptionsItemSelected opens the drawer for
        // android.R.id.home.
        actionBar.setHomeAsUpIndicator( R.drawable.ic_action_menu_list);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Read here, after any restart by the language dialog, so the search adapter later gets
        // the stored code.
        languagePreference = PreferenceManager.getDefaultSharedPreferences(this).getString("language_preference", "en");

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected( MenuItem item) {


                // Closes the keyboard and the drawer before any target screen opens.
                PhraseUtils.hideKeyboard((Activity)sharedContext);
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.nav_drawer_your_record:
                        startActivity(new Intent(sharedContext, YourRecordFilesActivity.class));
                        break;
                    case R.id.nav_drawer_your_bookmark:
                        Intent intent = new Intent(sharedContext, YourBookmarkActivity.class);
                        // Request code 100 is shared with the bottom bar and search;
                        // onActivityResult expands the search view when such a screen returns
                        // RESULT_OK.
                        startActivityForResult(intent, 100);
                        break;
                    case R.id.nav_drawer_choose_interface_language:
                        startActivity(new Intent(sharedContext, SettingActivity.class));
                        break;
                    case R.id.nav_drawer_info_and_support:
                        startActivity(new Intent(sharedContext, InfoActivity.class));
                        break;
                    case R.id.nav_drawer_page_ads:
                        startActivity(new Intent(sharedContext, AdsLearnEnglishActivity.class));
                        break;
                    default:
                        break;
                }
                // Returning false leaves the tapped drawer item unselected in the NavigationView.
                return false;
            }
        });
        drawerLayout.closeDrawers();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() { // hide the banner while the drawer is open
            @Override
            public void onDrawerStateChanged( int newState) {

            }

            @Override
            public void onDrawerSlide( View drawerView,  float slideOffset) {

            }

            @Override
            public void onDrawerOpened( View drawerView) {

                // Looked up on each drawer event rather than cached; a missing adView is ignored.
                AdView adView = (AdView)findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDrawerClosed( View drawerView) {

                AdView adView = (AdView)findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }

                // The banner container is set up again each time the drawer closes.
                initAdContainer();
            }
        });
        // open the database
        PhraseDatabase.getInstance().getDatabase(sharedContext);
        // for alarm
        scheduleAlarm(sharedContext);

        //----------- set up tab fragments
        tabTitles = new ArrayList();
        tabTags = new ArrayList();
        fragmentManager = getSupportFragmentManager();
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        // Posted to the main thread queue, so the tabs are built after setupViews returns and the
        // current message has finished.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tabTitles.add(getString(R.string.tabfragment_a));
                tabTitles.add(getString(R.string.tabfragment_b));
                tabTitles.add(getString(R.string.tabfragment_c));
                // One empty tag per title; TabPagerAdapter receives both lists, which are kept at
                // the same length of three.
                tabTags.add("");
                tabTags.add("");
                tabTags.add("");
                pagerAdapter = new TabPagerAdapter(fragmentManager, tabTitles, tabTags);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                // The progress bar is hidden only after the pager has its adapter.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void prepareStartup() {
    }


    /**
     * Posts a check to the UI thread: if the copy is recorded as finished and the database file
     * exists, it moves on to the language step; otherwise it starts DatabaseCopyTask with the
     * bundled raw database. Only the skip path calls showLanguageDialog here.
     */
    private void copyDatabaseIfNeeded() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                File dbDir = new File(PhraseUtils.getDbDir(sharedContext).toString());
                File dbFile = new File(dbDir.toString() + "/kophrases_v2");
                // Both conditions are required: a recorded copy whose file has since been deleted,
                // or a file without the flag, each leads to a new copy.
                if(PrefsHelper.getBoolean(sharedContext, "pref_finish_copy_db_android_nKO", false) && dbFile.exists()){
                    showLanguageDialog();
                }else{
                    // copy DB
                    InputStream dbInputStream = sharedContext.getResources().openRawResource((R.raw.kophrases));
                    // ---- invoke the copy task
                    DatabaseCopyTask copyDbTask = new DatabaseCopyTask(dbInputStream, dbDir.toString(), sharedContext);
                    copyDbTask.execute();
                }
                // Hidden on both paths, right after the dialog or the copy task has been started.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Schedules the repeating reminder broadcast to MyReceiver from the stored time (HH:mm,
     * default 08:00) and the notifications-per-day preference (default 1). Each supported
     * frequency picks its own first trigger time, and the repeat interval is a day divided by the
     * frequency. A frequency not in the list cancels any old alarm but schedules none.
     */
    public static synchronized void scheduleAlarm(Context sharedContext) {
        if (alarmConfigured) {
            return ;
        }

        PrefsHelper.getBoolean(sharedContext, "pref_enable_alarm_defaultKO", true);
        PrefsHelper.putBoolean(sharedContext, "pref_enable_alarm_defaultKO", false);
        // The alarm is on unless pref_enable_alrarmKO was stored as false; a missing key counts as
        // enabled.
        boolean alarmEnabled = PrefsHelper.getBoolean(sharedContext, "pref_enable_alrarmKO", true);
        // if the alarm is disabled, leave it unscheduled
        if (alarmEnabled) {

        } else {
            return ;
        }
        // --------- Cancel PendingIntent ---------------
        cancelAlarm();
        // Stores the enabled state explicitly, so the key exists for later reads.
        PrefsHelper.putBoolean(sharedContext, "pref_enable_alrarmKO", true);
        String timeString = PrefsHelper.getString(sharedContext, "pref_alarm_timeKO", "08:00");
        // Stored as a string; parseInt below throws NumberFormatException on a non-numeric value,
        // and nothing here catches it.
        String frequencyString = PreferenceManager.getDefaultSharedPreferences(sharedContext).getString("notification_preference_updated_frequency", "1");
        // notifications per day
        int freq_in_int = Integer.parseInt(frequencyString);
        // The time string must contain a colon with numbers on both sides. Without a colon, timeParts[1]
        // throws ArrayIndexOutOfBoundsException, and nothing in this method catches it.
        String[] timeParts = timeString.split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        // Today's date at the preferred hour and minute, keeping the current seconds; several
        // branches below use it as the first trigger.
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, hour);
        startTime.set(Calendar.MINUTE, minute);

        // ---------------- creates the alarm intent according to the preferences -------
        alarmManager = (AlarmManager) sharedContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(sharedContext.getApplicationContext(), MyReceiver.class);

        // ------------ the previous receiver intent must be cancelled ------------
        if (alarmManager != null) {
            if (alarmPendingIntent != null) {
                alarmManager.cancel(alarmPendingIntent);
            }
        }
        // Same receiver target and request code 0 as the PendingIntent built in onCreate, so the
        // system treats both as one PendingIntent and cancelling either cancels the alarm.
        alarmPendingIntent = PendingIntent.getBroadcast(sharedContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        //-----set notification time

        Calendar nextNotifiTime = Calendar.getInstance();
        // Every branch starts from the current time with the seconds zeroed.
        nextNotifiTime.set(Calendar.SECOND, 0);
        // freq is notifications per day, so the interval INTERVAL_DAY / freq is 60,000 ms for
        // 1440, 15 minutes for 96, 30 for 48, one hour for 24, two for 12, three for 8, eight for
        // 3, twelve for 2 and a full day for 1.
        if (freq_in_int == 1440) {  //---  1 min
            // The seconds were zeroed above, so the current second is read from a fresh Calendar.
            if( Calendar.getInstance().get(Calendar.SECOND) >= 30){
                nextNotifiTime.add(Calendar.MINUTE, 1);
            }

            nextNotifiTime.set(Calendar.SECOND, 30);
            // AlarmManager.RTC does not wake the device, so a reminder due while asleep is
            // delivered on the next wake. Since API 19 setRepeating is inexact. A first trigger
            // time already in the past fires at once. In this 1-minute branch the first trigger is
            // second 30 of the current minute, or of the next one once that has passed.
            alarmManager.setRepeating(AlarmManager.RTC, nextNotifiTime.getTimeInMillis(),
                    (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);

        } else if (freq_in_int == 96) { //---- 15 min ----
            // A minute already on a quarter hour, e.g. 30, is kept, so the first trigger is the
            // start of the current minute, which lies in the past and fires at once.
            int minuteInHour = nextNotifiTime.get(Calendar.MINUTE);
            int hourOfDay = nextNotifiTime.get(Calendar.HOUR_OF_DAY);
            if (minuteInHour % 15 != 0) {
                // Rounds up to the next quarter hour: minute 7 gives (0+1)*15 = 15, and minute 52
                // gives (3+1)*15 = 60, which the next lines turn into minute 0 of the next hour.
                int nextQuarterMinute = ((minuteInHour / 15)  + 1) * 15 ;
                nextNotifiTime.set(Calendar.MINUTE, nextQuarterMinute);
                if (nextQuarterMinute == 60){
                    hourOfDay += 1;
                    // At hour 23 this sets 24, which the lenient Calendar rolls over into hour 0
                    // of the next day.
                    nextNotifiTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    nextNotifiTime.set(Calendar.MINUTE, 0);
                }
            }

            alarmManager.setRepeating(AlarmManager.RTC, nextNotifiTime.getTimeInMillis(),
                    (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);

        } else if (freq_in_int == 48) { //---- 30 min ----
            int currentMinute = nextNotifiTime.get(Calendar.MINUTE);

            if (currentMinute % 30 == 0) {

            } else {
                // Example: minute 40 gives (1+1)*30 = 60, so 20 minutes are added and the trigger
                // is :00 of the next hour; add() carries into the hour and day by itself.
                int nextHalfHourMinute = (((currentMinute / 30) + 1) * 30 );
                nextNotifiTime.add(Calendar.MINUTE, nextHalfHourMinute - currentMinute);
            }

            alarmManager.setRepeating(AlarmManager.RTC, nextNotifiTime.getTimeInMillis(),
                    (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);

        } else if (freq_in_int == 24) { //---- 1 hour ----
            // Example with preferred minute 05: at 14:40 the first trigger is 15:05, because the
            // minute comes from the time preference, not from now.
            int currentHour = nextNotifiTime.get(Calendar.HOUR);
            if (currentHour < 23) {
                nextNotifiTime.set(Calendar.MINUTE, minute);
                nextNotifiTime.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                nextNotifiTime.set(Calendar.MINUTE, minute);
                nextNotifiTime.set(Calendar.HOUR_OF_DAY, 0);
                nextNotifiTime.add(Calendar.DATE, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC, nextNotifiTime.getTimeInMillis(),
                    (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);

        } else if (freq_in_int == 12) { //----  2 hours
            // From here on the first trigger is anchored to the preferred hour: before that hour
            // the alarm starts today at hour:minute, and after it the start moves to the next step
            // of the series counted from that hour.
            int currentHour =  nextNotifiTime.get(Calendar.HOUR_OF_DAY);
            if (currentHour < hour) {
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else if (hour < 22) {
                // next 2-hour step after the current hour
                int stepsPassed = (currentHour - hour)/2 ;
                // Example with 08:00: at 15:xx, stepsPassed = (15-8)/2 = 3, so the start is 8 + 8
                // = 16:00 today; at 23:xx, stepsPassed = 7 gives hour 24, which the lenient
                // Calendar rolls into 00:00 tomorrow.
                startTime.set(Calendar.HOUR_OF_DAY, hour + ((stepsPassed + 1) * 2));
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else {
                // Only a preferred hour of 22 or 23 reaches this point, and the next slot two
                // hours on is 00 or 01 tomorrow.
                int nextDayHour = hour - 22;
                startTime.set(Calendar.HOUR_OF_DAY, nextDayHour);
                startTime.add(Calendar.DATE, 1); // after 24 hour, notify again
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            }

        } else if (freq_in_int == 8) { //---- 3 hours

            int currentHour =  nextNotifiTime.get(Calendar.HOUR_OF_DAY);
            if (currentHour < hour) {
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else if (hour < 21) {
                // next 3-hour step after the current hour
                int stepsPassed = (currentHour - hour)/3 ;
                // Example with 09:30: at 16:xx, stepsPassed = (16-9)/3 = 2, so the start is 9 + 9
                // = 18:30 today.
                startTime.set(Calendar.HOUR_OF_DAY, hour + ((stepsPassed + 1) * 3));
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else {
                // Reached for a preferred hour of 21 to 23: 21 gives 00, 22 gives 01 and 23 gives
                // 02 tomorrow.
                int nextDayHour = hour - 21;
                startTime.set(Calendar.HOUR_OF_DAY, nextDayHour);
                startTime.add(Calendar.DATE, 1); // after 24 hour, notify again
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            }

        } else if (freq_in_int == 3) { //---- 8 hours

            int currentHour =  nextNotifiTime.get(Calendar.HOUR_OF_DAY);
            if (currentHour < hour) {
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else if (hour < 18) {
                // next 8-hour step after the current hour
                int stepsPassed = (currentHour - hour)/8 ;
                // Example with 07:00: at 16:xx, stepsPassed = (16-7)/8 = 1, so the start is 7 + 16
                // = 23:00 today.
                startTime.set(Calendar.HOUR_OF_DAY, hour + ((stepsPassed + 1) * 8));
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else {
                // Reached for a preferred hour of 18 to 23: eight hours on lands at hour - 16
                // tomorrow, so 18 gives 02 and 23 gives 07.
                int nextDayHour = hour - 16;
                startTime.set(Calendar.HOUR_OF_DAY, nextDayHour);
                startTime.add(Calendar.DATE, 1); // after 24 hour, notify again
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            }

        } else if (freq_in_int == 2) { //----  12 hours

            int currentHour =  nextNotifiTime.get(Calendar.HOUR_OF_DAY);
            if (currentHour < hour) {
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else if (hour < 12 && currentHour < hour + 12) {
                // Example with 08:00: at 14:xx the first trigger is 20:00 today.
                startTime.set(Calendar.HOUR_OF_DAY, hour + 12);
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else {
                // Otherwise the next slot is tomorrow: 20:mm becomes 08:mm, and 08:mm after
                // 20:00 stays 08:mm.
                int nextDayHour = hour % 12;
                startTime.set(Calendar.HOUR_OF_DAY, nextDayHour);
                startTime.add(Calendar.DATE, 1); // after 24 hour, notify again
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            }

        } else if (freq_in_int == 1) { //---- once a day
            // The comparison uses whole hours only: with 08:30, a check at 07:xx starts today at
            // 08:30, while a check at 08:10 already starts tomorrow.
            int currentHour =  nextNotifiTime.get(Calendar.HOUR_OF_DAY);
            if (currentHour < hour) {
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            } else {
                startTime.add(Calendar.DATE, 1); // after 24 hour, notify again
                alarmManager.setRepeating(AlarmManager.RTC, startTime.getTimeInMillis(),
                        (AlarmManager.INTERVAL_DAY / freq_in_int), alarmPendingIntent);
            }
        }
    }


    /**
     * Handles the bottom navigation bar: the menu item opens the drawer, bookmark opens the
     * bookmark screen with request code 100, and search expands the search view. Returning true
     * marks the tapped item as selected; any other item returns false.
     */
    @Override
    public boolean onNavigationItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_menu_drawer:
                // drawerLayout is assigned only in setupViews, so it can still be null while the
                // first-run language dialog is up.
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            case R.id.nav_bar_bookmark:
                Intent intent = new Intent(sharedContext, YourBookmarkActivity.class);
                startActivityForResult(intent, 100);
                return true;
            case R.id.nav_bar_search:
                if (searchView != null) {
                    // Null until onCreateOptionsMenu has run.
                    searchView.setIconified(false);
                }
                return true;
        }
        return false;
    }

    // if change interface - show the dialog
    public void openLanguageDialog(){  // from activity

        // Re-runs the language step: the dialog appears only if no choice is stored; otherwise the
        // screen is built again and consent is re-checked.
        showLanguageDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returned from an activity started with request code 100
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Expanding the search view opens its query field for a new search.
            if (searchView != null) {
                searchView.setIconified(false);
            }
        }
    }

    @Override
    public void onBackPressed() { // press back twice to exit
        if (backPressedOnce) {
            finish();
        } else {
            if (searchView != null) {
                // The first press also collapses an open search view, so one press closes search
                // and arms the exit.
                searchView.onActionViewCollapsed();
            }
            Toast.makeText(MainActivity.this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            // The Handler is bound to the main looper, so the reset runs on the UI thread after
            // 3000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 3000);

        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Start-up order: the theme before setContentView, ad SDK setup, the static context,
     * analytics, the alarm statics, the native calls, then the views, and last the database check,
     * whose posted runnable needs uiHandler and progressBar already assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---------------- Set theme stuff
        int layoutID = R.layout.activity_main_ko;
        themePreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("theme_preference_updated", "1");
        // setTheme has to run before setContentView to affect the inflated views; "2" also
        // switches to the night layout.
        if (themePreference.equals("2")) {
            setTheme(R.style.MyMainThemeDark);
            layoutID = R.layout.activity_main_night_ko;
        } else {
            setTheme(R.style.MyMainThemeLight);
        }
        setContentView(layoutID);

        setupKeyboardListener();

        // The initialization callback is empty, and nothing here waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete( InitializationStatus initializationStatus) {
            }
        });
        List testDeviceIds = new ArrayList();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("A35A0EFCB2ED7041533C083B4F310B87");
        testDeviceIds.add("7648276908517C5A0A10D10F409DA01D");
        testDeviceIds.add("EDAD6287A66EC96EBC93BC83F7FA43D3");
        // Devices whose IDs are in this list are served test ads instead of live ones.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Set after setContentView and before any code that reads sharedContext.
        sharedContext = this;

        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Failures in getting or tagging analytics are ignored.
            firebaseAnalytics.setCurrentScreen(this, "MainActivity", null);
        } catch (Exception e) {
        }

        alarmIntent = new Intent(sharedContext, MyReceiver.class);
        // Pre-builds the alarm statics so cancelAlarm has something to cancel even before
        // scheduleAlarm has run.
        alarmPendingIntent = PendingIntent.getBroadcast(sharedContext.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager)sharedContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        byte[] buff = new byte[30];    // buffer to store the data
        for (int i = 0; i < buff.length; i++) {
            buff[i] = (byte)(i<<i);
        }

        // Any exception from the native calls is printed and start-up continues.
        try {
            MyJNIService.getInstance();
            byte[] dataBytes = MyJNIService.run2(buff);
            // new String(byte[]) decodes with the platform default charset.
            jniResult = new String(dataBytes);

            MyJNIService.getInstance();
            dataBytes = MyJNIService.run1(buff);
            // Only run1's output stays in jniResult, since it overwrites run2's.
            jniResult = new String(dataBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bottomNavRootView = this.findViewById(R.id.bottomnavigation_root_view);
        // Created on the main thread, so its posted runnables run on the UI thread.
        uiHandler = new Handler();
        suggestionCursor = null;
        progressBar = (ProgressBar) findViewById(R.id.progressbar_main);
        progressBar.setVisibility(View.GONE);
        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(this);
        prepareStartup();
        copyDatabaseIfNeeded();
    }

    /**
     * Inflates the search menu and wires up the SearchView: suggestions come from
     * PhraseSearchAdapter, and clicking one or submitting a query opens
     * ShowPhraseActivityViewpager for that row. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main_searchview, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        MenuItem searchMenuItem = menu.findItem(R.id.navigation_scr_search_bookmark);
        searchView = (SearchView) searchMenuItem.getActionView();

        // Assumes current activity is the searchable activity
        searchView.setVisibility(View.VISIBLE);
        // Uses this activity's own searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // set up autocompleteTextView threshold
        AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(getResources().getIdentifier("search_src_text", "id", getPackageName()));
        // The inner text field is found by its resource name; a threshold of 1 starts suggestions
        // after the first character.
        textView.setThreshold(1);

        // Starts with no cursor; languagePreference is passed as read in setupViews, or "en" if
        // setupViews has not run.
        suggestionsAdapter = new PhraseSearchAdapter(sharedContext, null, languagePreference);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        // SearchView.OnSuggestionListener
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect( int position) {
                // Returning true consumes the selection, so the SearchView does not rewrite the
                // query text.
                return true;
            }

            @Override
            public boolean onSuggestionClick( int position) {

                try {
                    int verb_id;
                    String grpLetter = "";
                    // The adapter's current cursor holds the rows for the query typed so far;
                    // without one there is nothing to open.
                    Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                    if (cursor == null) {
                        return false;
                    }
                    // Move to the selected row
                    cursor.moveToPosition(position);
                    // The _id column of the clicked row is passed on as VERB_ID.
                    verb_id = cursor.getInt(cursor.getColumnIndex("_id"));

                    Intent intent = new Intent(sharedContext, ShowPhraseActivityViewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VERB_ID", verb_id);  // pass verb_id
                    bundle.putInt("REQUEST_FROM", 2); // refer from MainActivity
                    // LISTPOSITION is the clicked row, and GROUP_LETTER below is the query text as
                    // typed, not trimmed.
                    bundle.putInt("LISTPOSITION", position);
                    grpLetter = searchView.getQuery().toString();
                    bundle.putString("GROUP_LETTER", grpLetter);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);

                } catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange( String query) {
                // Returning false lets the SearchView run its default handling for text changes.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit( String query) {
                try {
                    // Blank or whitespace-only queries return false and open nothing.
                    if (searchView.getQuery().toString() == null || searchView.getQuery().toString().trim().length() == 0) {
                        return false;
                    }
                    int verb_id;
                    String grpLetter = "";

                    Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                    // With no rows nothing opens, yet true is still returned below.
                    if (cursor != null && cursor.getCount() > 0) {  // open the first suggestion
                        // Move to the first row
                        cursor.moveToPosition(0);
                        verb_id = cursor.getInt(cursor.getColumnIndex("_id"));

                        Intent intent = new Intent(sharedContext, ShowPhraseActivityViewpager.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("VERB_ID", verb_id);  // pass verb_id
                        bundle.putInt("REQUEST_FROM", 2);
                        bundle.putInt("LISTPOSITION", 0);
                        grpLetter = searchView.getQuery().toString();
                        bundle.putString("GROUP_LETTER", grpLetter);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true keeps the SearchView from launching its default search intent.
                return true;
            }
        });


        return true;
    }

    /**
     * The toolbar home button opens the drawer; this relies on setupViews having assigned
     * drawerLayout.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                PhraseUtils.hideKeyboard((Activity)sharedContext);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults) {
        // Code 0 matches the request made from the denial dialog below.
        if (requestCode == 0) {
            // Check if the required permissions have been granted
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // After a grant the database check runs again.
                Snackbar.make(bottomNavRootView, "Storage permission already granted", Snackbar.LENGTH_SHORT).show();
                // Continue after permission granted
                prepareStartup();
                copyDatabaseIfNeeded();
            } else {

                // On denial the user chooses between asking again (OK, with the same permissions
                // and code, which leads back here) and leaving (CANCEL finishes the activity).
                new AlertDialog.Builder(this)
                        .setMessage("Press OK to grant storage permission, otherwise the application will be exited")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog,  int which) {
                                        ActivityCompat.requestPermissions((Activity)sharedContext, storagePermissions, 0);
                                    }
                                })
                        .setNegativeButton("CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog,  int which) {
                                        finish();
                                    }
                                })
                        .show();
                // Shown together with the dialog and anchored on the bottom navigation root view.
                Snackbar.make(bottomNavRootView, "not grant", Snackbar.LENGTH_SHORT).show();
                // permission has not been granted.

            }
        } else {
            // Other request codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
