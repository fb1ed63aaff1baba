/*
 * Shows a numbered list of category titles, each beside an icon taken from a fixed drawable table
 * by the row's position. Rows reuse a holder stored in the view's tag. The context must be an
 * Activity, since getView takes its layout inflater from it.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.bratedex.app.koreanphrases.R;

import app.phrases.FontLoader;

public class IconListAdapter extends ArrayAdapter {
    int layoutResId;
    /**
     * Indexed directly by list position, so the first title gets the first drawable and so on.
     * items may hold at most as many entries as this array (21), or getView indexes past its end.
     */
    int[] iconIds = new int[]{
            R.drawable.ic_cateogry_numbers,
            R.drawable.ic_cateogry_emotion,
            R.drawable.ic_category_base_verbs,
            R.drawable.ic_category_action_verbs,
            R.drawable.ic_category_science,
            R.drawable.ic_cateogryfood,
            R.drawable.ic_category_social,
            R.drawable.ic_category_hospital,
            R.drawable.ic_category_row9,
            R.drawable.ic_category_iphone,
            R.drawable.ic_cateogry_weather,
            R.drawable.ic_cateogry_time,
            R.drawable.ic_category_history,
            R.drawable.ic_category_sport,
            R.drawable.ic_category_marketing,
            R.drawable.ic_category_music,
            R.drawable.ic_category_job,
            R.drawable.ic_cateogenership,
            R.drawable.ic_category_base_verbs,
            R.drawable.ic_cateogry_geo,
            R.drawable.ic_category_row21
    };
    private Context context;
    private ArrayList items;
    public IconListAdapter(Context context, int layoutResourceId,
                           ArrayList items) {
        super(context, layoutResourceId, items);
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new IconHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txt_cate);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            // The font is set once, when the row is inflated, and recycled rows keep it.
            holder.label.setTypeface(FontLoader.getTypeface(context, "fonts/RobotoCondensed-Bold.ttf"));
            convertView.setTag(holder);
        } else {
            holder = (IconHolder) convertView.getTag();
        }
        final String title = (String) items.get(position);
        if (title != null) {
            // Numbering starts at 1, so the title "Food" at position 5 reads "6.Food".
            holder.label.setText((position + 1) + "." + title);
        }
        // This sits outside the null check, so a row with a null title still gets its icon.
        holder.icon.setImageResource(iconIds[position]);
        return convertView;
    }

    /**
     * Holds the row's label and icon so that rebinding skips the view lookups.
     */
    private class IconHolder {
        public TextView label;
        public ImageView icon;
    }

}
