/* Stand-in for the Azure Speech SDK's synthesis result: the PCM audio made from the text. */
package com.microsoft.cognitiveservices.speech;

public class SpeechSynthesisResult {
    private final byte[] audioData;

    SpeechSynthesisResult(byte[] audioData) {
        this.audioData = audioData;
    }

    public byte[] getAudioData() {
        return audioData;
    }
}
