/*
 * Shows the phrases whose flag column is 1 in a list, backed by a SQLite cursor adapter and
 * ordered by _id. Every reload goes through the local broadcast "RELOAD_LIST_GROUP_BOOKMARK".
 * onResume, clearing all bookmarks and picking a display mode each send it, and reloadReceiver
 * answers by re-running the query and swapping the adapter's cursor. The translation column comes
 * from the "language_preference" setting. Tapping a row opens ShowPhraseActivityViewpager with
 * request code 100, and a RESULT_OK from it is passed further up. The first visible row is saved
 * in onDestroy so the options menu can scroll back to it later.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.app.koreanphrases.R;

import java.util.ArrayList;

import adapters.GroupBookmarkCursorAdapter;

import ads.BaseAdActivity;

import app.phrases.PhraseDatabase;
import app.phrases.PhraseUtils;
import app.phrases.PrefsHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Acts as the click listener for the app bar buttons and as the bottom navigation listener, so
 * both onClick and onNavigationItemSelected dispatch on view or item ids.
 */
public class YourBookmarkActivity extends BaseAdActivity implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private  int counter = 0;
    TextView emptyView;
    ListView listView;
    ArrayList items;
    ImageButton backButton, extraButton, deleteButton;
    Context context;
    GroupBookmarkCursorAdapter adapter;
    /**
     * Reassigned from the PhraseDatabase singleton on every query, in onCreate and in reloadList
     * alike.
     */
    private SQLiteDatabase database;
    private View footerView;
    ImageButton optionsButton;
    BottomNavigationView bottomNavigation;
    /**
     * The value "2" selects the dark theme and layout; any other value, including the default "1",
     * selects the light ones.
     */
    String themePreference;

    //Reload the bookmarked phrases into the list
    private synchronized void reloadList() {
        // Builds a fresh cursor with the same query as onCreate, using the current language field
        // as the translation column. The cursor is attached only when an adapter exists, so if
        // adapter creation failed in onCreate, later reloads never fill the list.
        try {
            database = PhraseDatabase.getInstance().getDatabase(context);
            // The language value is spliced in as a column name, so "en" gives "SELECT _id, ko,
            // en, flag ...". Ordering by _id keeps row positions stable between reloads, which the
            // saved scroll position relies on.
            String sql = "SELECT _id, ko, " + language + ", flag ,isremember,ko_transcript, data FROM Koreaphrases where flag = 1 ORDER by _id ASC ";
            Cursor c = database.rawQuery(sql, null);
            if (c != null && adapter != null) {
                // CursorAdapter.changeCursor closes the cursor it replaces, so each reload
                // releases the previous query's cursor.
                adapter.changeCursor(c);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Ignores the intent's extras; any broadcast with the reload action simply triggers
     * reloadList. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadList();
        }
    };

    int position = -1;
    //Options menu: scroll to last position or to top
    PopupMenu popupMenu;
    /**
     * Reverses the hiding done when the options popup opens. The banner stays hidden in landscape
     * even after the popup closes.
     */
    PopupMenu.OnDismissListener menuDismissListener = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {

            AdView adView = (AdView) findViewById(R.id.adView);

            if ((adView != null) && !PhraseUtils.isLandscape(context))  {
                adView.setVisibility(View.VISIBLE);
            }

        }

    };
    /**
     * Back finishes with no result set, so the caller sees the default RESULT_CANCELED. Home
     * finishes with RESULT_OK, which the calling screens can treat as a request to close as well,
     * the same way onActivityResult here does for request 100.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //go back
            case R.id.navigation_back:
                finish();
                return true;
            //close and report RESULT_OK
            case R.id.navigation_homepage:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
                return true;
            case R.id.navigation_options :
                // The banner is hidden while the popup is open; menuDismissListener shows it again
                // on dismissal.
                AdView adView = (AdView) findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                popupMenu = new PopupMenu(context, findViewById(R.id.navigation_options));
                popupMenu.inflate(R.menu.popup_group_bookmark);
                //Show menu
                popupMenu.show();
                popupMenu.setOnDismissListener(menuDismissListener);

                //popup menu handle click
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.menu_last_bookmark:
                                PhraseUtils.showToast(context, "Scroll to last");
                                // Posting delays the scroll until the list has handled its pending
                                // layout work.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the first visible position that onDestroy stored,
                                        // defaulting to 0 when nothing has been saved yet.
                                        listView.smoothScrollToPositionFromTop(PrefsHelper.getInt(context, "PREF_BOOKMARK_POSITIONKorean", 0) ,0);
                                    }});
                                break;
                            case R.id.menu_go_top:
                                PhraseUtils.showToast(context, "Scroll to top");
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.smoothScrollToPosition(0);
                                    }});
                                break;
                            default:
                                return false;
                        }

                        return true;
                    }
                });
                return true;
            default:
                return false;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 100 is the phrase viewer started from a row click. A RESULT_OK from it makes
            // this screen finish with RESULT_OK too, passing the request to go home up the
            // activity chain.
            case 100:
                if (resultCode == RESULT_OK) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //clear all bookmarks
            case R.id.btn_delete :
                // Asks for confirmation before clearing bookmarks. Nothing happens unless the
                // positive button is pressed.
                new AlertDialog.Builder(YourBookmarkActivity.this)
                        .setTitle("Delete Recent Words")
                        .setMessage("Are you sure you want to delete ALL bookmark?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PhraseDatabase.getInstance().resetFlags();
                                // After the flags are reset, this broadcast makes reloadReceiver
                                // re-run the flag = 1 query, so the list empties and the empty
                                // view appears.
                                Intent i = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                i.putExtra("xxx","XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            //go back
            case R.id.btn_back :
                finish();
                break;
            //show menu
            case R.id.btn_options :

                PopupMenu optionsMenu = new PopupMenu(context, view);
                optionsMenu.inflate(R.menu.popup_translate_option_group_bookmark);
                // Display modes 0, 1 and 2 map to menu items 1, 2 and 3, hence the +1. The default
                // 2 checks item 3, "Both Languages".
                int displayLang = PrefsHelper.getInt(context, "pref_display_lang", 2);
                optionsMenu.getMenu().getItem(displayLang + 1).setChecked(true);
                optionsMenu.getMenu().getItem(1).setTitle("Korean");
                String[] languageCodes = getResources().getStringArray(R.array.language_code_translate);
                // Linear search for the current language code. If no entry matches, the loop stops
                // at length and the decrement picks the last entry. For example, with a 5-entry
                // array and no match, i ends at 5 and becomes 4. This index is then used in
                // languages_list, so the two arrays must stay in the same order.
                int i = 0;
                while (i < languageCodes.length) {
                    if (languageCodes[i].equals(this.language)) {
                        break;
                    }
                    i++;
                }
                if (i == languageCodes.length) {
                    i--;
                }
                optionsMenu.getMenu().getItem(2).setTitle(getResources().getStringArray(R.array.languages_list)[i]);

                optionsMenu.getMenu().getItem(3).setTitle("Both Languages");
                optionsMenu.show();

                optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        Intent i;

                        // Each choice stores display mode 0, 1 or 2 and broadcasts a reload so the
                        // list is rebuilt. The stored value also decides which item is checked the
                        // next time this menu opens.
                        switch (item.getItemId()) {
                            case R.id.menu_translate_to_korean:
                                if (item.isChecked()) item.setChecked(false);
                                else item.setChecked(true);
                                PrefsHelper.putInt(context, "pref_display_lang", 0);
                                Toast.makeText(context, "Show English Phrases ", Toast.LENGTH_SHORT).show();
                                i = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                i.putExtra("xxx","XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                return true;

                            case R.id.menu_translate_to_translate:
                                if (item.isChecked()) item.setChecked(false);
                                else item.setChecked(true);
                                PrefsHelper.putInt(context, "pref_display_lang", 1);
                                Toast.makeText(context, "Show Translate ", Toast.LENGTH_SHORT).show();
                                i = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                i.putExtra("xxx","XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                return true;

                            case R.id.menu_translate_to_both:
                                if (item.isChecked()) item.setChecked(false);
                                else item.setChecked(true);
                                PrefsHelper.putInt(context, "pref_display_lang", 2);
                                Toast.makeText(context, "Show both ", Toast.LENGTH_SHORT).show();
                                i = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
                                i.putExtra("xxx","XXX");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                                return true;

                            default:
                                return false;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    /**
     * language is the column name used as the translation column in both queries. currentLanguage
     * holds a copy taken in onCreate.
     */
    String language = "", currentLanguage = "en";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.themePreference = sp.getString("theme_preference_updated", "1");

        // The theme is set before setContentView so the chosen layout inflates with that theme's
        // attributes.
        if (themePreference.equals("2")){
            setTheme(R.style.DarkTheme);
            setContentView(R.layout.activity_your_saves_dark);
        }
        else {
            setTheme(R.style.LightTheme);
            setContentView(R.layout.activity_your_saves);
        }
        // Must be assigned before the listeners, queries and broadcasts below that use context.
        context = this;
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        TextView textView = (TextView) findViewById(R.id.app_bar_title);
        textView.setText(getString(R.string.bookmark_activity));
        findViewById(R.id.btn_extra).setVisibility(View.GONE);
        deleteButton = findViewById(R.id.btn_delete);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        extraButton = (ImageButton) findViewById(R.id.btn_bookmark_extra);
        extraButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        optionsButton = (ImageButton) findViewById(R.id.btn_options);
        optionsButton.setOnClickListener(this);
        optionsButton.setVisibility(View.VISIBLE);


        initAdContainer();
        countClickAndShowAd(this);

        language = sp.getString("language_preference", "en");
        // "ko" is replaced with "en" so the translation column is never the ko column the query
        // already selects second.
        if (language.toLowerCase().equals("ko")) {
            language = "en";
        }
        currentLanguage = language;

        items = new ArrayList();

        //footer at the end of the list
        footerView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_ad_footer, null);

        listView = (ListView) findViewById(R.id.listView);
        // The footer is added before setAdapter, which older ListView versions require. It is
        // passed as not selectable, so clicking it does not reach the item click listener.
        listView.addFooterView(footerView, null, false);

        emptyView = (TextView) findViewById(R.id.empty_listview);
        listView.setEmptyView(emptyView);

        // create a cursor with data from the database
        try {
            // Creates the adapter with the first cursor. If anything here throws, adapter stays
            // null and later reloads cannot attach a cursor.
            database = PhraseDatabase.getInstance().getDatabase(context);
            String sql = "SELECT _id, ko, " + language + ", flag ,isremember,ko_transcript, data FROM Koreaphrases where flag = 1 ORDER by _id ASC ";
            Cursor c = database.rawQuery(sql, null);
            adapter = new GroupBookmarkCursorAdapter(c, this, language, 0);
            listView.setAdapter(adapter);
        }catch (Exception e) {
            e.printStackTrace();
        }



        // It is the listener when the listview is touched it will hide keyboard
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list go on handling the touch, so scrolling and item
                // clicks still work after the keyboard is hidden.
                PhraseUtils.hideKeyboard((Activity) context);
                return false;
            }
        });
        // It is listener when one listview item is touched
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // For a cursor adapter, getItemAtPosition returns the shared cursor moved to
                    // that row, so _id is read from the tapped phrase. Any failure is silently
                    // ignored.
                    Cursor selectedItem = (Cursor) parent.getItemAtPosition(position);
                    int phraseId = selectedItem.getInt(selectedItem.getColumnIndex("_id"));

                    Intent i = new Intent(context, ShowPhraseActivityViewpager.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VERB_ID", phraseId);
                    bundle.putInt("REQUEST_FROM", 1);
                    bundle.putInt("LISTPOSITION", position);
                    i.putExtras(bundle);
                    // Request code 100 is the one that onActivityResult checks for.
                    startActivityForResult(i, 100);
                }
                catch (Exception e) {
                }

            }
        });



        // Registered with the application context; onDestroy unregisters with the same context.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(reloadReceiver, new IntentFilter("RELOAD_LIST_GROUP_BOOKMARK"));

    }


    //saves the first visible position for "Scroll to last"
    @Override
    protected void onDestroy() {

        // Saved before super.onDestroy while the list still holds its scroll state. The
        // menu_last_bookmark option reads this value back.
        if(listView != null)
            PrefsHelper.putInt(context,"PREF_BOOKMARK_POSITIONKorean", listView.getFirstVisiblePosition());

        super.onDestroy();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
        // changeCursor closes the list's last cursor.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces a reload each time the screen returns to the foreground, so bookmarks changed in
        // the phrase viewer show up. On first start this re-runs the query onCreate just ran.
        Intent i = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
        i.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

    }
}
