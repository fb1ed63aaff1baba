/*
 * Binds cursor rows to a list of ten-item ranges, like PageCursorAdapter, but with "to" between
 * the bounds. Its icon is a square image drawn over a star background that reflects the row's
 * flag. It reuses PageCursorAdapter.PageViewHolder and picks the row layout from the theme
 * preference when a row is inflated.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bratedex.app.koreanphrases.R;

public class RangeCursorAdapter extends CursorAdapter {
    Cursor cursor;
    Context context;

    public RangeCursorAdapter(
            Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the holder set in newView below, so both methods must use the same holder
        // type.
        PageCursorAdapter.PageViewHolder holder = (PageCursorAdapter.PageViewHolder) view.getTag();

        // _id is the range number. 0 labels the whole set, and n labels items (n-1)*10+1 to n*10,
        // so 2 reads the range string followed by "11 to 20".
        int page = cursor.getInt(cursor.getColumnIndex("_id"));
        if (page == 0)
            holder.title.setText(this.context.getString(R.string.range_all_phrase));
        else {
            int start = (page - 1) * 10;
            holder.title.setText(this.context.getString(R.string.range) + " " + (start + 1) + " to " + (start + 10));
        }

        int flag = cursor.getInt(cursor.getColumnIndex("flag"));

        // Both branches set the same image. Only the background changes: star_on for flag 1 and
        // star_off for any other value.
        if (flag == 1) {
            holder.icon.setImageResource(R.drawable.ic_phrase_cateory_square);
            holder.icon.setBackgroundResource(R.drawable.star_on);
        } else {
            holder.icon.setImageResource(R.drawable.ic_phrase_cateory_square);
            holder.icon.setBackgroundResource(R.drawable.star_off);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        PageCursorAdapter.PageViewHolder holder = new PageCursorAdapter.PageViewHolder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String value = prefs.getString("theme_preference_updated", "1");
        // Only "2" selects the list-type layout. The default "1" and any other value give the
        // simple row.
        int layoutId = (value.equals("2")) ? R.layout.row_icon_simple_listtype : R.layout.row_icon_simple;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        holder.title = (TextView) view.findViewById(R.id.icw_title);
        holder.icon = (ImageView) view.findViewById(R.id.icw_flag);
        view.setTag(holder);
        return view;
    }
}
