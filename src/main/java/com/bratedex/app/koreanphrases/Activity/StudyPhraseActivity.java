/*
 * Shows a list of Korean phrases, limited to one group when the launching intent carries a group
 * id, read from the phrase database together with a translation column chosen in preferences. The
 * display-option menu items save their choice to preferences and send a local "RELOAD_LIST_GROUP"
 * broadcast. The receiver registered in onCreate answers by calling reloadList, which rebuilds the
 * SQL and swaps the adapter's cursor. onResume sends the same broadcast, so the list is rebuilt
 * each time the screen returns to the foreground. Tapping a row or a search suggestion, or
 * submitting a search, opens the phrase viewer with request code 100, and onDestroy saves the
 * first visible row per group for the "scroll to last" popup action.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.koreanphrases.R;

import ads.BaseAdAppCompatActivity;
import adapters.PhraseCursorAdapter2;
import adapters.PhraseSearchAdapter;
import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

import java.util.ArrayList;

/**
 * Registered as the bottom navigation listener in onCreate; the View click handler is empty, so
 * only navigation and menu events do any work.
 */
public class StudyPhraseActivity extends BaseAdAppCompatActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Runs reloadList for every local "RELOAD_LIST_GROUP" broadcast; registered at the end of
     * onCreate and unregistered in onDestroy, so reloads happen only while the activity exists.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            reloadList();

        }
    };

    /**
     * Stays null until onCreateOptionsMenu runs, which is why every other use checks it first.
     */
    SearchView searchView;
    PopupMenu popupMenu;

    TextView emptyText;
    ListView listView;
    ProgressBar progressBar;
    BottomNavigationView bottomNavigation;

    ArrayList phraseList;
    PhraseCursorAdapter2 cursorAdapter;
    PhraseSearchAdapter suggestionAdapter;
    Context context;
    private SQLiteDatabase database;
    /**
     * 0 means no group was passed and the list is not filtered by group; a positive value filters
     * on group_cataloge and also forms the suffix of the saved scroll-position key.
     */
    private int groupId = 0;

    /**
     * Translation column read from "language_preference" in onCreate and concatenated into the
     * SELECT list in reloadList.
     */
    String languageColumn = "";
    int listPosition = -1;
    /**
     * Copy of languageColumn handed to the search suggestion adapter.
     */
    String currentLanguage = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
       
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // A value of "2" picks the red theme and its layout; any other value, including the
        // default "1", uses the standard pair. setTheme runs before setContentView so the layout
        // is inflated with the chosen theme.
        String themeValue = preferences.getString("theme_preference_updated", "1");

             if (themeValue.equals("2"))
             {
                 setTheme(R.style.RedTheme);
                 setContentView(R.layout.activity_study_phrase_red);
             }else
             {
                 setTheme(R.style.AppTheme);
                 setContentView(R.layout.activity_study_phrase);
             }

             setupKeyboardListener();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        bottomNavigation = findViewById(R.id.navigation_bottom);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Bundle.getInt returns 0 when "group" is missing, giving the ungrouped list; the
            // value must be a valid index into the groups_ array or the title lookup throws.
            groupId = extras.getInt("group");
            String[] groupNames = getResources().getStringArray(R.array.groups_);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(groupNames[groupId]);
            }
        } 

        progressBar = findViewById(R.id.progress_bar);
        if (progressBar != null) {
            // The spinner stays visible until the first successful reloadList hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        initAdContainer();
        countClickAndShowAd();

        languageColumn = preferences.getString("language_preference", "en");

        // Korean is the base column, so fall back to English for the translation column
        if (languageColumn.toLowerCase().equals("ko")) {
            languageColumn = "en";
        }

        currentLanguage = languageColumn;

        phraseList = new ArrayList();

        emptyText = findViewById(R.id.emptyText);
        listView = findViewById(R.id.list_view);
        // The adapter starts with no cursor; the first cursor arrives when onResume's broadcast
        // triggers reloadList.
        cursorAdapter = new PhraseCursorAdapter2(null, this, languageColumn, groupId);
        listView.setAdapter(cursorAdapter);
        listView.setEmptyView(emptyText);

        // Returning false leaves the touch to the ListView, so scrolling and row clicks still
        // work; the keyboard is just hidden first.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PhraseUtils.hideKeyboard((Activity) context);
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("Range")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {

                    // The item at a position is the adapter's cursor moved to that row, so the _id
                    // read here is the tapped phrase's row id.
                    final Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                    int itemId = cursor.getInt(cursor.getColumnIndex("_id"));
                    Intent intent = new Intent(context, ShowPhraseActivityViewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VERB_ID", itemId);

                    // REQUEST_FROM tells the viewer where it was opened from: 1 for the ungrouped
                    // list, 3 for a group list with GROUP_ID added, and 2 for the search paths
                    // further down.
                    if (groupId == 0) {
                        bundle.putInt("REQUEST_FROM", 1);
                    } else {
                        bundle.putInt("REQUEST_FROM", 3);
                        bundle.putInt("GROUP_ID", groupId);
                    }

                    bundle.putInt("LISTPOSITION", position);
                    intent.putExtras(bundle);
                    // Request code 100 is the only one onActivityResult reacts to.
                    startActivityForResult(intent, 100);

                } catch (Exception e) {
                }

            }
        });
         // Registered on the application context, and unregistered from the same context in
         // onDestroy.
         LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadReceiver,
                new IntentFilter("RELOAD_LIST_GROUP"));

    }

    /**
     * Builds the query from languageColumn, groupId and the saved display mode, sets the matching
     * empty-list message, runs the query and hands the cursor to the adapter. Any exception is
     * caught and printed, and in that case the progress bar is not hidden.
     */
    private synchronized void reloadList() {

        try {
            database = PhraseDatabase.getInstance().getDatabase(context);

            // Display mode 0 shows remembered phrases, 1 shows not-yet-remembered phrases and 2
            // shows all. Any other value leaves query empty.
            int displayType = PrefsHelper.getInt(context, "pref_display_typeKO", 2);

            Cursor cursor;

            String query = "";
            // With languageColumn "en" the column list becomes "_id, ko, en, flag ,
            // isremember,ko_transcript, data", read from the Koreaphrases table.
            String base_query = "SELECT " +
                    "_id, " +
                    "ko" + ", " +
                    languageColumn + ", " +
                    "flag" + " , " + "isremember" + "," + "ko_transcript" + ", " + "data" +
                    " FROM " + "Koreaphrases";

            switch (displayType) {

                case 0:

                    // Example: groupId 4 in mode 0 yields "... where group_cataloge = 4 AND
                    // (isremember = 1) ORDER by _id ASC". Without a group, every mode uses the
                    // same flag = 1 filter, and only the empty message differs.
                    if (groupId > 0) {
                        query = base_query + " where " + "group_cataloge" + " = " + groupId + " AND (" + "isremember" + " = 1) ORDER by _id ASC ";
                    } else {
                        query = base_query + " where " + "flag" + " = " + 1 + " ORDER by _id ASC ";
                    }
                    emptyText.setText(getString(R.string.empty_message_learned));

                    break;
                case 1:
                    if (groupId > 0) {
                        query = base_query + " where " + "group_cataloge" + " = " + groupId + " AND (" + "isremember" + " = 0) ORDER by _id ASC ";
                    } else {
                        query = base_query + " where " + "flag" + " = " + 1 + " ORDER by _id ASC ";
                    }
                    emptyText.setText(getString(R.string.empty_message_left));

                    break;
                case 2:
                    if (groupId > 0) {
                        query = base_query + " where " + "group_cataloge" + " = " + groupId + " ORDER by _id ASC ";
                    } else {
                        query = base_query + " where " + "flag" + " = " + 1 + " ORDER by _id ASC ";
                    }
                    emptyText.setText(getString(R.string.empty_message_found));
                    break;
            }
           
            // The adapter is touched only when both the cursor and the adapter exist.
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursorAdapter != null) {
               
                // changeCursor swaps the new result set into the list and refreshes the rows.
                cursorAdapter.changeCursor(cursor);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // The bottom "back" item closes the screen directly, without the hidden-ad check used
            // by the up button and back key.
            case R.id.nav_back:
                finish();
                return true;

            case R.id.nav_search:
                // Expands the search view from the bottom bar; does nothing if the options menu
                // has not been created yet.
                if (searchView != null) {
                    searchView.setIconified(false);
                }
                return true;
            case R.id.nav_view:

                // The banner is hidden while the popup is open; dismissListener shows it again,
                // but only in portrait.
                AdView adView = (AdView) findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }

                popupMenu = new PopupMenu(context, findViewById(R.id.nav_view));              

                popupMenu.inflate(R.menu.more_list2);
                popupMenu.show();
                popupMenu.setOnDismissListener(dismissListener);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.scroll_to_top:
                                PhraseUtils.showToast(context, "Scroll to top");
                                // post queues the scroll on the list's message queue, so it runs
                                // after the current menu click has been handled.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }
                                });

                                return true;

                            case R.id.scroll_to_last:

                                PhraseUtils.showToast(context, "Scroll to last");
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Scrolls to the row saved by onDestroy for this group,
                                        // defaulting to 0 (the top). The display-type menu items
                                        // reset this saved value to 0.
                                        listView.smoothScrollToPositionFromTop(PrefsHelper.getInt(context, "PREF_CAT_POSITION__" + groupId, 0), 0);
                                    }
                                });
                                return true;
                            

                        }

                        return false;
                    }
                });
                return true;

            default:
                return false;
        }

    }

    /**
     * Restores the banner hidden by the nav_view popup; in landscape it stays hidden.
     */
    PopupMenu.OnDismissListener dismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            AdView adView = (AdView) findViewById(R.id.adView);
            if (adView != null) {

                if (!PhraseUtils.isLandscape(context)) {
                    adView.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    @Override
    public void onClick(View v) {
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This broadcast reaches reloadReceiver, so the list is rebuilt on every resume, including
        // the first one after onCreate. The "xxx" extra is not read by the receiver shown here.
        Intent intent = new Intent("RELOAD_LIST_GROUP");
        intent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 100) {
            // Only a successful return reopens the search field.
            if (resultCode == RESULT_OK) {

                if (searchView != null) {
                    searchView.setIconified(false);
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        if (listView != null) {
            // Saved before the view is torn down; for group 4 the key is "PREF_CAT_POSITION__4",
            // and the ungrouped list uses "PREF_CAT_POSITION__0".
            PrefsHelper.putInt(context, "PREF_CAT_POSITION__" + groupId, listView.getFirstVisiblePosition());
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(reloadReceiver);
        // changeCursor closes the list's last cursor.
        if (cursorAdapter != null) {
            cursorAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_db_list3, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search2);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setVisibility(View.VISIBLE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Finds the search view's internal text field by the resource name "search_src_text"; a
        // threshold of 1 lets suggestions appear after a single typed character.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(getResources().getIdentifier("search_src_text", "id", getPackageName()));
        searchTextView.setThreshold(1);

        // Created with a null cursor; the suggestion cursor that onSuggestionClick and
        // onQueryTextSubmit read comes from this adapter.
        suggestionAdapter = new PhraseSearchAdapter(this, null, currentLanguage);
        searchView.setSuggestionsAdapter(suggestionAdapter);

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning true marks the selection as handled, so moving through the suggestions
                // does not replace the typed query.
                return true;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                try {
                    // Moves the suggestion cursor to the clicked row, reads its _id, and opens the
                    // viewer with REQUEST_FROM 2, passing the query text as GROUP_LETTER.
                    final Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                    cursor.moveToPosition(position);
                    @SuppressLint("Range") final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));


                    Intent intent = new Intent(context, ShowPhraseActivityViewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VERB_ID", rowId);
                    bundle.putInt("REQUEST_FROM", 2);

                    bundle.putInt("LISTPOSITION", position);
                    bundle.putString("GROUP_LETTER", searchView.getQuery().toString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {

                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // A blank or all-whitespace query is not handled here and returns false.
                if (searchView.getQuery().toString() == null || searchView.getQuery().toString().trim().length() == 0) {
                    return false;
                }

                Cursor cursor = searchView.getSuggestionsAdapter().getCursor();

                // No cursor returns false; a cursor with zero rows falls through to return true,
                // so the submit is consumed without opening anything.
                if (cursor == null) {
                    return false;
                } else if (cursor.getCount() > 0) {
                    // Open the top suggestion
                    cursor.moveToPosition(0);
                    final int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    Intent intent = new Intent(context, ShowPhraseActivityViewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VERB_ID", rowId);
                    bundle.putInt("REQUEST_FROM", 2);
                    bundle.putInt("LISTPOSITION", 0);
                    bundle.putString("GROUP_LETTER", searchView.getQuery().toString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);

                }

                return true;

            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While the base class reports the ad as hidden, the up button only hides the
                // keyboard and clears that state; otherwise it closes the activity.
                if (isAdHidden()) {
                    PhraseUtils.hideKeyboard(StudyPhraseActivity.this);
                    setAdHidden(false);
                } else {
                    this.finish();
                }
                return true;
            case R.id.menu_display_both:
                // Each display item flips its check mark, saves its choice and broadcasts a
                // reload. pref_display_lang uses 0 for Korean only, 1 for translation only and 2
                // for both.
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                PrefsHelper.putInt(context, "pref_display_lang", 2);
                Toast.makeText(context, getString(R.string.display_both_languages), Toast.LENGTH_SHORT).show();
                Intent intent2 = new Intent("RELOAD_LIST_GROUP");
                intent2.putExtra("xxx", "XXX");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent2);
                return true;
            case R.id.menu_display_korean:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                PrefsHelper.putInt(context, "pref_display_lang", 0);
                Toast.makeText(context, getString(R.string.display_korean_only), Toast.LENGTH_SHORT).show();
                Intent intent8 = new Intent("RELOAD_LIST_GROUP");
                intent8.putExtra("xxx", "XXX");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent8);
                return true;
            case R.id.action_display_learned2:

                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    // Display-type changes also reset this group's saved scroll position to 0,
                    // because the old position indexes a different set of rows.
                    PrefsHelper.putInt(context, "pref_display_typeKO", 0);
                    Toast.makeText(context, getString(R.string.displaay_learned), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("RELOAD_LIST_GROUP");
                    intent.putExtra("xxx", "XXX");
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent);
                    PrefsHelper.putInt(context, "PREF_CAT_POSITION__"+groupId, 0);


                return true;
            case R.id.action_display_study2:

                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                PrefsHelper.putInt(context, "pref_display_typeKO", 1);
                Toast.makeText(context, getString(R.string.displaay_study), Toast.LENGTH_SHORT).show();

                Intent intent1 = new Intent("RELOAD_LIST_GROUP");
                intent1.putExtra("xxx", "XXX");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent1);

              
                PrefsHelper.putInt(context, "PREF_CAT_POSITION__"+groupId, 0);
                return true;
            case R.id.action_display_all2:
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);

                PrefsHelper.putInt(context, "pref_display_typeKO", 2);
                Toast.makeText(context, getString(R.string.displaay_all), Toast.LENGTH_SHORT).show();

                Intent intent4 = new Intent("RELOAD_LIST_GROUP");
                intent4.putExtra("xxx", "XXX");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent4);
                PrefsHelper.putInt(context, "PREF_CAT_POSITION__"+groupId, 0);

                return true;
            case R.id.menu_display_translation:

                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);
                PrefsHelper.putInt(context, "pref_display_lang", 1);
                Toast.makeText(context, getString(R.string.display_translation_only), Toast.LENGTH_SHORT).show();
                Intent intent3 = new Intent("RELOAD_LIST_GROUP");
                intent3.putExtra("xxx", "XXX");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent3);
                return true;
            case R.id.fuzzy_english_phrases2:
              
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    // PREF_OPTION_DISPLAY_TRANSCRIPT uses 0 for fuzzy, 1 for hidden and 2 for show
                    // on tap.
                    PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
                    Toast.makeText(context, getString(R.string.transcript_fuzzy), Toast.LENGTH_SHORT).show();
                    Intent intent5 = new Intent("RELOAD_LIST_GROUP");
                    intent5.putExtra("xxx", "XXX");
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent5);

                return true;
            case R.id.menu_transcript_hidden:
                
                if (item.isChecked()) item.setChecked(false);
                else item.setChecked(true);

                PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 1);
                Toast.makeText(context, getString(R.string.transcript_hidden), Toast.LENGTH_SHORT).show();
                Intent intent6 = new Intent("RELOAD_LIST_GROUP");
                intent6.putExtra("xxx", "XXX");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent6);
                return true;
            case R.id.menu_transcript_on_tap:
               
                    if (item.isChecked()) item.setChecked(false);
                    else item.setChecked(true);
                    PrefsHelper.putInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 2);
                    Toast.makeText(context, getString(R.string.transcript_on_tap), Toast.LENGTH_SHORT).show();
                    Intent intent7 = new Intent("RELOAD_LIST_GROUP");
                    intent7.putExtra("xxx", "XXX");
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent7);

                // Unlike the other items, this one breaks instead of returning, so it also reaches
                // super.onOptionsItemSelected.
                break;
            case R.id.menu_display_options: {
                // Check the sub-menu entries that match the saved display options
                int languagePref = PrefsHelper.getInt(context, "pref_display_lang", 2);
                item.getSubMenu().getItem(languagePref + 1).setChecked(true);

                String[] appLanguageValues = this.getResources().getStringArray(R.array.pref_language_values_app);
                int i = 0;
                // Linear search for languageColumn among the app language values. If nothing
                // matches, i ends equal to the length and is stepped back to the last index; with
                // 3 values and no match, i goes from 3 to 2, so the name lookup stays in range.
                while (i < appLanguageValues.length) {
                    if (appLanguageValues[i].equals(languageColumn)) {
                        break;
                    }
                    i++;
                }
                if (i == appLanguageValues.length) {
                    i--;
                }

                try {
                          String[] languageNames = this.getResources().getStringArray(R.array.pref_language_entries);
                    // Index 2 is titled with the translation language's display name, taken from
                    // the entries array at the position found above; any exception is printed and
                    // the remaining titles are still set.
                    item.getSubMenu().getItem(2).setTitle(languageNames[i]);
                    item.getSubMenu().getItem(3).setTitle(this.getResources().getString(R.string.display_both_languages));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                item.getSubMenu().getItem(1).setTitle(this.getString(R.string.display_korean_only));

                int transcriptPref = PrefsHelper.getInt(context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
                item.getSubMenu().getItem(transcriptPref + 5).setChecked(true);

                int displayTypePref = PrefsHelper.getInt(context, "pref_display_typeKO", 2);
                item.getSubMenu().getItem(displayTypePref + 9).setChecked(true);

                return true;
            }
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the up button: while the ad is hidden, back only hides the keyboard and clears
        // that state; otherwise it collapses the search view before the normal back handling.
        if (isAdHidden()) {
            PhraseUtils.hideKeyboard(StudyPhraseActivity.this);
            setAdHidden(false);
        } else {

            if (searchView != null) {
                searchView.onActionViewCollapsed();
            }
            super.onBackPressed();
        }

    }

}
