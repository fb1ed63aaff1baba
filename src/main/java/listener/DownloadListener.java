package listener;

/**
 * Told once a clip started through AudioDownloader has played to its end.
 */
public interface DownloadListener {
    void onComplete();
}
