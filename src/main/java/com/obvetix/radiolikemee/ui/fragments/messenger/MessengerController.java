/*
 * Records, previews and sends a single voice message, driving a RecordingView. startRecording
 * writes a new temporary m4a file in the cache directory while a main-thread Handler updates the
 * elapsed seconds. finishRecording stops the recorder and switches the view to player state.
 * Preview playback uses the shared MusicPlayer, whose progress and playing state are observed
 * between resume and release. Sending hands the file path to the presenter and forgets the file
 * without deleting it, whereas cancel and deleteRecording delete it.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.Observer;

import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.music.PlaybackPosition;
import com.obvetix.radiolikemee.parse.Logger;

import java.io.File;
import java.io.IOException;

/**
 * The voice-message recorder: record (with the time shown each second), finish, restart, play the
 * take through MusicPlayer, seek, bin it, cancel, or send it through the presenter.
 */
class MessengerController {

    private static final String TAG = "MessengerController";

    private final Activity activity;
    private RecordingView recordingView;
    private final MusicPlayer musicPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only while a preview started by play is running; both observers ignore MusicPlayer
     * events otherwise, so other playback never moves this view.
     */
    private boolean isPreviewPlaying;
    private final Observer<PlaybackPosition> progressObserver = position -> {
        if (isPreviewPlaying) {
            recordingView.showPlayProgress(position.getPosition());
        }
    };
    private final Observer<Boolean> playingObserver = playing -> {
        if (!playing && isPreviewPlaying) {
            isPreviewPlaying = false;
            recordingView.showPlayButton();
        }
    };

    private MessengerPresenter presenter;
    private MediaRecorder recorder;
    private File recording;
    private long recordStart;
    /**
     * Length of the finished take in milliseconds, used as the maximum of the play progress.
     */
    private long recordLength;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is truncated to whole seconds, so 2,500 ms shows 2; the runnable
            // reposts itself until removeCallbacks stops it.
            recordingView.showRecordTime((int) ((SystemClock.elapsedRealtime() - recordStart) / 1000));
            handler.postDelayed(this, 1000);
        }
    };

    MessengerController(MessengerListener listener, Activity activity, RecordingView recordingView, MusicPlayer musicPlayer) {
        this.activity = activity;
        this.recordingView = recordingView;
        this.musicPlayer = musicPlayer;
        recordingView.setController(this);
        recordingView.resetRecording();
        recordingView.setContainerVisible(false);
    }

    void setPresenter(MessengerPresenter presenter) {
        this.presenter = presenter;
    }

    void startRecording() {
        recordingView.setContainerVisible(true);
        stopPreview();
        // Any earlier take is deleted first, so starting again discards the previous recording.
        deleteTake();
        try {
            recording = File.createTempFile("rec_", ".m4a", activity.getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.log(TAG, "startRecording: " + e);
            releaseRecorder();
            recordingView.resetRecording();
            return;
        }
        recordStart = SystemClock.elapsedRealtime();
        recordingView.showRecordTime(0);
        recordingView.showRecordingState();
        handler.postDelayed(tick, 1000);
    }

    /** Finish while recording; restart once a take exists; start otherwise. */
    void onActionClick() {
        if (recorder != null) {
            finishRecording();
        } else {
            startRecording();
        }
    }

    private void finishRecording() {
        handler.removeCallbacks(tick);
        // Measured before stopping: a start at 10,000 ms and a finish at 14,200 ms give 4,200 ms.
        recordLength = SystemClock.elapsedRealtime() - recordStart;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, such
            // as a stop right after start; the exception is logged and the recorder is still
            // released.
            recorder.stop();
        } catch (RuntimeException e) {
            Logger.log(TAG, "finishRecording: " + e);
        }
        releaseRecorder();
        recordingView.setMaxProgress(recordLength);
        recordingView.showPlayProgress(0);
        recordingView.showPlayerState();
    }

    void play() {
        if (recording == null) {
            return;
        }
        isPreviewPlaying = true;
        recordingView.showPauseButton();
        musicPlayer.play(recording.getAbsolutePath());
    }

    void pause() {
        // A running recording is finished first, so release also ends an active recording.
        if (recorder != null) {
            finishRecording();
        }
        stopPreview();
    }

    void seekTo(int position) {
        musicPlayer.seekTo(position);
    }

    void deleteRecording() {
        stopPreview();
        releaseRecorder();
        handler.removeCallbacks(tick);
        deleteTake();
        recordingView.resetRecording();
    }

    void cancel() {
        deleteRecording();
        recordingView.setContainerVisible(false);
    }

    void sendRecording() {
        if (recorder != null) {
            finishRecording();
        }
        stopPreview();
        if (recording != null) {
            presenter.sendAudio(recording.getAbsolutePath());
            // Cleared without deleting, so the file is left for the presenter and a later
            // deleteTake cannot remove it.
            recording = null;
        }
        recordingView.resetRecording();
        recordingView.setContainerVisible(false);
    }

    void resume() {
        // observeForever is not tied to a lifecycle, so each resume needs a matching release to
        // remove the observers.
        musicPlayer.getProgress().observeForever(progressObserver);
        musicPlayer.getPlayingState().observeForever(playingObserver);
    }

    void release() {
        pause();
        musicPlayer.getProgress().removeObserver(progressObserver);
        musicPlayer.getPlayingState().removeObserver(playingObserver);
    }

    private void stopPreview() {
        if (isPreviewPlaying) {
            isPreviewPlaying = false;
            musicPlayer.pause();
        }
        // The play button is shown even when nothing was playing, so callers can use this to reset
        // the button.
        recordingView.showPlayButton();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteTake() {
        if (recording != null) {
            recording.delete();
            recording = null;
        }
    }
}
