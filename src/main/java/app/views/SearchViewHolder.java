package app.views;

import android.widget.TextView;

/**
 * Plain holder for one search suggestion row: the Korean text and its translation.
 */
public class SearchViewHolder {
    public TextView koreanText;
    public TextView translationText;
}
