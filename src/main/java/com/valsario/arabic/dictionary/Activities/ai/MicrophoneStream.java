/*
 * Feeds microphone audio to the speech SDK on request. The constructor opens and starts an
 * AudioRecord, read fills the SDK's buffer from it, and close stops and releases it. After close,
 * read returns 0.
 */
package com.valsario.arabic.dictionary.Activities.ai;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;

/**
 * The microphone as the speech recognizer's audio source: 16 kHz, 16-bit mono PCM, recording from
 * creation until close. Needs RECORD_AUDIO.
 */
public class MicrophoneStream extends PullAudioInputStreamCallback {
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord recorder;

    public MicrophoneStream() {
        // The buffer holds at least SAMPLE_RATE bytes: 16000 bytes, which is half a second of
        // 16-bit mono audio (16000 samples per second times 2 bytes). It is larger if the device's
        // minimum is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE);
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder.startRecording();
    }

    @Override
    public int read(byte[] dataBuffer) {
        // A local copy, so that close setting recorder to null after the check cannot break this
        // read.
        AudioRecord current = recorder;
        if (current == null) {
            return 0;
        }
        int read = current.read(dataBuffer, 0, dataBuffer.length);
        // AudioRecord's negative error codes become 0, so the SDK never sees a negative byte
        // count.
        return Math.max(read, 0);
    }

    @Override
    public void close() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
}
