package com.valsario.arabic.dictionary.ai;

import com.microsoft.cognitiveservices.speech.ToneCode;
import com.valsario.arabic.dictionary.Wait;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Test helper: what the speaker plays, and a microphone that hears a text (speech stand-in tones). */
final class Speech {
    private Speech() {
    }

    /** Runs the action and tells whether the speaker then plays the text's tones (24 kHz, as synthesized). */
    static boolean plays(String text, Runnable action) {
        byte[] expected = ToneCode.encode(text, 24000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            synchronized (out) {
                out.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            action.run();
            Wait.until(() -> {
                synchronized (out) {
                    return out.size() >= expected.length;
                }
            });
            return Arrays.equals(expected, out.toByteArray());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    /** The microphone hears the text once, then silence ends the stream. */
    static void say(String text) {
        byte[] pcm = ToneCode.encode(text, 16000);
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int n = Math.min(sizeInBytes, pcm.length - position[0]);
                System.arraycopy(pcm, position[0], audioData, offsetInBytes, n);
                position[0] += n;
                return n;
            }
        });
    }
}
