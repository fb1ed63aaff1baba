/*
 * Robolectric tests for the phrase review screen and the review tab of MainActivity, run against
 * the database that TestDb installs before each test. Each test seeds rows with raw SQL and opens
 * ReviewPhraseActivity with a group extra. It then drives the screen through its popups, which it
 * finds among the window manager's root views, and checks list contents, toasts, database rows and
 * the play-all position. The main looper is paused, so every click is followed by idle() to run
 * the work it posted. The non-private static helpers can also be called by other tests in this
 * package.
 */
package com.bratedex.app.koreanphrases.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.TestDb;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.phrases.AudioDownloader;
import app.phrases.PrefsHelper;
import fragments.ReviewFragment;

@RunWith(RobolectricTestRunner.class)
public class ReviewPhraseActivityTest {

    /**
     * Handle from TestDb.install(), used to change flag, isremember or en columns before a screen
     * is opened.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        db = install();
    }

    /**
     * Stops the AudioDownloader singleton, then registers the cache file play_audio with
     * ShadowMediaPlayer as 500 ms long with no preparation delay. Without that entry the shadow
     * player has no media info for the path the screen plays from.
     */
    static SQLiteDatabase install() throws Exception {
        AudioDownloader.getInstance().stop();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(
                RuntimeEnvironment.getApplication().getCacheDir(), "play_audio").getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        return TestDb.install();
    }

    /**
     * Tab 1 holds ReviewFragment. Its child row 1 is titled "Range 1 -> 10", and clicking it must
     * start ReviewPhraseActivity showing ids 1 to 10 in id order.
     */
    @Test
    public void reviewTabRowOpensTheRangeWithItsTenPhrases() throws Exception {
        MainActivity main = startMain();
        ListView tab = tabList(main, 1, ReviewFragment.class);
        // Child index 1 equals adapter position 1 only while the list sits at the top.
        View row = tab.getChildAt(1);
        assertEquals("Range 1 -> 10", ((TextView) row.findViewById(R.id.icw_title)).getText().toString());
        tab.performItemClick(row, 1, tab.getItemIdAtPosition(1));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewPhraseActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start request, so the activity is built by hand from the
        // captured intent.
        ReviewPhraseActivity review = Robolectric.buildActivity(ReviewPhraseActivity.class, intent).setup().get();
        idle();
        assertEquals("Group (1 -> 10)", text(review, R.id.group_title));
        assertEquals("All phrases", text(review, R.id.empty_text));
        ListView list = review.findViewById(R.id.listview);
        assertEquals(10, list.getCount());
        assertEquals(1, list.getItemIdAtPosition(0));
        assertEquals(10, list.getItemIdAtPosition(9));
        assertEquals("안녕하세요", rowText(list, 0));
    }

    /**
     * Ids 2, 5 and 14 are marked remembered, but group 1 covers ids 1 to 10. The remembered filter
     * therefore shows 2 and 5, and the not-remembered filter shows the other 8, starting 1, 3.
     */
    @Test
    public void filtersQueryRememberedNotRememberedAndAll() {
        db.execSQL("UPDATE Koreaphrases SET isremember = 1 WHERE _id IN (2, 5, 14)");
        ReviewPhraseActivity review = open(1);
        ListView list = review.findViewById(R.id.listview);

        chooseFilter(review, R.id.action_display_remembered);
        assertEquals("Showing remembered phrases", ShadowToast.getTextOfLatestToast());
        assertEquals("Remembered phrases", text(review, R.id.empty_text));
        assertEquals(2, list.getCount());
        assertEquals(2, list.getItemIdAtPosition(0));
        assertEquals(5, list.getItemIdAtPosition(1));

        chooseFilter(review, R.id.action_display_not_remembered);
        assertEquals("Phrases to study", text(review, R.id.empty_text));
        assertEquals(8, list.getCount());
        assertEquals(1, list.getItemIdAtPosition(0));
        assertEquals(3, list.getItemIdAtPosition(1));

        chooseFilter(review, R.id.action_display_all);
        assertEquals("All phrases", text(review, R.id.empty_text));
        assertEquals(10, list.getCount());

        // Flags 3 and 25, then opens group 0, the bookmark group, where id 25 follows id 3 at
        // position 1.
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id IN (3, 25)");
        chooseFilter(review, R.id.action_display_remembered);
        ReviewPhraseActivity bookmarked = open(0);
        assertEquals("Bookmarked phrases", text(bookmarked, R.id.group_title));
        assertEquals(25, ((ListView) bookmarked.findViewById(R.id.listview)).getItemIdAtPosition(1));
    }

