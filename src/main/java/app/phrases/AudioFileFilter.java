package app.phrases;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the recordings, whose names PhraseUtils.toFileName ends with ".anr".
 */
public class AudioFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.getName().endsWith(".anr");
    }
}
