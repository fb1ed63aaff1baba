/*
 * Binds the phrase rows of a bookmark group, reading the Korean text, a translation column, a
 * transcript blob and the flag and remember state from the cursor. Two display preferences decide
 * which of the Korean text, translation and transcript show, and which eye icons let the user
 * reveal the hidden one. Reveal state is one position per kind, held in the adapter. Every icon
 * click changes the database or that position, then sends a local RELOAD_LIST_GROUP_BOOKMARK
 * broadcast so the listening screen rebinds. The speaker icon opens an options menu through
 * OptionsClickListener and MenuItemClickListener, which reach back into this adapter's fields.
 */
package adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.phrases.FontLoader;
import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;
import app.views.PhraseViewHolder;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

public class GroupBookmarkCursorAdapter extends PhraseCursorAdapter2 {
    ClipboardManager clipboardManager;
    /**
     * Cursor position whose hidden text is revealed. -2 matches no bound row, since positions
     * during binding are 0 or more, and it is the value the click handlers reset to.
     */
    int revealedPosition = -2;
    /**
     * Same scheme as revealedPosition, but for the transcript line in transcript mode 2.
     */
    int transcriptExpandedPosition = -2;
    /**
     * Re-read from preferences on every bind: 0 hides the translation behind an eye icon, 1 hides
     * the Korean text, and 2 shows both with no icons.
     */
    int displayLang = 0;
    /**
     * Set by MenuItemClickListener together with clipboardManager when the copy item is chosen.
     */
    ClipData copiedClip;

