/*
 * Handles the overflow menu of a phrase row, using the row snapshot held by its
 * PhraseOverflowListener. The menu entries toggle the remembered mark, copy the Korean text,
 * toggle the bookmark flag or open the detail screen. Each database change is followed by the
 * adapter's reloadList, so rows are bound again with their new values.
 */
package adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.phrases.PhraseDatabase;

import com.bratedex.app.koreanphrases.Activity.ShowPhraseActivityViewpager;
import com.bratedex.app.koreanphrases.R;

class PhraseMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PhraseOverflowListener overflowListener;

    PhraseMenuItemListener(PhraseOverflowListener overflowListener) {
        this.overflowListener = overflowListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.text_memorize:
                // Writes the opposite of the value captured at bind time: remembered 1 becomes
                // false, and any other value becomes true.
                PhraseDatabase.getInstance().setRemembered(overflowListener.id, overflowListener.remembered != 1);
                overflowListener.adapter.reloadList();
                break;
            case R.id.word_text_copy:
                // The clipboard manager and the clip are stored in the adapter's fields. "text" is
                // the clip's label, and koText is the copied content.
                overflowListener.adapter.clipboardManager = (ClipboardManager) overflowListener.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                overflowListener.adapter.clipData = ClipData.newPlainText("text", overflowListener.koText);
                overflowListener.adapter.clipboardManager.setPrimaryClip(overflowListener.adapter.clipData);
                Toast.makeText(overflowListener.adapter.context, "Text Copied", Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_bookmark:
                PhraseDatabase.getInstance().setPhraseFlag(overflowListener.id, overflowListener.flag != 1);
                overflowListener.adapter.reloadList();
                break;
            case R.id.text_detail:
                // The adapter's context must be an Activity to start this for a result with
                // request code 100. REQUEST_FROM 3 goes along as an extra, together with the row's
                // list position and group id.
                Intent intent = new Intent(overflowListener.adapter.context, ShowPhraseActivityViewpager.class);
                Bundle b = new Bundle();
                b.putInt("VERB_ID", overflowListener.id); //Your id
                b.putInt("REQUEST_FROM", 3);
                b.putInt("LISTPOSITION", overflowListener.position);
                b.putInt("GROUP_ID", overflowListener.adapter.groupId);
                intent.putExtras(b); //Put your id to your next Intent
                ((Activity) overflowListener.adapter.context).startActivityForResult(intent, 100);
                break;
        }
        // Returning true marks every click as handled, including ids not listed above.
        return true;
    }
}
