/*
 * Fragment that lists the grammar topics from the grammar_array string resource and opens
 * StudyPhraseActivity for the tapped topic. onCreateView reads the language and theme preferences
 * and picks the page and row layouts for the theme. It then wires an item click that passes the
 * topic's list position as the group extra. Touching the list hides the soft keyboard.
 */
package fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import adapters.IconListAdapter;

import app.phrases.PhraseUtils;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Activity.StudyPhraseActivity;

import java.util.ArrayList;

public class GrammarFragment extends Fragment {

    ListView listView;
    public IconListAdapter adapter;

    SQLiteDatabase database = null;
    String query = "SELECT * FROM  grammar ";
    Cursor cursor = null;
    String language = "en";

    public static GrammarFragment newInstance() {
        return new GrammarFragment();
    }

    private ArrayList grammarList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.requireActivity());
        // Any letter case of "ko" becomes "en"; every other code is kept as stored.
        this.language = sharedPreferences.getString("language_preference", "en");
        if (this.language.toLowerCase().equals("ko")) {
            this.language = "en";
        }
        String theme_preference = sharedPreferences.getString("theme_preference_updated", "1");
        View view = null;
        // Only the value "2" selects the alternate theme layouts. Any other value, including the
        // default "1", uses the standard ones.
        if (theme_preference.equals("2")) {
            view = inflater.inflate(R.layout.fragment_study_2, parent, false);
        } else {
            view = inflater.inflate(R.layout.fragment_study, parent, false);
        }

        listView = (ListView) view.findViewById(R.id.lstGrammar);
        // List order follows the array resource, and that order defines the group number sent on
        // click.
        String[] grammarArray = getResources().getStringArray(R.array.grammar_array);
        grammarList = new ArrayList();
        for (int i = 0; i < grammarArray.length; i++) {
            grammarList.add(grammarArray[i]);
        }

        if (theme_preference.equals("2")) {
            adapter = new IconListAdapter(this.requireActivity(), R.layout.listview_phrases_item_theme2, grammarList);
        } else {
            adapter = new IconListAdapter(this.requireActivity(), R.layout.listview_phrases_item, grammarList);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(requireActivity(),
                        StudyPhraseActivity.class);
                Bundle args = new Bundle();
                // The group is the zero-based row index: the first topic sends 0, and the third
                // sends 2.
                args.putInt("group", position);
                intent.putExtras(args);
                startActivity(intent);

            }

        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PhraseUtils.hideKeyboard(requireActivity());
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work.
                return false;
            }
        });

        return view;
    }
}
