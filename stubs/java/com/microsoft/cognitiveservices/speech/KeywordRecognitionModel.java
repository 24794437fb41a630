/* Stand-in for the Azure Speech SDK's keyword model: the app only declares a field of this type. */
package com.microsoft.cognitiveservices.speech;

public class KeywordRecognitionModel {
}
