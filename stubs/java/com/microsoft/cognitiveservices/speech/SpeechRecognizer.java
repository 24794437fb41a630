/*
 * Stand-in for the Azure Speech SDK's recognizer. Continuous recognition reads the audio stream on
 * its own thread, reads each tone back to a byte (ToneCode), raises recognizing with the phrase so
 * far after each character and recognized with the whole phrase at each pause, until stopped or the
 * stream ends.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechRecognizer {
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();

    private final AudioConfig audioConfig;
    private volatile boolean running;
    private Thread worker;

    /**
     * The SpeechConfig argument is ignored in this stub, so its recognition language, key and
     * region have no effect, whereas the Azure Speech SDK recognizer works from that config.
     */
    public SpeechRecognizer(SpeechConfig config, AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    public Future<Void> startContinuousRecognitionAsync() {
        running = true;
        worker = new Thread(this::listen, "speech-recognizer");
        worker.start();
        return CompletableFuture.completedFuture(null);
    }

    public Future<Void> stopContinuousRecognitionAsync() {
        running = false;
        return CompletableFuture.runAsync(() -> {
            try {
                if (worker != null) {
                    worker.join();
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private void listen() {
        PullAudioInputStreamCallback stream = audioConfig.getStream();
        int rate = AudioConfig.SAMPLE_RATE;
        int pauseSamples = rate * ToneCode.PAUSE_MS / 2000;
        short[] tone = new short[rate];
        int toneLength = 0;
        int silent = 0;
        ByteArrayOutputStream phrase = new ByteArrayOutputStream();
        byte[] buffer = new byte[3200];
        int n;
        // This stub reads only the tones ToneCode makes, not speech, whereas the Azure Speech SDK
        // sends the audio to its speech service to be recognized.
        while (running && (n = stream.read(buffer)) > 0) {
            for (int i = 0; i + 1 < n; i += 2) {
                short s = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                boolean loud = Math.abs(s) > 200;
                silent = loud ? 0 : silent + 1;
                if ((loud || toneLength > 0) && toneLength < tone.length) {
                    tone[toneLength++] = s;
                }
                if (toneLength > 0 && silent > rate / 500) {
                    int value = ToneCode.decodeTone(tone, toneLength - silent, rate);
                    toneLength = 0;
                    if (value >= 0) {
                        phrase.write(value);
                        recognizing.fireEvent(this, new SpeechRecognitionEventArgs(text(phrase)));
                    }
                }
                if (silent == pauseSamples && phrase.size() > 0) {
                    recognized.fireEvent(this, new SpeechRecognitionEventArgs(text(phrase)));
                    phrase.reset();
                }
            }
        }
        if (phrase.size() > 0) {
            recognized.fireEvent(this, new SpeechRecognitionEventArgs(text(phrase)));
        }
    }

    private static String text(ByteArrayOutputStream phrase) {
        return new String(phrase.toByteArray(), StandardCharsets.UTF_8);
    }
}
