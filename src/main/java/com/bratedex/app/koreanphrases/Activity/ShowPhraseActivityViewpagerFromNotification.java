/*
 * Shows one phrase row, chosen by the VERB_ID extra, as a flash card in a ViewPager, with controls
 * to reveal text, play audio, record the user's voice and mark the phrase. onCreate picks the
 * theme and layout, works out the target language column, attaches an adapter that has no cursor
 * yet, registers a local RELOAD_FLASH_CARD receiver and then calls reloadCursor, which queries the
 * database and swaps the new cursor into the adapter. The popup menu writes display preferences
 * and broadcasts RELOAD_FLASH_CARD, so the receiver runs the query again and every page is rebuilt
 * under the new settings. onDestroy unregisters the receiver and closes the last cursor.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

import java.io.File;

import ads.BaseAdActivity;

import app.phrases.AudioDownloader;
import app.phrases.PermissionUtils;
import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;
import app.phrases.VoiceRecorder;

import listener.DownloadListener;
import listener.RecordListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Handles clicks only for the top-right menu button; onClick checks the view id, and the back
 * button has its own listener.
 */
public class ShowPhraseActivityViewpagerFromNotification extends BaseAdActivity implements View.OnClickListener{
    Context context;
    ImageButton menuButton;
    ImageButton backButton;
    /**
     * _id of the phrase to show, read from the VERB_ID extra; it keeps the default 0 when the
     * intent carries no extras.
     */
    int verbId;
    ViewPager viewPager;
    /**
     * Pager page saved before a requery so reloadCursor can return to it.
     */
    int currentPosition = 0;
    /**
     * reloadCursor restores currentPosition only when this is 1, 3 or 4.
     */
    int restoreMode = 0;
    int lastPosition = 0;

    PhraseAdapter adapter;
    /**
     * Result of the latest query; the adapter holds the same cursor after swapCursor.
     */
    Cursor cursor;
    /**
     * Name of the translation column that is read next to the ko column; the popup menu also looks
     * it up to title one of its items.
     */
    String language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A theme preference of "2" selects the dark theme and dark layout, and any other value,
        // including the default "1", selects the light ones. setTheme runs before setContentView
        // so the layout is inflated with that theme.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String themeName = sharedPref.getString("theme_preference_updated", "1");
        if (themeName.equals("2")){
            setTheme(R.style.darkTheme);
            setContentView(R.layout.activity_from_notification_dark);

        }
        else{
            setTheme(R.style.lightTheme);
            setContentView(R.layout.activity_show_phrase_activity_viewpager_from_notification);
        }
        // Both layouts must contain these ids, because findViewById results are used without null
        // checks.
        ImageView leftIcon = (ImageView) findViewById(R.id.leftIcon);
        ImageView rightIcon = (ImageView) findViewById(R.id.rightIcon);
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        // Kept for the popup menu, the receiver-driven reload and the adapter's listeners.
        context = this;

