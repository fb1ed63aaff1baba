package listener;

/**
 * Receives VoiceRecorder's countdown text ("00:07" down to "", which clears it) and the end of a
 * recording.
 */
public interface RecordListener {
    void onTimeUpdate(String time);

    void onRecordFinished();
}
