/* Stand-in for the Azure Speech SDK's pull audio source: 16 kHz, 16-bit mono PCM. */
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PullAudioInputStreamCallback {
    /** Fills the buffer; returns the bytes read, 0 at the end of the stream. */
    public abstract int read(byte[] dataBuffer);

    public abstract void close();
}
