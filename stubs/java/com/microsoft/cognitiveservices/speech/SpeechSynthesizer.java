/*
 * Stand-in for the Azure Speech SDK's synthesizer: StartSpeakingTextAsync makes the text's PCM
 * audio (ToneCode) in the configured output format.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechSynthesizer {
    private final SpeechConfig config;

    public SpeechSynthesizer(SpeechConfig config) {
        this(config, null);
    }

    public SpeechSynthesizer(SpeechConfig config, AudioConfig audioConfig) {
        this.config = config;
    }

    public Future<SpeechSynthesisResult> StartSpeakingTextAsync(String text) {
        int rate = config.getSpeechSynthesisOutputFormat().sampleRate;
        return CompletableFuture.completedFuture(new SpeechSynthesisResult(ToneCode.encode(text, rate)));
    }

    public Future<Void> StopSpeakingAsync() {
        return CompletableFuture.completedFuture(null);
    }

    public void close() {
    }
}
