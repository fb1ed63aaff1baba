/*
 * Checks the recordings screen against real files written into PhraseUtils.getRecordDir. It covers
 * which files are listed and in what order, how sizes and times are shown, what tapping a row
 * launches, and deleting several rows through the list's multi-choice action mode. Each test
 * creates its files with record. open then starts the activity, drains the looper and forces a
 * measure and layout, so the rows exist as child views that text and performItemClick can reach.
 */
package com.bratedex.app.koreanphrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import com.bratedex.app.koreanphrases.Activity.YourRecordFilesActivity;

import app.phrases.PhraseUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /**
     * Base modification time; tests add offsets to it to fix the order of their files.
     */
    private static final long T0 = 1_700_000_000_000L;
    private Context app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = PhraseUtils.getRecordDir(app);
    }

    /**
     * setLength gives the file an exact size without writing content. The modification time is set
     * after the file is closed, so it is the one the list sees.
     */
    private File record(String name, long bytes, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        file.setLastModified(modified);
        return file;
    }

    private YourRecordFilesActivity open() {
        YourRecordFilesActivity activity = Robolectric.buildActivity(YourRecordFilesActivity.class,
                new Intent(app, YourRecordFilesActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);
        // Without a layout pass the ListView has no child views. 480 by 2000 pixels lets the few
        // rows these tests create become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return activity;
    }

    /**
     * Position here is a child index, which equals the adapter position because the list is not
     * scrolled.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRecordingsNewestFirstAndOpensOne() throws Exception {
        // Only the ".anr" files are listed; "notes.txt" is left out even though it is the newest.
        // Sizes use 1024 steps with two decimals: 3 × 1024 × 1024 bytes shows "3.00 MB", and 1536
        // bytes shows "1.50 KB".
        record("hello.anr", 1536, T0);
        record("goodbye.anr", 3 * 1024 * 1024, T0 + 60_000);
        record("notes.txt", 10, T0 + 120_000);
        YourRecordFilesActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);

        assertEquals(2, list.getCount());
        assertEquals("goodbye", text(list, 0, R.id.fs_title));
        assertEquals("3.00 MB", text(list, 0, R.id.fs_phrases_amount));
        assertEquals("hello", text(list, 1, R.id.fs_title));
        assertEquals("1.50 KB", text(list, 1, R.id.fs_phrases_amount));
        // The subtitle is the modification time in the default time zone, formatted dd/MM/yyyy
        // HH:mm:ss.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(T0)),
                text(list, 1, R.id.fs_subtitle));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals("com.bratedex.app.koreanphrases.fileProvider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/hello.anr"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void multiSelectDeletesTheChosenFiles() throws Exception {
        File a = record("a.anr", 100, T0 + 3000);
        File b = record("b.anr", 100, T0 + 2000);
        File c = record("c.anr", 100, T0 + 1000);
        YourRecordFilesActivity activity = open();
        ListView list = activity.findViewById(R.id.listView);

        // A long press on the first row: ACTION_DOWN at its centre, then the looper is advanced a
        // second so the long-press fires before ACTION_UP. This starts multi-choice mode with row
        // 0 selected.
        View first = list.getChildAt(0);
        float y = first.getTop() + first.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
        // Rows run newest first (a, b, c), so tapping row 2 adds c and the title counts two.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The action mode and its callback are read from AbsListView's private fields, and the
        // delete item is invoked on the callback directly.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        assertEquals("2 Selected", mode.getTitle().toString());
        callback.onActionItemClicked(mode, new RoboMenuItem(R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the selected a and c are deleted. The list shrinks to b and the adapter's selection
        // is emptied.
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(1, list.getCount());
        assertEquals("b.anr", activity.adapter.getItem(0).getFileName());
        assertEquals(0, activity.adapter.getSelectedItems().size());
    }
}
