/* Stand-in for the Azure Speech SDK's recognition event. */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs {
    private final SpeechRecognitionResult result;

    SpeechRecognitionEventArgs(String text) {
        result = new SpeechRecognitionResult(text);
    }

    public SpeechRecognitionResult getResult() {
        return result;
    }
}
