/* Stand-in for the Azure Speech SDK's event handler type. */
package com.microsoft.cognitiveservices.speech.util;

public interface EventHandler<T> {
    void onEvent(Object sender, T e);
}
