/*
 * Callback pair that reports whether a requested permission was granted or denied.
 */
package com.valsario.arabic.dictionary.Interface;

public interface RequestPermissionCallBack {
    void granted();
    void denied();
}