    public GroupBookmarkCursorAdapter(Cursor c, Context context, String columnname, int groupId) {
        super(c, context, columnname, groupId);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        PhraseViewHolder viewHolder = (PhraseViewHolder) view.getTag();

        if (viewHolder != null) {
            // languageColumn comes from PhraseCursorAdapter2. Both texts are set again further
            // down with non-breaking spaces replaced.
            viewHolder.titleText.setText(cursor.getString(cursor.getColumnIndex("ko")));
            viewHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndex(languageColumn)));
        }

        String korean = cursor.getString(cursor.getColumnIndex("ko"));
        String phraseLang = cursor.getString(cursor.getColumnIndex(languageColumn));

        // Korean Transcript
        MyJNIService jniService = MyJNIService.getInstance();
        // The blob goes through the native PlayBuffer call. The returned bytes become the
        // transcript text, decoded with the platform default charset.
        byte[] inputByte =  cursor.getBlob(cursor.getColumnIndex("ko_transcript"));
        byte[] outputByte =  jniService.PlayBuffer(inputByte);
        String transcript = new String(outputByte);
        final int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        final int phraseId = cursor.getInt(cursor.getColumnIndex("_id"));
        final int remembered = cursor.getInt(cursor.getColumnIndex("isremember"));
        // Captured per bind so that each click listener below compares against the row it was
        // created for.
        final int position = cursor.getPosition();

        displayLang = PrefsHelper.getInt(this.context, "pref_display_lang", 2);

        switch (displayLang) {
            case 0:
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.recordImage.setVisibility(View.VISIBLE);
                viewHolder.stopImage.setVisibility(View.GONE);

                // Example: with revealedPosition 3, the row at position 3 shows its translation
                // and the blue icon, and every other row hides it.
                if (position != revealedPosition) {
                    viewHolder.recordImage.setImageResource(R.drawable.ic_visibility_off);
                    viewHolder.subtitleText.setVisibility(View.GONE);
                } else {
                    viewHolder.subtitleText.setVisibility(View.VISIBLE);
                    viewHolder.recordImage.setImageResource(R.drawable.ic_visibility_off_blue);
                }
                break;
            case 1:
                viewHolder.stopImage.setVisibility(View.VISIBLE);
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
                viewHolder.recordImage.setVisibility(View.GONE);
                if (position != revealedPosition) {
                    viewHolder.stopImage.setImageResource(R.drawable.ic_visibility_off);
                    viewHolder.titleText.setVisibility(View.GONE);
                } else {
                    viewHolder.titleText.setVisibility(View.VISIBLE);
                    viewHolder.stopImage.setImageResource(R.drawable.ic_visibility_off_blue);
                }
                break;
            case 2:
                viewHolder.titleText.setVisibility(View.VISIBLE);

                viewHolder.subtitleText.setVisibility(View.VISIBLE);
                viewHolder.recordImage.setVisibility(View.GONE);
                viewHolder.stopImage.setVisibility(View.GONE);

                break;
            // Any other value only forces the translation visible and leaves the other views as
            // the recycled row had them.
            default:
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
                break;
        }
        viewHolder.titleText.setText((korean).replace("\u00A0", " "));
        viewHolder.subtitleText.setText((phraseLang).replace("\u00A0", " "));
        viewHolder.romanText.setText("<" + transcript + ">");

        // korean transcript
        int prefDisplayTranscript = PrefsHelper.getInt(this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
        // The default 0 shows the transcript on every row. In mode 2, favoriteImage is the
        // transcript eye toggle, and for an unknown value no branch runs.
        switch (prefDisplayTranscript) {
            // 0 - always show / 1 - never show / 2 - hide / show transcript
            case 0:
                viewHolder.favoriteImage.setVisibility(View.GONE);
                viewHolder.romanText.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.favoriteImage.setVisibility(View.GONE);
                viewHolder.romanText.setVisibility(View.GONE);
                break;
            case 2:
                if (position != transcriptExpandedPosition) {
                    viewHolder.favoriteImage.setVisibility(View.VISIBLE);
                    viewHolder.favoriteImage.setImageResource(R.drawable.ic_visibility_off);
                    viewHolder.romanText.setVisibility(View.GONE);
                } else {
                    viewHolder.romanText.setVisibility(View.VISIBLE);
                    viewHolder.favoriteImage.setImageResource(R.drawable.ic_visibility_off_blue);
                }
                break;

        }

        viewHolder.titleText.setTypeface(FontLoader.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));
        viewHolder.subtitleText.setTypeface(FontLoader.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));
        // Only a flag of exactly 1 shows the filled bookmark; every other value shows the outline.
        if (flag == 1) viewHolder.flagImage.setImageResource(R.drawable.ic_bookmark);
        else viewHolder.flagImage.setImageResource(R.drawable.ic_bookmark_border);

        PreferenceManager.getDefaultSharedPreferences(this.context).getString("theme_preference_updated", "1");
        // Uses the flag read at bind time. The reload that follows rebinds the row, so the next
        // click sees the new value.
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

        viewHolder.recordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {

                // Tapping the revealed row again hides it, and tapping another row moves the
                // single reveal there. Example: revealed 5, tap row 2, and revealedPosition
                // becomes 2.
                if (revealedPosition == position) {
                    revealedPosition = -2;
                } else revealedPosition = position;
                sendReloadBroadcast();

            }
        });
        viewHolder.favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {

                if (transcriptExpandedPosition == position) {
                    transcriptExpandedPosition = -2;
                } else transcriptExpandedPosition = position;
                sendReloadBroadcast();

            }
        });

        // stopImage is the eye icon in mode 1. It shares revealedPosition with recordImage from
        // mode 0, since only one mode is active at a time.
        viewHolder.stopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {

                if (revealedPosition == position) {
                    revealedPosition = -2;
                } else revealedPosition = position;
                sendReloadBroadcast();

            }
        });

        // A new listener per bind carries this row's values; its copy action puts only the Korean
        // text on the clipboard.
        viewHolder.speakerImage.setOnClickListener( new OptionsClickListener( this, remembered, flag, phraseId, korean, position) );
    }

    /**
     * The adapter does not requery itself. It relies on a receiver registered with
     * LocalBroadcastManager for this action, in the same process, to refresh the cursor.
     */
    void sendReloadBroadcast() {
        Intent intent = new Intent("RELOAD_LIST_GROUP_BOOKMARK");
        intent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
