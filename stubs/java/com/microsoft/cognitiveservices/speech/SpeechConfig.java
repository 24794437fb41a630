/*
 * Stand-in for the Azure Speech SDK (com.microsoft.cognitiveservices.speech): the cloud service and
 * its native libraries are not available here. SpeechSynthesizer turns text into PCM tones and
 * SpeechRecognizer turns such tones back into text (see ToneCode), so read-aloud and voice input run
 * end to end on this machine. This class keeps the settings the app gives.
 */
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {

    private final String subscriptionKey;
    private final String region;
    private SpeechSynthesisOutputFormat outputFormat = SpeechSynthesisOutputFormat.Raw24Khz16BitMonoPcm;
    private String recognitionLanguage = "en-US";
    private String voiceName;
    private String synthesisLanguage;

    private SpeechConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        return new SpeechConfig(subscriptionKey, region);
    }

    public void setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat format) {
        outputFormat = format;
    }

    public SpeechSynthesisOutputFormat getSpeechSynthesisOutputFormat() {
        return outputFormat;
    }

    public void setSpeechRecognitionLanguage(String language) {
        recognitionLanguage = language;
    }

    public String getSpeechRecognitionLanguage() {
        return recognitionLanguage;
    }

    public void setSpeechSynthesisLanguage(String language) {
        synthesisLanguage = language;
    }

    public void setSpeechSynthesisVoiceName(String name) {
        voiceName = name;
    }

    public String getSpeechSynthesisVoiceName() {
        return voiceName;
    }

    public void close() {
    }
}
