/*
 * Stands in for the ringdroid sound file class, which no Maven repository serves. This is a small
 * working replacement written from its callers (RecordActivity, audio.SamplePlayer, WaveformView):
 * it decodes WAV (8/16-bit PCM) and Ogg Vorbis (through org.jcraft:jorbis) into 16-bit PCM,
 * records mono PCM from android.media.AudioRecord, keeps per-frame gains for the waveform, and
 * writes a range of frames as a WAV file (RecordActivity names it ".wav").
 */
package com.ringdroid.soundfile;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ShortBuffer;

public class SoundFile {

    /**
     * Told of progress: the loaded fraction (0..1) while decoding, the recorded seconds while
     * recording. Returning false stops the work.
     */
    public interface ProgressListener {
        boolean reportProgress(double value);
    }

    /** Samples per channel in one waveform frame. */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int RECORD_RATE = 44100;

    private int sampleRate;
    private int channels;
    private short[] samples = new short[0]; // interleaved
    private int sampleCount;                // shorts used in samples
    private int[] frameGains;

    private SoundFile() {
    }

    /**
     * Decodes the file at path. Returns null when its format is neither WAV nor Ogg Vorbis; a
     * file that cannot be read or is corrupt throws. When the listener stops the load, the part
     * decoded so far is returned (RecordActivity then closes on its own cancel flag).
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        byte[] head = new byte[12];
        int headLength;
        try (InputStream in = new FileInputStream(file)) {
            headLength = readFully(in, head, 0, head.length);
        }
        SoundFile soundFile = new SoundFile();
        // Ringdroid's create returns null for a name extension outside its list and decodes the
        // rest through MediaCodec. This one ignores the name and looks only at the first 12 bytes.
        // It decodes just RIFF/WAVE and Ogg. A file shorter than 4 bytes, or a RIFF file whose
        // bytes 8..11 are not WAVE, gives null. An Ogg file whose first packets are not Vorbis
        // headers throws instead.
        if (headLength == 12 && tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
            soundFile.readWav(file, listener);
        } else if (headLength >= 4 && tag(head, 0).equals("OggS")) {
            soundFile.readOgg(file, listener);
        } else {
            return null;
        }
        soundFile.computeGains();
        return soundFile;
    }

    /**
     * Records mono 16-bit PCM from the microphone until the listener, given the seconds recorded
     * so far, returns false.
     */
    public static SoundFile record(ProgressListener listener) {
        int minBuffer = AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferShorts = Math.max(minBuffer / 2, RECORD_RATE / 10);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferShorts * 2);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return null;
        }
        SoundFile soundFile = new SoundFile();
        soundFile.sampleRate = RECORD_RATE;
        soundFile.channels = 1;
        short[] buffer = new short[bufferShorts / 4];
        long startNanos = System.nanoTime();
        try {
            recorder.startRecording();
            while (listener.reportProgress(soundFile.sampleCount / (double) RECORD_RATE)) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                soundFile.append(buffer, read);
                // A microphone read blocks until the audio is there; a source that answers at
                // once is held to real time so the recording does not outrun the clock.
                long aheadMs = soundFile.sampleCount * 1000L / RECORD_RATE
                        - (System.nanoTime() - startNanos) / 1000000L;
                if (aheadMs > 0) {
                    try {
                        Thread.sleep(aheadMs);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
        soundFile.computeGains();
        return soundFile;
    }

    /**
     * Writes numFrames waveform frames from startFrame as a 16-bit PCM WAV file.
     */
    public void writeFile(File outFile, int startFrame, int numFrames) throws IOException {
        // Ringdroid's writeFile encodes the range as AAC in an MP4 container. This one always
        // writes uncompressed 16-bit PCM WAV, so 10 s of 44100 Hz mono gives 44 + 882000 bytes. A
        // range past the end is cut to the samples held and may come out empty.
        int total = getNumSamples();
        int first = Math.max(0, Math.min(total, startFrame * SAMPLES_PER_FRAME));
        int last = Math.max(first, Math.min(total, (startFrame + numFrames) * SAMPLES_PER_FRAME));
        int dataBytes = (last - first) * channels * 2;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
            out.write(new byte[] {'R', 'I', 'F', 'F'});
            writeInt(out, 36 + dataBytes);
            out.write(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, channels);
            writeInt(out, sampleRate);
            writeInt(out, sampleRate * channels * 2);
            writeShort(out, channels * 2);
            writeShort(out, 16);
            out.write(new byte[] {'d', 'a', 't', 'a'});
            writeInt(out, dataBytes);
            for (int s = first * channels; s < last * channels; s++) {
                writeShort(out, samples[s]);
            }
        }
    }

    /** The interleaved 16-bit samples, positioned at the start. */
    public ShortBuffer getSamples() {
        return ShortBuffer.wrap(samples, 0, sampleCount).slice().asReadOnlyBuffer();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Samples per channel. */
    public int getNumSamples() {
        return channels == 0 ? 0 : sampleCount / channels;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    /** Root-mean-square level (0..32767) of each frame, all channels together. */
    public int[] getFrameGains() {
        return frameGains;
    }

    private void computeGains() {
        int perChannel = getNumSamples();
        int frames = (perChannel + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[frames];
        int frameShorts = SAMPLES_PER_FRAME * channels;
        for (int frame = 0; frame < frames; frame++) {
            int from = frame * frameShorts;
            int to = Math.min(sampleCount, from + frameShorts);
            double sum = 0;
            for (int s = from; s < to; s++) {
                sum += (double) samples[s] * samples[s];
            }
            // Ringdroid's gain is the square root of a frame's loudest channel-averaged sample, so
            // at most about 181. Here it is the frame's RMS level, up to 32767. WaveformView
            // divides by the loudest frame, so only the shape of the curve differs.
            frameGains[frame] = (int) Math.sqrt(sum / Math.max(1, to - from));
        }
    }

    private void append(short[] data, int count) {
        if (sampleCount + count > samples.length) {
            short[] grown = new short[Math.max(sampleCount + count, samples.length * 2 + 4096)];
            System.arraycopy(samples, 0, grown, 0, sampleCount);
            samples = grown;
        }
        System.arraycopy(data, 0, samples, sampleCount, count);
        sampleCount += count;
    }

    private void readWav(File file, ProgressListener listener) throws IOException {
        long length = file.length();
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(file)))) {
            in.readFully(new byte[12]);
            long position = 12;
            int bits = 0;
            int format = 0;
            while (true) {
                byte[] id = new byte[4];
                in.readFully(id);
                long size = readInt(in) & 0xffffffffL;
                position += 8;
                String name = tag(id, 0);
                if (name.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    in.readFully(fmt);
                    format = (fmt[0] & 0xff) | (fmt[1] & 0xff) << 8;
                    channels = (fmt[2] & 0xff) | (fmt[3] & 0xff) << 8;
                    sampleRate = (fmt[4] & 0xff) | (fmt[5] & 0xff) << 8 | (fmt[6] & 0xff) << 16
                            | (fmt[7] & 0xff) << 24;
                    bits = (fmt[14] & 0xff) | (fmt[15] & 0xff) << 8;
                    if (format == 0xfffe && size >= 26) { // extensible: sub-format in bytes 24..25
                        format = (fmt[24] & 0xff) | (fmt[25] & 0xff) << 8;
                    }
                    in.skipBytes((int) (size & 1));
                } else if (name.equals("data")) {
                    if (format != 1 || (bits != 8 && bits != 16) || channels < 1 || sampleRate < 1) {
                        throw new IOException("Unsupported WAV format " + format + "/" + bits + " bits");
                    }
                    size = Math.min(size, length - position);
                    readPcm(in, size, bits, position, length, listener);
                    return;
                } else {
                    long skip = size + (size & 1);
                    if (in.skip(skip) != skip) {
                        throw new EOFException("WAV data chunk missing");
                    }
                }
                position += size + (size & 1);
            }
        }
    }

    private void readPcm(InputStream in, long size, int bits, long position, long length,
                            ProgressListener listener) throws IOException {
        int bytesPerSample = bits / 8;
        byte[] chunk = new byte[16384 * bytesPerSample];
        short[] decoded = new short[16384];
        long left = size - size % (bytesPerSample * channels);
        while (left > 0) {
            int want = (int) Math.min(chunk.length, left);
            int got = readFully(in, chunk, 0, want);
            if (got < want) {
                throw new EOFException("WAV data ends early");
            }
            int count = got / bytesPerSample;
            for (int s = 0; s < count; s++) {
                decoded[s] = bits == 8
                        ? (short) (((chunk[s] & 0xff) - 128) << 8)
                        : (short) ((chunk[2 * s] & 0xff) | chunk[2 * s + 1] << 8);
            }
            append(decoded, count);
            left -= got;
            position += got;
            if (!listener.reportProgress(position / (double) length)) {
                return;
            }
        }
    }

    private void readOgg(File file, ProgressListener listener) throws IOException {
        long length = file.length();
        long consumed = 0;
        SyncState sync = new SyncState();
        StreamState stream = new StreamState();
        Page page = new Page();
        Packet packet = new Packet();
        Info info = new Info();
        Comment comment = new Comment();
        DspState dsp = new DspState();
        Block block = new Block(dsp);
        sync.init();
        info.init();
        comment.init();
        int headers = 0;
        long endGranule = -1;
        boolean streamStarted = false;
        boolean ended = false;
        float[][][] pcm = new float[1][][];
        int[] offsets = null;
        short[] decoded = new short[0];
        try (InputStream in = new FileInputStream(file)) {
            while (!ended) {
                int index = sync.buffer(8192);
                int read = in.read(sync.data, index, 8192);
                if (read <= 0) {
                    break;
                }
                sync.wrote(read);
                consumed += read;
                while (!ended) {
                    int result = sync.pageout(page);
                    if (result == 0) {
                        break;
                    }
                    if (result < 0) {
                        continue; // a gap in the data: the sync skips to the next page
                    }
                    if (!streamStarted) {
                        stream.init(page.serialno());
                        streamStarted = true;
                    }
                    if (stream.pagein(page) < 0) {
                        continue; // a page of another logical stream
                    }
                    if (page.granulepos() >= 0) {
                        endGranule = page.granulepos();
                    }
                    while (packetOut(stream, packet)) {
                        if (headers < 3) {
                            if (info.synthesis_headerin(comment, packet) < 0) {
                                throw new IOException("Not an Ogg Vorbis stream");
                            }
                            headers++;
                            if (headers == 3) {
                                channels = info.channels;
                                sampleRate = info.rate;
                                dsp.synthesis_init(info);
                                block.init(dsp);
                                offsets = new int[channels];
                            }
                            continue;
                        }
                        if (block.synthesis(packet) == 0) {
                            dsp.synthesis_blockin(block);
                        }
                        int count;
                        while ((count = dsp.synthesis_pcmout(pcm, offsets)) > 0) {
                            if (decoded.length < count * channels) {
                                decoded = new short[count * channels];
                            }
                            for (int c = 0; c < channels; c++) {
                                float[] channel = pcm[0][c];
                                int from = offsets[c];
                                for (int s = 0; s < count; s++) {
                                    int value = Math.round(channel[from + s] * 32767f);
                                    decoded[s * channels + c] = (short) Math.max(-32768, Math.min(32767, value));
                                }
                            }
                            append(decoded, count * channels);
                            dsp.synthesis_read(count);
                        }
                    }
                    if (page.eos() != 0) {
                        ended = true;
                    }
                }
                if (!listener.reportProgress(consumed / (double) length)) {
                    break;
                }
            }
        } finally {
            stream.clear();
            block.clear();
            dsp.clear();
            info.clear();
            sync.clear();
        }
        if (headers < 3) {
            throw new IOException("Ogg Vorbis headers missing");
        }
        // The last page's granule position counts the samples the stream really holds; the
        // last decoded block may run past it.
        if (endGranule > 0 && endGranule * channels < sampleCount) {
            sampleCount = (int) endGranule * channels;
        }
    }

    /** True when a whole packet came out; a hole in the stream is skipped. */
    private static boolean packetOut(StreamState stream, Packet packet) {
        int result;
        while ((result = stream.packetout(packet)) < 0) {
            // skip the hole and try the next packet
        }
        return result > 0;
    }

    private static String tag(byte[] data, int offset) {
        return new String(data, offset, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static int readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = in.read(buffer, offset + total, length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    private static int readInt(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        int b3 = in.readUnsignedByte();
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
    }
}
