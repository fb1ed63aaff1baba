/*
 * Binds a list of CategoryItem objects into rows of an expandable menu list. getView inflates a
 * row once and caches its four child views in a CategoryViewHolder kept as the view's tag. It then
 * fills the title, description and icon from the item at that position. Each row's description
 * starts hidden, and a click on the drop-down icon toggles it and swaps the arrow drawable. The
 * toggle state lives only in the views, so a row scrolled away and back comes back collapsed.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.views.CategoryItem;
import app.views.CategoryViewHolder;

import com.bratedex.app.koreanphrases.R;

import java.util.ArrayList;

public class CategoryListAdapter extends ArrayAdapter {

    /**
     * Each element is cast to CategoryItem in getView, so holding any other type throws
     * ClassCastException there.
     */
    private ArrayList items;
    Context context;
    int layoutResId;
    Typeface typeface;

    public CategoryListAdapter(Context context, int layoutResId, ArrayList dayItems) {
        super(context, layoutResId, dayItems);
        this.context = context;
        this.items = dayItems;
        this.layoutResId = layoutResId;
        // createFromAsset throws a RuntimeException if this font file is missing from the assets,
        // so construction fails rather than falling back.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        // The row inflated is R.layout.custom_object, not layoutResId, so the ids looked up below
        // must exist in that layout.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.custom_object, parent, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.image);
            viewHolder.titleText = (TextView) view.findViewById(R.id.menu_text);
            viewHolder.descriptionText = (TextView) view.findViewById(R.id.subscription);
            viewHolder.dropDownImage = (ImageView) view.findViewById(R.id.drop_down_menu);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag();
        }
        // A null item leaves the recycled row with its previous texts and icon, but the click
        // listener below is still replaced.
        final CategoryItem objectItem = (CategoryItem) items.get(position);
        if (objectItem != null) {
            viewHolder.titleText.setText(objectItem.getTitle());
            viewHolder.descriptionText.setText(objectItem.getDescription());
            viewHolder.iconImage.setImageResource(objectItem.getImageResId());
            // A recycled row starts collapsed, whatever the row it showed before.
            viewHolder.descriptionText.setVisibility(View.GONE);
            viewHolder.dropDownImage.setImageResource(R.drawable.ic_expand_more_black_24dp);

        }
        // A final copy is needed for the anonymous listener, which ties each listener to the
        // holder of the row it is attached to.
        final CategoryViewHolder clickHolder = viewHolder;
        viewHolder.dropDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                // The expanded state lives only in the view's visibility, and each bind resets it
                // to collapsed.
                if (clickHolder.descriptionText.getVisibility() == View.GONE) {
                    clickHolder.descriptionText.setVisibility(View.VISIBLE);
                    clickHolder.dropDownImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    clickHolder.descriptionText.setVisibility(View.GONE);
                    clickHolder.dropDownImage.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        });

        return view;
    }


}
