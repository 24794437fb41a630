/* Stand-in for the Azure Speech SDK's output formats: the sample rate of the PCM it produces. */
package com.microsoft.cognitiveservices.speech;

public enum SpeechSynthesisOutputFormat {
    Raw16Khz16BitMonoPcm(16000), Raw24Khz16BitMonoPcm(24000);

    public final int sampleRate;

    SpeechSynthesisOutputFormat(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
