package app.phrases;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import listener.DownloadListener;

/**
 * Singleton that plays one clip at a time with MediaPlayer. Starting a clip stops the one before,
 * whose listener is then never told.
 */
public class AudioDownloader {

    private final static AudioDownloader instance = new AudioDownloader();

    private AudioDownloader() {
    }

    public static AudioDownloader getInstance() {
        return AudioDownloader.instance;
    }

    MediaPlayer player = null;

    /**
     * The bytes are written to "play_audio" in the activity's cache folder and played from there.
     * The listener may be null. Failures are only printed, and the listener is not called then.
     */
    public synchronized void play(byte[] audio, Activity activity, DownloadListener listener) {
        try {
            stop();
            File file = new File(activity.getCacheDir(), "play_audio");
            FileOutputStream out = new FileOutputStream(file);
            out.write(audio);
            out.close();
            start(file, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a file that already exists, such as a voice recording.
     */
    public synchronized void playFile(File file, Activity activity, DownloadListener listener) {
        try {
            stop();
            start(file, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            player = null;
        }
    }

    /**
     * The completion listener runs on the looper of the calling thread, normally the UI thread.
     */
    private void start(File file, final DownloadListener listener) throws IOException {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setDataSource(file.getAbsolutePath());
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (AudioDownloader.this) {
                    if (player == mediaPlayer) {
                        mediaPlayer.release();
                        player = null;
                    }
                }
                if (listener != null)
                    listener.onComplete();
            }
        });
        mediaPlayer.prepare();
        mediaPlayer.start();
    }
}
