/*
 * Records microphone audio into a given file through one shared MediaRecorder, capped by a stored
 * maximum length. startRecording starts a recording and a countdown timer that reports the
 * remaining seconds to the listener. When the timer ends, it stops the recorder itself.
 * stopRecording, or a second startRecording call while recording, ends it earlier. Every path that
 * ends a recording stops and releases the recorder and sets the field to null, so the next start
 * builds a new one.
 */
package app.phrases;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;

import java.io.File;
import java.io.IOException;

import listener.RecordListener;

public class VoiceRecorder {

    private final static VoiceRecorder instance = new VoiceRecorder();

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        return VoiceRecorder.instance;
    }



    MediaRecorder recorder = null;
    CountDownTimer timer;
    boolean recording;
    RecordListener callback;

    public synchronized void stopRecording() {

        if (recording) {
            synchronized (timer) {
                if (timer != null)
                    timer.cancel();
            }

            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {

            }
            try {
                recorder.release();
                recorder = null;
            } catch (Exception e) {

            }
            // Clears the time text, reports the end, then drops the listener so no later stop
            // reports it again.
            if (callback != null) {
                callback.onTimeUpdate("");
                callback.onRecordFinished();
                callback = null;
            }
        }
    }

    public synchronized void startRecording(Context context, File file, final RecordListener listener) {
        if (!recording) {
            try {
                if (recorder == null)
                    recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // MediaRecorder requires this order: source, then output format, then file and
                // encoder, then prepare and start.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                recorder.setOutputFile(file.getAbsolutePath());
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                int maxRecordSec = PrefsHelper.getInt(context, "pref_maxrecord_timeKO", 7);

                // The stored limit defaults to 7 seconds, so both the recorder cap and the
                // countdown below are 7000 ms.
                recorder.setMaxDuration(maxRecordSec * 1000);

                try {
                    recorder.prepare();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                try {
                    recorder.start();
                } catch (IllegalStateException e) {
                    throw e;
                }
                callback = listener;
                recording = true;

                timer = new CountDownTimer(maxRecordSec * 1000, 500) {

                    public void onTick(long millisUntilFinished) {
                        // Whole seconds left, rounded down: 6499 ms shows as "00:06".
                        int seconds = (int) (millisUntilFinished / 1000);
                        listener.onTimeUpdate(String.format("00:%02d", seconds));
                    }

                    // Reached when the full time has run without stopRecording. Here the listener
                    // is notified before the recorder is stopped, and callback is kept.
                    public void onFinish() {
                        recording = false;
                        if (callback != null) {
                            callback.onRecordFinished();
                            listener.onTimeUpdate("");
                        }
                        try {
                            recorder.stop();
                        } catch (RuntimeException e) {

                        }
                        try {
                            recorder.release();
                            recorder = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }.start();

            } catch (Exception e) {
                e.printStackTrace();
                // A recording that cannot start ends at once: the recorder is released, and the
                // listener puts its screen back to the idle state.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                listener.onRecordFinished();
            }
        } else {

            // This branch stops the recording but, unlike stopRecording, does not call the
            // listener or clear callback.
            timer.cancel();
            recording = false;
            // stop() throws a RuntimeException when no audio was captured yet.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
            }

            try {
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
