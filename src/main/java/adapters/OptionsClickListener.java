/*
 * Holds one row's bind-time values and, on click, shows the phrase options popup for that row. It
 * sets the remember checkbox and the bookmark item title from the captured state. It then hands
 * itself to a MenuItemClickListener, which reads these fields when an item is picked. The values
 * are fixed at creation, so the popup reflects the state as of the row's last bind.
 */
package adapters;

import android.view.View;
import android.widget.PopupMenu;

import com.bratedex.app.koreanphrases.R;

class OptionsClickListener implements View.OnClickListener {

    final GroupBookmarkCursorAdapter adapter;
    final int remembered;
    final int flag;
    final int phraseId;
    final String korean;
    final int position;

    OptionsClickListener(GroupBookmarkCursorAdapter adapter,
                         final int remembered,
                         final int flag,
                         final int phraseId,
                         String korean,
                         final int position) {
        this.adapter = adapter;
        this.remembered = remembered;
        this.flag = flag;
        this.phraseId = phraseId;
        this.korean = korean;
        this.position = position;
    }

    @Override
    public void onClick(View mView) {
        PopupMenu popup = new PopupMenu(adapter.context, mView);
        popup.inflate(R.menu.menu_phrase);
        // update the checkbox
        if (remembered == 1) {
            // Menu positions 0 and 2 are taken to be the remember and bookmark items of
            // R.menu.menu_phrase. Reordering that menu changes which items these lines touch.
            popup.getMenu().getItem(0).setChecked(true);
        } else {
            popup.getMenu().getItem(0).setChecked(false);
        }
        if (flag == 1) {
            // Fixed English titles here, while PhraseCursorAdapter takes them from string
            // resources.
            popup.getMenu().getItem(2).setTitle("Remove bookmark");
        } else {
            popup.getMenu().getItem(2).setTitle("Bookmark");
        }

        popup.show();
        popup.setOnMenuItemClickListener( new MenuItemClickListener( this));
    }
}
