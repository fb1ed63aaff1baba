/*
 * Binds review phrase rows from a cursor. newView inflates a day or night row layout according to
 * the theme preference and caches three views in a PhraseRowViewHolder. bindView fills in the text
 * and bookmark icon and installs the click handlers. A preference chooses between showing the
 * Korean text and the translation column named at construction. The bookmark icon and an options
 * popup offer bookmark, remember, edit and copy; the database-changing actions send a local
 * RELOAD_LIST_REVIEW broadcast so the hosting screen can requery. changeCursor keeps the adapter's
 * own cursor field in step with the one CursorAdapter uses.
 */
package adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;

import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.phrases.FontLoader;
import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;
import app.views.PhraseViewHolders;

import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.koreanphrases.R;

public class PhraseCursorAdapter extends CursorAdapter {
    Context appContext;
    /**
     * bindView reads this field instead of its cursor argument; changeCursor keeps both pointing
     * at the same cursor.
     */
    Cursor cursor;
    /**
     * Column holding the translation, which is shown instead of the Korean text when that
     * preference is off and is appended when copying.
     */
    String columnName;
    private ClipData clipData;
    private ClipboardManager clipboardManager;
    /**
     * Passed to the edit screen as GROUP_ID.
     */
    int groupId;

    public PhraseCursorAdapter(Context context, Cursor cursor, String columnName, int groupId) {
        super(context, cursor, 0);
        this.appContext = context;
        this.cursor = cursor;
        this.columnName = columnName;
        this.groupId = groupId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        PhraseViewHolders.PhraseRowViewHolder viewHolder = new PhraseViewHolders.PhraseRowViewHolder();

        View view = null;
        // check if night mode
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // "1", which is also the default when the preference is absent, picks the day layout; any
        // other value picks night. The choice is made only when a row is created, so existing rows
        // keep their layout.
        String themeName = prefs.getString("theme_preference_updated", "1");
        boolean dayTheme = themeName.equals("1");
        if (dayTheme) {
            view = LayoutInflater.from(context).inflate(R.layout.rwphrase_row, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.rwphrase_row_night, parent, false);
        }
        viewHolder.phraseText = (TextView) view.findViewById(R.id.textViewA);
        viewHolder.flagImage = (ImageView) view.findViewById(R.id.imageViewA);
        viewHolder.optionImage = (ImageView) view.findViewById(R.id.optionimage);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        // A missing text is shown as empty. Any exception while binding is swallowed, for example
        // a missing column; the row then keeps its recycled content and old listeners.
        try {
            PhraseViewHolders.PhraseRowViewHolder viewHolder = (PhraseViewHolders.PhraseRowViewHolder) view.getTag();
            // Defaults to true, so the Korean text shows unless the preference is turned off.
            boolean isDisplayKorean =
                    PrefsHelper.getBoolean(appContext, "pref_PREF_DISPLAY_IN_REVIEWKO", true);

            final int phraseId = this.cursor.getInt(this.cursor.getColumnIndex("_id"));

            final int flag = this.cursor.getInt(this.cursor.getColumnIndex("flag"));
            final int remembered = this.cursor.getInt(this.cursor.getColumnIndex("isremember"));
            final int position = this.cursor.getPosition();
            // Objects.toString turns a null column value into an empty string, so the replace
            // calls and the copy text never see null.
            String korean = Objects.toString(this.cursor.getString(this.cursor.getColumnIndex("ko")), "");
            String phraseLang = Objects.toString(this.cursor.getString(this.cursor.getColumnIndex(columnName)), "");
            viewHolder.phraseText.setTypeface(FontLoader.getTypeface(appContext, "fonts/RobotoCondensed-Regular.ttf"));

            if (isDisplayKorean) viewHolder.phraseText.setText(korean.replace("\u00A0", " "));
            else viewHolder.phraseText.setText(phraseLang.replace("\u00A0", " "));
            // Reads the flag column again, giving the same value as flag above.
            if (this.cursor.getInt(this.cursor.getColumnIndex("flag")) == 1)
                viewHolder.flagImage.setImageResource(R.drawable.ic_bookmark);
            else viewHolder.flagImage.setImageResource(R.drawable.ic_bookmark_border);
            // Replaced on every bind, so the handler always carries the phraseId and flag of the
            // row currently shown.
            viewHolder.flagImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    if (flag == 1) {
                        PhraseDatabase.getInstance().setPhraseFlag(phraseId, false);
                    } else {
                        PhraseDatabase.getInstance().setPhraseFlag(phraseId, true);
                    }
                    sendReloadBroadcast();
                }
            });

            viewHolder.optionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mView) {
                    PopupMenu popup = new PopupMenu(appContext, mView);
                    popup.inflate(R.menu.menu_phrase);
                    // update the checkbox
                    if (remembered == 1) {
                        // Item 0 is treated as the remember checkbox and item 2 as the bookmark
                        // toggle, matching OptionsClickListener.
                        popup.getMenu().getItem(0).setChecked(true);
                    } else {
                        popup.getMenu().getItem(0).setChecked(false);
                    }
                    if (flag == 1) {
                        popup.getMenu().getItem(2).setTitle(appContext.getString(R.string.bookmark_remove));
                    } else {
                        popup.getMenu().getItem(2).setTitle(appContext.getString(R.string.bookmark));
                    }
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.bookmark:
                                    // Inverts the bind-time flag: 1 becomes false and any other
                                    // value becomes true. The reload then rebinds with the stored
                                    // value.
                                    boolean setflag = flag != 1;
                                    PhraseDatabase.getInstance().setPhraseFlag(phraseId, setflag);
                                    sendReloadBroadcast();
                                    return true;
                                case R.id.remember:
                                    boolean setremember = remembered != 1;
                                    PhraseDatabase.getInstance().setRemembered(phraseId, setremember);
                                    sendReloadBroadcast();
                                    return true;

                                case R.id.edit:
                                    Intent myIntent = new Intent(appContext, ShowPhraseActivityViewpager.class);
                                    Bundle b = new Bundle();
                                    b.putInt("VERB_ID", phraseId);
                                    // REQUEST_FROM 4 marks this list; appContext must be an
                                    // Activity for the cast below, and the result returns under
                                    // request code 100.
                                    b.putInt("REQUEST_FROM", 4);
                                    b.putInt("LISTPOSITION", position);
                                    b.putInt("GROUP_ID", groupId);
                                    myIntent.putExtras(b);
                                    ((Activity) appContext)
                                            .startActivityForResult(myIntent, 100);
                                    return true;

                                case R.id.copy:

                                    clipboardManager = (ClipboardManager) appContext
                                            .getSystemService(Context.CLIPBOARD_SERVICE);

                                    // Example: Korean "네" and translation "Yes" give "네 ", then a
                                    // newline, then " -Yes".
                                    String copytext = korean + " \n -" + phraseLang;
                                    clipData = ClipData.newPlainText("text", copytext);
                                    clipboardManager.setPrimaryClip(clipData);

                                    CharSequence text = "Text Copied";
                                    int duration = Toast.LENGTH_SHORT;

                                    Toast toast = Toast.makeText(appContext, text, duration);
                                    toast.show();

                                    return true;

                                default:

                                    return true;

                            }
                        }
                    });
                }
            });

        } catch (Exception ex) {
        }

    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Super swaps in the new cursor and closes the old one; the field then follows, so
        // bindView stops reading a closed cursor.
        super.changeCursor(cursor);
        this.cursor = cursor;
    }

    /**
     * A receiver for RELOAD_LIST_REVIEW must requery, because after a database change the adapter
     * only sends this broadcast and changes nothing itself.
     */
    void sendReloadBroadcast() {
        Intent intent = new Intent("RELOAD_LIST_REVIEW");
        intent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

}
