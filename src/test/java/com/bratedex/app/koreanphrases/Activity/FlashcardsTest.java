/*
 * Robolectric tests of the flashcard pager ShowPhraseActivityViewpager: opening a page from the
 * study list, bookmark and remember writes, timed auto play, the interval dialog, a shown
 * translation surviving a page rebuild, and voice recording and playback. Each test gets a fresh
 * database, sets flag = 1 on rows so openBookmarks shows them as pages, then drives the UI with
 * clicks. Time passes only through idle, which steps the main looper clock, and the shared player
 * and recorder are stopped around each test.
 */
package com.bratedex.app.koreanphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.TestDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.phrases.AudioDownloader;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;
import app.phrases.VoiceRecorder;

@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest {

    private SQLiteDatabase db;
    private ShowPhraseActivityViewpager activity;
    private ActivityController<ShowPhraseActivityViewpager> controller;

    @Before
    public void setUp() throws Exception {
        db = TestDb.install();
        // The player singleton outlives activities, so a clip left from an earlier test is
        // released before this one starts.
        AudioDownloader.getInstance().stop();
    }

    @After
    public void tearDown() {
        VoiceRecorder.getInstance().stopRecording();
        AudioDownloader.getInstance().stop();
    }

    private void open(Intent intent) {
        // The previous activity is taken through pause, stop and destroy before the next is built,
        // so openBookmarks can be called twice in one test with only one live pager.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(ShowPhraseActivityViewpager.class, intent).setup();
        activity = controller.get();
        idle(0);
    }

    private void openBookmarks() {
        // Extras for the bookmarked list; the pages are the rows the test has set to flag = 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPhraseActivityViewpager.class)
                .putExtra("VERB_ID", 0).putExtra("REQUEST_FROM", 1).putExtra("LISTPOSITION", 0);
        open(intent);
    }

    /** Advances the clock in 100 ms slices, so a step's delays count from when it ran. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private View page(String ko) {
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        // Only pages the pager currently holds as child views are searched, so a page far from the
        // current one may not be found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (ko.equals(((TextView) p.findViewById(R.id.text_ko)).getText().toString())) {
                return p;
            }
        }
        throw new AssertionError("no page " + ko);
    }

    private int column(String column, int id) {
        // Reads one integer column, such as flag or isremember, of the row with this _id; the row
        // is expected to exist.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM Koreaphrases WHERE _id = ?", new String[]{"" + id})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static int icon(View page, int id) {
        // Gives the drawable resource id the icon was created from, so asserts compare with
        // R.drawable values.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void autoPlayMenu(int itemId) {
        activity.bottomNav.findViewById(R.id.iconPlayAudio).performClick();
        activity.popupMenu.getMenu().performIdentifierAction(itemId, 0);
    }

    private File playedClip() {
        // AudioDownloader.play writes every clip to this cache file, so its existence tells the
        // test a clip was played.
        return new File(activity.getCacheDir(), "play_audio");
    }

    @Test
    public void rowTapOpensItsPageAndBookmarkToggleWritesTheRow() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), StudyPhraseActivity.class).putExtra("group", 1);
        StudyPhraseActivity list = Robolectric.buildActivity(StudyPhraseActivity.class, tap).setup().get();
        idle(0);
        // Item 2 is the third row of group 1, which the pager titles "Greetings (3/30)" and shows
        // as row _id 3.
        shadowOf((ListView) list.findViewById(R.id.list_view)).performItemClick(2);
        open(shadowOf(list).getNextStartedActivity());

        assertEquals("Greetings (3/30)", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        View card = page("죄송합니다");
        assertEquals("<joesonghamnida>", ((TextView) card.findViewById(R.id.text_ko_transcript)).getText().toString());
        // Each star tap writes the flag column at once, 1 then 0, and swaps the icon.
        card.findViewById(R.id.imageFlag).performClick();
        assertEquals(1, column("flag", 3));
        assertEquals(R.drawable.star_filled, icon(card, R.id.imageFlag));
        card.findViewById(R.id.imageFlag).performClick();
        assertEquals(0, column("flag", 3));
        card.findViewById(R.id.imageRemember).performClick();
        assertEquals(1, column("isremember", 3));

        activity.bottomNav.findViewById(R.id.navigation_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void autoPlayStepsThroughThePagesThenStopsOrRepeats() {
        // Three bookmarked rows make three pages, the fewest auto play accepts; the interval is 1
        // second and repeat is off.
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id IN (1, 2, 3)");
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "pref_play_audio_interval_time", 1);
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), "PREF_AUDIO_REPEAT", false);
        openBookmarks();
        // Registers the clip path with a 100 ms duration, so the shadow player can prepare it and
        // reports completion 100 ms after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playedClip().getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));

        autoPlayMenu(R.id.item_auto_play);
        assertEquals("Auto play started", ShadowToast.getTextOfLatestToast());
        // Each round waits one 1000 ms interval, checks the page and that a clip was written,
        // deletes it, then lets the 100 ms clip finish.
        for (int page = 0; page < 3; page++) {
            idle(1000);
            assertEquals(page, activity.viewPager.getCurrentItem());
            assertTrue(playedClip().delete());
            idle(100);
        }
        // With repeat off, one more interval after the third clip ends auto play and writes no
        // fourth clip.
        idle(1000);
        assertFalse(activity.isAutoPlaying());
        assertFalse(playedClip().exists());

        autoPlayMenu(R.id.item_repeat_play_on);
        activity.popupMenu.getMenu().performIdentifierAction(R.id.item_auto_play, 0);
        // 3200 ms: three one-second waits plus the first two 100 ms clips bring auto play to the
        // last page, index 2.
        idle(1000 * 3 + 100 * 2);
        assertEquals(2, activity.viewPager.getCurrentItem());
        // The third clip's 100 ms plus one more interval wraps back to page 0 because repeat is
        // on.
        idle(100 + 1000);
        assertTrue(activity.isAutoPlaying());
        assertEquals(0, activity.viewPager.getCurrentItem());

        // Unflagging one row leaves two pages, below the minimum of three, so starting is refused
        // with a toast.
        db.execSQL("UPDATE Koreaphrases SET flag = 0 WHERE _id = 3");
        openBookmarks();
        autoPlayMenu(R.id.item_auto_play);
        assertEquals("Auto play needs at least three phrases.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isAutoPlaying());
    }

    @Test
    public void intervalDialogStoresSecondsThatTheNextAutoPlayWaits() {
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id IN (1, 2, 3)");
        openBookmarks();
        autoPlayMenu(R.id.item_interval);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3 seconds", ((TextView) dialog.findViewById(R.id.text_interval)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.seekBar_interval)).setProgress(6);
        // Seek bar progress 6 is stored as 7 seconds, progress plus one, once OK closes the
        // dialog.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, PrefsHelper.getInt(activity, "pref_play_audio_interval_time", 0));

        openBookmarks();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playedClip().getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        autoPlayMenu(R.id.item_auto_play);
        // At 6500 ms, inside the 7 second wait, no clip has been written; by 7100 ms the first
        // clip exists.
        idle(6500);
        assertFalse(playedClip().exists());
        idle(600);
        assertTrue(playedClip().exists());
    }

    @Test
    public void aRevealedPageRebuiltShowsItsTextAndOneTapHidesIt() {
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id = 6");
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "pref_display_lang", 0);
        openBookmarks();
        page("만나서 반갑습니다").findViewById(R.id.image_show_translate).performClick();
        // Choosing a display item from the option menu rebuilds the pages, so the page is looked
        // up again afterwards.
        activity.findViewById(R.id.option_icon).performClick();
        ReviewPhraseActivityTest.clickPopupItem(R.id.item_korean_phrase);
        View card = page("만나서 반갑습니다");
        assertEquals(View.VISIBLE, card.findViewById(R.id.text_translate).getVisibility());
        card.findViewById(R.id.image_show_translate).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.text_translate).getVisibility());

        PrefsHelper.putInt(activity, "pref_display_lang", 1);
        Activity daily = Robolectric.buildActivity(ShowPhraseActivityViewpagerFromNotification.class, new Intent(activity,
                ShowPhraseActivityViewpagerFromNotification.class).putExtra("VERB_ID", 6)).setup().get();
        idle(0);
        daily.findViewById(R.id.check_korean_icon).performClick();
        daily.findViewById(R.id.rightMenuButton).performClick();
        ReviewPhraseActivityTest.clickPopupItem(R.id.only_english);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.korean).getVisibility());
        daily.findViewById(R.id.check_korean_icon).performClick();
        assertEquals(View.GONE, daily.findViewById(R.id.korean).getVisibility());
    }

    @Test
    public void recordNeedsThePermissionAndPlayBackNeedsARecording() throws Exception {
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id = 6");
        openBookmarks();
        View card = page("만나서 반갑습니다");
        TextView time = card.findViewById(R.id.text_remember);

        // Without RECORD_AUDIO a tap starts nothing: 600 ms later the countdown is still empty and
        // the mic icon unchanged.
        card.findViewById(R.id.recordVoiceLayout).performClick();
        idle(600);
        assertEquals("", time.getText().toString());
        assertEquals(R.drawable.mic, icon(card, R.id.imageMicroPhone));

        // Granting the permission on the application shadow lets the next tap record; the icon
        // turns to the stop button at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        card.findViewById(R.id.recordVoiceLayout).performClick();
        assertEquals(R.drawable.roundstopbuttonvoice, icon(card, R.id.imageMicroPhone));
        idle(600);
        assertEquals("00:06", time.getText().toString());
        card.findViewById(R.id.recordVoiceLayout).performClick();
        assertEquals("", time.getText().toString());
        assertEquals(R.drawable.mic, icon(card, R.id.imageMicroPhone));

        card.findViewById(R.id.playVoiceRecorderLayout).performClick();
        assertEquals("Please record your voice!", ShadowToast.getTextOfLatestToast());

        // Writes a file where the card looks for its recording; three bytes suffice because the
        // shadow player uses only the 200 ms media info registered for this path.
        File recording = new File(PhraseUtils.getRecordDir(activity), PhraseUtils.toFileName("만나서 반갑습니다"));
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        card.findViewById(R.id.playVoiceRecorderLayout).performClick();
        // Playback shows the loading toast and the stop icon until the 200 ms clip completes, when
        // the record icon returns.
        assertEquals("Loading your recording, please wait…", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.stopvoice, icon(card, R.id.iconPlayVoiceRecorder));
        idle(200);
        assertEquals(R.drawable.iconvoicerecord, icon(card, R.id.iconPlayVoiceRecorder));
    }

    /** A microphone that another app may hold: prepare fails while busy, and stop fails before any audio. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        static boolean busy;

        @Override
        @Implementation
        protected void prepare() {
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            super.prepare();
        }

        @Override
        @Implementation
        protected void stop() {
            // Every stop throws, so each path that ends a recording has to cope with a failing
            // stop.
            throw new RuntimeException("no audio captured");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecordingThatCannotStartEndsAtOnceAndAQuickSecondStartStopsIt() {
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id = 6");
        openBookmarks();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View card = page("만나서 반갑습니다");
        // With prepare failing, the tap must end the recording at once: no countdown and the mic
        // icon back after 600 ms.
        BusyMicrophone.busy = true;
        card.findViewById(R.id.recordVoiceLayout).performClick();
        idle(600);
        assertEquals("", ((TextView) card.findViewById(R.id.text_remember)).getText().toString());
        assertEquals(R.drawable.mic, icon(card, R.id.imageMicroPhone));

        BusyMicrophone.busy = false;
        card.findViewById(R.id.recordVoiceLayout).performClick();
        idle(600);
        assertEquals("00:06", ((TextView) card.findViewById(R.id.text_remember)).getText().toString());
        // A second start while the card's recording runs, called on VoiceRecorder directly with no
        // listener; the test passes only if it returns without an exception even though stop
        // always throws.
        VoiceRecorder.getInstance().startRecording(activity, new File(activity.getCacheDir(), "voice"), null);
    }
}
