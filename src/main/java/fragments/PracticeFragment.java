/*
 * Fragment that lists rows of the practice table through RangeCursorAdapter. On a tap it offers a
 * three-item dialog that starts Activity_Select_Game or ReviewPhraseActivity with the row's _id
 * and flag as the group and flag extras. onCreateView opens the database from PhraseDatabase, runs
 * the query and binds the list. onResume re-runs the query only once a preference marks the
 * database copy finished and the kophrases_v2 file exists. It swaps the fresh cursor into the
 * adapter and closes the previous one, and onDestroy closes the last one.
 */
package fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import adapters.RangeCursorAdapter;

import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Activity.Activity_Select_Game;
import com.bratedex.app.koreanphrases.Activity.ReviewPhraseActivity;

import java.io.File;

public class PracticeFragment extends Fragment {
    RangeCursorAdapter adapter;

    SQLiteDatabase database = null;
    String query = "SELECT * FROM  practice ";
    Cursor cursor = null;
    /**
     * This points at the adapter's own cursor positioned at the last tapped row, not at a separate
     * query, so it is never closed on its own.
     */
    Cursor clickedCursor = null;

    public static PracticeFragment newInstance() {
        return new PracticeFragment();
    }

    /**
     * Builds and shows the practice-mode chooser for one row; group and flag are copied into the
     * extras of whichever activity the user picks.
     */
    private void showOptionsDialog(final int group, final int flag) {
        // The index in this array is the option value the click handler switches on: 0 is game
        // selection, 1 is study, and 2 is practice with review.
        String[] options = {

                requireActivity().getString(R.string.game_selection_title),
                requireActivity().getString(R.string.title_activity_study),
                requireActivity().getString(R.string.title_activity__practice_with_review)

        };

        AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
        alert.setTitle(requireActivity().getString(R.string.title_activity_tests));
        alert.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int option) {
                Intent intent = null;
                Bundle args = null;
                switch (option) {
                    case 2:
                        intent = new Intent(requireActivity(), ReviewPhraseActivity.class);
                        args = new Bundle();
                        break;
                    // Options 0 and 1 both open Activity_Select_Game with the same extras, so the
                    // started activity receives identical input for either choice.
                    case 1:

                        intent = new Intent(requireActivity(), Activity_Select_Game.class);
                        args = new Bundle();
                        break;
                    case 0:
                        intent = new Intent(requireActivity(), Activity_Select_Game.class);
                        args = new Bundle();
                        break;

                }
                // An option outside 0 to 2 leaves intent null, so nothing starts, but the dialog
                // is still dismissed.
                if (intent != null && args != null) {
                    args.putInt("group", group);
                    args.putInt("flag", flag);
                    intent.putExtras(args);
                    startActivity(intent);
                }
                try {
                    // Any exception from dismiss is ignored so the click handler always returns
                    // normally.
                    dialog.dismiss();
                } catch (Exception ex) {

                }
            }
        });

        alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {

                }
            }
        });

        AlertDialog dialog = alert.create();
        // Showing a dialog while the activity is finishing can fail with a bad window token, so
        // the dialog is skipped then.
        if (!requireActivity().isFinishing()) {
            dialog.show();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only the cursor currently held in the field is closed here; the one it replaced was
        // closed in onResume.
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
            boolean finish_copy = PrefsHelper.getBoolean(this.requireActivity(), "pref_finish_copy_db_android_nKO", false);
            // Until the copy is marked finished and the file exists, the list keeps whatever
            // onCreateView produced.
            if (!finish_copy || !dbFile.exists()) {
                return;
            }
            if (database == null) {
                database = PhraseDatabase.getInstance().getDatabase(this.requireActivity());
            }
            // swapCursor hands back the old cursor without closing it. The code keeps its own
            // reference and closes it only after the adapter has switched, so the adapter never
            // holds a closed cursor.
            Cursor oldcursor = cursor;
            cursor = database.rawQuery(query, null);
            cursor.moveToFirst();
            if (adapter == null) {
                adapter = new RangeCursorAdapter(this.requireActivity(), cursor, 0);
            } else {
                adapter.swapCursor(cursor);
            }
            if (oldcursor != null && !oldcursor.isClosed()) {
                oldcursor.close();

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

            // A new query runs on every view creation. moveToFirst below is only attempted for a
            // non-empty result.
            this.cursor = database.rawQuery(query, null);


            if (this.cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    this.cursor.moveToFirst();
                }
                if (adapter == null) {
                    adapter = new RangeCursorAdapter(this.requireActivity(), cursor, 0);
                } else {
                    // The adapter takes the fresh cursor and closes the one it held.
                    adapter.changeCursor(cursor);
                }
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view,
                                            int position, long id) {

                        // For a cursor adapter, the item is the shared cursor moved to the tapped
                        // row, so _id and flag are read from that row.
                        clickedCursor = (Cursor) parent
                                .getItemAtPosition(position);

                        int group = clickedCursor.getInt(clickedCursor
                                .getColumnIndex("_id"));
                        int flag = clickedCursor.getInt(clickedCursor
                                .getColumnIndex("flag"));

                        showOptionsDialog(group, flag);

                    }

                });
            }

            listView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false lets the list still handle the touch after the keyboard is
                    // hidden.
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
