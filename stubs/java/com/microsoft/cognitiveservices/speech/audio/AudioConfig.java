/* Stand-in for the Azure Speech SDK's audio input: the stream the recognizer reads. */
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
    public static final int SAMPLE_RATE = 16000;

    private final PullAudioInputStreamCallback stream;

    private AudioConfig(PullAudioInputStreamCallback stream) {
        this.stream = stream;
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback stream) {
        return new AudioConfig(stream);
    }

    public PullAudioInputStreamCallback getStream() {
        return stream;
    }
}
