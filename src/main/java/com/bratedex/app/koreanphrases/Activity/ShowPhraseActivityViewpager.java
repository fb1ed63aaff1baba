/*
 * Shows a list of phrase rows one page at a time in a ViewPager. Each page offers flag, remember,
 * voice recording and audio playback. loadPhrases builds the query from REQUEST_FROM, the group or
 * search extras and the display and language preferences, then swaps the new cursor into
 * PhraseAdapter, which rebuilds every page. Auto play is a chain on the main handler:
 * autoPlayRunnable moves to a page and plays its audio, and playCallback posts the next step once
 * that audio completes. stopAutoPlay breaks the chain. The options popup writes display
 * preferences and sends a RELOAD_FLASH_CARD local broadcast, which reloadReceiver turns into
 * another loadPhrases call.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

import java.io.File;
import java.util.Random;

import ads.BaseAdActivity;

import app.phrases.AudioDownloader;
import app.phrases.PermissionUtils;
import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;
import app.phrases.VoiceRecorder;

import listener.DownloadListener;
import listener.RecordListener;

/**
 * Pages through a list of Korean phrases with translation, transcript, recorded voice and audio
 * playback. It can also play the list by itself in order, with repeat, or in random order when
 * shuffle is on. The list comes from the Koreaphrases table, chosen by REQUEST_FROM in the intent.
 */
public class ShowPhraseActivityViewpager extends BaseAdActivity implements View.OnClickListener,  BottomNavigationView.OnNavigationItemSelectedListener,AudioManager.OnAudioFocusChangeListener {
    /**
     * Default shared preferences, read in onCreate before loadPhrases. They supply the theme and
     * the translation language used when building the query.
     */
    SharedPreferences prefs;
    /**
     * Focus is requested in onCreate and abandoned in onDestroy. Losing it reaches
     * onAudioFocusChange, which stops auto play.
     */
    private AudioManager audioManager;

    ImageButton optionsButton;
    /**
     * Read once in onCreate. "2" picks the dark activity layout and, in instantiateItem, the dark
     * page layout; any other value gives the light ones.
     */
    String themePref;
    /**
     * Name of the translation column. It is set at the start of every loadPhrases and read by
     * instantiateItem, so a page always uses the column of the last query. "ko" is turned into
     * "en" because the ko column already holds the Korean text.
     */
    String languageCode;
    /**
     * Set to this activity in onCreate before any listener can run. Several callbacks cast it back
     * to Activity for playback and dialogs.
     */
    Context context;
    ImageButton backButton;
    ViewPager viewPager;
    ProgressBar progressBar;
    TextView titleText;
    /**
     * Latest query result, also held by the adapter. swapCursor closes the cursor it replaces, and
     * onDestroy closes the last one.
     */
    Cursor cursor;
    PhraseAdapter adapter;
    BottomNavigationView bottomNav;


    PopupMenu popupMenu;
    int verbId;
    /**
     * Page to open after a load. The first load takes it from the LISTPOSITION extra; later
     * reloads take the pager's current page so the user stays in place.
     */
    int listPosition = 0;
    /**
     * List mode from the REQUEST_FROM extra: 1 flagged, 2 search, 3 group by category, 4 block of
     * ten ids. It drives both the SQL and the page title.
     */
    int requestFrom = 0;
    /**
     * In mode 3 this is a group_cataloge value and also an index into category_list_item. In mode
     * 4 it is a block number, where block n covers ids (n-1)*10+1 to n*10.
     */
    int groupId = 0;
    /**
     * Search text in mode 2. Mode 3 treats "*" as the all-phrases title.
     */
    String groupLetter = "";
    /**
     * Created in onCreate on the main thread, so auto play steps run where they may touch views.
     * removeCallbacksAndMessages(null) clears every pending step at once.
     */
    private Handler handler;
    /**
     * Pause between the end of one phrase's audio and the next step. It is the seconds preference
     * times 1000, so 3 gives 3000.
     */
    private int intervalMs = 3000;

    /**
     * Page last reached in ordered auto play. onPageSelected also writes it, so a manual swipe
     * moves the point where the ordered sequence continues.
     */
    private int playIndex = 0;
    /**
     * Loaded from PREF_AUDIO_REPEAT when the auto play popup opens, and changed directly by its
     * toggle.
     */
    boolean repeatEnabled = false;
    boolean shuffleEnabled = false;
    /**
     * Mirrors PREF_SCREEN_ON. While true, the window keeps the keep-screen-on flag.
     */
    boolean screenOn = false;
    /**
     * Guard checked at the top of autoPlayRunnable, so a step that was already posted does nothing
     * once auto play is off.
     */
    boolean autoPlaying = false;

    /**
     * Registered for RELOAD_FLASH_CARD in onCreate and removed in onDestroy. Each broadcast reruns
     * the query. Because getItemPosition returns POSITION_NONE, every page is then rebuilt with
     * the current display preferences.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("RELOAD_LIST_GROUP");
            ShowPhraseActivityViewpager.this.loadPhrases();
        }
    };

    /**
     * Builds one page per cursor row. Recording and expand state live in the adapter, not the
     * page, so they are shared by all pages: only one page can be the expanded or recording one at
     * a time.
     */
    private class PhraseAdapter extends PagerAdapter {

        /**
         * Null until the first swapCursor. getCount then returns 0, so the pager shows no pages.
         */
        private Cursor phraseCursor;
        private LayoutInflater inflater;
        /**
         * True from startRecording until stopRecording or onRecordFinished. It is checked by both
         * the record and play-recording buttons.
         */
        boolean recording;
        // id of the phrase the current recording belongs to
        int recordingId = 0;
        // page whose hidden text is shown, -2 once hidden again
        int expandedPosition = -1;
        /**
         * Same scheme as expandedPosition, but for the transcript toggle.
         */
        int transcriptPosition = -1;

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            // The page is detached from the container. Moving the shared cursor here has no effect
            // on later reads, because instantiateItem and getPhraseId position it themselves
            // first.
            phraseCursor.moveToPosition(position);
            viewGroup.removeView((View) obj);
        }

