/*
 * Robolectric tests for the bookmark list screen. setUp installs the test database and flags
 * phrases 3 and 12 through PhraseDatabase. Each test then opens YourBookmarkActivity and calls
 * relayout() after every change, so the list's children line up with adapter positions. The tests
 * cover listing and opening a bookmark, clearing all bookmarks behind a confirmation dialog, and
 * the per-row reveal buttons under two display-preference settings.
 */
package com.bratedex.app.koreanphrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.koreanphrases.Activity.YourBookmarkActivity;

import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private Context app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TestDb.install();
        // Flags are set through the app's own database API before any screen is opened, so the
        // list loads them on creation.
        PhraseDatabase.getInstance().setPhraseFlag(3, true);
        PhraseDatabase.getInstance().setPhraseFlag(12, true);
    }

    private YourBookmarkActivity open() {
        YourBookmarkActivity activity = Robolectric.buildActivity(YourBookmarkActivity.class,
                new Intent(app, YourBookmarkActivity.class)).setup().get();
        relayout(activity);
        return activity;
    }

    /**
     * Idles, then measures and lays out the list at exactly 480 by 2000 px. After that its
     * children exist, and getChildAt(position) matches adapter positions for the few rows shown.
     */
    private static void relayout(YourBookmarkActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static View row(YourBookmarkActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.listView)).getChildAt(position);
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Row 0 shows the Korean title, English subtitle and bracketed romanization of one bookmark.
     * Clicking row 1 must start ShowPhraseActivityViewpager with VERB_ID 12 and REQUEST_FROM 1.
     */
    @Test
    public void listsTheBookmarkedPhrasesAndOpensOne() {
        YourBookmarkActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);

        assertEquals(3, list.getCount());
        assertEquals("죄송합니다", ((TextView) row(activity, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("I'm sorry", ((TextView) row(activity, 0).findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals("<joesonghamnida>", ((TextView) row(activity, 0).findViewById(R.id.icw_roman_text)).getText().toString());
        assertEquals("물 좀 주세요", ((TextView) row(activity, 1).findViewById(R.id.tv_title)).getText().toString());

        list.performItemClick(row(activity, 1), 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPhraseActivityViewpager.class.getName(), started.getComponent().getClassName());
        assertEquals(12, started.getIntExtra("VERB_ID", 0));
        assertEquals(1, started.getIntExtra("REQUEST_FROM", 0));
    }

    /**
     * The positive button must clear every flag in Koreaphrases. Afterwards the list still reports
     * a count of 1 while empty_listview is visible.
     */
    @Test
    public void deleteAllAsksThenClearsEveryBookmark() {
        YourBookmarkActivity activity = open();
        activity.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Are you sure you want to delete ALL bookmark?",
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        relayout(activity);

        try (Cursor c = db.rawQuery("SELECT count(*) FROM Koreaphrases WHERE flag = 1", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_listview).getVisibility());
    }

    /**
     * With pref_display_lang 0 and transcript option 2, subtitle and romanization start hidden and
     * the record icon shows. Record on row 1 reveals that row's subtitle, favorite on row 0
     * reveals row 0's romanization, and a second record click on row 1 hides its subtitle again.
     */
    @Test
    public void revealTogglesOpenOneRowAtATime() {
        PrefsHelper.putInt(app, "pref_display_lang", 0);
        PrefsHelper.putInt(app, "PREF_OPTION_DISPLAY_TRANSCRIPT", 2);
        YourBookmarkActivity activity = open();
        assertEquals(View.VISIBLE, visibility(row(activity, 0), R.id.icw_record));
        assertEquals(View.GONE, visibility(row(activity, 0), R.id.tv_subtitle));
        assertEquals(View.GONE, visibility(row(activity, 0), R.id.icw_roman_text));

        row(activity, 1).findViewById(R.id.icw_record).performClick();
        row(activity, 0).findViewById(R.id.icw_favorite).performClick();
        relayout(activity);
        assertEquals(View.GONE, visibility(row(activity, 0), R.id.tv_subtitle));
        assertEquals(View.VISIBLE, visibility(row(activity, 1), R.id.tv_subtitle));
        assertEquals(View.VISIBLE, visibility(row(activity, 0), R.id.icw_roman_text));
        assertEquals(View.GONE, visibility(row(activity, 1), R.id.icw_roman_text));

        row(activity, 1).findViewById(R.id.icw_record).performClick();
        relayout(activity);
        assertEquals(View.GONE, visibility(row(activity, 1), R.id.tv_subtitle));

        // New preferences take effect only after the RELOAD_LIST_GROUP_BOOKMARK local broadcast,
        // followed by a relayout.
        PrefsHelper.putInt(app, "pref_display_lang", 1);
        PrefsHelper.putInt(app, "PREF_OPTION_DISPLAY_TRANSCRIPT", 1);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("RELOAD_LIST_GROUP_BOOKMARK"));
        relayout(activity);
        // Under the new settings, stop on row 0 reveals that row's title only. Row 1 keeps its
        // title hidden, its stop icon shown and its record icon gone.
        row(activity, 0).findViewById(R.id.icw_stop).performClick();
        relayout(activity);
        assertEquals(View.VISIBLE, visibility(row(activity, 0), R.id.tv_title));
        assertEquals(View.GONE, visibility(row(activity, 1), R.id.tv_title));
        assertEquals(View.VISIBLE, visibility(row(activity, 1), R.id.icw_stop));
        assertEquals(View.GONE, visibility(row(activity, 1), R.id.icw_record));
        assertEquals(View.GONE, visibility(row(activity, 0), R.id.icw_roman_text));
    }
}