    /**
     * The flag button on group 2 must write flag 1 to row 2 of the Review table, not Koreaphrases.
     * A second click must clear it, so flags() returns an empty string.
     */
    @Test
    public void flagButtonMarksItsOwnReviewRowAndTheTabShowsTheStar() throws Exception {
        ReviewPhraseActivity review = open(2);
        review.findViewById(R.id.flag).performClick();
        assertEquals("2=1", flags(db, "Review"));

        MainActivity main = startMain();
        // Child 2 of the review tab is the row for group 2, whose background must come from
        // star_on.
        View star = tabList(main, 1, ReviewFragment.class).getChildAt(2).findViewById(R.id.icw_flag);
        assertEquals(R.drawable.star_on, shadowOf(star.getBackground()).getCreatedFromResId());

        review.findViewById(R.id.flag).performClick();
        assertEquals("", flags(db, "Review"));
    }

    /**
     * With only two remembered rows, play all is refused with a toast. With repeat off, the first
     * step lands on row 0, nine more reach row 9, and one further step stays on 9 and stops
     * playback. With repeat on, 11 steps wrap round to 0. With shuffle on, 60 steps must visit
     * more than one row, all within 0 to 9.
     */
    @Test
    public void playAllStepsThroughTheRowsByRepeatAndShuffle() {
        db.execSQL("UPDATE Koreaphrases SET isremember = 1 WHERE _id IN (4, 7)");
        ReviewPhraseActivity review = open(1);
        chooseFilter(review, R.id.action_display_remembered);
        playAll(review);
        assertEquals("Play all needs at least three phrases.", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isPlaying());
        chooseFilter(review, R.id.action_display_all);

        PrefsHelper.putBoolean(review, "PREF_AUDIO_REPEAT", false);
        playAll(review);
        assertEquals(0, step(review, 1));
        assertEquals(9, step(review, 9));
        assertEquals(9, step(review, 1));
        assertFalse(review.isPlaying());

        PrefsHelper.putBoolean(review, "PREF_AUDIO_REPEAT", true);
        playAll(review);
        assertEquals(0, step(review, 11));

        PrefsHelper.putBoolean(review, "PREF_AUDIO_SHUTTLE", true);
        playAll(review);
        Set<Integer> rows = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            rows.add(step(review, 1));
        }
        assertTrue(rows.size() > 1 && Collections.min(rows) >= 0 && Collections.max(rows) < 10);
        assertTrue(review.isPlaying());

