/*
 * Binds phrase rows from a cursor: Korean text from column ko, a translation from the column named
 * by languageColumn, and a romanized line built from the ko_transcript blob. On every bind, two
 * preferences decide which texts show and whether they sit behind per-row toggle icons. The one
 * expanded row for each toggle is kept in expandedPosition and expandedTranscriptPosition. Each
 * click handler changes a database flag or one of those positions and then calls reloadList, which
 * sends a local broadcast instead of redrawing rows itself. The overflow icon hands a snapshot of
 * the row to PhraseOverflowListener, whose menu is handled by PhraseMenuItemListener.
 */
package adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

import app.phrases.FontLoader;
import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;
import app.views.PhraseViewHolder;

public class PhraseCursorAdapter2 extends CursorAdapter {
    /**
     * Column name for the translation text, read from the same cursor as ko.
     */
    String languageColumn;
    private LayoutInflater inflater;
    /**
     * Passed on as GROUP_ID when the overflow menu opens the detail screen.
     */
    int groupId;
    Context context;
    /**
     * Cursor position of the one row whose hidden text is revealed in display modes 0 and 1. -2
     * matches no row, so every row starts collapsed. The record and stop icons share this field.
     */
    int expandedPosition = -2;
    /**
     * Works like expandedPosition, but for the transcript line in transcript mode 2.
     */
    int expandedTranscriptPosition = -2;
    /**
     * Reloaded from preferences on every bind, so a settings change applies to the next rows
     * drawn.
     */
    int displayLanguage = 0;
    /**
     * Filled in by PhraseMenuItemListener when it copies text.
     */
    ClipboardManager clipboardManager;
    ClipData clipData;

    public PhraseCursorAdapter2(Cursor c, Context context, String language, int groupId) {
        super(context, c, 0);
        this.inflater = LayoutInflater.from(context);
        this.groupId = groupId;
        languageColumn = language;
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        PhraseViewHolder holder = (PhraseViewHolder) view.getTag();
        if (holder != null) {
            holder.titleText.setText(cursor.getString(cursor.getColumnIndex("ko")));
            holder.subtitleText.setText(cursor.getString(cursor.getColumnIndex(languageColumn)));
        }
        final String displayText = cursor.getString(cursor.getColumnIndex("ko"));
        String nativeText = cursor.getString(cursor.getColumnIndex(languageColumn));
        MyJNIService.getInstance();
        // The blob goes through MyJNIService.PlayBuffer. The returned bytes become a String in the
        // platform default charset and are shown between angle brackets below.
        byte[] decodedText = MyJNIService.PlayBuffer(cursor.getBlob(cursor.getColumnIndex("ko_transcript")));

        String romanizedText = new String(decodedText);
        final int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        final int phraseId = cursor.getInt(cursor.getColumnIndex("_id"));
        final int remember = cursor.getInt(cursor.getColumnIndex("isremember"));
        // This row's cursor position, captured for the click handlers and compared with the
        // expanded positions.
        final int position = cursor.getPosition();
        displayLanguage = PrefsHelper.getInt(this.context, "pref_display_lang", 2);
        // Mode 2 shows both texts and no toggle icon. Mode 0 shows Korean and reveals the
        // translation only on the expanded row. Mode 1 shows the translation and reveals Korean
        // only on the expanded row. Any other value only forces the translation visible and leaves
        // the rest as the recycled view had it.
        switch (displayLanguage) {
            case 2:
                holder.recordImage.setVisibility(View.GONE);
                holder.stopImage.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.titleText.setVisibility(View.VISIBLE);
                holder.recordImage.setVisibility(View.VISIBLE);
                holder.stopImage.setVisibility(View.GONE);

                if (position == expandedPosition) {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    // The icon image distinguishes the expanded row (cicon_record) from a
                    // collapsed one (ricon_record).
                    holder.recordImage.setImageResource(R.drawable.cicon_record);
                } else {
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.recordImage.setImageResource(R.drawable.ricon_record);
                }
                break;
            case 1:
                holder.stopImage.setVisibility(View.VISIBLE);
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.recordImage.setVisibility(View.GONE);
                if (position == expandedPosition) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.stopImage.setImageResource(R.drawable.cicon_record);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.stopImage.setImageResource(R.drawable.ricon_record);
                }
                break;
            default:
                holder.subtitleText.setVisibility(View.VISIBLE);
                break;
        }
        // Non-breaking spaces become ordinary spaces, so the text can wrap between words.
        holder.titleText.setText(displayText.replace("\u00a0", " "));
        holder.subtitleText.setText(nativeText.replace("\u00a0", " "));
        holder.romanText.setText("<" + romanizedText + ">");
        // Mode 0 shows the transcript with no toggle and mode 1 hides it. Mode 2 hides it behind a
        // toggle icon, except on the row at expandedTranscriptPosition. Other values leave the
        // recycled view's visibility unchanged.
        int transcriptDisplay = PrefsHelper.getInt(this.context, "PREF_OPTION_DISPLAY_TRANSCRIPT", 0);
        switch (transcriptDisplay) {
            case 0:
                holder.favoriteImage.setVisibility(View.GONE);
                holder.romanText.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (position == expandedTranscriptPosition) {
                    holder.favoriteImage.setVisibility(View.VISIBLE);
                    holder.romanText.setVisibility(View.VISIBLE);
                    holder.favoriteImage.setImageResource(R.drawable.cicon_record);
                } else {
                    holder.favoriteImage.setVisibility(View.VISIBLE);
                    holder.favoriteImage.setImageResource(R.drawable.ricon_record);
                    holder.romanText.setVisibility(View.GONE);
                }
                break;
            case 1:
                holder.favoriteImage.setVisibility(View.GONE);
                holder.romanText.setVisibility(View.GONE);
                break;
        }

