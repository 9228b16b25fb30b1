package com.obvetix.radiolikemee.music;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;

/**
 * Stand-in for the audio output (the device), for the start and every test (robolectric.properties): Robolectric's
 * AudioTrack takes all audio at once, so a player would run through it at once. This one plays at the pace of
 * Robolectric's clock: while it plays, its playback head moves with SystemClock at the track's sample rate (up to
 * what was written), and it takes no more than its buffer holds beyond the head, as a device's output does.
 */
@Implements(AudioTrack.class)
public class ClockedAudioTrack extends ShadowAudioTrack {

    @RealObject private AudioTrack track;
    /** Frames written, frames played up to the last mark, and the clock at that mark while playing (else -1). */
    private long written, played, playingSince = -1;

    private long head() {
        long now = SystemClock.uptimeMillis();
        long frames = playingSince < 0 ? played : played + (now - playingSince) * track.getSampleRate() / 1000;
        return Math.min(frames, written);
    }

    private void mark(boolean playing) {
        played = head();
        playingSince = playing ? SystemClock.uptimeMillis() : -1;
    }

    /** Bytes that fit in the buffer beyond the head; the head first catches up, so an underrun resumes from it. */
    private int room(int size) {
        mark(playingSince >= 0);
        int frame = track.getFormat().getFrameSizeInBytes();
        return (int) Math.min(size, Math.max(0, track.getBufferSizeInFrames() - (written - played)) * frame);
    }

    private int wrote(int bytes) {
        if (bytes > 0) written += bytes / track.getFormat().getFrameSizeInBytes();
        return bytes;
    }

    @Implementation
    protected void native_start() {
        mark(true);
    }

    @Implementation
    protected void native_pause() {
        mark(false);
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        mark(playingSince >= 0);
        written = played;
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Override
    @Implementation
    protected int native_write_byte(byte[] audio, int offset, int size, int format, boolean blocking) {
        return wrote(super.native_write_byte(audio, offset, room(size), format, blocking));
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer audio, int position, int size, int format, boolean blocking) {
        return wrote(super.native_write_native_bytes(audio, position, room(size), format, blocking));
    }
}
