/*
 * Drives StudyPhraseActivity under Robolectric against the phrase database that TestDb installs
 * before each test, and checks its rows, filters, display options and row actions against that
 * data. When a test needs a particular state, it first edits the Koreaphrases table with SQL. It
 * then opens the activity through start with a category position and acts through the toolbar
 * menu, the row views or a popup menu. After each action the main looper is idled, so posted work
 * runs before the adapter or the database is read. The db handle is the one the app itself gets
 * from PhraseDatabase, so writes made here show up in the activity's queries.
 */
package com.bratedex.app.koreanphrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.koreanphrases.Activity.StudyPhraseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.phrases.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StudyPhraseActivityTest {

    /**
     * Handle returned by TestDb.install; tests write isremember and flag through it and read them
     * back to check what row actions stored.
     */
    private SQLiteDatabase db;
    private StudyPhraseActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from a newly copied database file with the
        // first-start preferences set, not from an earlier test's edits.
        db = TestDb.install();
    }

    /** Opens the category the way GrammarFragment does: the tapped position as "group". */
    private void start(int group) {
        Bundle args = new Bundle();
        args.putInt("group", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyPhraseActivity.class).putExtras(args);
        // setup() drives create, start and resume; the idle after it lets queued work finish
        // before list is looked up.
        activity = Robolectric.buildActivity(StudyPhraseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.list_view);
    }

    /**
     * Builds a new row view with no recycled view, so it shows the adapter's current state; call
     * it again after each change rather than keeping an old row.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Fires a toolbar item by id as if tapped, then idles the looper so the requery and toast it
     * causes are in place before the asserts.
     */
    private void choose(int itemId) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryListsItsPhrasesAndTapOpensTheFlashcard() {
        start(1);

        assertEquals("Greetings", activity.getSupportActionBar().getTitle().toString());
        assertEquals(30, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("안녕하세요", text(first, R.id.tv_title));
        assertEquals("Hello", text(first, R.id.tv_subtitle));
        assertEquals("<annyeonghaseyo>", text(first, R.id.icw_roman_text));

        // Position 2 of category 1 is the row with _id 3, so VERB_ID is 3 while LISTPOSITION keeps
        // the tapped position 2 and GROUP_ID the category.
        shadowOf(list).performItemClick(2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhraseActivityViewpager.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("VERB_ID", 0));
        assertEquals(3, next.getIntExtra("REQUEST_FROM", 0));
        assertEquals(1, next.getIntExtra("GROUP_ID", 0));
        assertEquals(2, next.getIntExtra("LISTPOSITION", -1));
    }

    @Test
    public void filtersQueryLearnedNotLearnedAndAll() {
        // Marks two of category 2's 40 rows as remembered: the learned filter then shows 2 rows
        // and the study filter 40 − 2 = 38.
        db.execSQL("UPDATE Koreaphrases SET isremember = 1 WHERE _id IN (12, 15)");
        start(2);
        TextView empty = activity.findViewById(R.id.emptyText);

        // The empty text changes with each filter even while the list has rows, which is why it is
        // checked here.
        choose(R.id.action_display_learned2);
        assertEquals("Showing remembered phrases", toast());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Some water, please", text(row(0), R.id.tv_subtitle));
        assertEquals("No remembered phrases yet.", empty.getText().toString());

        choose(R.id.action_display_study2);
        assertEquals("Showing phrases to study", toast());
        assertEquals(38, list.getAdapter().getCount());
        assertEquals("You have remembered every phrase here.", empty.getText().toString());

        choose(R.id.action_display_all2);
        assertEquals(40, list.getAdapter().getCount());
        assertEquals("No phrases found.", empty.getText().toString());

        // Each filter choice queries the table again: with every isremember cleared, the learned
        // filter shows no rows and the empty text becomes visible.
        db.execSQL("UPDATE Koreaphrases SET isremember = 0");
        choose(R.id.action_display_learned2);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        activity.finish();
        // Category 0 lists only flagged rows, none at this point; flagging _id 25 and choosing a
        // filter again shows it without reopening the activity.
        start(0);
        assertEquals(0, list.getAdapter().getCount());
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id = 25");
        choose(R.id.action_display_study2);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void displayOptionsSetVisibilityAndMenuChecksTheStoredChoices() {
        start(3);
        Context context = activity;

        // Korean only hides the translation; tapping the record icon of row 0 shows row 0's
        // translation alone, while row 1's stays hidden.
        choose(R.id.menu_display_korean);
        assertEquals("Korean only", toast());
        View r = row(0);
        assertEquals(View.VISIBLE, visibility(r, R.id.tv_title));
        assertEquals(View.GONE, visibility(r, R.id.tv_subtitle));
        r.findViewById(R.id.icw_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(row(0), R.id.tv_subtitle));
        assertEquals(View.GONE, visibility(row(1), R.id.tv_subtitle));

        // Translation only hides the Korean title and shows the stop icon, even on a row that was
        // never tapped.
        choose(R.id.menu_display_translation);
        assertEquals(View.VISIBLE, visibility(row(1), R.id.tv_subtitle));
        assertEquals(View.GONE, visibility(row(1), R.id.tv_title));
        assertEquals(View.VISIBLE, visibility(row(1), R.id.icw_stop));

        choose(R.id.menu_display_both);
        assertEquals(View.VISIBLE, visibility(row(1), R.id.tv_title));
        assertEquals(View.VISIBLE, visibility(row(1), R.id.tv_subtitle));
        // The both option is stored as 2 under pref_display_lang.
        assertEquals(2, PrefsHelper.getInt(context, "pref_display_lang", -1));

        choose(R.id.menu_transcript_hidden);
        assertEquals(View.GONE, visibility(row(0), R.id.icw_roman_text));
        // In on-tap mode the romanization stays hidden until that row's favorite icon is tapped;
        // fuzzy_english_phrases2 then shows it on row 1 as well.
        choose(R.id.menu_transcript_on_tap);
        r = row(0);
        assertEquals(View.GONE, visibility(r, R.id.icw_roman_text));
        r.findViewById(R.id.icw_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(row(0), R.id.icw_roman_text));
        choose(R.id.fuzzy_english_phrases2);
        assertEquals(View.VISIBLE, visibility(row(1), R.id.icw_roman_text));

        // Writes the stored choices directly and then opens the display submenu, which is expected
        // to check items 1, 7 and 10 from those values.
        PrefsHelper.putInt(context, "pref_display_lang", 0);
        PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 2);
        PrefsHelper.putInt(context, "pref_display_typeKO", 1);
        choose(R.id.menu_display_options);
        Menu sub = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu()
                .findItem(R.id.menu_display_options).getSubMenu();
        assertTrue(sub.getItem(1).isChecked());
        assertTrue(sub.getItem(7).isChecked());
        assertTrue(sub.getItem(10).isChecked());
    }

    @Test
    public void rowStarAndOverflowMenuChangeTheDatabaseAndTheBookmarkListFollows() {
        // Category 0 shows flagged rows, so flagging _id 4 and 9 gives two rows, with _id 4 first.
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id IN (4, 9)");
        start(0);
        assertEquals(2, list.getAdapter().getCount());

        // The speaker icon clears flag for _id 4, so that row drops out of the bookmark list.
        row(0).findViewById(R.id.iv_speaker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT flag FROM Koreaphrases WHERE _id = 4", null));
        assertEquals(1, list.getAdapter().getCount());

        // Memorize, then bookmark on the remaining row, _id 9: isremember becomes 1 and flag goes
        // to 0, which leaves the list empty. Each action opens its own popup, so the latest popup
        // menu is fetched again after each click.
        row(0).findViewById(R.id.iv_overflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.text_memorize, 0);
        shadowOf(Looper.getMainLooper()).idle();
        row(0).findViewById(R.id.iv_overflow).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.text_bookmark, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT isremember FROM Koreaphrases WHERE _id = 9", null));
        assertEquals(0, DatabaseUtils.longForQuery(db, "SELECT flag FROM Koreaphrases WHERE _id = 9", null));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Text of the most recent toast, so a check after choose reads the message that the filter
     * raised.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