        holder.titleText.setTypeface(FontLoader.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));
        holder.subtitleText.setTypeface(FontLoader.getTypeface(context, "fonts/RobotoCondensed-Regular.ttf"));
        holder.flagImage.setImageResource((flag == 1) ? R.drawable.abc_btn_rating_star_on_mtrl_alpha : R.drawable.abc_btn_rating_star_off_mtrl_alpha);
        // Listeners are set again on every bind because views are recycled, so the captured flag,
        // phraseId and position belong to the row bound now. The star writes the opposite of the
        // flag seen at bind time.
        holder.flagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1)
                    PhraseDatabase.getInstance().setPhraseFlag(phraseId, false);
                else
                    PhraseDatabase.getInstance().setPhraseFlag(phraseId, true);
                reloadList();
            }
        });


        // Clicking the expanded row collapses it back to -2, and clicking another row moves the
        // expansion there, so at most one row is open.
        holder.recordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPosition == position)
                    expandedPosition = -2;
                else
                    expandedPosition = position;
                reloadList();
            }
        });

        holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedTranscriptPosition == position)
                    expandedTranscriptPosition = -2;
                else
                    expandedTranscriptPosition = position;
                reloadList();
            }
        });
        // Shares expandedPosition with the record icon. Mode 0 shows only the record icon and mode
        // 1 only this one, so each mode has exactly one toggle.
        holder.stopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPosition == position)
                    expandedPosition = -2;
                else
                    expandedPosition = position;
                reloadList();
            }
        });
        // The overflow menu gets a copy of this row's values as they were at bind time.
        holder.speakerImage.setOnClickListener(new PhraseOverflowListener(this, remember, flag, phraseId, displayText, position));
    }

    /**
     * Rows show new state only when they are bound again. This method asks for that by sending
     * RELOAD_LIST_GROUP through LocalBroadcastManager, not by notifying the adapter.
     */
    void reloadList() {
        Intent broadcastIntent = new Intent("RELOAD_LIST_GROUP");
        broadcastIntent.putExtra("xxx", "XXX");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String value = prefs.getString("theme_preference_updated", "1");
        // Only "1", also the default, picks the standard row, and any other value picks the
        // list-type layout. In the range adapters it is the other way round: only "2" selects the
        // list type.
        if (value.equals("1")) {
            view = inflater.inflate(R.layout.row_phrase_item_layout, parent, false);


        } else
            view = inflater.inflate(R.layout.row_phrase_item_layout_listtype, parent, false);
        // Holder fields map to view ids exactly as written here: flagImage is iv_speaker and
        // speakerImage is iv_overflow.
        PhraseViewHolder holderTop = new PhraseViewHolder();
        holderTop.titleText = (TextView) view.findViewById(R.id.tv_title);
        holderTop.subtitleText = (TextView) view.findViewById(R.id.tv_subtitle);
        holderTop.flagImage = (ImageView) view.findViewById(R.id.iv_speaker);
        holderTop.container = (RelativeLayout) view.findViewById(R.id.rl_container);
        holderTop.speakerImage = (ImageView) view.findViewById(R.id.iv_overflow);
        holderTop.recordImage = (ImageView) view.findViewById(R.id.icw_record);
        holderTop.stopImage = (ImageView) view.findViewById(R.id.icw_stop);
        holderTop.romanText = (TextView) view.findViewById(R.id.icw_roman_text);
        holderTop.favoriteImage = (ImageView) view.findViewById(R.id.icw_favorite);
        view.setTag(holderTop);
        return view;
    }
}
