/*
 * Streams 16-bit PCM samples from a buffer to an AudioTrack on a background thread, with play,
 * pause, seek and stop controls. The constructor sizes the track buffer and sets an end-of-clip
 * marker whose callback stops playback and then notifies the CompletionListener. play starts a
 * feeder thread that copies chunks from startFrame onward into the track. stop clears the playing
 * flag, halts the track and joins that thread before flushing. seekTo stops, moves startFrame and
 * the marker, and restarts only if playback was running, while getPositionMs adds startFrame to
 * the track's head position.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ringdroid.soundfile.SoundFile;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * SamplePlayer encapsulates everything we need to manage playing samples out
 * through an AudioTrack, including some threading stuff.
 */
public class SamplePlayer
{
    /**
     * Interleaved samples; the feeder thread moves this buffer's read position, so the position
     * belongs to playback while a thread runs.
     */
    private ShortBuffer    samples;
    private int            sampleRate;
    private int            channels;
    private int            totalFrames;
    /**
     * Frame where the next play begins; seekTo sets it, and the track's head position is counted
     * from it.
     */
    private int            startFrame;
    /**
     * Chunk reused for every write; its length in shorts is half the track buffer size in bytes.
     */
    private short[]        audioBuffer;
    private AudioTrack     audioTrack;
    private Thread         playbackThread;
    /**
     * Checked by the feeder thread before each chunk; stop clears it so the loop exits.
     */
    private boolean        playing;
    private CompletionListener completionListener;

    public SamplePlayer(ShortBuffer samples,
                        int sampleRate,
                        int channels,
                        int totalFrames) {
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.totalFrames = totalFrames;
        this.startFrame = 0;

        int channelConfig = (channels == 1)
                            ? AudioFormat.CHANNEL_OUT_MONO
                            : AudioFormat.CHANNEL_OUT_STEREO;

        // The platform minimum for this rate, channel layout and 16-bit encoding, used as a lower
        // bound below.
        int minBufferSize = AudioTrack.getMinBufferSize(
                                sampleRate,
                                channelConfig,
                                AudioFormat.ENCODING_PCM_16BIT);

        // Buffer one second of audio, or the device's minimum buffer size
        // if that is larger.
        int playbackBufferLengthInBytes;
        // One second is 2 bytes per sample times rate times channels; e.g. 44100 Hz stereo gives
        // 176400 bytes, which wins unless the device minimum is larger.
        if (minBufferSize < 2 * sampleRate * channels) {
            playbackBufferLengthInBytes = 2 * sampleRate * channels;
        } else {
            playbackBufferLengthInBytes = minBufferSize;
        }

        // Each 16-bit sample takes 2 bytes, so 176400 bytes gives 88200 shorts.
        audioBuffer = new short[playbackBufferLengthInBytes / 2];

        audioTrack = new AudioTrack(
                         AudioManager.STREAM_MUSIC,
                         sampleRate,
                         channelConfig,
                         AudioFormat.ENCODING_PCM_16BIT,
                         audioBuffer.length * 2,
                         AudioTrack.MODE_STREAM);

        // Puts the marker on the clip's last frame so onMarkerReached fires at the end of
        // playback.
        audioTrack.setNotificationMarkerPosition(totalFrames - 1);
        audioTrack.setPlaybackPositionUpdateListener(
                new AudioTrack.OnPlaybackPositionUpdateListener() {
                    public void onMarkerReached(AudioTrack track) {
                        // stop runs first, so the player is already idle when onCompletion is
                        // called.
                        stop();
                        if (completionListener != null) {
                            completionListener.onCompletion();
                        }
                    }
                    public void onPeriodicNotification(AudioTrack track) {
                    }
                });

        playbackThread = null;
        playing = true;
        completionListener = null;
    }

    /**
     * The SoundFile's sample count is passed as the frame total.
     */
    public SamplePlayer(SoundFile soundFile) {
        this(soundFile.getSamples(),
             soundFile.getSampleRate(),
             soundFile.getChannels(),
             soundFile.getNumSamples());
    }

    public int getPositionMs() {
        // Example: head at 22050 frames after starting at frame 0 at 44100 Hz gives 22050 * (1000
        // / 44100) = 500 ms.
        int pos = audioTrack.getPlaybackHeadPosition() + startFrame;
        return (int)(pos * (1000.0 / sampleRate));
    }

    public boolean isPaused() {
        return (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
    }

    public boolean isPlaying() {
        return (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Only a playing track is paused; in any other state nothing happens.
     */
    public void pause() {
        if (isPlaying()) {
            audioTrack.pause();
        }
    }

    /**
     * Stops first so the feeder thread has ended before the track is released; the track cannot be
     * used after release.
     */
    public void release() {
        stop();
        audioTrack.release();
    }

    public void seekTo(int positionMs) {
        boolean wasPlaying = isPlaying();
        stop();
        // Example: 1500 ms at 44100 Hz gives frame 66150; a position past the end is clamped to
        // totalFrames.
        startFrame = (int)(positionMs * (sampleRate / 1000.0));
        if (startFrame > totalFrames) {
            startFrame = totalFrames;
        }
        // The head restarts from startFrame, so the marker moves back by startFrame to still fall
        // on the clip's last frame.
        audioTrack.setNotificationMarkerPosition(totalFrames - startFrame - 1);
        if (wasPlaying) {
            play();
        }
    }

    public void play() {
        // A call while already playing does nothing.
        if (isPlaying()) {
            return;
        }

        playing = true;
        // Flushing discards data left from earlier playback before the new stream starts.
        audioTrack.flush();
        audioTrack.play();

        playbackThread = new Thread() {
            public void run() {
                int posInSamples, available;

                // Samples are interleaved, so the sample offset is the frame offset times the
                // channel count; frame 100 in stereo is sample 200.
                posInSamples = startFrame * channels;
                ((Buffer) samples).position(posInSamples);
                int totalSamples = totalFrames * channels;

                // Runs until the last sample is copied or stop clears playing.
                while (samples.position() < totalSamples) {
                    if (!playing) {
                        break;
                    }
                    available = totalSamples - samples.position();
                    // A short final chunk is padded with zeros so each write has the full buffer
                    // length; e.g. 1000 samples left in an 88200-sample buffer leave 87200 samples
                    // of silence.
                    if (available >= audioBuffer.length) {
                        samples.get(audioBuffer);
                    } else {
                        for (int i = available; i < audioBuffer.length; i++) {
                            audioBuffer[i] = 0;
                        }
                        samples.get(audioBuffer, 0, available);
                    }
                    audioTrack.write(audioBuffer, 0, audioBuffer.length);
                }
            }
        };
        playbackThread.start();
    }

    public void stop() {
        // Only acts on a playing or paused track, so repeated calls do nothing.
        if (isPlaying() || isPaused()) {
            playing = false;
            // Clearing playing before stopping the track lets the feeder loop exit on its next
            // check.
            audioTrack.pause();
            audioTrack.stop();

            if (playbackThread != null) {
                try {
                    // Waiting for the thread keeps its writes from landing after the flush below.
                    playbackThread.join();
                } catch (InterruptedException e) {
                    // ignore exception
                }
                playbackThread = null;
            }

            audioTrack.flush();
        }
    }

    public interface CompletionListener {
        void onCompletion();
    }
}
