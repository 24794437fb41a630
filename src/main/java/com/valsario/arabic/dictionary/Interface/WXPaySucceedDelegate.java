/*
 * Callback pair that reports whether a payment succeeded or failed.
 */
package com.valsario.arabic.dictionary.Interface;

public interface WXPaySucceedDelegate {
    void onPaySucceed();

    void onPayFailed();
}
