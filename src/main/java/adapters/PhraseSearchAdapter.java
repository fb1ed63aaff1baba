/*
 * Lists search results with the Korean text and one translation per row, shading each
 * case-insensitive occurrence of the search text. Filtering runs through filterProvider, which
 * reads the language preference, stores the filter text in the query field and returns a cursor of
 * prefix matches. bindView then reads the same query and language fields to choose the column and
 * the highlight. Vietnamese gets accent-insensitive matching both in the SQL and in the highlight.
 * Until a filter has run, query is empty and language is "en", so rows show plain text.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bratedex.app.koreanphrases.R;

import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.views.SearchViewHolder;

public class PhraseSearchAdapter extends CursorAdapter {
    Context context;
    Cursor cursor;
    /**
     * Written by runQuery and read by bindView for highlighting.
     */
    String query = "";
    /**
     * Translation column name, set from preferences on each filter run.
     */
    String language = "en";

    public PhraseSearchAdapter(Context context, Cursor cursor, String phraseLanguage) {
        super(context, cursor, false);
        this.cursor = cursor;
        this.context = context;
        // filterProvider is a field initializer, and those run before this constructor body, so it
        // is already set here.
        setFilterQueryProvider(filterProvider);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            SearchViewHolder holder = (SearchViewHolder) view.getTag();

            // If the cursor lacks the current language column, getColumnIndexOrThrow throws. The
            // catch at the end of the method takes it, and the row keeps the text it had.
            String phraseString = cursor.getString(cursor.getColumnIndexOrThrow(language));
            String originalString = cursor.getString(cursor.getColumnIndexOrThrow("ko"));
            SpannableString text = null;
            if (query != null && !query.isEmpty()) {
                text = new SpannableString(originalString);
                // Pattern.quote makes the query literal, so characters such as '.' or '(' match
                // themselves instead of acting as regex syntax.
                Matcher m = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(originalString);
                // A color of 0 is fully transparent. This base span covers the whole text before
                // the match spans are layered on top.
                text.setSpan(new BackgroundColorSpan(0), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                while (m.find())
                    text.setSpan(new BackgroundColorSpan(Color.parseColor("#0288D1")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (text != null) {
                holder.koreanText.setText(text);
            } else
                holder.koreanText.setText(originalString);
            if (!language.equals("vi")) {
                text = null;
                if (query != null && !query.isEmpty()) {
                    text = new SpannableString(phraseString);
                    // Example: the query "good" against "Good morning" matches characters 0 to 4
                    // despite the case difference, and only that stretch is shaded.
                    Matcher m = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(phraseString);
                    text.setSpan(new BackgroundColorSpan(0), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    while (m.find())
                        text.setSpan(new BackgroundColorSpan(Color.parseColor("#0288D1")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (text != null)
                    holder.translationText.setText(text);
                else
                    holder.translationText.setText(phraseString);
            } else {
                text = null;
                // Both sides are stripped of accents, and non-breaking spaces in the query become
                // plain spaces, so "xin chao" can match accented text. Offsets found in the
                // stripped phrase are applied to the unstripped phraseString.
                String plainQuery = PhraseUtils.removeAccents(query.replace("\u00a0", " "));
                String plainPhrase = PhraseUtils.removeAccents(phraseString);
                if (plainQuery != null && !plainQuery.isEmpty()) {
                    text = new SpannableString(phraseString);
                    Matcher m = Pattern.compile(Pattern.quote(plainQuery), Pattern.CASE_INSENSITIVE).matcher(plainPhrase);
                    text.setSpan(new BackgroundColorSpan(0), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    while (m.find())
                        text.setSpan(new BackgroundColorSpan(Color.parseColor("#0288D1")), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (text != null)
                    holder.translationText.setText(text);
                else
                    holder.translationText.setText(phraseString); //original only
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_search_phrase_item_layout, parent, false);
        SearchViewHolder holder = new SearchViewHolder();
        holder.koreanText = (TextView) view.findViewById(R.id.txt_orig_text);
        holder.translationText = (TextView) view.findViewById(R.id.txt_eng_text);
        view.setTag(holder);
        return view;
    }

    /**
     * Runs each time the filter text changes, and the adapter takes the returned cursor as its
     * data. A null filter yields a null cursor.
     */
    FilterQueryProvider filterProvider = new FilterQueryProvider() {
        @Override
        public Cursor runQuery(CharSequence filter) {
            if (filter == null) {
                return null;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // "ko" is remapped to "en", so the translation column never repeats the Korean column
            // shown beside it.
            language = prefs.getString("language_preference", "en");
            if (language.toLowerCase().equals("ko"))
                language = "en";
            Cursor custCur = null;
            String query = "";
            try {
                query = filter.toString();
                // The local query shadows the field. This write is what bindView uses to highlight the
                // same text.
                PhraseSearchAdapter.this.query = query;
                SQLiteDatabase db = PhraseDatabase.getInstance().getDatabase(context);
                // Prefix matches only, through "x%". Vietnamese also matches vi_unaccent against
                // the accent-stripped filter. The rows and their order are those of the flashcards'
                // search list, which opens on the suggestion's position.
                if (language.equals("vi")) {
                    String queryNonAccents = PhraseUtils.removeAccents(filter.toString());
                    // The language column name is concatenated into the SQL. The search text goes
                    // in as bound ? arguments with a trailing %.
                    custCur = db.rawQuery("SELECT _id, "
                                    + language
                                    + ", ko  FROM  Koreaphrases where ko like ?"
                                    + " or "
                                    + language
                                    + " like ? or vi_unaccent like ? ORDER by ko ASC "

                            , new String[]{query + "%", query + "%", queryNonAccents + "%"});
                } else {
                    custCur = db.rawQuery("SELECT _id, "
                            + language
                            + ", ko  FROM  Koreaphrases where ko like ?"
                            + " or " + language + " like ? ORDER by ko ASC ", new String[]{query + "%", filter.toString() + "%"});

                }

            } catch (Exception ex) {
                // On failure the stack trace is printed and whatever cursor exists, null if the
                // query never returned, is handed back.
                ex.printStackTrace();
            }
            return custCur;
        }
    };
}
