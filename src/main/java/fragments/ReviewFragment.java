/*
 * Fragment that lists rows of the Review table through PageCursorAdapter and opens
 * ReviewPhraseActivity for a tapped row, passing its _id and flag as the group and flag extras.
 * onCreateView queries the database from PhraseDatabase and binds the list. onResume re-queries
 * only after a preference marks the database copy finished and the kophrases_v2 file exists.
 * onDestroy closes the cursor held last.
 */
package fragments;

import android.content.Intent;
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

import adapters.PageCursorAdapter;

import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivity;

import java.io.File;

public class ReviewFragment extends Fragment {
    PageCursorAdapter adapter;

    SQLiteDatabase database = null;
    String query = "SELECT * FROM  Review ";
    Cursor cursor = null;
    Cursor clickedCursor = null;

    public static ReviewFragment newInstance() {
        return new ReviewFragment();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String appDbDirPath = PhraseUtils.getDbDir(this.requireActivity()).toString();
            File dbDir = new File(appDbDirPath);
            File dbFile = new File(dbDir.toString() + "/kophrases_v2");
            // Both the preference and the file check must pass; until then the list keeps the
            // cursor from onCreateView.
            boolean finish_copy = PrefsHelper.getBoolean(this.requireActivity(), "pref_finish_copy_db_android_nKO", false);
            if (!finish_copy || !dbFile.exists()) {
                return;
            }
            if (database == null) {
                database = PhraseDatabase.getInstance().getDatabase(this.requireActivity());
            }
            // The old cursor is closed only after swapCursor moves the adapter onto the new one,
            // because swapCursor itself leaves it open.
            Cursor oldCursor = cursor;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            if (adapter == null) {
                adapter = new PageCursorAdapter(this.requireActivity(), cursor, 0);
            } else
                adapter.swapCursor(cursor);
            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, parent, false);
        ListView listView = (ListView) view.findViewById(R.id.lstView);
        try {
            if (database == null) {
                database = PhraseDatabase.getInstance().getDatabase(this.requireActivity());
            }
            // Each view creation replaces the field with a fresh query result.
            this.cursor = database.rawQuery(query, null);
            if (this.cursor != null) {
                if (cursor.getCount() > 0) {
                    this.cursor.moveToFirst();
                }
                if (adapter == null) {
                    adapter = new PageCursorAdapter(this.requireActivity(), cursor, 0);
                } else {
                    // The adapter takes the fresh cursor and closes the one it held.
                    adapter.changeCursor(cursor);
                }
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view,
                                            int position, long id) {

                        try {
                            // The clicked item is the adapter's cursor positioned at that row, so
                            // the reads below come from the tapped row.
                            clickedCursor = (Cursor) parent
                                    .getItemAtPosition(position);

                            int group = clickedCursor.getInt(clickedCursor
                                    .getColumnIndex("_id"));
                            int flag = clickedCursor.getInt(clickedCursor
                                    .getColumnIndex("flag"));
                            Intent intent = new Intent(requireActivity(), ReviewPhraseActivity.class);
                            Bundle args = new Bundle();
                            args.putInt("group", group);
                            args.putInt("flag", flag);
                            intent.putExtras(args);
                            // The activity is started through the host activity with request code
                            // 100. The result therefore goes to the activity's onActivityResult,
                            // not to this fragment's.
                            requireActivity().startActivityForResult(intent, 100);
                        } catch (Exception ex) {
                            // A failure while reading the row or starting the activity is only
                            // logged, and the tap does nothing.
                            ex.printStackTrace();
                        }

                    }

                });
            }

            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The touch is not consumed, so the list still scrolls and reports clicks
                    // after the keyboard is hidden.
                    PhraseUtils.hideKeyboard(requireActivity());
                    return false;
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return view;
    }

}
