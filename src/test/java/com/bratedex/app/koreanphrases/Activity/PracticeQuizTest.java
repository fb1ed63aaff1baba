/*
 * Robolectric tests of the practice quiz screen Activity_Select_Game: opening a range from the
 * practice tab, scoring answers, reversed question language, the five phrase minimum, a timed out
 * question and the practice flag. Helpers come from ReviewPhraseActivityTest, which installs the
 * database and reads the practice flags. setUp maps every Korean text to its translation and back,
 * so answer can find the correct choice whichever language the question shows. Each quiz is opened
 * through load, which waits until the title shows the expected range and phrase count before any
 * click.
 */
package com.bratedex.app.koreanphrases.Activity;

import static com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivityTest.flags;
import static com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivityTest.idle;
import static com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivityTest.install;
import static com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivityTest.startMain;
import static com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivityTest.tabList;
import static com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.app.koreanphrases.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.phrases.FlagImageHelper;
import fragments.PracticeFragment;

@RunWith(RobolectricTestRunner.class)
public class PracticeQuizTest {

    /**
     * Each choice text has four leading characters before the answer, which every caller strips
     * with substring(4).
     */
    private static final int[] CHOICES = {R.id.choice_a_text, R.id.choice_b_text, R.id.choice_c_text, R.id.choice_d_text};
    private SQLiteDatabase db;
    private final Map<String, String> translations = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        db = install();
        try (Cursor cursor = db.rawQuery("SELECT ko, en FROM Koreaphrases", null)) {
            while (cursor.moveToNext()) {
                translations.put(cursor.getString(0), cursor.getString(1));
                translations.put(cursor.getString(1), cursor.getString(0));
            }
        }
    }

    @Test
    public void practiceRowQuizAnsweredShowsCountsAndFlagsTheRange() throws Exception {
        MainActivity main = startMain();
        // Tab 2 is the practice list; its row 1 is the first range.
        ListView tab = tabList(main, 2, PracticeFragment.class);
        View row = tab.getChildAt(1);
        assertEquals("Range 1 to 10", ((TextView) row.findViewById(R.id.icw_title)).getText().toString());
        Class<?>[] screens = {Activity_Select_Game.class, Activity_Select_Game.class, ReviewPhraseActivity.class};
        Intent intent = null;
        // Options run 2, 1, 0 so the intent kept afterwards is option 0's, the quiz; option 2
        // opens the review list.
        for (int option = 2; option >= 0; option--) {
            tab.performItemClick(row, 1, tab.getItemIdAtPosition(1));
            idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[option].getName(), intent.getComponent().getClassName());
        }

        Activity_Select_Game game = load(intent, "Quiz (1 to 10)(10)");
        game.findViewById(R.id.start_button).performClick();
        for (int i = 0; i < 10; i++) {
            // Seven right answers then three wrong give 7 of 10, shown as 70.00% with the count
            // answered in the middle.
            answer(game, i < 7);
        }
        assertEquals("7/10/70.00%", text(game, R.id.result_text));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("7", ((TextView) result.findViewById(R.id.correct_text)).getText().toString());
        assertEquals("3", ((TextView) result.findViewById(R.id.wrong_text)).getText().toString());
        // Finishing the range flags it in the practice table; the key is the group number, as
        // group 3 gives "3=1" in the flag test.
        assertEquals("1=1", flags(db, "practice"));
    }

    @Test
    public void reversedQuestionsOfferFourDistinctChoicesWithTheRightOne() throws Exception {
        Activity_Select_Game game = load(quiz(2, 0), "Quiz (11 to 20)(10)");
        ImageButton toggle = game.findViewById(R.id.display_toggle_view);
        // One tap switches the question language to English, reversing the default direction; the
        // flag helper is then checked on its own with "fa".
        toggle.performClick();
        assertEquals("Question language: English", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.flag_en, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        FlagImageHelper.setFlagImage(toggle, "fa");
        assertEquals(R.drawable.flag_fa, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        game.findViewById(R.id.start_button).performClick();
        for (int i = 0; i < 10; i++) {
            String question = text(game, R.id.text_description);
            Set<String> choices = new HashSet<>();
            for (int id : CHOICES) {
                // A set of the four stripped answers has size 4 only if no choice repeats.
                choices.add(text(game, id).substring(4));
            }
            assertEquals(4, choices.size());
            assertTrue(choices.contains(translations.get(question)));
            answer(game, true);
        }
        assertEquals("10/10/100.00%", text(game, R.id.result_text));
    }

    @Test
    public void startNeedsFiveBookmarkedPhrases() throws Exception {
        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id IN (2, 9, 15, 28)");
        // Group 0 quizzes the bookmarked rows, here four, and hides the practice flag button.
        Activity_Select_Game game = load(quiz(0, 0), "Quiz: bookmarked phrases(4)");
        assertEquals(View.GONE, game.findViewById(R.id.flag_toggle_view).getVisibility());
        // Below five phrases start is refused: the toast shows, the start button stays and the
        // question area stays hidden.
        game.findViewById(R.id.start_button).performClick();
        assertEquals("You need at least 5 phrases to start the quiz.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, game.findViewById(R.id.start_button).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.scrollView1).getVisibility());

        db.execSQL("UPDATE Koreaphrases SET flag = 1 WHERE _id = 30");
        game = load(quiz(0, 0), "Quiz: bookmarked phrases(5)");
        game.findViewById(R.id.start_button).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.scrollView1).getVisibility());
        assertTrue(translations.containsKey(text(game, R.id.text_description)));

        // Clearing one row's translation drops the count in the title to 2, again under the
        // minimum, so start is refused.
        db.execSQL("UPDATE Koreaphrases SET en = NULL WHERE _id = 15");
        game = load(quiz(0, 0), "Quiz: bookmarked phrases(2)");
        game.findViewById(R.id.start_button).performClick();
        assertEquals("You need at least 5 phrases to start the quiz.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeoutCountsAsWrongAndTheReviewShowsItInRed() throws Exception {
        Activity_Select_Game game = load(quiz(1, 0), "Quiz (1 to 10)(10)");
        game.findViewById(R.id.start_button).performClick();
        // Each question gets a 15 second timer.
        assertEquals(15000, shadowOf(game.countDownTimer).getMillisInFuture());
        String first = text(game, R.id.text_description);
        // Finishing the timer by hand counts as one wrong answer with a red result and starts the
        // timer for the next question.
        shadowOf(game.countDownTimer).invokeFinish();
        assertEquals("0/1/0.00%", text(game, R.id.result_text));
        assertEquals(Color.RED, ((ColorDrawable) game.findViewById(R.id.result_text).getBackground()).getColor());
        assertTrue(shadowOf(game.countDownTimer).hasStarted());
        for (int i = 1; i < 10; i++) {
            // Only i = 1 is answered wrong, so with the timeout two of ten are wrong: 8/10/80.00%.
            answer(game, i != 1);
        }
        assertEquals("8/10/80.00%", text(game, R.id.result_text));

        ShadowDialog.getLatestDialog().findViewById(R.id.review_button).performClick();
        ListView answers = ShadowDialog.getLatestDialog().findViewById(R.id.view_list);
        assertEquals(10, answers.getCount());
        // A timed out row shows the question, its correct answer and an empty chosen answer, all
        // in red; right answers use #303F9F.
        assertReviewRow(answers, 0, Color.RED, first, translations.get(first), "");
        assertReviewRow(answers, 1, Color.RED);
        assertReviewRow(answers, 2, Color.parseColor("#303F9F"));
    }

    @Test
    public void flagButtonWritesThePracticeRow() throws Exception {
        Activity_Select_Game game = load(quiz(3, 0), "Quiz (21 to 30)(10)");
        ImageButton flag = game.findViewById(R.id.flag_toggle_view);
        flag.performClick();
        // The flag button writes the range's practice row at once and clears it on the second tap.
        assertEquals("3=1", flags(db, "practice"));
        assertEquals(R.drawable.svg_action_correct_black, shadowOf(flag.getDrawable()).getCreatedFromResId());
        flag.performClick();
        assertEquals("", flags(db, "practice"));
        assertEquals(R.drawable.svg_action_star_off_black, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }

    /**
     * Groups 1, 2 and 3 open the ranges 1 to 10, 11 to 20 and 21 to 30; group 0 opens the
     * bookmarked phrases.
     */
    private Intent quiz(int group, int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Select_Game.class);
        intent.putExtra("group", group);
        intent.putExtra("flag", flag);
        return intent;
    }

    private Activity_Select_Game load(Intent intent, String title) throws Exception {
        Activity_Select_Game game = Robolectric.buildActivity(Activity_Select_Game.class, intent).setup().get();
        // The phrases load while the test waits: up to 500 tries, each a real 10 ms sleep then a
        // looper idle, about five seconds before the assert fails.
        for (int i = 0; i < 500 && !text(game, R.id.title_text).equals(title); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(title, text(game, R.id.title_text));
        return game;
    }

    private void answer(Activity_Select_Game game, boolean right) {
        String wanted = translations.get(text(game, R.id.text_description));
        for (int id : CHOICES) {
            // With right true this clicks the choice equal to the translation; with false it
            // clicks the first choice that differs.
            if (text(game, id).substring(4).equals(wanted) == right) {
                game.findViewById(id).performClick();
                idle();
                return;
            }
        }
        // Reached only when no choice fits, such as a question missing from the translations map.
        throw new AssertionError("no such choice");
    }

    private static void assertReviewRow(ListView list, int position, int color, String... texts) {
        // The row is built straight from the adapter rather than from the list's children, so any
        // position can be checked.
        View row = list.getAdapter().getView(position, null, list);
        // Line order is question, correct answer, chosen answer; every line of a row takes the
        // same color.
        int[] ids = {R.id.phrase_ko, R.id.phrase_enr, R.id.phrase_translate};
        for (int i = 0; i < 3; i++) {
            TextView line = row.findViewById(ids[i]);
            assertEquals(color, line.getCurrentTextColor());
            // Texts are optional: with none given only the colors are checked.
            if (texts.length > 0) {
                assertEquals(texts[i], line.getText().toString());
            }
        }
    }
}
