/* Stand-in for the Azure Speech SDK's audio stream: reads a synthesis result's audio in chunks. */
package com.microsoft.cognitiveservices.speech;

public class AudioDataStream {
    private final byte[] data;
    private int position;

    private AudioDataStream(byte[] data) {
        this.data = data;
    }

    public static AudioDataStream fromResult(SpeechSynthesisResult result) {
        return new AudioDataStream(result.getAudioData());
    }

    /** Copies the next bytes into the buffer; 0 at the end of the audio. */
    public long readData(byte[] buffer) {
        int n = Math.min(buffer.length, data.length - position);
        System.arraycopy(data, position, buffer, 0, n);
        position += n;
        return n;
    }

    public void close() {
    }
}
