/*
 * Backs a list of PhraseItem rows that can be picked one by one. Each row shows the item's file
 * name without its extension, a subtitle and an amount. A SparseBooleanArray keyed by list
 * position records which rows are selected. Callers change selection through setSelected or
 * toggleSelection and remove rows through removeItem or the inherited remove, and each of these
 * calls notifyDataSetChanged so the list redraws. The context passed in must be an Activity,
 * because getView takes its layout inflater from it.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.bratedex.app.koreanphrases.R;

import app.phrases.FontLoader;
import app.views.PhraseItem;
import app.views.PhraseViewHolders.FileViewHolder;

public class FileSelectionAdapter extends ArrayAdapter {
    int layoutResId;
    private Context context;
    /**
     * The same list object is handed to ArrayAdapter in the constructor, so removing from it here
     * also changes what the superclass sees.
     */
    private ArrayList items;
    /**
     * Only selected positions are stored, because a cleared position is deleted rather than kept
     * as false. So size() gives the number of selected rows.
     */
    private SparseBooleanArray selectedItems;

    public FileSelectionAdapter(Context context, int layoutResourceId,
                                ArrayList items) {
        super(context, layoutResourceId, items);

        this.items = items;
        this.context = context;
        this.layoutResId = layoutResourceId;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public PhraseItem getItem(int position) {
        return (PhraseItem) items.get(position);
    }

    /**
     * Returns the live array, not a copy. clearSelection swaps in a new instance, so a reference
     * fetched before that call keeps the old entries.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void removeItem(PhraseItem item) {
        try {
            items.remove(item);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void setSelected(int position, boolean value) {
        try {

            if (value)
                selectedItems.put(position, value);
            else
                selectedItems.delete(position);

            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so a position never selected
        // toggles to selected.
        setSelected(position, !selectedItems.get(position));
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
        FileViewHolder holder = null;
        try {
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResId, parent, false);

                // The holder caches the three TextViews with their typeface already set, so a
                // recycled row skips findViewById and font loading.
                holder = new FileViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.fs_title);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.fs_subtitle);
                holder.amountText = (TextView) convertView.findViewById(R.id.fs_phrases_amount);

                holder.titleText.setTypeface(FontLoader.getTypeface(context, "fonts/Roboto-Regular.ttf"));
                holder.subtitleText.setTypeface(FontLoader.getTypeface(context, "fonts/Roboto-Regular.ttf"));
                holder.amountText.setTypeface(FontLoader.getTypeface(context, "fonts/Roboto-Regular.ttf"));
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }

            PhraseItem item = (PhraseItem) items.get(position);
            if (item != null) {
                // Drops the extension: "greetings.txt" becomes "greetings". A name with no dot is
                // shown whole.
                int dot = item.getFileName().lastIndexOf('.');
                String filename = dot < 0 ? item.getFileName() : item.getFileName().substring(0, dot);

                holder.titleText.setText(filename);
                holder.subtitleText.setText(item.getSubtitle());
                holder.amountText.setText(item.getAmount());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return convertView;
    }


    /**
     * Sends ArrayAdapter's remove through removeItem, so both paths remove from the same list and
     * redraw.
     */
    @Override
    public void remove(Object object) {
        removeItem((PhraseItem) object);
    }


}
