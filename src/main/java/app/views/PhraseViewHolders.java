package app.views;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * One phrase row read from the database for the practice game, plus the view holders of the
 * phrase and record file rows.
 */
public class PhraseViewHolders {
    private int id;
    private String korean;
    private String translation;
    private byte[] data;
    private boolean flag;
    private boolean remembered;

    public PhraseViewHolders(int id, String korean, String translation, byte[] data, boolean flag, boolean remembered) {
        this.id = id;
        this.korean = korean;
        this.translation = translation;
        this.data = data;
        this.flag = flag;
        this.remembered = remembered;
    }

    public String getKorean() {
        return korean;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * The stored audio blob, still to be passed through MyJNIService.PlayBuffer.
     */
    public byte[] getData() {
        return data;
    }

    public boolean isRemembered() {
        return remembered;
    }

    /**
     * Plain holder for one phrase row's views; every field stays null until assigned.
     */
    public static class PhraseRowViewHolder {
        public TextView phraseText;
        public ImageView flagImage;
        public ImageView optionImage;
    }

    /**
     * Plain holder for one record file row's views.
     */
    public static class FileViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public TextView amountText;
    }
}