        menuButton = (ImageButton)findViewById(R.id.rightMenuButton);
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.VISIBLE);
        //回上一頁的功能
        backButton = (ImageButton)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any exception during setup is printed, and the activity stays with whatever was set up
        // before the failure.
        try {
            language = sharedPref.getString("language_preference", "en");
            // The Korean text always comes from the ko column, so a ko preference is swapped for
            // en to keep the second column a translation.
            if(language.toLowerCase().equals("ko"))
                language = "en";
            PhraseDatabase instance = PhraseDatabase.getInstance();
            SQLiteDatabase db = instance.getDatabase(context);
            Bundle bundle = getIntent().getExtras();
            // Without extras verbId stays 0, and the query then looks for _id 0.
            if (bundle != null) {
                verbId = bundle.getInt("VERB_ID");
            }
            TextView headTitle = (TextView) findViewById(R.id.title);
            headTitle.setText(getString(R.string.word_of_wisdom));
            // The adapter starts without a cursor; getCount returns 0 until reloadCursor supplies
            // one.
            adapter = new PhraseAdapter(this, null);
            viewPager = (ViewPager) findViewById(R.id.pager);
            viewPager.setAdapter(adapter);

            // Registered before the first load so later broadcasts reach this screen. It uses the
            // application context, which is the same context onDestroy uses to unregister.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_FLASH_CARD"));
            reloadCursor();


        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The receiver is unregistered here to match the registration in onCreate, and the last
        // cursor is closed because the adapter does not close its current cursor.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
        if (cursor != null)
            cursor.close();
    }

    /**
     * Runs the phrase query again and hands the result to the adapter. It is synchronized because
     * both onCreate and the receiver call it.
     */
    private synchronized void reloadCursor(){
        try {
            PhraseDatabase instance = PhraseDatabase.getInstance();
            SQLiteDatabase db = instance.getDatabase(context);
            // The language value becomes a column name. For example, with language "fr" and verbId
            // 42 the query reads "SELECT _id, ko, fr, flag, isremember,data , ko_transcript FROM
            // Koreaphrases where _id = 42".
            String selectQuery = "SELECT _id, ko, " + language + ", flag, " + "isremember," +  "data , ko_transcript FROM Koreaphrases where _id = "+ verbId;
            // On the first call cursor is still null, so no page is saved; later calls remember
            // the current page before the pager is rebuilt.
            if(cursor != null)
                currentPosition = viewPager.getCurrentItem();
            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            cursor.getCount();

            if(cursor != null && adapter != null) {
                // swapCursor closes the previous cursor. Because getItemPosition returns
                // POSITION_NONE, the notify call makes the pager discard and re-create every page.
                adapter.swapCursor(cursor);
                adapter.notifyDataSetChanged();
            }
            // The saved page is restored only in the listed restore modes; otherwise the pager
            // keeps the position it chooses after the rebuild.
            if(restoreMode == 1 || restoreMode == 3 || restoreMode == 4)
                viewPager.setCurrentItem(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Any RELOAD_FLASH_CARD local broadcast, including the ones the popup menu sends, triggers a
     * fresh query and rebuild.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String group = intent.getStringExtra("RELOAD_LIST_GROUP");

            reloadCursor();
        }

    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightMenuButton) {
            // Builds the options popup each time the button is tapped, checking the stored choices
            // and setting some titles at run time.
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.menu_option1);
            // Menu items are addressed by position. The stored display mode runs from 0 to 2 and
            // checks item mode + 1, so the default 2 checks item 3.
            int mode = PrefsHelper.getInt(context, "pref_display_lang", 2 );
            popup.getMenu().getItem( mode + 1).setChecked(true );
            popup.getMenu().getItem( 1).setTitle(getString(R.string.english_only));
            String[] languages = getResources().getStringArray(R.array.phrase_languages);
            // Finds where the current language sits in phrase_languages. If the language is not
            // found, the loop ends at the array length and i is moved back to the last entry, so
            // the last name is used.
            int i = 0;
            for(; i < languages.length; i ++){
                if(languages[i].equals(language))
                    break;
            }
            if(i==languages.length) i--;
            // language_names is read at the same index found in phrase_languages, so the two
            // arrays must stay in the same order.
            String[] languageNames = getResources().getStringArray(R.array.language_names);
            popup.getMenu().getItem( 2).setTitle(languageNames[i]);

            popup.getMenu().getItem( 3).setTitle(getString(R.string.korean_only));
            // The transcript option, stored as 0 to 2, checks item 5 + option; for example, option
            // 2 checks item 7.
            int option = PrefsHelper.getInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0 );
            popup.getMenu().getItem( 5 + option).setChecked(true );
            popup.show();

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent;
                    // Every handled item flips its check mark, stores one preference value, shows
                    // a toast and prepares a RELOAD_FLASH_CARD intent. Unhandled items return
                    // false before anything is broadcast.
                    switch (item.getItemId()) {
                        case R.id.only_english:
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);
                            // The stored values 0, 1 and 2 are the ones the adapter's displayLang
                            // switch reads when it rebuilds the pages.
                            PrefsHelper.putInt(context, "pref_display_lang", 1);
                            Toast.makeText(context    , getString(R.string.display_by_language), Toast.LENGTH_SHORT).show();
                            intent = new Intent("RELOAD_FLASH_CARD");
                            break;
                        case R.id.only_korean:
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);
                            PrefsHelper.putInt(context, "pref_display_lang", 2);
                            Toast.makeText(context    , getString(R.string.korean_only), Toast.LENGTH_SHORT).show();
                            intent = new Intent("RELOAD_FLASH_CARD");
                            break;
                        case R.id.display_by_language:
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);
                            PrefsHelper.putInt(context, "pref_display_lang", 0);
                            Toast.makeText(context    , getString(R.string.english_only), Toast.LENGTH_SHORT).show();

                            intent = new Intent("RELOAD_FLASH_CARD");

                            break;
                        case R.id.show_transcript:
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);
                            // The transcript values 0, 1 and 2 match the three cases of the
                            // adapter's displayTranscript switch.
                            PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
                            Toast.makeText(context    , getString(R.string.show_transcript), Toast.LENGTH_SHORT).show();

                            intent = new Intent("RELOAD_FLASH_CARD");

                            break;
                        case R.id.hide_always:
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);
                            PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 1);
                            Toast.makeText(context    , getString(R.string.hide_transcript), Toast.LENGTH_SHORT).show();

                            intent = new Intent("RELOAD_FLASH_CARD");
                            break;
                        case R.id.display_when_click:
                            if(item.isChecked())
                                item.setChecked(false);
                            else
                                item.setChecked(true);
                            PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 2);
                            Toast.makeText(context    , getString(R.string.transcript_when_click), Toast.LENGTH_SHORT).show();
                            intent = new Intent("RELOAD_FLASH_CARD");
                            break;
                        default:
                            return false;
                    }
                    intent.putExtra("xxx", "XXX");
                    // The broadcast is local, so this activity's reloadReceiver receives it, runs
                    // the query again and rebuilds the pages with the new preference.
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent);
                    return true;
                }
            });
        }
    }

    /**
     * Turns cursor rows into flash-card pages. The recording state and the expanded-text state
     * live in the adapter, so they are shared by every page rather than kept per page.
     */
    private class PhraseAdapter extends PagerAdapter {
        private Cursor cursor;
        private LayoutInflater inflater;
        /**
         * recording and recordingId track a single VoiceRecorder session across all pages, so a
         * tap on any page's mic knows whether something is already recording and for which
         * sentence.
         */
        boolean recording;
        int recordingId = 0;
        /**
         * Each field holds the page index that is currently expanded, -1 before any tap, or -2
         * after a collapse. Display mode 2 also sets selectedPosition to -2.
         */
        int selectedPosition = -1;
        int selectedTranscriptPosition = -1;

        public PhraseAdapter(Context context, Cursor cursor) {
            this.cursor = cursor;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page,
         * which is how new preferences and flag states reach the screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position) {
            // pos is the index used to compare against the selection fields and is captured by the
            // click listeners; for example, with one row and position 0, pos is 0.
            int pos = position % cursor.getCount();
            cursor.moveToPosition(position);
            final ViewGroup layout;
            // The theme preference is read again for each page so the item layout matches the
            // activity theme.
            if(PreferenceManager.getDefaultSharedPreferences(ShowPhraseActivityViewpagerFromNotification.this.context).getString("theme_preference_updated", "1").equals("2"))
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.flashcard_item_dark, collection, false);

            else
                layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.flashcard_item, collection, false);


            final TextView koreanTextView = layout.findViewById(R.id.korean);
            final TextView koreanPhoneticTextView = layout.findViewById(R.id.korean_phonetic);
            final TextView targetTextView = layout.findViewById(R.id.targetView);
            ImageView audioImageView = layout.findViewById(R.id.audioIcon);
            ImageView listenImageView = layout.findViewById(R.id.listenIcon);

            ImageView micImageView = layout.findViewById(R.id.voiceIcon);
            ImageView check_listen_iconView = layout.findViewById(R.id.check_listen_icon);
            ImageView check_target_iconView = layout.findViewById(R.id.check_target_icon);
            ImageView check_korean_iconView = layout.findViewById(R.id.check_korean_icon);
            View root_listen = layout.findViewById(R.id.root_listen);
            View root_voice = layout.findViewById(R.id.root_voice);
            View root_target = layout.findViewById(R.id.root_target);
            ImageView flagView = layout.findViewById(R.id.flagIcon);
            ImageView rememberView = layout.findViewById(R.id.rememberIcon);

            TextView result = layout.findViewById(R.id.result);
            result.setText("");
            // Puts the speaker icon back to idle when the phrase audio finishes.
            DownloadListener playAudioListener = new DownloadListener() {
                @Override
                public void onComplete() {
                    audioImageView.setImageResource(R.drawable.icon_listen);
                }
            };

            // Marks the user-recording play button as done when playback finishes.
            DownloadListener playRecordingListener = new DownloadListener() {
                @Override
                public void onComplete() {
                    listenImageView.setImageResource(R.drawable.icon_button_done);
                }
            };

            // The stored mode decides which texts start visible and which toggle icon is shown.
            // The default 2 shows both texts.
            int displayLang = PrefsHelper.getInt(context, "pref_display_lang", 2);

            switch (displayLang){
                // The target text starts hidden behind check_target_iconView. If this page was the
                // expanded one (selectedPosition == pos), it is rebuilt already expanded with the
                // down icon.
                case 0://Korean only
                    check_korean_iconView.setVisibility(View.GONE);
                    targetTextView.setVisibility(View.GONE);
                    koreanTextView.setVisibility(View.VISIBLE);
                    check_target_iconView.setVisibility(View.VISIBLE);
                    if(selectedPosition == pos){
                        check_target_iconView.setImageResource(R.drawable.icon_down);
                        check_korean_iconView.setVisibility(View.GONE);
                        targetTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The Korean text starts hidden behind check_korean_iconView, and an expanded page
                // shows both texts again after a rebuild.
                case 1://Target language only
                    check_korean_iconView.setVisibility(View.VISIBLE);
                    check_target_iconView.setVisibility(View.GONE);
                    koreanTextView.setVisibility(View.GONE);
                    if(selectedPosition == pos){
                        check_korean_iconView.setImageResource(R.drawable.icon_down);
                        targetTextView.setVisibility(View.VISIBLE);
                        koreanTextView.setVisibility(View.VISIBLE);
                    }

                    break;
                case 2://Both languages
                    check_target_iconView.setVisibility(View.GONE);
                    check_korean_iconView.setVisibility(View.GONE);
                    targetTextView.setVisibility(View.VISIBLE);
                    koreanTextView.setVisibility(View.VISIBLE);
                    // With both texts visible nothing is expanded, so the selection is cleared to
                    // -2.
                    selectedPosition = -2;
                    break;
            }


            // Character 160 is replaced with an ordinary space in both texts before display.
            koreanTextView.setText(cursor.getString(cursor.getColumnIndex("ko")).replace((char)160, ' '));
            targetTextView.setText(cursor.getString(cursor.getColumnIndex(language)).replace((char)160, ' '));
            // The listeners below use this id rather than the shared cursor, which will have moved
            // to another row by the time they run.
            int sentenceId = cursor.getInt(cursor.getColumnIndex("_id"));

            byte[] keypad = new byte[30];
            try {

                // The two native calls on the 30-byte buffer run first. PlayBuffer then turns the
                // ko_transcript blob into bytes, which are decoded with the platform charset and
                // wrapped in angle brackets; for example, bytes for abc show as <abc>. Any
                // exception leaves the phonetic text empty.
                MyJNIService.getInstance();
                MyJNIService.run2(keypad);
                MyJNIService.getInstance();
                MyJNIService.run1(keypad);

                MyJNIService.getInstance();
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("ko_transcript"));
                byte[] transcriptBytes = MyJNIService.PlayBuffer(blob);
                String transcript = "<" + new String(transcriptBytes) + ">";
                koreanPhoneticTextView.setText(transcript);
            }catch (Exception e){e.printStackTrace();}
            int displayTranscript = PrefsHelper.getInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
            // 0 always shows the transcript, 1 always hides it, and 2 hides it but shows a toggle
            // icon that reveals it.
            switch (displayTranscript){
                case 0:
                    check_listen_iconView.setVisibility(View.GONE);
                    koreanPhoneticTextView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    check_listen_iconView.setVisibility(View.GONE);
                    koreanPhoneticTextView.setVisibility(View.GONE);
                    break;
                case 2:
                    check_listen_iconView.setVisibility(View.VISIBLE);
                    koreanPhoneticTextView.setVisibility(View.GONE);
                    break;
            }

            // Only a stored value of 1 counts as set; any other value shows the unmarked icon.
            boolean flag = cursor.getInt(cursor.getColumnIndex("flag")) == 1? true: false;
            boolean remember = cursor.getInt(cursor.getColumnIndex("isremember")) == 1? true: false;

            flagView.setImageResource(flag?R.drawable.icon_tag_marked:R.drawable.icon_tag);
            rememberView.setImageResource(remember?R.drawable.icon_starred:R.drawable.icon_star);
            // A first tap records this page as expanded and shows the transcript. A second tap on
            // the same page hides it and sets the field to -2, so the next tap expands it again.
            check_listen_iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedTranscriptPosition == pos) {
                        check_listen_iconView.setImageResource(R.drawable.icon_bin_open);
                        koreanPhoneticTextView.setVisibility(View.GONE);
                        selectedTranscriptPosition = -2;
                    }
                    else{
                        selectedTranscriptPosition = pos;
                        check_listen_iconView.setImageResource(R.drawable.icon_down);
                        koreanPhoneticTextView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Toggles the Korean text with the same expand-and-collapse rule, sharing
            // selectedPosition with the target toggle.
            check_korean_iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedPosition == pos) {
                        check_korean_iconView.setImageResource(R.drawable.icon_bin_open);
                        koreanTextView.setVisibility(View.GONE);
                        selectedPosition = -2;
                    }
                    else{
                        selectedPosition = pos;
                        check_korean_iconView.setImageResource(R.drawable.icon_down);
                        koreanTextView.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Toggles the target text. Because selectedPosition is shared with the Korean toggle,
            // expanding here replaces any other page's expanded state.
            check_target_iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedPosition == pos) {
                        check_target_iconView.setImageResource(R.drawable.icon_bin_open);
                        targetTextView.setVisibility(View.GONE);
                        selectedPosition = -2;
                    }
                    else{
                        selectedPosition = pos;
                        check_target_iconView.setImageResource(R.drawable.icon_down);
                        targetTextView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Reads the current isremember value from the database instead of the value shown when
            // the page was built, so repeated taps alternate correctly without a page rebuild.
            rememberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String selectQuery = "SELECT isremember FROM Koreaphrases where _id = "+ sentenceId;
                    PhraseDatabase instance = PhraseDatabase.getInstance();
                    SQLiteDatabase db = instance.getDatabase(context);
                    Cursor cursor = db.rawQuery(selectQuery, null);
                    int isRemember = 0;
                    if(cursor != null){
                        cursor.moveToFirst();
                        isRemember = cursor.getInt(cursor.getColumnIndex("isremember"));
                    }
                    // This local cursor is closed right after reading; it is separate from the
                    // adapter's cursor.
                    cursor.close();

                    // The icon and the stored value are both flipped; for example, a stored 1
                    // becomes an empty star and setRemembered(false).
                    if (isRemember == 1) {
                        rememberView.setImageResource(R.drawable.icon_star);
                        instance.setRemembered(sentenceId, false);
                    } else {
                        rememberView.setImageResource(R.drawable.icon_starred);
                        instance.setRemembered(sentenceId, true);
                    }
                }
            });

            // Works like the remember toggle: it reads the stored flag fresh, then flips both the
            // icon and the database value.
            flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String selectQuery = "SELECT flag FROM Koreaphrases where _id = "+ sentenceId;
                    PhraseDatabase instance = PhraseDatabase.getInstance();
                    SQLiteDatabase db = instance.getDatabase(context);
                    Cursor cursor = db.rawQuery(selectQuery, null);
                    int flag = 0;
                    if(cursor != null){
                        cursor.moveToFirst();
                        flag = cursor.getInt(cursor.getColumnIndex("flag"));
                    }
                    cursor.close();

                    if (flag == 1) {
                        flagView.setImageResource(R.drawable.icon_tag);
                        instance.setPhraseFlag(sentenceId, false);
                    } else {
                        flagView.setImageResource(R.drawable.icon_tag_marked);
                        instance.setPhraseFlag(sentenceId, true);
                    }
                }
            });

            // Starts or stops voice recording for this page. A tap while idle starts recording
            // into a file named from the Korean text. A tap while recording stops it and, if the
            // recording belonged to another sentence, starts a new one for this sentence; for
            // example, recording id 5 and then tapping on id 7 stops 5 and starts 7.
            root_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Called by VoiceRecorder: on finish it restores the mic icon and clears the
                    // shared recording flag, and on each time update it shows the text in the
                    // result view.
                    RecordListener recordListener = new RecordListener() {
                        @Override
                        public void onRecordFinished() {
                            micImageView.setImageResource(R.drawable.icon_mic);
                            recording = false;
                        }

                        @Override
                        public void onTimeUpdate(String str) {
                            result.setText(str);
                        }
                    };
                    File directory = PhraseUtils.getRecordDir(context);
                    // The file name comes from the displayed Korean text, the same way root_target
                    // builds it, so playback finds the file this recording writes.
                    File file = new File(directory, PhraseUtils.toFileName(koreanTextView.getText().toString()));
                    // Below API level M there is no runtime permission check; from M on, the tap
                    // does nothing until PermissionUtils reports the record permission.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        if(!recording){
                            recording = true;
                            micImageView.setImageResource(R.drawable.icon_button_recording);
                            VoiceRecorder.getInstance().startRecording(context, file, recordListener);
                            recordingId = sentenceId;
                        }
                        else{
                            VoiceRecorder.getInstance().stopRecording();
                            recording = false;
                            if(recordingId == sentenceId)
                                return;
                            recordingId = sentenceId;
                            micImageView.setImageResource(R.drawable.icon_button_recording);
                            VoiceRecorder.getInstance().startRecording(context, file, recordListener);
                            recording = true;
                        }
                    }
                    else {
                        if(!PermissionUtils.hasRecordPermission(context))
                            return;

                        if(!recording){
                            recording = true;
                            micImageView.setImageResource(R.drawable.icon_button_recording);
                            VoiceRecorder.getInstance().startRecording(context, file, recordListener);
                            recordingId = sentenceId;
                        }
                        else{
                            VoiceRecorder.getInstance().stopRecording();
                            recording = false;
                            if(recordingId == sentenceId)
                                return;
                            recordingId = sentenceId;
                            micImageView.setImageResource(R.drawable.icon_button_recording);
                            VoiceRecorder.getInstance().startRecording(context, file, recordListener);
                            recording = true;
                        }
                    }


                }
            });

            // Plays the phrase's stored data blob after PlayBuffer converts it. playAudioListener
            // restores the idle icon when playback completes.
            root_listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The playing icon is set before the query; playAudioListener restores it
                        // when playback completes.
                        audioImageView.setImageResource(R.drawable.icon_listen_playing);
                        String selectQuery = "SELECT data FROM Koreaphrases where _id = " + sentenceId;
                        PhraseDatabase instance = PhraseDatabase.getInstance();
                        SQLiteDatabase db = instance.getDatabase(context);
                        Cursor cursor = db.rawQuery(selectQuery, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                            byte[] voiceBuff = MyJNIService.PlayBuffer(blob);

                            AudioDownloader downloader = AudioDownloader.getInstance();
                            // The context is cast to Activity, which holds because the adapter
                            // uses the activity's context.
                            downloader.play(voiceBuff, (Activity) context, playAudioListener);
                        }
                        cursor.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Plays back the user's own recording of this phrase. Any recording in progress is
            // stopped first; if no file exists yet, a toast asks the user to record, and otherwise
            // the playing icon is shown until playRecordingListener marks it done.
            root_target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (recording)
                            VoiceRecorder.getInstance().stopRecording();
                        File directory = PhraseUtils.getRecordDir(context);
                        File file = new File(directory, PhraseUtils.toFileName(koreanTextView.getText().toString()));
                        if(!file.exists()){
                            PhraseUtils.showToast(context, "Please record your voice!");
                        }
                        else {
                            listenImageView.setImageResource(R.drawable.icon_button_playing);
                            PhraseUtils.downloadAudio(koreanTextView.getText().toString(), playRecordingListener, (Activity) context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The inflated page is both added to the pager and returned as its key, which
            // isViewFromObject matches by identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            cursor.moveToPosition(position);
            collection.removeView((View) view);
        }

        /**
         * Returns 0 while no cursor has been swapped in, so the pager shows no pages before the
         * first load.
         */
        @Override
        public int getCount() {
            if(cursor == null)
                return 0;
            return cursor.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void swapCursor(Cursor c) {
            // The replaced cursor is closed; the new one is closed in onDestroy.
            if (cursor != null && cursor != c)
                cursor.close();
            // The adapter now reads rows from the new cursor, and the notify call rebuilds all
            // pages through POSITION_NONE.
            cursor = c;
            notifyDataSetChanged();
        }
    }
}