        @Override
        public int getCount() {
            // With no cursor yet, the pager sees zero pages and never calls instantiateItem.
            if (phraseCursor == null) {
                return 0;
            } else {
                return phraseCursor.getCount();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged discard and re-create all
            // pages. This is how a reload or a preference change reaches pages that were already
            // built.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The pager only asks for positions below getCount, so index equals position; with 10
            // rows, position 4 gives index 4. The click handlers below compare it with the shared
            // toggle fields.
            final int index = (position % phraseCursor.getCount());
            // All page fields are read from the cursor right here, before anything else can move
            // it. The click handlers use the captured phraseId and query again instead of reading
            // this cursor.
            phraseCursor.moveToPosition(position);

            int contentLayout = R.layout.phrase_view;
            if (themePref.equals("2")) {
                contentLayout = R.layout.phrase_view_dark;
            }

            // Inflated without attaching. The view is added to the container only after all
            // listeners are wired.
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(contentLayout, container, false);

            TextView textKO = (TextView) itemView.findViewById(R.id.text_ko);
            TextView textTranscript = (TextView) itemView.findViewById(R.id.text_ko_transcript);
            TextView textTranslate = (TextView) itemView.findViewById(R.id.text_translate);

            ImageView speakerIcon = (ImageView) itemView.findViewById(R.id.iconPlayAudio);
            ImageView imageMic = (ImageView) itemView.findViewById(R.id.imageMicroPhone);
            ImageView iconPlayVoiceRecorder = (ImageView) itemView.findViewById(R.id.iconPlayVoiceRecorder);
            ImageView imageShowTranslate = (ImageView) itemView.findViewById(R.id.image_show_translate);
            ImageView imageShowTranscript = (ImageView) itemView.findViewById(R.id.image_show_ko_transcript);
            ImageView imageHideTranslate = (ImageView) itemView.findViewById(R.id.image_hide_translate);


            View playTextToSpeakerAction = itemView.findViewById(R.id.playAudioLayout);
            View recordVoiceAction = itemView.findViewById(R.id.recordVoiceLayout);
            View playRecordingAction = itemView.findViewById(R.id.playVoiceRecorderLayout);
            ImageView imageBookMark = (ImageView) itemView.findViewById(R.id.imageFlag);
            ImageView imageRemember = (ImageView) itemView.findViewById(R.id.imageRemember);
            TextView textRemember = (TextView) itemView.findViewById(R.id.text_remember);
            // Starts empty. onTimeUpdate writes recording time messages here for this page.
            textRemember.setText("");

            // Restores the idle speaker icon once the phrase audio started by this page finishes.
            final DownloadListener playPhoneSpeakerListener = new DownloadListener() {
                @Override
                public void onComplete() {
                    speakerIcon.setImageResource(R.drawable.speaker_48);
                }
            };
            // Restores the idle icon once playback of the user's recording finishes.
            final DownloadListener playVoiceRecordListener = new DownloadListener() {
                @Override
                public void onComplete() {
                    iconPlayVoiceRecorder.setImageResource(R.drawable.iconvoicerecord);
                }
            };
            // Bound to this page's views. When the recorder finishes on its own, the mic icon goes
            // back and the shared recording flag is cleared, so the next tap starts a new
            // recording.
            final RecordListener recordListener = new RecordListener() {
                @Override
                public void onRecordFinished() {
                    imageMic.setImageResource(R.drawable.mic);
                    recording = false;
                }

                @Override
                public void onTimeUpdate(String message) {

                    textRemember.setText(message);
                }

            };

            // 0 shows Korean with a button to reveal the translation, 1 shows the translation with
            // a button to reveal Korean, and 2 shows both with no buttons. The default is 2. Other
            // values leave the layout's own visibility.
            int displayLang = PrefsHelper.getInt(context, "pref_display_lang", 2);
            switch (displayLang) {
                case 0:
                    imageHideTranslate.setVisibility(View.GONE);
                    textTranslate.setVisibility(View.GONE);
                    textKO.setVisibility(View.VISIBLE);
                    imageShowTranslate.setVisibility(View.VISIBLE);
                    // A page rebuilt while it is the expanded one comes back open, for example
                    // after paging away and back.
                    if (expandedPosition == index) {
                        imageShowTranslate.setImageResource(R.drawable.ic_show_up_circle);
                        imageHideTranslate.setVisibility(View.GONE);
                        textTranslate.setVisibility(View.VISIBLE);
                    }

                    break;
                case 1:
                    imageHideTranslate.setVisibility(View.VISIBLE);
                    imageShowTranslate.setVisibility(View.GONE);
                    // In mode 1 the Korean text starts hidden; imageHideTranslate reveals it.
                    textKO.setVisibility(View.GONE);

                    // Rebuilding the expanded page in mode 1 shows the Korean text again. The
                    // translation is also set visible, which it already is in this mode.
                    if (expandedPosition == index) {
                        imageHideTranslate.setImageResource(R.drawable.ic_show_up_circle);
                        textTranslate.setVisibility(View.VISIBLE);
                        textKO.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    imageShowTranslate.setVisibility(View.GONE);
                    imageHideTranslate.setVisibility(View.GONE);
                    textTranslate.setVisibility(View.VISIBLE);
                    textKO.setVisibility(View.VISIBLE);
                    // Nothing is hidden in mode 2, so the expanded marker is reset. Switching back
                    // to mode 0 or 1 then starts with every page collapsed.
                    expandedPosition = -2;
                    break;
            }

            // Non-breaking spaces become plain spaces. This text is also what
            // PhraseUtils.toFileName turns into the recording file name.
            String ko_phrase = phraseCursor.getString(phraseCursor.getColumnIndex("ko")).replace("\u00A0", " ");
            textKO.setText(ko_phrase);
            // The translation comes from the column named by languageCode, which matches the
            // column selected by loadPhrases.
            String translate = phraseCursor.getString(phraseCursor.getColumnIndex(languageCode)).replace("\u00A0", " ");
            textTranslate.setText(translate);

            // The ko_transcript blob is passed through MyJNIService.PlayBuffer, and the result is
            // shown between angle brackets. If that throws, the transcript view keeps its layout
            // text and the page still builds.
            try {
                MyJNIService.getInstance();
                byte[]data = MyJNIService.PlayBuffer(phraseCursor.getBlob(phraseCursor.getColumnIndex("ko_transcript")));

                textTranscript.setText('<'+new String(data)+'>');

            }catch (Exception e){
                e.printStackTrace();
            }

            // 0 always shows the transcript, 1 hides it with no button, and 2 hides it behind a
            // toggle button. The default is 0.
            int transcriptOption = PrefsHelper.getInt(ShowPhraseActivityViewpager.this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
            if (transcriptOption == 0){

                imageShowTranscript.setVisibility(View.GONE);
                textTranscript.setVisibility(View.VISIBLE);
            }
            if (transcriptOption == 1){
                imageShowTranscript.setVisibility(View.GONE);
                textTranscript.setVisibility(View.GONE);
            }

            if (transcriptOption == 2){
                imageShowTranscript.setVisibility(View.VISIBLE);
                textTranscript.setVisibility(View.GONE);
            }
            // Captured for the handlers below, which need the row id after the shared cursor has
            // moved to other pages.
            int phraseId = phraseCursor.getInt(phraseCursor.getColumnIndex("_id"));
            // Both columns count as set only when they hold exactly 1.
            boolean isFlag = (phraseCursor.getInt(phraseCursor.getColumnIndex("flag")) == 1);
            final boolean isRemember = (phraseCursor.getInt(phraseCursor.getColumnIndex("isremember")) == 1);
            // star_filled marks a flagged phrase and star_fill an unflagged one. The bookmark
            // handler swaps them the same way.
            imageBookMark.setImageResource(isFlag  ?  R.drawable.star_filled : R.drawable.star_fill);
            imageRemember.setImageResource(isRemember ? R.drawable.ic_baseline_remember_24 : R.drawable.ic_baseline_visibility_24);

            // The first tap on a page stores its index and shows the transcript; a second tap
            // hides it and stores -2. Tapping a different page replaces the index, so the earlier
            // page comes back collapsed when it is rebuilt.
            imageShowTranscript.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (transcriptPosition == index){
                        imageShowTranscript.setImageResource(R.drawable.ic_hide_down_circle);
                        textTranscript.setVisibility(View.GONE);
                        transcriptPosition = -2;
                    }else {
                        transcriptPosition = index;
                        imageShowTranscript.setImageResource(R.drawable.ic_show_up_circle);
                        textTranscript.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Used in mode 1. It shares expandedPosition with the translation toggle, so opening
            // Korean on one page collapses the other page on rebuild.
            imageHideTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedPosition == index){
                        imageHideTranslate.setImageResource(R.drawable.ic_hide_down_circle);
                        textKO.setVisibility(View.GONE);
                        expandedPosition = -2;
                    }else {
                        expandedPosition = index;
                        imageHideTranslate.setImageResource(R.drawable.ic_show_up_circle);
                        textKO.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Used in mode 0 to reveal or hide the translation. The state logic is the same as the
            // Korean toggle.
            imageShowTranslate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedPosition == index){
                        imageShowTranslate.setImageResource(R.drawable.ic_hide_down_circle);
                        textTranslate.setVisibility(View.GONE);
                        expandedPosition = -2;
                    }else {
                        expandedPosition = index;
                        imageShowTranslate.setImageResource(R.drawable.ic_show_up_circle);
                        textTranslate.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The current value is read from the database instead of from isRemember. Repeated
            // taps on a page that has not been rebuilt then still alternate correctly.
            imageRemember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Any manual action on a page ends auto play first, so the chain does not
                        // move the page away while the user works on it.
                        stopAutoPlay();
                        boolean remembered = false;
                        String  sql = "SELECT isremember FROM Koreaphrases where _id = " + phraseId;
                        Cursor c = PhraseDatabase.getInstance().getDatabase(ShowPhraseActivityViewpager.this.context).rawQuery(sql, null);

                        // If no row has this id, reading from the empty cursor throws. The catch
                        // prints it and the toggle does nothing.
                        if (c != null) {
                            c.moveToFirst();
                            remembered = c.getInt(c.getColumnIndex("isremember")) == 1;
                        }

                        c.close();
                        // Flips the stored value: a remembered phrase goes back to the visibility
                        // icon and 0, and any other goes to the remember icon and 1.
                        if (remembered){
                            imageRemember.setImageResource(R.drawable.ic_baseline_visibility_24);
                            PhraseDatabase.getInstance().setRemembered(phraseId, false);
                        }else{
                            imageRemember.setImageResource(R.drawable.ic_baseline_remember_24);
                            PhraseDatabase.getInstance().setRemembered(phraseId, true);
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            });

            // Same read-then-flip pattern as the remember toggle, applied to the flag column and
            // the star icon.
            imageBookMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        stopAutoPlay();

                        boolean flagged = false;
                        String sql = "SELECT flag FROM Koreaphrases where _id = " + phraseId;
                        Cursor c = PhraseDatabase.getInstance().getDatabase(ShowPhraseActivityViewpager.this.context).rawQuery(sql, null);

                        if (c != null) {
                            c.moveToFirst();
                            flagged = c.getInt(c.getColumnIndex("flag")) == 1;
                        }

                        c.close();
                        // Update checked value
                        if (flagged){
                            imageBookMark.setImageResource(R.drawable.star_fill);
                            PhraseDatabase.getInstance().setPhraseFlag(phraseId, false);
                        }else{
                            imageBookMark.setImageResource(R.drawable.star_filled);
                            PhraseDatabase.getInstance().setPhraseFlag(phraseId, true);
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            });

            // One button both starts and stops recording. Tapping while a recording runs stops it.
            // If that recording belonged to another phrase, a new one starts at once for this
            // phrase: recording phrase 5 and tapping phrase 7 stops 5 and starts 7.
            recordVoiceAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopAutoPlay();

                    // The file name comes from the Korean text. The play-recording button derives
                    // the same name to find the file.
                    File outputDir = PhraseUtils.getRecordDir(ShowPhraseActivityViewpager.this.context);
                    String filename = PhraseUtils.toFileName(textKO.getText().toString());
                    File outputFile = new File(outputDir, filename);

                    // Below API 23 the record permission is granted at install, so this branch
                    // runs the toggle without any runtime check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (recording) {
                            VoiceRecorder.getInstance().stopRecording();
                            recording = false;

                            if (recordingId != phraseId) {
                                recordingId = phraseId;
                                imageMic.setImageResource(R.drawable.roundstopbuttonvoice);
                                VoiceRecorder.getInstance().startRecording(context, outputFile, recordListener);
                                recording = true;
                            }

                        } else {
                            recording = true;
                            imageMic.setImageResource(R.drawable.roundstopbuttonvoice);
                            VoiceRecorder.getInstance().startRecording(context, outputFile, recordListener);
                            recordingId = phraseId;

                        }
                        return;
                    }


                    // From API 23 on, a missing record permission makes the tap return with the
                    // icon and state unchanged.
                    if (!PermissionUtils.hasRecordPermission(ShowPhraseActivityViewpager.this.context)) {
                        return;
                    }

                    // Same toggle as the branch for older versions, reached only once the
                    // permission is present.
                    if (recording) {
                        VoiceRecorder.getInstance().stopRecording();
                        recording = false;

                        if (recordingId != phraseId) {
                            recordingId = phraseId;
                            imageMic.setImageResource(R.drawable.roundstopbuttonvoice);
                            VoiceRecorder.getInstance().startRecording(context, outputFile, recordListener);
                            recording = true;
                        }

                    } else {
                        recording = true;
                        imageMic.setImageResource(R.drawable.roundstopbuttonvoice);
                        VoiceRecorder.getInstance().startRecording(context, outputFile, recordListener);
                        recordingId = phraseId;
                    }
                }
            });

            // Plays back the user's recording for this phrase, located by the same file name rule
            // used when recording.
            playRecordingAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        stopAutoPlay();
                        // A running recording is stopped before the file is checked, so the
                        // playback does not overlap it.
                        if (recording) {
                            VoiceRecorder.getInstance().stopRecording();
                        }

                        File outputDir = PhraseUtils.getRecordDir(ShowPhraseActivityViewpager.this.context);
                        String filename = PhraseUtils.toFileName(textKO.getText().toString());
                        File inputFile = new File(outputDir, filename);

                        // With no recording yet for this phrase, a toast asks for one and nothing
                        // plays.
                        if (!inputFile.exists()) {
                            PhraseUtils.showToast(context, "Please record your voice!");
                            return;
                        }
                        // The stop icon stays until playVoiceRecordListener reports completion.
                        iconPlayVoiceRecorder.setImageResource(R.drawable.stopvoice);
                        // Playback goes through PhraseUtils.downloadAudio with the Korean text,
                        // and the page's listener restores the icon when it finishes.
                        PhraseUtils.downloadAudio(textKO.getText().toString(), playVoiceRecordListener, (Activity) context);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Plays the stored audio for this phrase. The data blob is fetched by id, passed
            // through MyJNIService.PlayBuffer, then handed to AudioDownloader. The speaker icon
            // shows "on" until playPhoneSpeakerListener resets it.
            playTextToSpeakerAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        stopAutoPlay();
                        speakerIcon.setImageResource(R.drawable.speaker_on_48);
                        String sql = "SELECT data FROM Koreaphrases where _id = " + phraseId;
                        Cursor c = PhraseDatabase.getInstance().getDatabase(ShowPhraseActivityViewpager.this.context).rawQuery(sql, null);

                        if (c != null) {
                            c.moveToFirst();
                            byte[] data = c.getBlob(c.getColumnIndex("data"));
                            byte[] audioData = MyJNIService.PlayBuffer(data);
                            AudioDownloader.getInstance().play(audioData, ((Activity) context), playPhoneSpeakerListener);
                        }
                        c.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            container.addView(itemView);

            return itemView;
        }

        /**
         * Returns the row id at a page position: -1 when there is no cursor yet, and 0 if reading
         * fails. autoPlayRunnable stops its step on a negative id. The shared cursor is moved as a
         * side effect.
         */
        public int getPhraseId(int position) {
            int phraseId = 0;
            try {
                if (phraseCursor != null) {
                    phraseCursor.moveToPosition(position);
                    phraseId = phraseCursor.getInt(phraseCursor.getColumnIndex("_id"));
                } else {
                    phraseId = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return phraseId;
        }

        /**
         * The cursor may be null. onCreate passes null and loadPhrases supplies the real one
         * through swapCursor.
         */
        public PhraseAdapter(Context context, Cursor c) {
            this.phraseCursor = c;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public void swapCursor(Cursor c) {
            // The replaced cursor is closed; the new one is closed in onDestroy.
            if (this.phraseCursor != null && this.phraseCursor != c) {
                this.phraseCursor.close();
            }
            this.phraseCursor = c;
            // With POSITION_NONE this rebuilds every live page from the new cursor.
            notifyDataSetChanged();
        }
    }

    /**
     * Any change that reports portrait or landscape orientation ends a running auto play.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isAutoPlaying()) {
                stopAutoPlay();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView below, since a theme set after the layout is
        // inflated would not style it.
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // for theme preferences
        themePref = prefs.getString("theme_preference_updated", "1");
        // "2" selects the dark style and layout; the default "1", or any other value, selects the
        // light pair.
        if (themePref.equals("2")) {
            setTheme(R.style.ShortcutsActivityStyle);
            setContentView(R.layout.toolbar_item_dark);
        } else {
            setTheme(R.style.ShowPhraseActivityStyle);
            setContentView(R.layout.toolbar_item);
        }

        // These two images belong to the shared toolbar layout and are hidden on this screen.
        ImageView imgKO = (ImageView) findViewById(R.id.imgKO);
        ImageView imgVN = (ImageView) findViewById(R.id.imgVN);
        imgKO.setVisibility(View.GONE);
        imgVN.setVisibility(View.GONE);

        context = this;

        // The interval is stored in seconds with a default of 3. It is kept in milliseconds for
        // postDelayed.
        intervalMs = PrefsHelper.getInt(context, "pref_play_audio_interval_time", 3) * 1000;
        screenOn = PrefsHelper.getBoolean(context, "PREF_SCREEN_ON", true);
        // Keeps the display awake while this screen is open, unless the user turned the option
        // off.
        if (screenOn) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for the music stream so that another app taking focus calls
        // onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Bound to the main looper because this runs on the UI thread. Auto play steps change the
        // pager and the nav item.
        handler = new Handler();
        bottomNav = findViewById(R.id.bottomNavigationView);
        bottomNav.setOnNavigationItemSelectedListener(this);
        titleText = (TextView) findViewById(R.id.text_title);

        optionsButton = (ImageButton) findViewById(R.id.option_icon);
        optionsButton.setOnClickListener(this);
        optionsButton.setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        backButton = (ImageButton) findViewById(R.id.back_icon);

        // The toolbar back button closes the screen without setting a result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // ads
        initAdContainer();
        // Counts this screen opening for the ad logic in BaseAdActivity.
        countClickAndShowAd(this);


        try {
            Bundle extras = getIntent().getExtras();
            // Each mode reads only the extras it uses. Without extras every field keeps its
            // default and requestFrom stays 0.
            if (extras != null) {
                verbId = extras.getInt("VERB_ID");
                requestFrom = extras.getInt("REQUEST_FROM");
                if (requestFrom == 3) {
                    groupId = extras.getInt("GROUP_ID");
                    listPosition = extras.getInt("LISTPOSITION");
                }
                if (requestFrom == 1) {
                    listPosition = extras.getInt("LISTPOSITION");
                }

                if (requestFrom == 4) {
                    listPosition = extras.getInt("LISTPOSITION");
                    groupId = extras.getInt("GROUP_ID");
                }
                if (requestFrom == 2) {
                    groupLetter = extras.getString("GROUP_LETTER");
                    listPosition = extras.getInt("LISTPOSITION");
                }
            }

            // The adapter starts with no cursor, so the pager is empty until loadPhrases swaps one
            // in.
            adapter = new PhraseAdapter(this, null);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(adapter);

            //broadcast for receiver
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_FLASH_CARD"));

            // Keeps playIndex and the title counter in step with every page change, whether it
            // comes from a swipe or from auto play.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Written before the title switch. Ordered auto play then continues from
                    // whatever page is shown, including one the user swiped to.
                    ShowPhraseActivityViewpager.this.playIndex = position;

                    // The counter is 1-based: position 0 of 12 rows gives "(1/12)". Mode 4 has no
                    // case here, so its title keeps the block text set by loadPhrases.
                    switch (requestFrom) {
                        case 1: // flagged phrases
                            ShowPhraseActivityViewpager.this.titleText.setText(getString(R.string.bookmarked_phrases) + " (" + (position + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                            break;
                        case 2: // search
                            ShowPhraseActivityViewpager.this.titleText.setText(getString(R.string.search_result) + ": '" + groupLetter + "'" + " (" + (position + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                            break;
                        case 3: // group
                            // "*" shows an ALL title with no real count. Any other value uses the
                            // category name at groupId.
                            if (!groupLetter.trim().equals("*")) {
                                try {
                                    String[] arrays_cat = getResources().getStringArray(R.array.category_list_item);
                                    // An out-of-range groupId throws here, and the catch leaves
                                    // the title as it was.
                                    ShowPhraseActivityViewpager.this.titleText.setText(arrays_cat[ShowPhraseActivityViewpager.this.groupId] + " (" + (position + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ShowPhraseActivityViewpager.this.titleText.setText("ALL" + " (" + (position + 1) + "/" + "ALL" + ")");
                            }
                            break;

                        default:
                            break;
                    }
                }
            });

            // Runs after the adapter and listeners are in place, so the first load can select
            // listPosition and set the title.
            loadPhrases();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. Without it the local broadcast manager would
        // keep a reference to this finished activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
        audioManager.abandonAudioFocus(this);
        // Closes the last cursor. Earlier ones were already closed by swapCursor.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends auto play. It is not restarted on resume.
        stopAutoPlay();
    }

    /**
     * Called from onCreate and from reloadReceiver, both on the main thread. It picks the SQL for
     * the mode, runs it, swaps the cursor in, then restores the page and title.
     */
    private synchronized void loadPhrases() {
        try {

            // The preference value is used directly as a column name in the SELECT lists below.
            languageCode = prefs.getString("language_preference", "en");
            if(languageCode.toLowerCase().equals("ko")){
                languageCode = "en";
            }
            SQLiteDatabase db = PhraseDatabase.getInstance().getDatabase(ShowPhraseActivityViewpager.this.context);
            String sql = "";
            String[] sqlArgs = null;
            // Filters modes 3 and 4 by isremember: 0 lists remembered phrases, 1 lists phrases not
            // yet remembered, 2 lists both. The default is 2.
            int pref_display_type = PrefsHelper.getInt(ShowPhraseActivityViewpager.this.context, "pref_display_typeKO", 2);
            switch (requestFrom) {
                case 1: // flagged phrases
                    // Every query selects the same column set, which instantiateItem and the click
                    // handlers read by name.
                    sql = "SELECT _id, ko, " + languageCode + ", flag, isremember,ko_transcript,data FROM Koreaphrases where flag = 1";
                    titleText.setText(getString(R.string.favorite_phrases));
                    break;
                case 2: // search
                    // Prefix match on both columns, bound as parameters. For example, a search
                    // for "an" finds rows whose Korean text or translation starts with "an".
                    // Vietnamese also matches vi_unaccent, as the suggestion list does.
                    String param = this.groupLetter + "%";
                    boolean vi = languageCode.equals("vi");
                    sql = "SELECT _id, ko, " + languageCode + ", flag, isremember,ko_transcript,data FROM Koreaphrases where (ko like ?) or  (" + languageCode + " like ?)" + (vi ? " or (vi_unaccent like ?)" : "") + "  ORDER by ko ASC ";
                    sqlArgs = vi ? new String[]{param, param, PhraseUtils.removeAccents(this.groupLetter) + "%"} : new String[]{param, param};
                    break;
                case 3: // group
                    // A positive groupId filters by group_cataloge. Zero or less falls back to the
                    // flagged list with the favorites title.
                    if (groupId > 0) {
                        if (pref_display_type == 0) {
                            sql = "SELECT _id, ko, " + languageCode + ", flag , isremember,ko_transcript,data FROM " + "Koreaphrases" + " where (group_cataloge = " + groupId + ") AND  (isremember = 1)  ORDER by _id ASC ";
                        } else if (pref_display_type == 1) {
                            sql = "SELECT _id, ko, " + languageCode + ", flag , isremember,ko_transcript,data FROM " + "Koreaphrases" + " where (group_cataloge = " + groupId + ") AND  (isremember = 0)  ORDER by _id ASC ";

                        } else if (pref_display_type == 2) {
                            sql = "SELECT _id, ko, " + languageCode + ", flag , isremember,ko_transcript,data FROM " + "Koreaphrases" + " where group_cataloge = " + groupId + " ORDER by _id ASC ";
                        }
                        try {
                            // The title is the category name at groupId. An index outside the
                            // array leaves the title unchanged.
                            String arrays_cat[] = getResources().getStringArray(R.array.category_list_item);
                            titleText.setText(arrays_cat[groupId]);
                        } catch (Exception ex) {
                            // title stays unchanged for an unknown group
                        }

                    } else {
                        sql = "SELECT _id, ko, " + languageCode + ", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1 ORDER by _id ASC ";
                        titleText.setText(getString(R.string.favorite_phrases));
                    }

                    break;
                case 4: // group
                    if (groupId >= 1) {
                        // Block 3 gives FirstId 21 and LastId 30, so the query covers ids 21 to 30
                        // inclusive.
                        int FirstId = (groupId - 1) * 10 + 1;
                        int LastId = groupId * 10;
                        // isremember
                        if (pref_display_type == 0) { // mastered
                            sql = "SELECT _id, ko, " + languageCode + ", flag , isremember,ko_transcript,data FROM " + "Koreaphrases" + " where  (_id >= " + FirstId + ") AND  (_id <= " + LastId + ")  AND  (isremember = 1) ORDER by _id ASC";
                        } else if (pref_display_type == 1) { // not mastered yet
                            sql = "SELECT _id, ko, " + languageCode + ", flag , isremember,ko_transcript,data FROM " + "Koreaphrases" + " where  (_id >= " + FirstId + ") AND  (_id <= " + LastId + ")  AND  (isremember = 0) ORDER by _id ASC";
                        } else if (pref_display_type == 2) { //both
                            sql = "SELECT _id, ko, " + languageCode + ", flag , isremember,ko_transcript,data FROM " + "Koreaphrases" + " where  (_id >= " + FirstId + ") AND  (_id <= " + LastId + ") ORDER by _id ASC";
                        }
                        // For block 3 the title ends with "(21 -> 30)".
                        titleText.setText(getString(R.string.title_Group) + " (" + FirstId + " -> " + LastId + ")");
                    } else {
                        sql = "SELECT _id, ko, " + languageCode + ", flag ,isremember, ko_transcript,data FROM Koreaphrases where flag = 1 ORDER by _id ASC ";
                        titleText.setText(getString(R.string.favorite_phrases));
                    }
                    break;

                default:
                    break;
            }

            // A non-null cursor means this is a reload. The current page is kept instead of the
            // page from the intent.
            if (cursor != null) {
                listPosition = this.viewPager.getCurrentItem();
            }

            // The previous cursor is still held by the adapter at this point and is closed when it
            // is swapped out.
            cursor = db.rawQuery(sql, sqlArgs);
            cursor.moveToFirst();
            cursor.getCount();

            // Hands the new rows to the adapter, which closes the old cursor and rebuilds all
            // pages.
            if (cursor != null && adapter != null) {
                adapter.swapCursor(cursor);
                adapter.notifyDataSetChanged();
            }
            // The progress bar only covers the first load.
            progressBar.setVisibility(View.GONE);
            if (requestFrom == 1 || requestFrom == 3 || requestFrom == 4 || requestFrom == 2) {
                // ViewPager clamps a position past the end to the last page, so a reload that
                // returns fewer rows still shows a valid page.
                viewPager.setCurrentItem(listPosition);
                switch (requestFrom) {
                    case 1: // flagged phrases
                        // Mode 1 uses the bookmarked title with a 1-based counter, e.g.
                        // listPosition 2 of 8 rows gives "(3/8)".
                        titleText.setText(getString(R.string.bookmarked_phrases) + " (" + (listPosition + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                        break;
                    case 2: // search
                        titleText.setText(getString(R.string.search_result) + ": '" + groupLetter + "'" + " (" + (listPosition + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                        break;
                    case 3: // group
                        String arrays_cat[];
                        try {
                            // The ALL title leaves the switch before the category array is read.
                            if (groupLetter.trim().equals("*")) {
                                titleText.setText("ALL" + " (" + (listPosition + 1) + "/" + "ALL" + ")");
                                break;
                            }
                            arrays_cat = getResources().getStringArray(R.array.category_list_item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            break;
                        }
                        try {
                            // groupId indexes the category array; an out-of-range value keeps the
                            // title set earlier in this method.
                            titleText.setText(arrays_cat[ShowPhraseActivityViewpager.this.groupId] + " (" + (listPosition + 1) + "/" + viewPager.getAdapter().getCount() + ")");
                        } catch (Exception ex) {
                            // title stays unchanged for an unknown group
                        }
                        break;

                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick the pause between auto play steps. SeekBar progress is zero-based, so
     * seconds equal progress + 1: progress 4 means 5 seconds. OK saves the value, retitles the
     * menu item and updates intervalMs. Cancel only dismisses.
     */
    private void showIntervalDialog(Context context, MenuItem menuItem) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.set_interval_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            builder.setCancelable(true);
            // These widgets are stored in fields and replaced each time the dialog opens. The
            // listeners below read them from those fields.
            intervalText = (TextView) dialogView.findViewById(R.id.text_interval);
            intervalSeekBar = (SeekBar) dialogView.findViewById(R.id.seekBar_interval);
            okButton = (Button) dialogView.findViewById(R.id.button_ok);
            cancelButton = (Button) dialogView.findViewById(R.id.button_cancel);
            intervalDialog = builder.create();

            int interval_time = PrefsHelper.getInt(ShowPhraseActivityViewpager.this.context, "pref_play_audio_interval_time", 3);
            intervalText.setText(interval_time + " " + getString(R.string.text_seconds_default_interval));
            // Converts stored seconds to a zero-based position: 3 seconds puts the bar at 2.
            intervalSeekBar.setProgress(interval_time - 1);
            intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label tracks the bar live, but nothing is saved until OK is pressed.
                    intervalText.setText(progress + 1 + " " + getString(R.string.text_seconds_default_interval));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Progress 0 is stored as 1 second, so the interval never drops below one
                    // second.
                    int value = intervalSeekBar.getProgress() + 1;
                    PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "pref_play_audio_interval_time", value);
                    menuItem.setTitle(getString(R.string.text_default_interval) + " : " + value + " " + getString(R.string.text_seconds_default_interval));
                    // Only steps posted after this point use the new delay. A step that is already
                    // waiting keeps the old one.
                    ShowPhraseActivityViewpager.this.intervalMs = value * 1000;
                    try {
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A dialog must not be shown for an activity that is finishing.
            if (intervalDialog != null) {
                if (!((Activity) ShowPhraseActivityViewpager.this.context).isFinishing()) {
                    intervalDialog.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Views of the interval dialog, set in showIntervalDialog and read by its listeners.
     */
    TextView intervalText;
    SeekBar intervalSeekBar;
    Button okButton, cancelButton;
    AlertDialog intervalDialog;

    public boolean isAutoPlaying() {
        return autoPlaying;
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
    }

    /**
     * Runs one auto play step: it picks a page, moves the pager there and plays that phrase's
     * audio. The next step is posted by playCallback only after the audio completes. If the id is
     * negative or any call here throws, no next step is posted and the chain ends.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAutoPlaying()) {
                return;
            }
            // The pager's count is read on every step, so a reload during auto play changes the
            // range at once.
            int count = viewPager.getAdapter().getCount();

            Random random = new Random();
            // A random page is drawn on every step but used only when shuffle is on. The auto play
            // menu item refuses to start with fewer than three pages, so count is above zero when
            // the chain is started from there.
            int position = random.nextInt(count);
            if (!isShuffleEnabled()) {
                if (isRepeatEnabled()) {
                    // playIndex is compared before it is advanced. Auto play sets it to -1, so the
                    // first step shows page 0. With repeat on it goes back to 0 once it is on
                    // the last page; with repeat off the chain stops at that point.
                    if (count - 1 == playIndex) {
                        playIndex = 0;
                    } else {
                        playIndex++;
                    }
                } else {
                    if (count - 1 == playIndex) {
                        // stopAutoPlay also puts the play icon and title back.
                        stopAutoPlay();
                        return;
                    } else {
                        playIndex++;
                    }
                }
                position = playIndex;
            }

            // Scrolling fires onPageSelected, which sets playIndex to this position. After a
            // shuffle step, the ordered sequence would continue from the random page.
            viewPager.setCurrentItem(position, true);
            try {
                // The page is read back from the pager rather than reused from position, so audio
                // always matches the page actually shown.
                int index = viewPager.getCurrentItem();
                PhraseAdapter phraseAdapter = (PhraseAdapter) viewPager.getAdapter();

                int phraseId = phraseAdapter.getPhraseId(index);

                if(phraseId < 0) return;
                String sql = "SELECT data FROM Koreaphrases where _id = " + phraseId;
                Cursor c = PhraseDatabase.getInstance().getDatabase(ShowPhraseActivityViewpager.this.context).rawQuery(sql, null);

                if (c != null) {
                    c.moveToFirst();
                    byte[] data = c.getBlob(c.getColumnIndex("data"));
                    // The stored data blob is passed through MyJNIService.PlayBuffer before
                    // playback, the same way the page's speaker button does it.
                    MyJNIService.getInstance();
                    data = MyJNIService.PlayBuffer(data);
                    // Passing playCallback is what keeps the chain going. Without a completion, no
                    // further step is scheduled.
                    AudioDownloader.getInstance().play(data, ((Activity) context), playCallback);
                }
                c.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Waits intervalMs after each phrase finishes, then runs the next step; with 3 seconds set,
     * the next page comes 3000 ms after the audio ends.
     */
    final DownloadListener playCallback = new DownloadListener() {
        @Override
        public void onComplete() {
            handler.postDelayed(autoPlayRunnable, intervalMs);
        }
    };

    /**
     * Handles the auto play popup. The repeat and shuffle toggles write both the preferences and
     * repeatEnabled / shuffleEnabled, so a change counts at once.
     */
    PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Opens the interval dialog and gives the item an empty collapse action view with
                // an expand listener that returns false for both events. The same block follows
                // each toggle below.
                case R.id.item_interval:
                    showIntervalDialog(context, item);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false;
                        }
                    });
                    return false;
                case R.id.item_screen_on:

                    // Flips the preference and the window flag together, so the screen setting
                    // changes immediately and is kept for later visits.
                    if (item.isChecked()) {
                        // If item already checked then unchecked it
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context, "PREF_SCREEN_ON", false);
                        ShowPhraseActivityViewpager.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context, "PREF_SCREEN_ON", true);
                        ShowPhraseActivityViewpager.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false;
                        }
                    });
                    return false;

                case R.id.item_repeat_play_on:

                    // Flips PREF_AUDIO_REPEAT; the field is then set from the item's new checked
                    // state.
                    if (item.isChecked()) {
                        // If item already checked then unchecked it
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_REPEAT", false);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_REPEAT", true);

                    }
                    // Opening this popup already stopped auto play, so the new setting applies
                    // from the next start.
                    repeatEnabled = item.isChecked();
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false;
                        }
                    });
                    return false;

                // Flips PREF_AUDIO_SHUTTLE, the stored shuffle setting, in the same way as repeat.
                case R.id.item_shuttle_play_on:
                    if (item.isChecked()) {
                        // If item already checked then unchecked it
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_SHUTTLE", false);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_SHUTTLE", true);

                    }
                    shuffleEnabled = item.isChecked();
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(context));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false;
                        }
                    });
                    return false;

                case R.id.item_auto_play: //autoPlay
                    try {

                        // Fewer than three pages, or no adapter, refuses to start and shows a
                        // toast.
                        if (ShowPhraseActivityViewpager.this.viewPager.getAdapter() == null || ShowPhraseActivityViewpager.this.viewPager.getAdapter().getCount() < 3) {
                            PhraseUtils.showToast(context, getString(R.string.no_newword_yet));
                            return false;
                        }

                        playIndex = -1;
                        PhraseUtils.showToast(context, getString(R.string.text_toast_interval_replay));
                        setAutoPlaying(true);
                        // Pending steps are cleared before posting, so only one chain runs. The
                        // first step comes after one full interval.
                        if (handler != null) {
                            handler.removeCallbacks(autoPlayRunnable);
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(autoPlayRunnable, intervalMs);
                        }

                        // Item 2 of the bottom bar becomes a stop control while auto play runs.
                        // stopAutoPlay restores its play icon and title.
                        MenuItem menuItem = bottomNav.getMenu().getItem(2);
                        menuItem.setIcon(R.drawable.ic_stop);
                        menuItem.setTitle(getString(R.string.bottom_nav_stop));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return false;
                default:
                    return false;
            }

        }
    };

    /**
     * Shows the ad view again after the auto play popup closes, but only in portrait, since
     * opening the popup hid it.
     */
    PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu popupMenu) {
            AdView adView = (AdView) findViewById(R.id.adView_container);
            if (adView != null) {
                if (!PhraseUtils.isLandscape(context)) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    /**
     * Close finishes with RESULT_OK. Home finishes with no result set. The play item stops auto
     * play and opens the auto play popup. Any other id is reported as handled and does nothing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.navigation_close) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return true;
        }
        if (id == R.id.navigation_home) {
            finish();
            return true;
        }

        // This bottom bar item opens the auto play popup instead of acting directly.
        if (id == R.id.iconPlayAudio) {

            // hide ads view
            AdView adView = (AdView) findViewById(R.id.adView_container);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }

            // Any running chain and any current audio are stopped before the menu opens, so
            // starting auto play from it always begins fresh.
            this.setAutoPlaying(false);
            item.setIcon(R.drawable.ic_baseline_play_circle_outline_24);
            item.setTitle(getString(R.string.nav_item_autoplay_toast));
            AudioDownloader.getInstance().stop();
            if (handler != null) {
                handler.removeCallbacks(autoPlayRunnable);
                handler.removeCallbacksAndMessages(null);
            }

            // The popup is anchored to the play item's view in the bottom bar.
            popupMenu = new PopupMenu(context, findViewById(R.id.iconPlayAudio));
            // Inflate our menu resource into the PopupMenu's Menu
            popupMenu.inflate(R.menu.autoplay_menu);
            // Defaults: repeat on, shuffle off, screen on. The popup positions are 1 interval, 2
            // screen on, 3 repeat, 4 shuffle.
            repeatEnabled = PrefsHelper.getBoolean(context, "PREF_AUDIO_REPEAT", true);
            // The fields are refreshed from preferences each time, so toggles made earlier are
            // shown correctly.
            shuffleEnabled = PrefsHelper.getBoolean(context, "PREF_AUDIO_SHUTTLE", false);
            screenOn = PrefsHelper.getBoolean(context, "PREF_SCREEN_ON", true);

            // Sets the checked state of the screen-on item from the preference.
            if (screenOn) {
                Menu m = popupMenu.getMenu();
                MenuItem menuItem = m.getItem(2);
                menuItem.setChecked(true);
            } else {

                Menu m = popupMenu.getMenu();
                MenuItem menuItem = m.getItem(2);
                menuItem.setChecked(false);
            }

            // Sets the checked state of the repeat item.
            if (isRepeatEnabled()) {
                Menu m = popupMenu.getMenu();
                MenuItem menuItem = m.getItem(3);
                menuItem.setChecked(true);
            } else {

                Menu m = popupMenu.getMenu();
                MenuItem menuItem = m.getItem(3);
                menuItem.setChecked(false);
            }

            // Sets the checked state of the shuffle item.
            if (isShuffleEnabled()) {
                Menu m = popupMenu.getMenu();
                MenuItem menuItem = m.getItem(4);
                menuItem.setChecked(true);
            } else {

                Menu m = popupMenu.getMenu();
                MenuItem menuItem = m.getItem(4);
                menuItem.setChecked(false);
            }

            // Shows the saved interval in the first menu item's title, e.g. "…:3 seconds" by
            // default.
            int interval_time = PrefsHelper.getInt(context, "pref_play_audio_interval_time", 3);
            Menu m = popupMenu.getMenu();
            MenuItem menuItem = m.getItem(1);
            menuItem.setTitle(getString(R.string.text_default_interval) + " :" + interval_time + " " + getString(R.string.text_seconds_default_interval));

            // Set up a listener in case the user clicks menu items
            popupMenu.show();
            // Listeners are attached right after show. The popup still delivers clicks to them,
            // since no user input can arrive in between.
            popupMenu.setOnMenuItemClickListener(menuListener);
            popupMenu.setOnDismissListener(dismissListener);

            return true;

        }

        return true;
    }

    /**
     * Removes every pending step, clears autoPlaying and restores the bottom bar item. It does not
     * stop audio that is already playing. That audio finishes, and its playCallback posts a step
     * that returns at once because autoPlaying is false.
     */
    public void stopAutoPlay() {
        try {
            if (handler != null) {
                handler.removeCallbacks(autoPlayRunnable);
                handler.removeCallbacksAndMessages(null);
            }
            this.setAutoPlaying(false);

            if (bottomNav != null) {
                MenuItem menuItem = bottomNav.getMenu().getItem(2);
                menuItem.setIcon(R.drawable.ic_baseline_play_circle_outline_24);
                menuItem.setTitle(getString(R.string.nav_item_autoplay_toast));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Focus loss constants are negative and gains are positive, so any loss, including a transient
     * one, ends auto play. Regaining focus does not restart it.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            if (this.isAutoPlaying()) {
                this.stopAutoPlay();
            }
        }
    }

    /**
     * Only the toolbar options icon is handled. It opens a popup that mirrors the current display
     * and transcript preferences.
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.option_icon) {
            final PopupMenu popup = new PopupMenu(context, view);
            popup.inflate(R.menu.display_option_popup_menu);
            int displayLang = PrefsHelper.getInt(context, "pref_display_lang", 2);
            Menu menu = popup.getMenu();
            // Items 1 to 3 stand for display modes 0 to 2, so mode 2 checks item 3.
            MenuItem menuItem = menu.getItem(displayLang + 1);
            menuItem.setChecked(true);

            menuItem = menu.getItem(1);
            menuItem.setTitle(getString(R.string.korean_text)); //Korean

            int searchIndex = 0;
            String[] languageCodes = getResources().getStringArray(R.array.languages_value);
            // Finds the current language code in languages_value to fetch its display name from
            // list_languages at the same index.
            for (searchIndex = 0; searchIndex < languageCodes.length; ++searchIndex) {
                if (languageCodes[searchIndex].equals(languageCode)){ break;}
            }
            // With no match, the loop ends at the array length, and the last entry is used
            // instead: with 5 codes, index 4.
            if (searchIndex == languageCodes.length) { searchIndex = searchIndex - 1; }

            menuItem = menu.getItem(2);
            String[] languageNames = getResources().getStringArray(R.array.list_languages);
            menuItem.setTitle(languageNames[searchIndex]); //Language

            menuItem = menu.getItem(3);
            menuItem.setTitle(getString(R.string.pref_title_display_phrase_text));

            int transcriptOption = PrefsHelper.getInt(ShowPhraseActivityViewpager.this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
            // Transcript options 0 to 2 map to items 5 to 7.
            menuItem = menu.getItem(transcriptOption+5);
            menuItem.setChecked(true);

            popup.show();
            // Each choice saves its preference, shows a toast and broadcasts RELOAD_FLASH_CARD.
            // reloadReceiver then reruns loadPhrases and every page is rebuilt. The checked
            // toggling here does not persist, because the next popup sets its checks from
            // preferences.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = null;
                    switch (item.getItemId()) {

                        case R.id.item_translation_text:
                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }
                            // Display mode 1 shows the translation first, with Korean revealed on
                            // demand.
                            PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "pref_display_lang", 1);
                            Toast.makeText(ShowPhraseActivityViewpager.this.context, getString(R.string.translation_text), Toast.LENGTH_SHORT).show();

                            intent = new Intent("RELOAD_FLASH_CARD");
                            //send broadcast to reload activity
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.context).sendBroadcast(intent);
                            return true;


                        case R.id.item_korean_phrase:

                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }

                            // Display mode 0 shows Korean first, with the translation revealed on
                            // demand.
                            PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "pref_display_lang", 0);
                            Toast.makeText(ShowPhraseActivityViewpager.this.context, getString(R.string.korean_text), Toast.LENGTH_SHORT).show();


                            intent = new Intent("RELOAD_FLASH_CARD");
                            //send broadcast to reload activity
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.context).sendBroadcast(intent);
                            return true;

                        case R.id.item_both_language:

                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }

                            // Display mode 2 shows both texts with no toggle buttons.
                            PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "pref_display_lang", 2);
                            Toast.makeText(ShowPhraseActivityViewpager.this.context, getString(R.string.pref_title_display_phrase_text), Toast.LENGTH_SHORT).show();
                            intent = new Intent("RELOAD_FLASH_CARD");
                            //send broadcast to reload activity
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.context).sendBroadcast(intent);
                            return true;

                        case R.id.hide_show_transcript:

                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }

                            // Transcript option 0 always shows the transcript.
                            PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
                            Toast.makeText(ShowPhraseActivityViewpager.this.context, getString(R.string.text_view_transcript), Toast.LENGTH_SHORT).show();


                            intent = new Intent("RELOAD_FLASH_CARD");
                            //send broadcast to reload activity
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.context).sendBroadcast(intent);
                            return true;


                        case R.id.hide_transcript:

                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }

                            // Transcript option 1 hides the transcript and its button.
                            PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 1);
                            Toast.makeText(ShowPhraseActivityViewpager.this.context, getString(R.string.text_hide_transcript), Toast.LENGTH_SHORT).show();


                            intent = new Intent("RELOAD_FLASH_CARD");
                            //send broadcast to reload activity
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.context).sendBroadcast(intent);
                            return true;

                        case R.id.transcript_visibility:

                            if (item.isChecked()) {
                                item.setChecked(false);
                            } else {
                                item.setChecked(true);
                            }

                            // Transcript option 2 hides the transcript behind a per-page toggle
                            // button.
                            PrefsHelper.putInt(ShowPhraseActivityViewpager.this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 2);
                            Toast.makeText(ShowPhraseActivityViewpager.this.context, getString(R.string.transcript_toggle_display), Toast.LENGTH_SHORT).show();

                            intent = new Intent("RELOAD_FLASH_CARD");
                            //send broadcast to reload activity
                            intent.putExtra("xxx", "XXX");
                            LocalBroadcastManager.getInstance(ShowPhraseActivityViewpager.this.context).sendBroadcast(intent);
                            return true;


                        default:
                            // Items that are not display or transcript choices, such as the
                            // headers, are left unhandled.
                            return false;
                    }

                }
            });
        }
    }




}
