/*
 * Shows one review list of Korean phrases, either a ten-phrase group or the flagged phrases, and
 * can play them one after another with a popup and an audio clip for each row. Rows come from a
 * SQLite query built from the group index, the display-type preference and the chosen language
 * column. The query is re-run whenever a local RELOAD_LIST_REVIEW broadcast arrives, which
 * onResume and the display popup both send. Playback is a chain of three runnables on one Handler:
 * playNextRunnable picks the next row, selectRunnable highlights it, and scrollRunnable shows the
 * popup and plays the clip, whose completion callback reposts playNextRunnable after the chosen
 * interval. The shared playingActive flag gates the steps, so stopPlayback, which clears the flag
 * and every queued message, ends the chain from any point.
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
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

import java.util.ArrayList;
import java.util.Random;

import adapters.PhraseCursorAdapter;
import ads.BaseAdActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.phrases.AudioDownloader;
import app.phrases.FlagImageHelper;
import app.phrases.PhraseDatabase;
import app.phrases.PhrasePopup;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;
import listener.DownloadListener;

/**
 * Serves as the click listener for the header buttons, the bottom navigation listener and the
 * audio focus listener, so all three kinds of callback run on this one instance and share its
 * fields.
 */
public class ReviewPhraseActivity extends BaseAdActivity implements View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Group number from the launching intent. A value of 1 or more selects ids (group - 1) * 10 +
     * 1 through group * 10, so group 3 gives ids 21 to 30; 0 selects the flagged phrases instead.
     */
    private int groupIndex = 0;
    private SQLiteDatabase database;
    PhraseCursorAdapter cursorAdapter;
    private View listHeaderView;
    TextView titleText;
    BottomNavigationView bottomNav;
    Context context;
    String language = "";
    ListView listView;
    ArrayList phrases;
    /**
     * Flag state of the whole group as shown by flagButton. It is seeded from the flag extra and
     * toggled by the flag button.
     */
    boolean flagged = false;
    ImageButton flagButton;
    ImageButton koreanDisplayButton;
    ImageButton displayTypeButton;
    ImageButton audioEnableButton;
    ImageButton backButton;
    /**
     * Whether a shown row also plays its clip. It is persisted under PREF_AUDIO_ENABLE_IN_REVIEW,
     * and starting Play all forces it on.
     */
    boolean audioEnabled;
    /**
     * Main-thread handler created in onCreate that queues every step of the play chain; stopping
     * playback means clearing its queue.
     */
    private Handler playbackHandler;
    /**
     * Pause in milliseconds between the end of one clip and the next step, equal to the interval
     * in seconds times 1000. The 3000 default matches the preference default of 3 seconds.
     */
    private int mHandlerTaskIntervalTime = 3000;
    private AudioManager audioManager;
    View emptyView;
    /**
     * Index of the row last reached in sequential order. Play all sets it to -1 so that the first
     * step lands on row 0. Shuffle steps leave it unchanged.
     */
    private int mPlayPosition = 0;
    /**
     * Repeat and shuffle modes, reloaded from preferences each time the settings popup opens. Play
     * all is reachable only from that popup, so both fields are set before any chain starts.
     */
    boolean repeatEnabled = false;
    boolean shuffleEnabled = false;
    boolean screenOn = false;
    /**
     * True while the play chain should continue. Each runnable and the clip callback check it
     * through isPlaying before they act.
     */
    boolean playingActive = false;
    /**
     * Row that selectRunnable highlights and scrollRunnable shows; only playNextRunnable writes
     * it.
     */
    int currentPosition = 0;
    PopupMenu popupMenu;
    /**
     * A single popup reused for every row shown; the previous one is dismissed before the next is
     * shown.
     */
    PhrasePopup phrasePopup;
    AlertDialog intervalDialog;
    TextView intervalText;
    SeekBar intervalSeekBar;
    Button okButton;
    Button cancelButton;

    /**
     * First step of the chain: it chooses the next row by mode, then hands off to selectRunnable.
     * Shuffle takes any random row, which may be the current one; repeat wraps past the end;
     * otherwise the chain stops after the last row. With 5 rows and mPlayPosition 4, repeat moves
     * to 0, while play-all calls stopPlayback.
     */
    Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {

            // A stop that lands after this step was already queued is absorbed here, and nothing
            // further is posted.
            if (!isPlaying()) {
                return;
            }
            int listCount = listView.getAdapter().getCount();
            // nextInt needs a positive count. Play all starts only with three or more rows, which
            // keeps the count positive when the chain begins.
            int randomPosition = new Random().nextInt(listCount);

            //Random 재생
            if (isShuffleEnabled()) {
                currentPosition = randomPosition;

            } else {
                //Repeat
                if (isRepeatEnabled()) {
                    // listCount == mPlayPosition + 1 means the last row was just reached; with 5
                    // rows that is mPlayPosition 4.
                    if (listCount == mPlayPosition + 1) {
                        mPlayPosition = 0;
                    } else {
                        mPlayPosition++;
                    }
                    currentPosition = mPlayPosition;
                } else {
                    //Play All
                    if (listCount == mPlayPosition + 1) {
                        // stopPlayback also puts the play icon and title back.
                        stopPlayback();
                        return;
                    } else {
                        mPlayPosition++;
                    }
                    currentPosition = mPlayPosition;
                }

            }
            // The highlight step runs as its own message on the same handler, so clearing the
            // handler's callbacks can still cancel it.
            playbackHandler.post(selectRunnable);
        }
    };

    /**
     * Second step: marks currentPosition as checked and scrolls the list so that the row is
     * visible before the popup is anchored near it.
     */
    Runnable selectRunnable = new Runnable() {
        public void run() {
            listView.setItemChecked(currentPosition, true);
            listView.setSelection(currentPosition);
            listView.setSelected(true);
            // The scroll step follows a one-second pause and 100 ms more, as a delay on the
            // handler, so the UI thread keeps running meanwhile.
            playbackHandler.postDelayed(scrollRunnable,1000 + 100);
        }
    };

    /**
     * Final step: anchors the popup on a visible row, shows the row's text and transcript, and
     * plays its audio. Only while the chain is on does the clip get playbackCallback, which queues
     * the next step; otherwise the clip plays with no follow-up.
     */
    Runnable scrollRunnable = new Runnable() {
        public void run() {
            try {
                // reachBottom tells the popup that the row sits at the bottom of the visible area.
                // It is true when the row is the last visible one, or the one just before it while
                // the last child reaches the list's bottom edge.
                boolean reachBottom = false;
                if (currentPosition != listView.getLastVisiblePosition()) {
                    //다 안보임
                    reachBottom = currentPosition == listView.getLastVisiblePosition() - 1
                            && (listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight());

                } else {
                    //화면에 다 보임
                    reachBottom = true;
                }



                // Moves the adapter's shared cursor; every column read below comes from this row.
                cursorAdapter.getCursor().moveToPosition(currentPosition);

                // anchorChild turns the adapter position into a child index among the visible
                // rows. Usually it is the row one above the current one; when the list is scrolled
                // to its end with the last child fully inside, it is the current row itself.
                // Example: first visible 4 and current 7 give child 2, or 3 at the end.
                int anchorChild = 0;
                if (listView != null && listView.getAdapter() != null) {


                    if (listView.getChildAt(listView.getChildCount() - 1) != null &&
                            listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 &&
                            listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight()) {
                        anchorChild = currentPosition - listView.getFirstVisiblePosition();
                    } else {
                        anchorChild = currentPosition - listView.getFirstVisiblePosition() - 1;
                    }
                } else {
                    anchorChild = currentPosition - listView.getFirstVisiblePosition() - 1;
                }

                // A row at the very top would give -1 here, so the anchor is clamped to the first
                // visible child.
                if (anchorChild < 0) {
                    anchorChild = 0;
                }
                if (phrasePopup.isShowing()) {
                    phrasePopup.dismiss();
                }


                // When this preference is true the popup shows the chosen-language column, and
                // when it is false it shows the Korean column; the transcript is shown either way.
                boolean koEnabled = PrefsHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWKO", true);

                // Non-breaking spaces in the stored text become plain spaces before display.
                String koCurrentPhrase = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("ko")).replace("\u00A0", " ");
                String lanCurrentPhrase = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex(language)).replace("\u00A0", " ");
                MyJNIService mJNIService = MyJNIService.getInstance();
                // The transcript blob passes through PlayBuffer, and the returned bytes become a
                // String in the platform default charset.
                String transcript = new String(mJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("ko_transcript"))));

                if (!koEnabled) {
                    phrasePopup.show(listView.getChildAt(anchorChild), koCurrentPhrase, transcript, reachBottom);

                } else {
                    phrasePopup.show(listView.getChildAt(anchorChild), lanCurrentPhrase, transcript, reachBottom);
                }
                if (audioEnabled) {
                    try {
                        // The audio blob goes through PlayBuffer the same way before it is handed
                        // to the player.
                        byte[] audioBuff = mJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("data")));
                        if (isPlaying()) {

                            AudioDownloader mAudioDownloader = AudioDownloader.getInstance();

                            mAudioDownloader.play(audioBuff, (Activity) context, playbackCallback);

                        } else {

                            AudioDownloader mAudioDownloader = AudioDownloader.getInstance();
                            mAudioDownloader.play(audioBuff, (Activity) context, null);

                        }
                    } catch (Error e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }//END TRY CATCH
        }
    };

    /**
     * Completion hook passed to AudioDownloader while the chain runs. It closes the loop by
     * queueing playNextRunnable after the interval, but only if playback is still on, so stopping
     * during a clip ends the chain.
     */
    final DownloadListener playbackCallback = new DownloadListener() {
        @Override
        public void onComplete() {
            if (isPlaying() == true) {
                playbackHandler.postDelayed(playNextRunnable, mHandlerTaskIntervalTime);
            }
        }


    };

    /**
     * Builds the interval dialog from its layout on every call. The seek bar is zero-based, so
     * seconds = progress + 1: a stored 3 shows progress 2, and OK at progress 4 stores 5, retitles
     * the menu item and sets the delay to 5000 ms. Cancel or back closes the dialog without
     * changes.
     */
    private void showIntervalDialog(final Context context, final MenuItem item) {
        try {

            PreferenceManager.getDefaultSharedPreferences(context);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptView = layoutInflater.inflate(R.layout.dialog_interval2, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);


            alertDialogBuilder.setView(promptView);
            // setup a dialog window
            alertDialogBuilder.setCancelable(true);
            intervalText = (TextView) promptView.findViewById(R.id.in2_text);
            intervalSeekBar = (SeekBar) promptView.findViewById(R.id.in_seekbar);
            okButton = (Button) promptView.findViewById(R.id.in3_button);
            cancelButton = (Button) promptView.findViewById(R.id.in4_button);


            intervalDialog = alertDialogBuilder.create();
            int interval = PrefsHelper.getInt(context, "pref_play_audio_interval_time", 3);
            intervalText.setText(interval + " " + getString(R.string.IDS_PHRASES_MENU_SUBTITLE_SECONDS));
            intervalSeekBar.setProgress(interval - 1);
            intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the thumb live with the same progress + 1 mapping; nothing
                    // is saved until OK.
                    intervalText.setText((progress + 1) + " " + getString(R.string.IDS_PHRASES_MENU_SUBTITLE_SECONDS));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int progress = intervalSeekBar.getProgress();
                    progress++;

                    PrefsHelper.putInt(context, "pref_play_audio_interval_time", progress);
                    item.setTitle(getString(R.string.IDS_PHRASES_TEXT_INTERVAL) + " :" + progress + " " + getString(R.string.IDS_PHRASES_MENU_SUBTITLE_SECONDS));
                    // The new delay applies to steps posted from now on; a step already posted
                    // keeps the delay it was posted with.
                    mHandlerTaskIntervalTime = progress * 1000;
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
                public void onClick(View v) {
                    try {
                        if (intervalDialog.isShowing()) {
                            intervalDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Showing a dialog on an activity that is finishing fails, so the dialog is skipped in
            // that case.
            if (intervalDialog != null && !((Activity) context).isFinishing()) {
                intervalDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the settings popup that the play navigation item builds. Each toggle writes its
     * preference and, for repeat and shuffle, the field that the chain reads. Every branch returns
     * false.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {

                case R.id.interval:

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


                case R.id.playall:

                    // Starting needs three or more rows in the list; otherwise a toast is shown
                    // and nothing starts.
                    if (listView == null || listView.getCount() < 3) {
                        PhraseUtils.showToast(context, getString(R.string.IDS_PHRASES_TEXT_NEED_AT_LEAST_TWO_SENTENCE));
                        return false;
                    }

                    PhraseUtils.showToast(context, getString(R.string.IDS_PHRASES_TEXT_STARTING_TO_PLAY_MSG));
                    // Play all turns audio on and saves that choice, since the chain advances only
                    // when a clip completes.
                    setPlaying(true);
                    audioEnabled = true;
                    audioEnableButton.setImageResource(R.drawable.ic_volume_up_accent_36dp);
                    PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);

                    // Set to -1 so the first playNextRunnable step advances to row 0 in the
                    // sequential modes.
                    mPlayPosition = -1;
                    // Any queued step is cleared before the first step is posted one interval
                    // later, so two chains never run at once.
                    if (playbackHandler != null) {
                        playbackHandler.removeCallbacks(playNextRunnable);
                        playbackHandler.removeCallbacks(selectRunnable);
                        playbackHandler.removeCallbacks(scrollRunnable);
                        playbackHandler.removeCallbacksAndMessages(null);
                        playbackHandler.postDelayed(playNextRunnable, mHandlerTaskIntervalTime);
                    }
                    audioEnabled = true;
                    audioEnableButton.setImageResource(R.drawable.ic_volume_up_accent_36dp);
                    PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
                    // Bottom navigation item 2 is the play item. It shows a pause icon and a
                    // Playing title until stopPlayback resets it.
                    item = bottomNav.getMenu().getItem(2);
                    item.setIcon(R.drawable.ic_pause_accent_36dp);
                    item.setTitle("Playing...");
                    return false;

                case R.id.check_keep_screen_on:


                    // Toggles the keep-screen-on window flag and saves it; onCreate reapplies the
                    // saved value on the next launch.
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context, "PREF_SCREEN_ON", false);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context, "PREF_SCREEN_ON", true);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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


                case R.id.check_shuttle:


                    // The checked state flips, and the preference and shuffleEnabled both take the
                    // new value.
                    if (item.isChecked()) {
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

                case R.id.check_repeat:


                    // Same toggle for repeat; when it is off and shuffle is off, the chain stops
                    // after the last row.
                    if (item.isChecked()) {
                        item.setChecked(false);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_REPEAT", false);
                    } else {
                        item.setChecked(true);
                        PrefsHelper.putBoolean(context, "PREF_AUDIO_REPEAT", true);
                    }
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
            }
            return false;
        }
    };

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }
    /**
     * Removes the highlight left by selectRunnable; requestLayout makes the list redraw its rows.
     * Exceptions are logged.
     */
    void clearSelection(){
        try {
            if(listView != null){
                listView.clearChoices();
                listView.setItemChecked(listView.getCheckedItemPosition(), false);
                listView.setSelected(false);
                listView.requestLayout();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setPlaying(boolean playing) {
        playingActive = playing;
    }


    /**
     * Exit sets an OK result and falls through to finish, like home. The play item never starts
     * playback itself: it stops any chain and the current clip, then opens the settings popup,
     * whose Play all item starts a chain. Every item returns true.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_exit:
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                // falls through to finish

            case R.id.home:
                finish();

                break;

            case R.id.action_play:
                // The ad view is hidden while the popup is open and brought back by
                // menuDismissListener.
                View adView = findViewById(R.id.adView_startscreen);
                if(adView != null){adView.setVisibility(View.GONE);}
                setPlaying(false);
                clearSelection();
                item.setIcon(R.drawable.ic_play_accent_36dp);
                item.setTitle(getString(R.string.IDS_PHRASES_MAIN_TEXT_PLAY));
                // Unlike stopPlayback, this also stops the clip that is currently playing.
                AudioDownloader.getInstance().stop();
                if (playbackHandler != null) {
                    playbackHandler.removeCallbacks(playNextRunnable);
                    playbackHandler.removeCallbacks(selectRunnable);
                    playbackHandler.removeCallbacks(scrollRunnable);
                    playbackHandler.removeCallbacksAndMessages(null);
                }

                // A fresh popup is built on every tap, anchored to the play item.
                popupMenu = new PopupMenu(context, findViewById(R.id.action_play));
                popupMenu.inflate(R.menu.popup_settings);

                // Repeat, shuffle and keep-screen-on are read from preferences each time this
                // popup opens. The menu toggles write both the preferences and the fields, so a
                // change counts at once. Defaults are repeat on, shuffle off and screen on.
                repeatEnabled = PrefsHelper.getBoolean(context, "PREF_AUDIO_REPEAT", true);
                shuffleEnabled = PrefsHelper.getBoolean(context, "PREF_AUDIO_SHUTTLE", false);
                screenOn = PrefsHelper.getBoolean(context, "PREF_SCREEN_ON", true);

                // Popup positions 1 to 4 are read here as interval, keep screen on, repeat and
                // shuffle, in that order.
                if (screenOn) {
                    popupMenu.getMenu().getItem(2).setChecked(true);
                } else {
                    popupMenu.getMenu().getItem(2).setChecked(false);
                }
                if (isRepeatEnabled()) {
                    popupMenu.getMenu().getItem(3).setChecked(true);
                } else {
                    popupMenu.getMenu().getItem(3).setChecked(false);
                }
                if (isShuffleEnabled()) {
                    popupMenu.getMenu().getItem(4).setChecked(true);
                } else {
                    popupMenu.getMenu().getItem(4).setChecked(false);
                }
                int mPlayInterval = PrefsHelper.getInt(context, "pref_play_audio_interval_time", 3);
                popupMenu.getMenu().getItem(1).setTitle(getString(R.string.IDS_PHRASES_TEXT_INTERVAL) + ": " + mPlayInterval + " " + getString(R.string.IDS_PHRASES_MENU_SUBTITLE_SECONDS));
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(menuItemListener);
                popupMenu.setOnDismissListener(menuDismissListener);



                break;
            default:
                break;

        }
        return true;


    }
    /**
     * Ends the chain by clearing every queued message on playbackHandler, dismissing the popup and
     * clearing the playing flag, then resets the play item's icon and title. A clip already
     * playing keeps going, but its callback posts nothing once the flag is off. When nothing is
     * playing, the only visible effect is the icon reset.
     */
    public void stopPlayback() {
        try {
            if (playbackHandler != null) {
                playbackHandler.removeCallbacks(playNextRunnable);
                playbackHandler.removeCallbacks(scrollRunnable);
                playbackHandler.removeCallbacks(selectRunnable);
                // removeCallbacksAndMessages(null) also drops anything else queued on this
                // handler.
                playbackHandler.removeCallbacksAndMessages(null);
                if(phrasePopup != null){phrasePopup.dismiss();}

            }//END IF
            setPlaying(false);
            if (bottomNav != null) {
                MenuItem item = bottomNav.getMenu().getItem(2);
                item.setIcon(R.drawable.ic_play_accent_36dp);
                item.setTitle(getString(R.string.IDS_PHRASES_MAIN_TEXT_PLAY));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    PopupMenu.OnDismissListener menuDismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            // Respond to menu being closed

            View adView = findViewById(R.id.adView_startscreen);
            // The ad view comes back only when the device is not in landscape; in landscape it
            // stays hidden.
            if(adView != null && !PhraseUtils.isLandscape(context)){ adView.setVisibility(View.VISIBLE);}

        }
    };
    public boolean isPlaying() {
        return playingActive;
    }
    /**
     * Re-runs the query that onCreate uses and swaps the result into the adapter. Display type 2
     * gives all rows, 1 only isremember = 0 and 0 only isremember = 1, each limited to the group's
     * ten ids. For group 0 every type selects the flag = 1 rows, and only the title differs. The
     * language field is spliced in as a column name.
     */
    void reloadList(){
        try{

            database = PhraseDatabase.getInstance().getDatabase(context);
            int mDisplayType = PrefsHelper.getInt(context, "pref_display_typeKO", 2);
            String mQueryName="";
            switch (mDisplayType){
                case 2:
                    if(groupIndex >= 1){
                        int offset = (groupIndex - 1) * 10;
                        mQueryName = "SELECT _id, ko, "+language+", flag , isremember, ko_transcript,data FROM Koreaphrases where  ("+
                                "_id >= "+(offset+1)+") AND"+"  ("+"_id <= "+(offset+10)+") ORDER by _id ASC";
                    } else{
                        mQueryName = "SELECT _id, ko, "+language+", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1 ORDER by _id ASC ";
                    }

                    titleText.setText(getString(R.string.IDS_PHRASES_MENU_SHOW_ALL));
                    break;

                case 1:
                    if(groupIndex >= 1){
                        int offset = (groupIndex - 1) * 10;
                        mQueryName = "SELECT _id, ko, "+language+", flag , isremember,ko_transcript,data FROM Koreaphrases where  ("+
                                "_id >= "+(offset+1)+") AND"+"  ("+"_id <= "+(offset+10)+") AND (isremember = 0) ORDER by _id ASC";
                    } else{
                        mQueryName = "SELECT _id, ko, "+language+", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1  ORDER by _id ASC ";
                    }
                    titleText.setText(getString(R.string.IDS_PHRASES_MENU_SHOW_NOT_REMEMBERED));
                    break;

                case 0:
                    if(groupIndex >= 1){
                        int offset = (groupIndex - 1) * 10;
                        mQueryName = "SELECT _id, ko, "+language+", flag , isremember,ko_transcript,data FROM Koreaphrases where  ("+
                                "_id >= "+(offset+1)+") AND"+"  ("+"_id <= "+(offset+10)+") AND (isremember = 1) ORDER by _id ASC";

                    } else{
                        mQueryName = "SELECT _id, ko, "+language+", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1  ORDER by _id ASC ";
                    }

                    titleText.setText(getString(R.string.IDS_PHRASES_MENU_SHOW_REMEMBERED));
                    break;
            }
            Cursor mPhraseCursor = database.rawQuery(mQueryName, null);
            // A null cursor leaves the current rows in place, and nothing happens before the
            // adapter exists.
            if (mPhraseCursor != null) {

                if(cursorAdapter != null){
                    cursorAdapter.changeCursor(mPhraseCursor);
                    cursorAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list on each RELOAD_LIST_REVIEW local broadcast, which onResume and the display
     * popup send. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String msg_for_me = intent.getStringExtra("RELOAD_LIST_REVIEW");
            reloadList();
        }
    };
    /**
     * Order matters here: the theme is set before setContentView, and context, language and
     * groupIndex are set before the query is built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = sharedPref.getString("theme_preference_updated", "1");

        // Theme value 2 selects the night style and its own layout; any other value selects the
        // default pair.
        if(theme.equals("2")){
            setTheme(R.style.AppThemeKP_50);
            setContentView(R.layout.activity_preview223);
        }else{
            setTheme(R.style.AppThemeKP);
            setContentView(R.layout.activity_preview2);
        }



        flagButton = (ImageButton) findViewById(R.id.flag);
        displayTypeButton = (ImageButton) findViewById(R.id.display_type_ko);
        flagButton.setVisibility(View.VISIBLE);
        displayTypeButton.setVisibility(View.VISIBLE);
        flagButton.setOnClickListener(this);
        displayTypeButton.setOnClickListener(this);


        context = this;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested once here and given up in onDestroy; onAudioFocusChange stops
        // playback when focus is lost.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);

        // Stored seconds become milliseconds, so 3 becomes 3000.
        mHandlerTaskIntervalTime = PrefsHelper.getInt(context, "pref_play_audio_interval_time",3) * 1000;
        screenOn = PrefsHelper.getBoolean(context, "PREF_SCREEN_ON", true);
        if (screenOn) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
        language = sharedPref.getString("language_preference", "en");
        // A chosen language of ko is replaced by en, so the second text column is en and differs
        // from the ko column.
        if(language.toLowerCase().equals("ko")){
            language = "en";
        }

        playbackHandler = new Handler();
        bottomNav = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(this);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; the group and flag values read as 0 when they
        // are absent.
        groupIndex = extras.getInt("group");
        if (extras.getInt("flag") == 0) {
            flagged = false;
            flagButton.setImageResource(R.drawable.ic_flag_teal_36dp);
        } else {
            flagged = true;
            flagButton.setImageResource(R.drawable.ic_flag_red_36dp);
        }


        TextView groupTitle = (TextView)findViewById(R.id.group_title);

        // Group 4 is titled with (31 -> 40). Group 0 is the flagged list, which also hides the
        // flag button.
        if(groupIndex > 0){
            int offset = (groupIndex-1)*10;
            groupTitle.setText(getString(R.string.group)+
                    "("+(offset+1)+ " -> "+(offset+10)+")");

        }else{
            groupTitle.setText(getString(R.string.IDS_PHRASES_TEXT_FLAGGED_PHRASES));
            flagButton.setVisibility(View.GONE);
        }
        if(theme.equals("2")){
            groupTitle.setTextColor(getResources().getColor(R.color.colorWhiteNight500));
        }else{
            groupTitle.setTextColor(getResources().getColor(R.color.colorAccent2));
        }

        audioEnableButton = (ImageButton) findViewById(R.id.audio_enable);
        audioEnableButton.setVisibility(View.VISIBLE);
        audioEnableButton.setOnClickListener(this);


        audioEnabled = PrefsHelper.getBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
        if (audioEnabled) {
            audioEnableButton.setImageResource(R.drawable.ic_volume_up_accent_36dp);
        } else {
            audioEnableButton.setImageResource(R.drawable.ic_volume_off_accent_36dp);
        }

        backButton = (ImageButton) findViewById(R.id.back);
        koreanDisplayButton = (ImageButton)findViewById(R.id.ko_display_type);
        // The button shows the Korean flag while the preference is true, and the chosen language's
        // flag otherwise.
        boolean displayKorean = PrefsHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWKO", true);
        if (!displayKorean) {
            FlagImageHelper.setFlagImage(koreanDisplayButton,language);

        } else {
            koreanDisplayButton.setImageResource(R.drawable.ic_korean_flag_24dp);

        }
        koreanDisplayButton.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phrasePopup = new PhrasePopup(this);

        listView = (ListView) findViewById(R.id.listview);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        listHeaderView = layoutInflater.inflate(R.layout.list_header, null);
        phrases = new ArrayList();
        titleText = (TextView) findViewById(R.id.empty_text);
        database = PhraseDatabase.getInstance().getDatabase(context);
        int mDisplayType = PrefsHelper.getInt(context, "pref_display_typeKO", 2);
        String mQueryName="";
        // Same query as in reloadList; the broadcast from onResume then reloads it once more.
        switch (mDisplayType){
            case 2:
                if(groupIndex >= 1){
                    int offset = (groupIndex - 1) * 10;
                    mQueryName = "SELECT _id, ko, "+language+", flag , isremember,ko_transcript,data FROM Koreaphrases where  ("+
                            "_id >= "+(offset+1)+") AND"+"  ("+"_id <= "+(offset+10)+") ORDER by _id ASC";
                } else{
                    mQueryName = "SELECT _id, ko, "+language+", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1 ORDER by _id ASC ";
                }

                titleText.setText(getString(R.string.IDS_PHRASES_MENU_SHOW_ALL));
                break;

            case 1:
                if(groupIndex >= 1){
                    int offset = (groupIndex - 1) * 10;
                    mQueryName = "SELECT _id, ko, "+language+", flag , isremember,ko_transcript,data FROM Koreaphrases where  ("+
                            "_id >= "+(offset+1)+") AND"+"  ("+"_id <= "+(offset+10)+") AND (isremember = 0) ORDER by _id ASC";
                } else{
                    mQueryName = "SELECT _id, ko, "+language+", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1  ORDER by _id ASC ";
                }
                titleText.setText(getString(R.string.IDS_PHRASES_MENU_SHOW_NOT_REMEMBERED));
                break;

            case 0:
                if(groupIndex >= 1){
                    int offset = (groupIndex - 1) * 10;
                    mQueryName = "SELECT _id, ko, "+language+", flag , isremember, ko_transcript,data FROM Koreaphrases where  ("+
                            "_id >= "+(offset+1)+") AND"+"  ("+"_id <= "+(offset+10)+") AND (isremember = 1) ORDER by _id ASC";

                } else{
                    mQueryName = "SELECT _id, ko, "+language+", flag ,isremember,ko_transcript,data FROM Koreaphrases where flag = 1  ORDER by _id ASC ";
                }

                titleText.setText(getString(R.string.IDS_PHRASES_MENU_SHOW_REMEMBERED));
                break;
        }
        Cursor mPhraseCursor = database.rawQuery(mQueryName, null);
        cursorAdapter = new PhraseCursorAdapter(this, mPhraseCursor, language,groupIndex);

        listView.setAdapter(cursorAdapter);

        emptyView = findViewById(R.id.empty_text);
        // The empty view is the same TextView that carries the display-type title, so an empty
        // result shows that title.
        listView.setEmptyView(emptyView);

        // Hides the keyboard on any touch and returns false so the list still scrolls and handles
        // clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                PhraseUtils.hideKeyboard((Activity) context);
                return false;

            }
        });
        // A tap stops any running chain, then shows that row as scrollRunnable would, but anchored
        // to the tapped view. Because isPlaying is false by then, the clip gets no callback and
        // nothing follows. A tap during playback replaces the chain's popup, since stopPlayback
        // dismisses it; a tap while an earlier tap's popup is still open shows nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isPlaying()) {
                    stopPlayback();

                }
                boolean reachBottom = false;
                // Here reachBottom holds for the last two visible rows only when the last child
                // reaches the list's bottom edge.
                if((position == listView.getLastVisiblePosition() || position == listView.getLastVisiblePosition() -1) &&
                        (listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight())){
                    reachBottom = true;
                }else{
                    reachBottom = false;
                }
                if (!phrasePopup.isShowing()) {

                    cursorAdapter.getCursor().moveToPosition(position);
                    boolean koEnabled = PrefsHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWKO", true);
                    String koCurrentPhrase = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex("ko")).replace("\u00A0", " ");
                    String lanCurrentPhrase = cursorAdapter.getCursor().getString(cursorAdapter.getCursor().getColumnIndex(language)).replace("\u00A0", " ");
                    MyJNIService mJNIService = MyJNIService.getInstance();
                    String transcript = new String(mJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("ko_transcript"))));

                    if (view != null) {
                        if (!koEnabled) {
                            phrasePopup.show(view, koCurrentPhrase, transcript, reachBottom);
                        } else {
                            phrasePopup.show(view, lanCurrentPhrase, transcript, reachBottom);
                        }
                    }
                    if (audioEnabled) {
                        try {
                            byte[] audioBuff = mJNIService.PlayBuffer(cursorAdapter.getCursor().getBlob(cursorAdapter.getCursor().getColumnIndex("data")));
                            if (isPlaying()) {

                                AudioDownloader mAudioDownloader = AudioDownloader.getInstance();

                                mAudioDownloader.play(audioBuff, (Activity) context, playbackCallback);

                            } else {

                                AudioDownloader mAudioDownloader = AudioDownloader.getInstance();
                                mAudioDownloader.play(audioBuff, (Activity) context, null);

                            }
                        } catch (Error e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        // Ad setup and click counting come from BaseAdActivity and run once the list is in place.
        initAdContainer();
        countClickAndShowAd((Activity)context);


        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_REVIEW"));
    }

    /**
     * Audio focus loss codes are negative or zero and gains are positive, so any loss stops the
     * chain and clears the highlight.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            if (isPlaying()) {
                stopPlayback();
            }

            clearSelection();
        }
    }

    /**
     * Request code 100 returning OK passes an OK result upward and closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * Every header button except the flag button first stops playback and clears the highlight;
     * the flag button leaves both as they are.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ko_display_type:

                    if (isPlaying()) {

                        stopPlayback();
                    }
                clearSelection();
                // Flips which column the popup shows, swaps the button icon to match, and redraws
                // the rows.
                boolean displayKorean = PrefsHelper.getBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWKO", true);
                if (displayKorean) {
                    PrefsHelper.putBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWKO", false);
                    FlagImageHelper.setFlagImage(koreanDisplayButton,language);

                } else {
                    PrefsHelper.putBoolean(context, "pref_PREF_DISPLAY_IN_REVIEWKO", true);
                    koreanDisplayButton.setImageResource(R.drawable.ic_korean_flag_24dp);

                }
                if (cursorAdapter != null) {
                    cursorAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.audio_enable:

                    if (isPlaying()) {
                        stopPlayback();
                    }
                clearSelection();

                // Muting affects only rows shown later. Any chain has already been stopped above.
                if (audioEnabled == true) {
                    audioEnabled = false;
                    audioEnableButton.setImageResource(R.drawable.ic_volume_off_accent_36dp);
                    PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", false);
                } else {
                    audioEnabled = true;
                    audioEnableButton.setImageResource(R.drawable.ic_volume_up_accent_36dp);
                    PrefsHelper.putBoolean(context, "PREF_AUDIO_ENABLE_IN_REVIEW", true);
                }

                break;
            case R.id.display_type_ko:

                    if (isPlaying()) {
                        stopPlayback();
                    }

                clearSelection();

                // Position displayType + 1 is checked, so types 0, 1 and 2 map to positions 1, 2
                // and 3.
                PopupMenu popup = new PopupMenu(context, v);
                popup.inflate(R.menu.popup_display);
                int displayType = PrefsHelper.getInt(context, "pref_display_typeKO", 2);
                popup.getMenu().getItem(displayType+1).setChecked(true);
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.action_display_remembered:
                                if (item.isChecked()) item.setChecked(false);
                                else item.setChecked(true);
                                // The choice is saved first, then a local broadcast makes
                                // reloadReceiver re-query with it.
                                PrefsHelper.putInt(context, "pref_display_typeKO", 0);
                                Intent reloadRemembered = new Intent("RELOAD_LIST_REVIEW");
                                reloadRemembered.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(reloadRemembered);
                                Toast.makeText(context, getString(R.string.IDS_PHRASES_TOAST_SHOW_REMEMBERED), Toast.LENGTH_SHORT).show();

                                return true;
                            case R.id.action_display_not_remembered:
                                if (item.isChecked()) item.setChecked(false);
                                else item.setChecked(true);
                                PrefsHelper.putInt(context, "pref_display_typeKO", 1);
                                Intent reloadNotRemembered = new Intent("RELOAD_LIST_REVIEW");
                                reloadNotRemembered.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(reloadNotRemembered);
                                Toast.makeText(context, getString(R.string.IDS_PHRASES_TOAST_SHOW_NOT_REMEMBERED), Toast.LENGTH_SHORT).show();

                                return true;
                            case R.id.action_display_all:
                                if (item.isChecked()) item.setChecked(false);
                                else item.setChecked(true);
                                PrefsHelper.putInt(context, "pref_display_typeKO", 2);
                                Intent reloadAll = new Intent("RELOAD_LIST_REVIEW");
                                reloadAll.putExtra("xxx", "XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(reloadAll);
                                Toast.makeText(context, getString(R.string.IDS_PHRASES_TOAST_SHOW_ALL), Toast.LENGTH_SHORT).show();

                                return true;

                            default:
                                return false;
                        }



                    }
                });

                break;
            case R.id.flag:

                // The flag applies to the whole group: state 1 or 0 goes to updateFlag together
                // with the group index.
                int tempState = 0;
                if (flagged) {
                    flagged = false;
                    tempState = 0;
                    flagButton.setImageResource(R.drawable.ic_flag_teal_36dp);
                } else {
                    flagged = true;
                    tempState = 1;
                    flagButton.setImageResource(R.drawable.ic_flag_red_36dp);
                }

                PhraseDatabase.getInstance().updateFlag("Review", tempState, groupIndex);
                break;
            default:
                return;


        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the chain and the clip's follow-up, clears the highlighted row
        // and cancels the phrase popup's pending auto-close.
        stopPlayback();
        clearSelection();
        if (phrasePopup != null) {
            phrasePopup.cancelPending();
        }

    }
    /**
     * Each return to the screen reloads the list through the same broadcast the display popup
     * uses, so the rows follow the current database and display preference.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent("RELOAD_LIST_REVIEW");
        intent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * Both orientation values qualify, so any rotation delivered here stops the chain and clears
     * the highlight.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if (isPlaying()) {
                stopPlayback();

            }
            clearSelection();
        }
    }
    /**
     * Undoes what onCreate set up: the reload receiver is unregistered, the list's cursor is
     * released and audio focus is given back.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
        // changeCursor closes the list's last cursor.
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
        }
        audioManager.abandonAudioFocus(this);
    }


}
