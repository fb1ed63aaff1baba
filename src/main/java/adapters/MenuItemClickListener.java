/*
 * Handles the options popup that OptionsClickListener opens for one phrase row of
 * GroupBookmarkCursorAdapter. Each item acts on the row values the options listener captured at
 * bind time. Bookmark and remember invert the stored state in PhraseDatabase and ask the adapter
 * to broadcast a reload. Edit opens the phrase screen for a result, and copy puts the Korean text
 * on the clipboard. Every branch returns true, so every click reports as handled.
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

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final OptionsClickListener optionsListener;

    MenuItemClickListener(OptionsClickListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmark:
                // Inverts the bind-time value: a flag of 1 becomes false, and any other value
                // becomes true.
                boolean setflag = this.optionsListener.flag != 1;
                PhraseDatabase.getInstance().setPhraseFlag(this.optionsListener.phraseId, setflag);
                this.optionsListener.adapter.sendReloadBroadcast();
                return true;
            case R.id.remember:
                // Same inversion for the remember state: 1 becomes false, anything else becomes
                // true.
                boolean setremember = this.optionsListener.remembered != 1;
                PhraseDatabase.getInstance().setRemembered(this.optionsListener.phraseId, setremember);
                this.optionsListener.adapter.sendReloadBroadcast();
                return true;
            case R.id.edit:
                // This list sends REQUEST_FROM 1, while PhraseCursorAdapter sends 4 for the same
                // screen.
                Intent myIntent = new Intent(this.optionsListener.adapter.context, ShowPhraseActivityViewpager.class);
                Bundle b = new Bundle();
                b.putInt("VERB_ID", this.optionsListener.phraseId);
                b.putInt("REQUEST_FROM", 1);
                b.putInt("LISTPOSITION", this.optionsListener.position);
                b.putInt("GROUP_ID", this.optionsListener.adapter.groupId);
                // The adapter's context must be an Activity or the cast fails; the result comes
                // back to that activity under request code 100.
                myIntent.putExtras(b);
                ( (Activity) this.optionsListener.adapter.context)
                        .startActivityForResult(myIntent,
                                100);
                return true;
            case R.id.copy:
                this.optionsListener.adapter.clipboardManager = (ClipboardManager) this.optionsListener.adapter.context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the Korean text is copied, whereas PhraseCursorAdapter appends the
                // translation.
                String copytext = this.optionsListener.korean;
                this.optionsListener.adapter.copiedClip = ClipData.newPlainText("text", copytext);
                this.optionsListener.adapter.clipboardManager.setPrimaryClip(this.optionsListener.adapter.copiedClip);
                CharSequence text = "Text Copied";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(this.optionsListener.adapter.context, text, duration);
                toast.show();
                return true;
            // Items not listed here still return true, so no click falls through to other
            // handlers.
            default:
                return true;
        }
    }
}
