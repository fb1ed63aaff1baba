/*
 * Plain holder of public references to the views that show one phrase: its text lines, flag,
 * container, and the record, speaker, stop and favorite icons.
 */
package app.views;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PhraseViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView romanText;
    public ImageView flagImage;
    public RelativeLayout container;
    public ImageView recordImage;
    public ImageView speakerImage;
    public ImageView stopImage;
    public ImageView favoriteImage;
}
