/*
 * Stand-in for the Azure Speech SDK's synthesizer: StartSpeakingTextAsync makes the text's PCM
 * audio (ToneCode) in the configured output format. SpeakTextAsync makes it too and, for a
 * synthesizer made without an audio config (the default speaker), plays it on an AudioTrack.
 */
package com.microsoft.cognitiveservices.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechSynthesizer {
    private final SpeechConfig config;
    private final boolean toSpeaker;

    public SpeechSynthesizer(SpeechConfig config) {
        this.config = config;
        toSpeaker = true;
    }

    public SpeechSynthesizer(SpeechConfig config, AudioConfig audioConfig) {
        this.config = config;
        toSpeaker = false;
    }

    public Future<SpeechSynthesisResult> StartSpeakingTextAsync(String text) {
        int rate = config.getSpeechSynthesisOutputFormat().sampleRate;
        return CompletableFuture.completedFuture(new SpeechSynthesisResult(ToneCode.encode(text, rate)));
    }

    public Future<SpeechSynthesisResult> SpeakTextAsync(String text) {
        int rate = config.getSpeechSynthesisOutputFormat().sampleRate;
        return CompletableFuture.supplyAsync(() -> {
            SpeechSynthesisResult result = new SpeechSynthesisResult(ToneCode.encode(text, rate));
            if (toSpeaker) {
                byte[] pcm = result.getAudioData();
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STREAM);
                track.play();
                track.write(pcm, 0, pcm.length);
                track.stop();
                track.release();
            }
            return result;
        });
    }

    public Future<Void> StopSpeakingAsync() {
        return CompletableFuture.completedFuture(null);
    }

    public void close() {
    }
}
