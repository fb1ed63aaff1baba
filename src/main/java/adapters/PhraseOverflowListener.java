/*
 * Opens the overflow menu for one phrase row and holds that row's values as captured at bind time.
 * Before showing the menu it checks the memorize item and titles the bookmark item to match those
 * values, then passes itself to PhraseMenuItemListener.
 */
package adapters;

import android.view.View;
import android.widget.PopupMenu;

import com.bratedex.app.koreanphrases.R;

class PhraseOverflowListener implements View.OnClickListener {
    final PhraseCursorAdapter2 adapter;
    final int remembered, flag, id, position;
    final String koText;

    PhraseOverflowListener(PhraseCursorAdapter2 adapter, int remembered, int flag, int id, String koText, int position) {
        this.adapter = adapter;
        this.remembered = remembered;
        this.flag = flag;
        this.id = id;
        this.koText = koText;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        PopupMenu popup = new PopupMenu(adapter.context, v);
        // Menu positions 0 and 2 are treated as the memorize check and the bookmark entry of
        // list_item_context_menu. Reordering that menu changes which items these lines touch.
        popup.inflate(R.menu.list_item_context_menu);


        // Set Checked Value

        if (remembered == 1)
            popup.getMenu().getItem(0).setChecked(true);
        else
            popup.getMenu().getItem(0).setChecked(false);

        if (flag == 1)
            popup.getMenu().getItem(2).setTitle("Remove bookmark");
        else
            popup.getMenu().getItem(2).setTitle("Bookmark");

        popup.show();
        popup.setOnMenuItemClickListener(new PhraseMenuItemListener(this));
    }
}
