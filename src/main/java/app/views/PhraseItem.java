package app.views;

/**
 * One recording in the record list: the file name with its extension, the date text and the size
 * text.
 */
public class PhraseItem {
    private String fileName;
    private String subtitle;
    private String amount;

    public PhraseItem(String fileName, String subtitle, String amount) {
        this.fileName = fileName;
        this.subtitle = subtitle;
        this.amount = amount;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAmount() {
        return amount;
    }
}