        // Losing audio focus must stop playback.
        review.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(review.isPlaying());
    }

    /**
     * The repeat box is cleared in the same popup that starts play all, so 11 steps end on row 9
     * with playback stopped.
     */
    @Test
    public void playAllAfterUntickingRepeatInTheSamePopupStopsAtTheLastRow() {
        ReviewPhraseActivity review = open(1);
        review.findViewById(R.id.action_play).performClick();
        idle();
        clickPopupItem(R.id.check_repeat);
        clickPopupItem(R.id.playall);
        assertEquals(9, step(review, 11));
        assertFalse(review.isPlaying());
    }

    /**
     * Tapping row 1 opens a popup with the other side of the phrase and its romanization and
     * starts the downloader's player. The popup has closed 4 s later. After ko_display_type is
     * toggled, the row shows English and the popup shows Korean.
     */
    @Test
    public void rowTapShowsTheOtherSideOfThePhraseForEachDisplaySetting() {
        ReviewPhraseActivity review = open(1);
        ListView list = review.findViewById(R.id.listview);
        tapRow(list, 1);
        assertEquals("Thank you", popupText(R.id.titleView));
        assertEquals("<gamsahamnida>", popupText(R.id.romanText));
        // The player is read from the downloader's private field player by reflection.
        assertTrue(shadowOf(ReflectionHelpers.<android.media.MediaPlayer>getField(
                AudioDownloader.getInstance(), "player")).isReallyPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(popupText(R.id.titleView));

        review.findViewById(R.id.ko_display_type).performClick();
        idle();
        assertEquals("Thank you", rowText(list, 1));
        tapRow(list, 1);
        assertEquals("감사합니다", popupText(R.id.titleView));
        assertEquals("<gamsahamnida>", popupText(R.id.romanText));
    }

    /**
     * Runs selectRunnable with currentPosition 9. The popup is still absent after 1000 ms and
     * present after 1100 ms. Its window bottom, y plus height, must equal the row's top on screen,
     * and its down arrow must be visible.
     */
    @Test
    public void playAllShowsTheLastRowsPopupAboveItASecondAfterSelectingIt() {
        ReviewPhraseActivity review = open(1);
        ListView list = review.findViewById(R.id.listview);
        review.currentPosition = 9;
        review.selectRunnable.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(popupText(R.id.titleView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("See you again", popupText(R.id.titleView));

        int[] row = new int[2];
        // ListView children cover only the visible rows, so the child index is the position minus
        // the first visible position.
        list.getChildAt(9 - list.getFirstVisiblePosition()).getLocationOnScreen(row);
        for (View window : windows()) {
            if (window.findViewById(R.id.titleView) != null) {
                assertEquals(View.VISIBLE, window.findViewById(R.id.downArrow).getVisibility());
                assertEquals(row[1], ((WindowManager.LayoutParams) window.getLayoutParams()).y + window.getHeight());
            }
        }
    }

    /**
     * Id 2 has a NULL translation. Row 0's view is rebound to position 1, so its text must be
     * empty and its option menu must act on id 2. Choosing remember sets isremember on id 2 only
     * and leaves id 1 at 0.
     */
    @Test
    public void rowWithoutTranslationShowsNoTextAndItsMenuChangesItsOwnPhrase() {
        db.execSQL("UPDATE Koreaphrases SET en = NULL WHERE _id = 2");
        ReviewPhraseActivity review = open(1);
        review.findViewById(R.id.ko_display_type).performClick();
        idle();
        ListView list = review.findViewById(R.id.listview);
        View row = list.getChildAt(0);
        list.getAdapter().getView(1, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.textViewA)).getText().toString());

        row.findViewById(R.id.optionimage).performClick();
        idle();
        clickPopupItem(R.id.remember);
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT isremember FROM Koreaphrases WHERE _id = 2", null));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT isremember FROM Koreaphrases WHERE _id = 1", null));
    }

    /**
     * Opens the review screen for group with flag 0, then idles so its posted loading finishes
     * before the test reads the list.
     */
    private ReviewPhraseActivity open(int group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewPhraseActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("flag", 0);
        ReviewPhraseActivity activity = Robolectric.buildActivity(ReviewPhraseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Polls up to 200 times, idling and sleeping 20 ms, until the tab layout has tabs. It returns
     * even if none appear, so a later lookup fails instead.
     */
    static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < 200 && tabs.getTabCount() == 0; i++) {
            idle();
            Thread.sleep(20);
        }
        return main;
    }

    /**
     * Selects the tab, idles, then returns lstView from the first attached fragment of the given
     * class. It throws an AssertionError when no such fragment is attached.
     */
    static ListView tabList(MainActivity main, int tab, Class<?> fragmentClass) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.lstView);
            }
        }
        throw new AssertionError("no " + fragmentClass.getSimpleName());
    }

    /**
     * The filter popup opens from the display_type_ko view.
     */
    private void chooseFilter(ReviewPhraseActivity review, int itemId) {
        review.findViewById(R.id.display_type_ko).performClick();
        idle();
        clickPopupItem(itemId);
    }

    private void playAll(ReviewPhraseActivity review) {
        review.findViewById(R.id.action_play).performClick();
        idle();
        clickPopupItem(R.id.playall);
    }

    /**
     * Runs playNextRunnable synchronously times times, skipping any handler delay, and returns
     * currentPosition.
     */
    private static int step(ReviewPhraseActivity review, int times) {
        for (int i = 0; i < times; i++) {
            review.playNextRunnable.run();
        }
        return review.currentPosition;
    }

    /**
     * Builds comma-separated id=flag pairs for rows with a nonzero flag, in id order. Flag 1 on
     * rows 2 and 7 gives "2=1,7=1", and no flagged rows give "". The table name is pasted into the
     * SQL text.
     */
    static String flags(SQLiteDatabase db, String table) {
        StringBuilder flags = new StringBuilder();
        try (Cursor cursor = db.rawQuery("SELECT _id, flag FROM " + table + " WHERE flag != 0 ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                flags.append(flags.length() > 0 ? "," : "").append(cursor.getInt(0)).append('=').append(cursor.getInt(1));
            }
        }
        return flags.toString();
    }

    private static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Asks the adapter for a new view with no convertView, so it reads the current binding without
     * needing a layout pass.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textViewA)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads WindowManagerGlobal's mViews list by reflection; it holds the root view of each
     * attached window, popups included.
     */
    static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(ReviewPhraseActivityTest.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        return ReflectionHelpers.getField(global, "mViews");
    }

    /**
     * Returns the text of the first window holding the id, or null when no window does. The null
     * case is how tests assert that a popup has closed.
     */
    private static String popupText(int id) {
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    /**
     * Scans windows from the last added back to the first, so the newest popup wins over an older
     * window holding a menu with the same id. Each window is searched for its first ListView,
     * whose MenuItem entries are matched by id and clicked.
     */
    static void clickPopupItem(int itemId) {
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView menu = findList(windows.get(w));
            for (int i = 0; menu != null && i < menu.getCount(); i++) {
                Object item = menu.getItemAtPosition(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                    // Passes a null view; the click goes through the list's item click listener
                    // using only the position and id.
                    menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
                    idle();
                    return;
                }
            }
        }
        // Reached when no window lists an item with that id.
        throw new AssertionError("menu item not shown");
    }

    /**
     * Depth-first, pre-order: returns the view itself if it is a ListView, otherwise the first
     * ListView under it, or null.
     */
    private static ListView findList(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * Runs every main-looper task that is already due. Delayed tasks need idleFor on the shadow
     * looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
