// Stand-in for the waveform library's sound file: reads a 16-bit PCM WAV file into frames of gains (the peak of each frame).
package com.github.derlio.waveform.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SoundFile {

    private static final int SAMPLES_PER_FRAME = 1024;

    private int sampleRate;
    private int channels;
    private int numFrames;
    private int[] frameGains = new int[0];

    private SoundFile() {
    }

    /** Reads the WAV file at path; the app passes no listener, so none is told of the progress. */
    public static SoundFile create(String path, ProgressListener listener) throws IOException, InvalidInputException {
        SoundFile soundFile = new SoundFile();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            soundFile.read(in);
        }
        return soundFile;
    }

    private void read(DataInputStream in) throws IOException, InvalidInputException {
        byte[] id = new byte[4];
        in.readFully(id);
        readIntLE(in); // RIFF size
        byte[] wave = new byte[4];
        in.readFully(wave);
        if (!"RIFF".equals(ascii(id)) || !"WAVE".equals(ascii(wave))) {
            throw new InvalidInputException("Not a WAV file");
        }
        while (true) {
            in.readFully(id);
            long size = readIntLE(in) & 0xFFFFFFFFL;
            String chunk = ascii(id);
            if ("fmt ".equals(chunk)) {
                int format = readShortLE(in);
                channels = readShortLE(in);
                sampleRate = readIntLE(in);
                in.skipBytes(6); // byte rate, block align
                int bits = readShortLE(in);
                // Only 16-bit PCM WAV is accepted in this stub, while the library decodes
                // compressed files such as MP3 and AAC through Android's media codecs.
                if (format != 1 || bits != 16 || channels < 1 || sampleRate <= 0) {
                    throw new InvalidInputException("Only 16-bit PCM WAV is read");
                }
                skip(in, size - 16 + (size & 1));
            } else if ("data".equals(chunk)) {
                if (channels == 0) {
                    throw new InvalidInputException("WAV data before its format");
                }
                readSamples(in, size);
                return;
            } else {
                skip(in, size + (size & 1));
            }
        }
    }

    /** Peak of each frame of SAMPLES_PER_FRAME samples, over all channels; an unfinished size reads to the end. */
    private void readSamples(DataInputStream in, long size) throws IOException {
        byte[] frame = new byte[2 * channels * SAMPLES_PER_FRAME];
        int[] gains = new int[64];
        long left = size == 0 ? Long.MAX_VALUE : size;
        while (left > 0) {
            int n = 0;
            int want = (int) Math.min(frame.length, left);
            for (int r; n < want && (r = in.read(frame, n, want - n)) > 0; ) {
                n += r;
            }
            if (n == 0) {
                break;
            }
            left -= n;
            int peak = 0;
            for (int i = 0; i + 1 < n; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((frame[i] & 0xFF) | (frame[i + 1] << 8))));
            }
            if (numFrames == gains.length) {
                gains = Arrays.copyOf(gains, gains.length * 2);
            }
            gains[numFrames++] = peak;
        }
        frameGains = Arrays.copyOf(gains, numFrames);
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                throw new EOFException();
            }
            n -= skipped;
        }
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShortLE(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xFFFF;
    }

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The peak (0-32768) of each frame. */
    public int[] getFrameGains() {
        return frameGains;
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    public interface ProgressListener {
    }
}
