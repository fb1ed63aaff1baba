/*
 * Binds cursor rows to a list of numbered ten-item page ranges, each with a star showing whether
 * the row's flag column is 1. newView chooses the row layout from the theme preference when a row
 * is inflated, and bindView reuses the views cached in PageViewHolder.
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

public class PageCursorAdapter extends CursorAdapter {
    Cursor cursor;
    Context context;

    public PageCursorAdapter(
            Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PageViewHolder holder = (PageViewHolder) view.getTag();

        // _id is the page number. 0 labels the whole set, and page n covers items (n-1)*10+1 to
        // n*10, so page 3 reads the range string followed by "21 -> 30".
        int page = cursor.getInt(cursor.getColumnIndex("_id"));
        if (page == 0)
            holder.title.setText(this.context.getString(R.string.range_all_phrase));
        else {
            int start = (page - 1) * 10;
            holder.title.setText(this.context.getString(R.string.range) + " " + (start + 1) + " -> " + (start + 10));
        }

        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        holder.icon.setBackgroundResource(flag == 1 ? R.drawable.star_on : R.drawable.star_off);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        PageViewHolder holder = new PageViewHolder();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String value = prefs.getString("theme_preference_updated", "1");
        // Only the value "2" selects the list-type layout. The default "1", a missing key or any
        // other value gives the simple row.
        int layoutId = (value.equals("2")) ? R.layout.row_icon_simple_listtype : R.layout.row_icon_simple;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        holder.title = (TextView) view.findViewById(R.id.icw_title);
        holder.icon = (ImageView) view.findViewById(R.id.icw_flag);
        view.setTag(holder);
        return view;
    }


    /**
     * Public and static so that RangeCursorAdapter can reuse the same holder with the same row
     * layouts.
     */
    public static class PageViewHolder {
        public TextView title;
        public ImageView icon;
    }

}
