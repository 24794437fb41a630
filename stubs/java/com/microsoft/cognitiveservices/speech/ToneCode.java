/*
 * Part of the Azure Speech SDK stand-in: the audio it makes and reads. Each UTF-8 byte of the text
 * is a sine tone of TONE_MS at 300 + 20 * byte Hz, followed by GAP_MS of silence; a phrase ends
 * with PAUSE_MS of silence. Tones are read back by timing their zero crossings.
 */
package com.microsoft.cognitiveservices.speech;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class ToneCode {
    public static final int TONE_MS = 40;
    public static final int GAP_MS = 10;
    public static final int PAUSE_MS = 200;

    private ToneCode() {
    }

    /** 16-bit little-endian mono PCM at the given rate for the text, closed by a pause. */
    public static byte[] encode(String text, int sampleRate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            double freq = 300 + 20 * (b & 0xff);
            int n = sampleRate * TONE_MS / 1000;
            for (int i = 0; i < n; i++) {
                short s = (short) (12000 * Math.sin(2 * Math.PI * freq * i / sampleRate));
                out.write(s & 0xff);
                out.write((s >> 8) & 0xff);
            }
            silence(out, sampleRate * GAP_MS / 1000);
        }
        silence(out, sampleRate * PAUSE_MS / 1000);
        return out.toByteArray();
    }

    private static void silence(ByteArrayOutputStream out, int samples) {
        for (int i = 0; i < samples * 2; i++) {
            out.write(0);
        }
    }

    /** The byte a tone of these samples stands for, or -1 if it is too short to read. */
    public static int decodeTone(short[] samples, int count, int sampleRate) {
        double first = -1;
        double last = -1;
        int crossings = 0;
        for (int i = 1; i < count; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                double t = i - 1 + (double) samples[i - 1] / (samples[i - 1] - samples[i]);
                if (first < 0) {
                    first = t;
                }
                last = t;
                crossings++;
            }
        }
        if (crossings < 3) {
            return -1;
        }
        double freq = (crossings - 1) / 2.0 * sampleRate / (last - first);
        int value = (int) Math.round((freq - 300) / 20);
        return value < 0 || value > 255 ? -1 : value;
    }
}
