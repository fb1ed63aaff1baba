/*
 * Drives MainActivity under Robolectric through first start, the database copy, the
 * translation-language dialog, phrase search suggestions and the opening of a chosen phrase, and
 * checks what the user would see and which intents are started. Most tests call TestDb.install
 * first to put a prepared phrase database in place. The first test instead closes any open
 * database and expects no database file, so the activity has to copy one. Helpers start an
 * activity and drain the main looper, poll with short sleeps for work finished off the main
 * thread, and read cursors and views back into plain values. The language comes from the default
 * shared preference "language_preference", which the search adapter applies on every query.
 */
package com.bratedex.app.koreanphrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.bratedex.app.koreanphrases.Activity.MainActivity;
import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adapters.PhraseSearchAdapter;
import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context shared by all tests here; Robolectric supplies a fresh one for each
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesDatabaseAsksLanguageAndRestartsIntoMainScreen() throws Exception {
        // Closes any connection the PhraseDatabase singleton already holds. The test then requires
        // the copied file "kophrases_v2" to be absent, so the first start has to copy it.
        if (PhraseDatabase.getInstance().getDatabase(app) != null) {
            PhraseDatabase.getInstance().getDatabase(app).close();
        }
        File db = new File(PhraseUtils.getDbDir(app), "kophrases_v2");
        assertFalse(db.exists());

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 500 times at 10 ms, about 5 seconds, draining the main looper each time
        // until a dialog appears. The assertions after the loop expect the copy to be finished and
        // its flag set by the time the language dialog shows.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(db.exists());
        assertTrue(PrefsHelper.getBoolean(app, "pref_finish_copy_db_android_nKO", false));
        assertTrue(dialog.isShowing());
        assertEquals("English", dialog.getListView().getItemAtPosition(0));

        // Picking list item 1 and pressing OK stores "vi", so position 1 is Vietnamese. The
        // activity then finishes and starts itself again with a restart intent.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("vi", PreferenceManager.getDefaultSharedPreferences(app).getString("language_preference", null));
        assertTrue(first.isFinishing());
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The restart intent is replayed into a new activity. The latest dialog is still the same
        // object, which shows that the second start opens no language dialog.
        MainActivity main = start(restart);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Study", tabs.getTabAt(0).getText().toString());
        assertEquals("Practice", tabs.getTabAt(2).getText().toString());
        ListView grammar = main.findViewById(R.id.lstGrammar);
        // Row icons are numbered one above their list position: position 8 uses ic_category_row9
        // and position 20 uses ic_category_row21.
        assertEquals(R.drawable.ic_category_row9, icon(grammar, 8));
        assertEquals(R.drawable.ic_category_row21, icon(grammar, 20));

        // The first Back only shows a toast and keeps the activity. A second Back finishes it.
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void copiesOnlyWhenFlagOrFileIsMissing() throws Exception {
        TestDb.install();
        int[] copies = {0};
        // Every AsyncTask now runs inline through this executor, which counts it, so the counter
        // stands for the number of database copies started.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            copies[0]++;
            r.run();
        });
        File db = new File(PhraseUtils.getDbDir(app), "kophrases_v2");

        // With the database installed by TestDb, starting runs no copy task and the three tabs
        // appear.
        MainActivity main = start(null);
        assertEquals(0, copies[0]);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());

        // A missing file alone triggers one copy, which writes a non-empty file again.
        assertTrue(db.delete());
        start(null);
        assertEquals(1, copies[0]);
        assertTrue(db.length() > 0);

        // A cleared flag alone also triggers a copy, and that copy sets the flag back to true.
        PrefsHelper.putBoolean(app, "pref_finish_copy_db_android_nKO", false);
        start(null);
        assertEquals(2, copies[0]);
        assertTrue(PrefsHelper.getBoolean(app, "pref_finish_copy_db_android_nKO", false));
    }

    @Test
    public void okWithoutChoiceWarnsAndKeepsTheDialog() throws Exception {
        TestDb.install();
        // With this preference false, the start shows the language dialog even though the database
        // is already in place.
        PrefsHelper.putBoolean(app, "PREF_PREF_SETTING_TRANSLATE_KO", false);
        MainActivity main = start(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // Pressing OK with no item picked only shows a warning toast. The dialog stays, nothing
        // restarts, and the main screen has no tabs yet.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select translate language in above list before continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void searchMatchesPrefixOfKoreanOrTranslationAccentBlindForVietnamese() throws Exception {
        TestDb.install();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The adapter is built with "en", yet the results below follow the stored preference,
        // which changes between queries.
        PhraseSearchAdapter adapter = new PhraseSearchAdapter(app, null, "en");

        prefs.edit().putString("language_preference", "en").commit();
        // Korean text matches by prefix. An English word with no phrase starting with it yields an
        // empty cursor, and a null query yields a null cursor.
        assertEquals(Arrays.asList(1, 4, 5, 41), ids(adapter.runQueryOnBackgroundThread("안녕")));
        assertEquals(Arrays.asList(2, 15, 16, 36, 47), ids(adapter.runQueryOnBackgroundThread("thank")));
        assertEquals(Collections.emptyList(), ids(adapter.runQueryOnBackgroundThread("meal")));
        assertNull(adapter.runQueryOnBackgroundThread(null));

        // In Korean mode the English column is still searched and returned: "hello" matches phrase
        // 1 through the "en" column.
        prefs.edit().putString("language_preference", "ko").commit();
        Cursor ko = adapter.runQueryOnBackgroundThread("hello");
        assertTrue(ko.getColumnIndex("en") >= 0);
        assertEquals(Collections.singletonList(1), ids(ko));

        prefs.edit().putString("language_preference", "vi").commit();
        // In Vietnamese mode the accented "cám ơn" and the plain "cam" find the same ids 2, 16 and
        // 36, so accents are ignored.
        assertEquals(Arrays.asList(2, 16, 36), ids(adapter.runQueryOnBackgroundThread("cám ơn")));
        Cursor vi = adapter.runQueryOnBackgroundThread("cam");
        vi.moveToFirst();
        // Binds the first row. The highlight covers the typed length, 3 characters for "cam",
        // starting at 0 of the shown "Cảm ơn".
        View row = adapter.newView(app, vi, new FrameLayout(app));
        adapter.bindView(row, app, vi);
        Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.txt_eng_text)).getText();
        assertEquals("Cảm ơn", shown.toString());
        assertEquals(Arrays.asList(2, 16, 36), ids(vi));
        assertHighlight(shown, 3);

        // The typed text is matched literally: "(" highlights, and the recycled row shows the new text.
        prefs.edit().putString("language_preference", "en").commit();
        // "goodbye (" is 9 characters long, so the highlight ends at 9.
        Cursor paren = adapter.runQueryOnBackgroundThread("goodbye (");
        paren.moveToFirst();
        adapter.bindView(row, app, paren);
        shown = (Spanned) ((TextView) row.findViewById(R.id.txt_eng_text)).getText();
        assertEquals("Goodbye (to someone leaving)", shown.toString());
        assertHighlight(shown, 9);
    }

    @Test
    public void searchOpensThePhraseThatWasChosen() throws Exception {
        SQLiteDatabase db = TestDb.install();
        MainActivity main = start(null);
        SearchView search = searchView(main);
        // The expected suggestion count is taken straight from the database with the same prefix
        // pattern over the Korean and English columns.
        type(search, "잘", count(db, "ko like ? or en like ?", "잘%"));
        List<String> suggestions = ko(search.getSuggestionsAdapter().getCursor());
        AutoCompleteTextView box = search.findViewById(R.id.search_src_text);
        // Clicking positions 1 and 2 must each open the flashcard showing that suggestion's Korean
        // text.
        for (int position = 1; position < 3; position++) {
            box.getOnItemClickListener().onItemClick(null, null, position, 0);
            assertShows(shadowOf(main).getNextStartedActivity(), suggestions.get(position));
        }
        // Submitting the query opens the first suggestion.
        search.setQuery("잘", true);
        assertShows(shadowOf(main).getNextStartedActivity(), suggestions.get(0));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language_preference", "vi").commit();
        main = start(null);
        search = searchView(main);
        // In Vietnamese mode the count covers the Korean, Vietnamese and unaccented Vietnamese
        // columns.
        type(search, "cam on", count(db, "ko like ? or vi like ? or vi_unaccent like ?", "cam on%"));
        suggestions = ko(search.getSuggestionsAdapter().getCursor());
        ((AutoCompleteTextView) search.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertShows(shadowOf(main).getNextStartedActivity(), suggestions.get(0));
    }

    @Test
    public void submitOpensFirstSuggestionAndLeavesBlankQueryUnconsumed() throws Exception {
        TestDb.install();
        MainActivity main = start(null);
        SearchView search = searchView(main);

        type(search, "thank", 5);
        search.setQuery("thank", true);
        // Submitting opens phrase 2, the first suggestion, with REQUEST_FROM 2, list position 0
        // and the query passed in GROUP_LETTER.
        assertOpened(shadowOf(main).getNextStartedActivity(), 2, 0, "thank");

        AutoCompleteTextView box = search.findViewById(R.id.search_src_text);
        // A click passes the clicked position. Position 2 of the "thank" suggestions is phrase 47.
        box.getOnItemClickListener().onItemClick(null, null, 2, 0);
        assertOpened(shadowOf(main).getNextStartedActivity(), 47, 2, "thank");

        // With no suggestions, submitting starts nothing.
        type(search, "zzz", 0);
        search.setQuery("zzz", true);
        assertNull(shadowOf(main).getNextStartedActivity());

        search.setQuery("   ", false);
        // The listener is read from SearchView's private field. Returning false for a blank query
        // leaves the submit to SearchView's own handling.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(search, "mOnQueryChangeListener");
        assertFalse(listener.onQueryTextSubmit("   "));
    }

    /**
     * Looks only for the background span coloured #0288D1 and requires it to cover 0 up to end.
     * Spans of other colours are ignored.
     */
    private static void assertHighlight(Spanned shown, int end) {
        for (BackgroundColorSpan mark : shown.getSpans(0, shown.length(), BackgroundColorSpan.class)) {
            if (mark.getBackgroundColor() == Color.parseColor("#0288D1")) {
                assertEquals(0, shown.getSpanStart(mark));
                assertEquals(end, shown.getSpanEnd(mark));
                return;
            }
        }
        throw new AssertionError("no highlight");
    }

    private static SearchView searchView(MainActivity main) {
        // The search box is the action view of the toolbar menu item, so the menu must already be
        // built by setup.
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.navigation_scr_search_bookmark).getActionView();
    }

    private static int count(SQLiteDatabase db, String where, String arg) {
        // One argument per '?' so every placeholder gets the same pattern. "ko like ? or en like
        // ?" gives two copies of arg.
        String[] args = new String[(int) where.chars().filter(c -> c == '?').count()];
        Arrays.fill(args, arg);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM Koreaphrases WHERE " + where, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Collects the "ko" column in cursor order, which is the order the suggestions are listed.
     */
    private static List<String> ko(Cursor suggestions) {
        List<String> ko = new ArrayList<>();
        for (suggestions.moveToFirst(); !suggestions.isAfterLast(); suggestions.moveToNext()) {
            ko.add(suggestions.getString(suggestions.getColumnIndex("ko")));
        }
        return ko;
    }

    /** Opens the flashcards as the intent asks and checks the page in view shows that phrase. */
    private static void assertShows(Intent intent, String ko) {
        // Drains the looper so the pager has built its pages before they are read.
        ShowPhraseActivityViewpager cards = Robolectric.buildActivity(ShowPhraseActivityViewpager.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = cards.findViewById(R.id.viewPager);
        // The pager keeps neighbouring pages as children too. The page whose layout-params
        // position equals the current item is the one in view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == pager.getCurrentItem()) {
                assertEquals(ko, ((TextView) page.findViewById(R.id.text_ko)).getText().toString());
                return;
            }
        }
        throw new AssertionError("no page in view");
    }

    private static int icon(ListView list, int position) {
        // Inflates a fresh row for the position and reads the resource the icon drawable was
        // created from.
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.iv_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * A null intent gives a plain launch; setup runs create through resume, and the idle runs any
     * posted work.
     */
    private MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Suggestions are filled in asynchronously. The loop polls up to about 5 seconds until the
     * adapter's cursor has the expected count, and the final assert reports any mismatch.
     */
    private static void type(SearchView search, String query, int expected) throws Exception {
        search.setQuery(query, false);
        Cursor cursor = null;
        for (int i = 0; i < 500 && (cursor == null || cursor.getCount() != expected); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            cursor = search.getSuggestionsAdapter().getCursor();
        }
        assertEquals(expected, cursor.getCount());
    }

    /**
     * Checks the extras that the flashcard screen reads: phrase id, source 2, list position and
     * the typed query.
     */
    private static void assertOpened(Intent intent, int id, int position, String query) {
        assertNotNull(intent);
        assertEquals(ShowPhraseActivityViewpager.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("VERB_ID", -1));
        assertEquals(2, intent.getIntExtra("REQUEST_FROM", -1));
        assertEquals(position, intent.getIntExtra("LISTPOSITION", -1));
        assertEquals(query, intent.getStringExtra("GROUP_LETTER"));
    }

    private static List<Integer> ids(Cursor cursor) {
        List<Integer> ids = new ArrayList<>();
        // Rewinds to before the first row so every row is read even if the cursor was moved. It
        // then closes the cursor and sorts, so the query's row order does not matter.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        Collections.sort(ids);
        return ids;
    }
}
